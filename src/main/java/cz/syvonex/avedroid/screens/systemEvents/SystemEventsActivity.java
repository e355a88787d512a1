/*
 * Lists event log entries for a date range, a view type chosen with radio buttons and an event id,
 * paging through PageableListActivity. loadSettings restores the range, the radio choice and the
 * id from temporary settings, wires the listeners and starts the first loadPage. saveSettings
 * writes the same keys back. loadPage sends the range, the type value and the parsed id to
 * serverApi.getEvents on a background thread, then appends the page on the UI thread unless
 * requestGuid changed. Tapping an entry puts it in propertyBag and opens SystemEventDetail.
 */
package cz.syvonex.avedroid.screens.systemEvents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.base.SortDirection;
import cz.syvonex.avedroid.models.eventLog.EventLogEntry;
import cz.syvonex.avedroid.models.eventLog.EventLogEntryPage;
import cz.syvonex.avedroid.models.eventLog.EventLogViewType;
import cz.syvonex.avedroid.screens.PageableListActivity;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.GregorianCalendar;

import org.joda.time.DateTime;

public class SystemEventsActivity extends PageableListActivity<EventLogEntry> {

    /**
     * Set by the view binder during ButterKnife.bind; null before that.
     */
    RadioGroup radioGroup;

    TextView eventId;

    /**
     * The view type value last sent to the server; loadPage sets it from the radio choice.
     */
    int type = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        dateFrom = ((GregorianCalendar) getTemporarySetting("system_events_dateFrom"));
        dateTo = (GregorianCalendar) getTemporarySetting("system_events_dateTo");

        if (dateFrom == null) {
            // Without saved dates the range is one day: at 14:30, from midnight that day to
            // midnight the next.
            dateFrom = new DateTime().withTimeAtStartOfDay().toGregorianCalendar();
        }
        if (dateTo == null) {
            dateTo = new DateTime().withTimeAtStartOfDay().plusDays(1).toGregorianCalendar();
        }

        // The saved value is a radio button id, since saveSettings stores getCheckedRadioButtonId.
        Integer selectedEventsType = (Integer) getTemporarySetting("system_events_type");
        if (selectedEventsType == null) {
            selectedEventsType = R.id.radioButton;
        }
        // A one-shot request: "errors" in set_system_events_type is cleared, then it checks the
        // errors button over any saved choice.
        if ("errors".equalsIgnoreCase((String) getTemporarySetting("set_system_events_type", ""))) {
            saveTemporarySetting("set_system_events_type", null);
            selectedEventsType = R.id.errors_radioButton;
        }
        // The selection is restored before the change listener is attached, so this check does not
        // trigger a refresh.
        radioGroup.check(selectedEventsType);

