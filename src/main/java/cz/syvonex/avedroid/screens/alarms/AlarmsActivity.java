package cz.syvonex.avedroid.screens.alarms;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.dialogs.AlarmAcknowledgeDialog;
import cz.syvonex.avedroid.dialogs.AlarmAnnotationDialog;
import cz.syvonex.avedroid.models.alarms.Alarm;
import cz.syvonex.avedroid.models.alarms.AlarmsPage;
import cz.syvonex.avedroid.models.base.SortDirection;
import cz.syvonex.avedroid.screens.PageableListActivity;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmsActivity extends PageableListActivity<Alarm> {
	int type;	// Type to filter by.
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    ButterKnife.bind(this);
	}

	/**
	 * Called when the activity has become visible.
	 * @see cz.syvonex.avedroid.screens.PageableListActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Without a connection the list is left as it is, and no toast is shown here.
		if (isNoInternetConnection()) return;

		onRefresh();
	}
	
	// <editor-fold defaultstate="collapsed" desc="Configuration settings">
	/**
	 * Loads page settings from the configuration.
	 * @see cz.syvonex.avedroid.screens.PageableListActivity#loadSettings()
	 */
	@Override
	protected void loadSettings() {
		super.loadSettings();

		// Initialize sorting.
		if ("".equals(sortBy)) {
			sortBy = "timeGenerated";
			// Must stay in step with sortBy; 4 is the index used together with "timeGenerated".
			sortByIndex = 4;
			sortDirection = SortDirection.DESCENDING;
		}

		// Initialize filtering.
		dateFrom = (GregorianCalendar) getTemporarySetting("alarms_dateFrom");
		dateTo = (GregorianCalendar) getTemporarySetting("alarms_dateTo");

		if (dateFrom == null) {
			dateFrom = new GregorianCalendar();
			// Default range is the last 30 days, counted from the current time.
			dateFrom.add(GregorianCalendar.DATE, -30);
		}

		if (dateTo == null) {
			dateTo = new GregorianCalendar();
		}
		
		Integer itemIdToCheck = (Integer) getTemporarySetting("alarms_type");
		
		if (itemIdToCheck == null) {
			// With no saved type, the first-designated radio button is selected.
			itemIdToCheck = R.id.radioButton;
		}
		
		// The saved button is checked before the listener is attached, so restoring the selection
		// does not trigger an extra refresh.
		radioGroup.check(itemIdToCheck);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onRefresh();
				closeDrawer();
			} });
		
		// Set onItemClick handler.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Get selected Alarm from the list.
				Alarm alarm = (Alarm) parent.getAdapter().getItem(position);
				
				// Show detail.
				AveDroidApplication.propertyBag.put("selected_alarm", alarm);
				startActivity(new Intent(AlarmsActivity.this, AlarmDetailActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}
	
	/**
	 * Save page settings to the configuration.
	 * @see cz.syvonex.avedroid.screens.PageableListActivity#saveSettings()
	 */
	@Override
	protected void saveSettings() {
		super.saveSettings();
		saveTemporarySetting("alarms_dateFrom", dateFrom);
		saveTemporarySetting("alarms_dateTo", dateTo);
		// Stores the button id, which loadSettings passes back to radioGroup.check.
		saveTemporarySetting("alarms_type", radioGroup.getCheckedRadioButtonId());
	}
	
    /**
     * Get list adapter to show data in.
     * @return list adapter
     */
    @Override
    protected ArrayAdapter<Alarm> getAdapter() {
        return new AlarmListAdapter(this, items);
    }    
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="UI updates">
	@Override
	protected void updateDataRangeInUi() {
		super.updateDataRangeInUi();
		textView.setText(String.format(getString(R.string.date_range), dateFromButton.getText(), dateToButton.getText()));
	}
	// </editor-fold>
	
	//region Data loading
	/**
	 * Load page of Alarms.
	 * @see cz.syvonex.avedroid.screens.PageableListActivity#loadPage()
	 */
	@Override
	protected void loadPage() {
		// Abort if we have no Internet connection.
		if (isNoInternetConnection()) {
			toastNoInternetConnection();
			return;
		}

		// Get selected type.
		type = getSelectedAlarmsType();
		
		// Show progress.
		showProgressBars();

		// Get copy of request GUID so we can control whether the request is still valid.
		final String requestGuidCopy;
		synchronized (syncRoot) {
			requestGuidCopy = requestGuid;
		}

		// Load page of Alarms from the server in another thread to keep the UI responsive.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Adjust dateTo so we include it in the range.
					Calendar dateToInclusive = new GregorianCalendar();
					// Work on a copy so the dateTo shown and saved for the screen is not shifted
					// by a day.
					dateToInclusive.setTime(dateTo.getTime());
					// The server range is exclusive at the top, so one day is added to cover
					// dateTo itself. For example, a dateTo of 10 March is sent as 11 March.
					dateToInclusive.add(GregorianCalendar.DATE, 1);
					
					// Get the page of Alarms from the server.
					final AlarmsPage alarmsPage = serverApi.getAlarms(dateFrom.getTime(), dateToInclusive.getTime(), type, getPageAndFilterParams());

					// Check whether the request is still valid.
					synchronized (syncRoot) {
						// Drop this result if another load started while the server call ran.
						// Otherwise a stale page would be appended to a list that has since been
						// reset.
						if (!requestGuid.equals(requestGuidCopy)) return;
					}

					// Update UI.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A refresh may have run on this thread since the check above.
							if (!requestGuid.equals(requestGuidCopy)) return;

							// Show results.
							totalCount = alarmsPage.TotalCount;
							// Appends rather than replaces, so each loaded page extends the list
							// already shown.
							items.addAll(alarmsPage.getPageItems());
							adapter.notifyDataSetChanged();

							// Update UI.
							updateSubtitle();
							// Progress bars are hidden on both the success path and the error
							// path.
							hideProgressBars();
						}
					});
				}
				catch (final Exception err) {
					err.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgressBars();
							MessageBox.show(AlarmsActivity.this, getString(R.string.alarms_error_reading_list), err.getMessage());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Get currently selected Alarms type.
	 * @return selected Alarms type
	 */
	private int getSelectedAlarmsType() {
		int idx = radioGroup.indexOfChild(findViewById(radioGroup.getCheckedRadioButtonId()));

		// Maps the position of the checked button to the server type: first gives 2, second gives
		// 1, third gives 3. Any other index gives 0, including -1 when no button matches.
		switch (idx) {
			case 0:
				return 2;
			case 1:
				return 1;
			case 2:
				return 3;
			default:
				return 0;
		}
	}

	private void updateSubtitle() {
		String title = getString(R.string.alarm_document_title);
		// The count is shown only when the server reported items, for example "20 of 135".
		if (totalCount > 0) {
			title = String.format(getString(R.string.alarm_document_title_with_count), items.size(), totalCount);
		}
		setTitle(title);
	}
	//endregion
	
	//region Handling menu commands
	/**
	 * Inflate the activity menu.
	 * @see cz.syvonex.avedroid.screens.PageableListActivity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alarm_activity_menu, menu);
		createSearchView(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Prepare the activity menu based on selection state.
	 * @see cz.syvonex.avedroid.screens.PageableListActivity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Alarm commands are enabled only while at least one item is selected.
		menu.setGroupEnabled(R.id.item_alarm_group, isAnythingSelected());
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Handle selected menu command.
	 * @see cz.syvonex.avedroid.screens.PageableListActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.item_acknowledge_alarm:
				acknowledgeSelectedAlarms();
				return true;

			case R.id.item_annotate_alarm:
				annotateSelectedAlarms();
				return true;

			case R.id.item_send_alarms:
				sendSelectedAlarms();
				return true;

			default:  return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Handle Acknowledge alarm command.
	 */
	private void acknowledgeSelectedAlarms() {
		final ArrayList<Alarm> selectedAlarms = getSelectedItems();
		if (selectedAlarms.isEmpty()) return;
		
		// Abort if we have no Internet connection.
		if (isNoInternetConnection()) {
			toastNoInternetConnection();
			return;
		}
		
		AlarmAcknowledgeDialog.show(AlarmsActivity.this, selectedAlarms, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Refreshes after the dialog closes, whether or not anything was acknowledged.
				onRefresh();
			} });
	}

	/**
	 * Handle Add annotation command.
	 */
	private void annotateSelectedAlarms() {
		final ArrayList<Alarm> selectedAlarms = getSelectedItems();
		if (selectedAlarms.isEmpty()) return;
		
		// Abort if we have no Internet connection.
		if (isNoInternetConnection()) {
			toastNoInternetConnection();
			return;
		}
		
		AlarmAnnotationDialog.show(AlarmsActivity.this, selectedAlarms, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Refreshes after the dialog closes, whether or not an annotation was added.
				onRefresh();
			} });
	}
	
	/**
	 * Handle Send alarms command.
	 */
	private void sendSelectedAlarms() {
		// Get Alarms to send.
		final ArrayList<Alarm> selectedAlarms = getSelectedItems();
		if (selectedAlarms.isEmpty()) return;

		// Build an message to send.
		String alarmsStr = "";
		String subject = "";
		
		for (Alarm a : selectedAlarms) {
			alarmsStr += a.toString() + "\n\n";
			// The subject ends up as the message of the last selected alarm.
			subject = a.message;
		}
		
		// Fling an Intent to send it.
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_TEXT, alarmsStr);
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			// SMS apps read the text from this key rather than from EXTRA_TEXT.
			i.putExtra("sms_body", alarmsStr); 
			i.setType("text/plain");
			startActivity(Intent.createChooser(i, "Send to..."));
		} catch (ActivityNotFoundException ex) {
			// Having no app to send with is only logged; the user gets no message.
			ex.printStackTrace();
		}
	}
	//endregion
	
	// <editor-fold defaultstate="collapsed" desc="Constants">
	@Override
	protected int getLayoutId() { return R.layout.alarms; }
	@Override
	protected int getScreenTitleId() { return R.string.alarm_document_title; }
	@Override
	protected int getSortColumnsFieldResourceArray() { return R.array.alarms_sort_by_fields_array; }
	@Override
	protected int getSortColumnsTitleResourceArray() { return R.array.alarms_sort_by_titles_array; }
	// </editor-fold>
}
