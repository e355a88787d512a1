/*
 * Runs the app's home screen: user details, settings and version-check buttons, and a list of
 * documents built from server system info. onRefresh fetches that info asynchronously on resume
 * and from the timer runnable (useTimer is true, period 10 * 1000) while the window has focus,
 * then swaps in a new HomeListAdapter whose rows open the matching screens. A separate handler
 * sends a session keep-alive every 6 minutes on a background thread, and both it and the list's
 * icon animations are stopped in onDestroy. Back must be pressed twice within 2 seconds to leave.
 */
package cz.syvonex.avedroid.screens.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.exceptions.InvalidSessionIdException;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.system.SystemInfo;
import cz.syvonex.avedroid.models.users.EnabledDocuments;
import cz.syvonex.avedroid.models.users.User;
import cz.syvonex.avedroid.screens.BaseActivity;
import cz.syvonex.avedroid.screens.alarms.AlarmsActivity;
import cz.syvonex.avedroid.screens.balance.BalanceActivity;
import cz.syvonex.avedroid.screens.communicationTest.CommunicationTestActivity;
import cz.syvonex.avedroid.screens.connectedUsers.ConnectedUsersActivity;
import cz.syvonex.avedroid.screens.dashboard.DashboardActivity;
import cz.syvonex.avedroid.screens.dataPumps.DataPumpsActivity;
import cz.syvonex.avedroid.screens.deviceData.DeviceDataActivity;
import cz.syvonex.avedroid.screens.diagnostic.DiagnosticsActivity;
import cz.syvonex.avedroid.screens.exports.ExportSchedulerActivity;
import cz.syvonex.avedroid.screens.places.PlacesActivity;
import cz.syvonex.avedroid.screens.preferences.AppPreferencesActivity;
import cz.syvonex.avedroid.screens.profiles.ProfilesActivity;
import cz.syvonex.avedroid.screens.reading.ReadingActivity;
import cz.syvonex.avedroid.screens.schedulers.SchedulersActivity;
import cz.syvonex.avedroid.screens.systemEvents.SystemEventsActivity;
import cz.syvonex.avedroid.services.RestApi;
import cz.syvonex.avedroid.views.MessageBox;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class HomeActivity extends BaseActivity {
	/**
	 * Set by the first back press and cleared 2 seconds later; a second press while it is true
	 * really leaves.
	 */
	boolean doubleBackToExitPressedOnce;

	/** Runs the keep-alive loop, which ends when the screen is destroyed. */
	private final Handler keepAliveHandler = new Handler();

	@Override
	protected int getScreenTitleId() {
		return R.string.app_name;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		Initialize();

		startKeepAliveRequest();

		setTitle(AveDroidApplication.instance.getApplicationName());
	}

	@Override
	protected Runnable getTimerRunnable() {

		return new Runnable() {
			@Override
			public void run() {
				// Timer ticks skip silently when offline or when another window has focus, so a
				// covered screen makes no requests and shows no toast.
				if (isNoInternetConnection())
					return;

				if (hasWindowFocus())
					onRefresh();
			}
		};
	}

	private void Initialize() {
		User user = serverApi.getUser();

		DateFormat dateFormat = DateFormat.getDateTimeInstance(
				DateFormat.LONG, DateFormat.SHORT);

		// A user with no logon history shows "-"; otherwise the date in long style with a short
		// time.
		String logOnHistory = user.logOnHistory != null ? dateFormat.format(user.logOnHistory) : "-";

		((TextView) findViewById(R.id.userNameTextView)).setText(user.name);
		((TextView) findViewById(R.id.userEmailTextView)).setText(user.email);
		((TextView) findViewById(R.id.systemRoleTextView)).setText(user.systemRoleDescription);
		((TextView) findViewById(R.id.logOnHistoryTextView)).setText(logOnHistory);
		((TextView) findViewById(R.id.versionTextView)).setText(AveDroidApplication.instance
				.getVersionName());
		findViewById(R.id.new_version_check_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens preferences with ACTION set to VersionCheck; the settings button
						// opens the same screen without the extra.
						startActivity(new Intent(HomeActivity.this, AppPreferencesActivity.class)
								.putExtra("ACTION", "VersionCheck"));

						// Add animation
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
				});

		// The listener is still set, but a disabled button never fires it when automatic updates
		// are off.
		if (!AveDroidApplication.instance.isAutomaticUpdateEnabled())
			findViewById(R.id.new_version_check_button).setEnabled(false);

		findViewById(R.id.settings_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, AppPreferencesActivity.class));

				// Add animation
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		ListView listView = findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Offline taps only toast; an item without an activity class does nothing.
				if (isNoInternetConnection()) {
					toastNoInternetConnection();
					return;
				}

				HomeListItem item = (HomeListItem) parent.getAdapter().getItem(position);
				Class<?> activityClass = item.ActivityClass;

				if (activityClass == null)
					return;

				startActivity(new Intent(HomeActivity.this, activityClass));

				// Add animation
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	@Override
	protected long getTimerPeriod() {
		return 10 * 1000;
	}

	@Override
	protected boolean useTimer() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes at once on every return to the screen instead of waiting for the next timer
		// tick; offline, it skips the toast onRefresh would show.
		if (!isNoInternetConnection())
			onRefresh();
	}

	@Override
	protected void onRefresh() {
		if (isNoInternetConnection()) {
			toastNoInternetConnection();
			return;
		}

		final ListView listView = findViewById(R.id.listView);

		// Shown before the request; success hides all progress bars, failure turns off the
		// indeterminate one.
		showProgressBar();
		serverApi.getSystemInfoAsync(this, new RestApi.Callback<SystemInfo>() {
			@Override
			public void success(SystemInfo systemInfo) {
				// The latest info is kept in the application-wide property bag under
				// "system_info".
				AveDroidApplication.propertyBag.put("system_info", systemInfo);

				// Scroll position is saved before the adapter is replaced and restored after, so
				// each periodic refresh does not jump the list back to the top.
				Parcelable instanceState = listView.onSaveInstanceState();

				// The old rows' icon animations end with the adapter that started them.
				if (listView.getAdapter() != null)
					((HomeListAdapter) listView.getAdapter()).stopImageAnimations();
				// A new adapter per refresh, so each row's icon and animation start fresh from the
				// new counts.
				listView.setAdapter(new HomeListAdapter(HomeActivity.this,
						getListItems(systemInfo)));
				// restore position
				listView.onRestoreInstanceState(instanceState);

				hideProgressBars();
			}

			@Override
			public void failure(Exception ex) {
				ex.printStackTrace();

				setProgressBarIndeterminateVisibility(false);

				// An invalid session switches to the logon screen; the error box is shown on every
				// failure, including that one.
				if (ex instanceof InvalidSessionIdException) {
					switchToLogonActivity();
				}

				MessageBox.show(HomeActivity.this,
						getString(R.string.home_error_reading_system_info), ex.getMessage());
			}
		});

	}

	/**
	 * Builds rows in a fixed order: Dashboard and Communication Test always, then each document
	 * only when its enabledDocuments flag is set. A null info becomes a default SystemInfo so the
	 * notes can still be formatted. Animated rows pass a second image for HomeListAdapter to
	 * alternate with the first every 500 ms.
	 */
	private HomeListItem[] getListItems(SystemInfo systemInfo) {
		if (systemInfo == null)
			systemInfo = new SystemInfo();

		ArrayList<HomeListItem> listItems = new ArrayList<HomeListItem>();

		EnabledDocuments enabledDocuments = serverApi.getEnabledDocuments();

		// Any offline server or failing data pump turns the dashboard icon red; the same flags
		// drive the diagnostics and data pump rows.
		boolean serversOffline = systemInfo.serversOffline > 0;
		boolean dataPumpsInError = systemInfo.dataPumpsInError > 0;

		// Dashboard
		HomeListItem item = new HomeListItem(getString(R.string.dashboard_document_title),
				String.format(getString(R.string.dashboard_info), systemInfo.getReadingSuccessRate()),
				!serversOffline && !dataPumpsInError ? R.drawable.ic_document_dashboard : R.drawable.ic_document_dashboard_red,
				DashboardActivity.class);
		listItems.add(item);
		
		// Communication Test
		item = new HomeListItem(getString(R.string.communication_test_document_title),
				"", R.drawable.comm_test_icon,
				CommunicationTestActivity.class);
		listItems.add(item);
		
		if (enabledDocuments.isBalanceDocumentEnabled) // Balance 
		{
			item = new HomeListItem(getString(R.string.balance_document_title),
					"",
					R.drawable.ic_document_balance,
					BalanceActivity.class);
			listItems.add(item);
		}
		
		if (enabledDocuments.isConsumptionPlacesDocumentEnabled) // Places
		{
			item = new HomeListItem(getString(R.string.consumption_places_document_title),
					String.format(getString(R.string.consumption_places_system_info), systemInfo.devicesReadingCompleted,
										systemInfo.devicesFailures, systemInfo.devicesCount),
					R.drawable.ic_document_places,
					PlacesActivity.class);
			listItems.add(item);
		}

		if (enabledDocuments.isProfilesDocumentEnabled) // Profiles
		{
			item = new HomeListItem(getString(R.string.profiles_document_title),
					"",
					R.drawable.ic_document_profiles,
					ProfilesActivity.class);
			listItems.add(item);
		}
		
		if (enabledDocuments.isSchedulersDocumentEnabled) // Schedulers
		{
			item = new HomeListItem(getString(R.string.schedulers_document_title),
					"",
					R.drawable.ic_document_scheduler,
					SchedulersActivity.class);
			listItems.add(item);
		}
		
		if (enabledDocuments.isSourceDataDocumentEnabled) // Source Data
		{
			// The note shows the "selected_place" from the property bag, or a new Place when none
			// is stored.
			Place selectedPlace = (Place) AveDroidApplication.propertyBag.get("selected_place");
			if (selectedPlace == null) selectedPlace = new Place();
			item = new HomeListItem(getString(R.string.device_data_document_title),
					selectedPlace.toString(),
					R.drawable.ic_document_source_data,
					DeviceDataActivity.class);
			listItems.add(item);
		}

		if (enabledDocuments.isExportsDocumentEnabled) // Exports Settings
		{
			item = new HomeListItem(getString(R.string.exports_document_title),
					"",
					R.drawable.ic_document_reports,
					ExportSchedulerActivity.class);
			listItems.add(item);
		}

		if (enabledDocuments.isAlarmsDocumentEnabled) // Alarm
		{
			// With active alarms the row shows their count and blinks between the red alarm icon
			// and the normal one; with none, the note is empty and nothing animates.
			boolean activeAlarms = systemInfo.activeAlarms > 0;

			item = new HomeListItem(getString(R.string.alarm_document_title),
					activeAlarms ? String.format(getString(R.string.alarms_system_info), systemInfo.activeAlarms) : "",
							activeAlarms ? R.drawable.ic_alarms_red : R.drawable.ic_document_alarms,
							AlarmsActivity.class,
							activeAlarms,
							R.drawable.ic_document_alarms);
			listItems.add(item);
		}

		if (enabledDocuments.isDeviceRequestDocumentEnabled) { // Reading

			// While any device is being read, the note gives that count and the icon alternates
			// between reading and reading_off.
			boolean isReading = systemInfo.devicesReadingInProgress > 0;
			item = new HomeListItem(getString(R.string.device_request_document_title),
					isReading ? String.format(getString(R.string.device_request_system_info), systemInfo.devicesReadingInProgress) : "",
					isReading ? R.drawable.ic_document_reading : R.drawable.ic_document_reading_off,
					ReadingActivity.class,
					isReading,
					R.drawable.ic_document_reading_off);
			listItems.add(item);
		}

		if (enabledDocuments.isDataPumpsDocumentEnabled) { // DataPumps

			// Groups thousands with a space and shows no decimals: 1234567 rows become "1 234
			// 567".
			DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
			decimalFormatSymbols.setGroupingSeparator(' ');
			DecimalFormat formatter = new DecimalFormat("#,##0", decimalFormatSymbols);

			item = new HomeListItem(getString(R.string.data_pump_document_title),
					String.format(getString(R.string.data_pump_document_subtitle), formatter.format(systemInfo.operatingDataRowCount)),
					dataPumpsInError ? R.drawable.ic_document_data_warehouse_error : R.drawable.ic_document_data_warehouse,
					DataPumpsActivity.class,
					dataPumpsInError,
					R.drawable.ic_document_data_warehouse);
			listItems.add(item);
		}

		if (enabledDocuments.isConnectedUsersDocumentEnabled) { // Connected Users

			item = new HomeListItem(getString(R.string.connected_users_document_title),
					String.format(getString(R.string.connected_users_system_info), systemInfo.usersOnline),
					R.drawable.ic_document_users,
					ConnectedUsersActivity.class);
			listItems.add(item);
		}

		if (enabledDocuments.isSystemEventsDocumentEnabled) { // System Events

			item = new HomeListItem(getString(R.string.system_events_document_title),
					String.format(getString(R.string.system_events_system_info), systemInfo.errors),
					R.drawable.ic_document_system_events,
					SystemEventsActivity.class);
			listItems.add(item);
		}

		if (enabledDocuments.isDiagnosticDocumentEnabled) { // Diagnostic

			// Reports online, offline and total servers; the icon blinks red only while some
			// server is offline.
			item = new HomeListItem(getString(R.string.diagnostics_document_title),
					String.format(getString(R.string.diagnostics_system_info),
							systemInfo.serversOnline, systemInfo.serversOffline, systemInfo.serversCount),
							serversOffline ? R.drawable.ic_diagnostics_red : R.drawable.ic_document_diagnostic,
							DiagnosticsActivity.class,
							serversOffline,
							R.drawable.ic_document_diagnostic);
			listItems.add(item);
		}

		// The array holds exactly the rows added above, and HomeListAdapter sizes its per-row
		// animation slots from its length.
		return listItems.toArray(new HomeListItem[listItems.size()]);
	}

	/**
	 * The first keep-alive runs 360 000 ms after start; each run reposts itself for another 6
	 * minutes whether or not it was online, so the loop ends only when onDestroy clears the
	 * handler.
	 */
	private void startKeepAliveRequest() {
		keepAliveHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isNoInternetConnection()) {
					// The session request runs on a new thread, away from the handler's main
					// thread, and any exception is just printed so the loop keeps going.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// Extend session life time only if user is connected
								if (HomeActivity.this.serverApi.getUser().isConnected())
									HomeActivity.this.serverApi.extendSessionLifeTime(); // keep-alive request
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
				keepAliveHandler.postDelayed(this, 360 * 1000);
			}
		}, 360 * 1000);
	}

	@Override
	protected void onDestroy() {
		// The keep-alive loop and the list's icon animations end with the screen.
		keepAliveHandler.removeCallbacksAndMessages(null);
		ListView listView = findViewById(R.id.listView);
		if (listView.getAdapter() != null)
			((HomeListAdapter) listView.getAdapter()).stopImageAnimations();
		super.onDestroy();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.home_activity_menu, menu);
        
        return super.onCreateOptionsMenu(menu);        
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// The change-password group is hidden for users authenticated through Active Directory and
		// shown for all others.
		User user = getConnectedUser();
		boolean isAveUser = !user.activeDirectoryAuthentication;
		menu.setGroupVisible(R.id.item_change_password, isAveUser);
		return super.onPrepareOptionsMenu(menu);
	};
	
	@Override
	public void onBackPressed()
	{
		if (doubleBackToExitPressedOnce)
		{
			super.onBackPressed();
			return;
		}
		
		doubleBackToExitPressedOnce = true;
		Toast.makeText(this, getString(R.string.home_press_back_again_to_leave), Toast.LENGTH_SHORT).show();
	
		// A fresh handler clears the flag after 2000 ms, so presses further apart each show the
		// toast again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
			
				doubleBackToExitPressedOnce=false;
				
			}
		}, 2000);
		
	}
	
}