        String selectedEventId = (String) getTemporarySetting("system_events_event_id");
        if (selectedEventId == null) {
            selectedEventId = "101";
        }
        eventId.setText(selectedEventId);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing the custom type only focuses the id field so a number can be typed;
                // every other choice reloads and closes the drawer.
                switch (getSelectedEventsType()) {
                    case CUSTOM:
                        eventId.requestFocus();
                        break;
                    default:
                        onRefresh();
                        closeDrawer();
                        break;
                }
            }
        });

        final InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Focusing the field selects its text, so typing replaces it, and the listener below shows
        // the soft keyboard.
        eventId.setSelectAllOnFocus(true);
        eventId.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    inputMethodManager.showSoftInput(eventId,
                            InputMethodManager.SHOW_IMPLICIT);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventLogEntry item = (EventLogEntry) parent.getAdapter().getItem(position);
                // SystemEventDetail reads the entry back under this key.
                AveDroidApplication.propertyBag.put("selected_logEntry", item);

                Intent intent = new Intent(SystemEventsActivity.this, SystemEventDetail.class);
                startActivity(intent);
                overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );
            }
        });

        // With no sort column chosen yet, entries are sorted by timeGenerated, newest first.
        if ("".equals(sortBy)) {
            sortBy = "timeGenerated";
            sortByIndex = 8;
            sortDirection = SortDirection.DESCENDING;
        }

        // The first page loads only after all settings and listeners are in place.
        loadPage();
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        saveTemporarySetting("system_events_dateFrom", dateFrom);
        saveTemporarySetting("system_events_dateTo", dateTo);
        saveTemporarySetting("system_events_type",
                radioGroup.getCheckedRadioButtonId());
        saveTemporarySetting("system_events_event_id",
                eventId.getText().toString());
    }

    @Override
    protected ArrayAdapter<EventLogEntry> getAdapter() {
        return new SystemEventsListAdapter(this, items);
    }

    @Override
    protected void updateDataRangeInUi(){
        super.updateDataRangeInUi();
        // Built from the date buttons' text after super.updateDataRangeInUi has run.
        textView.setText(String.format(getString(R.string.date_range), dateFromButton.getText(), dateToButton.getText()));
    }

    protected void loadPage() {
        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }

        // The id is sent for every type, not just the custom one; e.g. with the security type
        // checked, 101 is still passed.
        type = getSelectedEventsType().getValue();

        // An empty field, or one that is no int (such as a number past the int range), becomes
        // "0", and it is written back so the UI shows the value that was sent.
        if (TextUtils.isEmpty(eventId.getText())) {
            eventId.setText("0");
        }

        int parsedId;
        try {
            parsedId = Integer.valueOf(eventId.getText().toString());
        } catch (NumberFormatException e) {
            eventId.setText("0");
            parsedId = 0;
        }
        // Copied to a final local so the background thread can use it.
        final int id = parsedId;

        showProgressBars();

        final String guid;
        synchronized (syncRoot) {
            guid = requestGuid;
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    final EventLogEntryPage eventsPage = serverApi.getEvents(
                            dateFrom.getTime(),
                            dateTo.getTime(), type, id,
                            getPageAndFilterParams());

                    synchronized (syncRoot) {
                        if (!requestGuid.equals(guid)) {
                            return;
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @SuppressWarnings({"all"})
                        public void run() {
                            // A refresh may have run on this thread since the check above.
                            if (!requestGuid.equals(guid)) return;

                            totalCount = eventsPage.TotalCount;
                            synchronized (items) {
                                //noinspection unchecked
                                items.addAll(eventsPage.getPageItems());
                            }
                            adapter.notifyDataSetChanged();
                            updateSubtitle();
                            hideProgressBars();
                        }
                    });
                } catch (final Exception err) {
                    err.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideProgressBars();
                            MessageBox.show(SystemEventsActivity.this, getString(R.string.system_events_load_error),
                                    err.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private EventLogViewType getSelectedEventsType() {
        // Maps the checked button's position among the group's children, not its id, so reordering
        // the buttons changes the mapping. With nothing checked, findViewById(-1) gives null,
        // indexOfChild returns -1, and the default case yields SECURITY.
        switch (radioGroup.indexOfChild(findViewById(radioGroup
                .getCheckedRadioButtonId()))) {
            case 0:
                return EventLogViewType.SECURITY;
            case 1:
                return EventLogViewType.USER;
            case 2:
                return EventLogViewType.SYSTEM;
            case 3:
                return EventLogViewType.ERRORS;
            case 4:
                return EventLogViewType.DEFAULT;
            case 5:
                return EventLogViewType.CUSTOM;
            default:
                return EventLogViewType.SECURITY;
        }
    }

    private void updateSubtitle() {
        String title = getString(R.string.system_events_document_title);
        if (totalCount > 0) {
            // E.g. 50 loaded entries out of 312 in total fill the count template; with a zero
            // total the plain title stays.
            title = String.format(getString(R.string.system_events_document_title_count), items.size(),
                    totalCount);
        }
        setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.system_events_activity_menu, menu);
        createSearchView(menu);
        // Returns true so the menu is shown; the superclass method is not called.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.system_events;
    }

    @Override
    protected int getScreenTitleId() {
        return R.string.system_events_document_title;
    }

    @Override
    protected int getSortColumnsFieldResourceArray() {
        return R.array.events_sort_by_fields_array;
    }

    @Override
    protected int getSortColumnsTitleResourceArray() {
        return R.array.events_sort_by_titles_array;
    }
}
