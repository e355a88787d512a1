/*
 * Gives every document screen a common lifecycle: the saved language is applied when the base
 * context is attached and the title is set in onCreate. After the subclass has set its content,
 * onPostCreate binds the shared views, fills the region spinner, wires the date buttons, restores
 * the sort and region settings and shows the date range. Subclasses supply the title and
 * onRefresh, which the region spinner, date picker, search view and refresh menu item all call.
 * onResume starts the optional periodic timer, and onPause stops it and saves the settings once
 * they have been loaded.
 */
package cz.syvonex.avedroid.screens;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.base.SortDirection;
import cz.syvonex.avedroid.models.system.Region;
import cz.syvonex.avedroid.models.users.User;
import cz.syvonex.avedroid.screens.logon.LogonActivity;
import cz.syvonex.avedroid.screens.password.PasswordChangeActivity;
import cz.syvonex.avedroid.screens.preferences.AppPreferencesActivity;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.ConnectivityService;
import cz.syvonex.avedroid.services.LocaleManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Base of the document screens: binds the shared views (list, drawer, regions, date range),
 * keeps the screen's settings, runs the refresh timer and handles the common menu.
 * Temporary settings live as long as the process, permanent ones in the default SharedPreferences.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Static, so the values outlive a recreated activity but not the process. settingKey prefixes
     * every key with the concrete class name so that screens don't overwrite each other, and all
     * access is synchronized on the map.
     */
    private static final HashMap<String, Object> temporarySettings = new HashMap<String, Object>();

    public AveRestApi serverApi = AveDroidApplication.serverApi;
    protected final Object syncRoot = new Object();

    protected ListView listView;
    protected Spinner regions;
    protected View progressBar;
    protected TextView textView;
    protected RadioGroup radioGroup;
    protected TextView dateFromButton;
    protected TextView dateToButton;
    protected DrawerLayout drawerLayout;

    /**
     * An empty query means no search filter; the search view's listener is what changes it.
     */
    protected String query = "";
    protected String sortBy = "";
    /**
     * -1 is also the value loadSettings falls back to when no index was saved.
     */
    protected int sortByIndex = -1;
    protected SortDirection sortDirection = SortDirection.ASCENDING;
    /**
     * Both stay null until a subclass sets them; updateDataRangeInUi skips null ones, but pickDate
     * reads them, so a screen that shows date buttons must set them before a click.
     */
    protected GregorianCalendar dateFrom;
    protected GregorianCalendar dateTo;

    private final Handler timerHandler = new Handler();
    private boolean settingsLoaded = false;

    /**
     * Reposts itself after each run, so it ticks every getTimerPeriod() milliseconds until onPause
     * removes it. getTimerRunnable must give a non-null runnable whenever useTimer returns true,
     * because run calls it directly.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            getTimerRunnable().run();
            timerHandler.postDelayed(this, getTimerPeriod());
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context here means resources already use the saved language when the layout
        // is inflated.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only window features and the title here: the subclass sets the content afterwards.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // getScreenTitleId is called before the subclass's own onCreate body runs, so it must not
        // depend on state set there.
        setTitle(getScreenTitleId());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Guards against binding and restoring twice for the same activity instance.
        if (settingsLoaded) return;

        // Binding has to wait until the subclass has called setContentView, which is why it runs
        // here rather than in onCreate.
        ButterKnife.bind(this);
        // The spinner's adapter must exist before loadSettings, which checks getCount and calls
        // setSelection on it.
        initializeRegions();
        initializeDateButtons();
        loadSettings();
        // Set only after the restore, so onPause never writes defaults over settings that were
        // saved earlier.
        settingsLoaded = true;
        updateDataRangeInUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first tick comes one full period after resuming, not immediately.
        if (useTimer())
            timerHandler.postDelayed(timerTask, getTimerPeriod());
    }

    @Override
    protected void onPause() {
        // The timer is removed first, so no tick runs once the screen has left the foreground.
        timerHandler.removeCallbacks(timerTask);
        if (settingsLoaded)
            saveSettings();
        super.onPause();
    }

    protected abstract int getScreenTitleId();

    protected abstract void onRefresh();

    //region Settings
    private String settingKey(String name) {
        // For example, name "sortBy" in a class named a.b.C gives the key "a.b.C_sortBy".
        return getClass().getName() + "_" + name;
    }

    protected void loadSettings() {
        // A saved sortBy stands for all three sort values, because saveSettings always writes them
        // together.
        String savedSortBy = (String) getTemporarySetting(settingKey("sortBy"));
        if (savedSortBy != null) {
            sortBy = savedSortBy;
            sortByIndex = (Integer) getTemporarySetting(settingKey("sortByIndex"), -1);
            sortDirection = (SortDirection) getTemporarySetting(settingKey("sortDirection"), SortDirection.ASCENDING);
        }

        Integer region = (Integer) getTemporarySetting(settingKey("region"));
        // The bounds check drops a position that no longer exists: a saved 5 with only 3 items now
        // leaves the selection unchanged.
        if (regions != null && region != null && region < regions.getCount())
            regions.setSelection(region);
    }

    protected void saveSettings() {
        saveTemporarySetting(settingKey("sortBy"), sortBy);
        saveTemporarySetting(settingKey("sortByIndex"), sortByIndex);
        saveTemporarySetting(settingKey("sortDirection"), sortDirection);
        if (regions != null)
            saveTemporarySetting(settingKey("region"), regions.getSelectedItemPosition());
    }

    protected Object getTemporarySetting(String key) {
        return getTemporarySetting(key, null);
    }

    protected Object getTemporarySetting(String key, Object defaultValue) {
        synchronized (temporarySettings) {
            Object value = temporarySettings.get(key);
            // A stored null counts as missing, so the default is returned for it.
            return value != null ? value : defaultValue;
        }
    }

    protected void saveTemporarySetting(String key, Object value) {
        synchronized (temporarySettings) {
            temporarySettings.put(key, value);
        }
    }

    /**
     * These preferences are app-wide and the keys are used exactly as given, unlike the
     * class-prefixed temporary ones.
     */
    private SharedPreferences getPermanentSettings() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    protected boolean getPermanentSetting(String key, boolean defaultValue) {
        return getPermanentSettings().getBoolean(key, defaultValue);
    }

    protected int getPermanentSetting(String key, int defaultValue) {
        return getPermanentSettings().getInt(key, defaultValue);
    }

    protected void savePermanentSetting(String key, boolean value) {
        // apply writes to disk in the background, while later reads already see the new value.
        getPermanentSettings().edit().putBoolean(key, value).apply();
    }

    protected void savePermanentSetting(String key, int value) {
        getPermanentSettings().edit().putInt(key, value).apply();
    }
    //endregion

    //region Drawer, regions and date range
    private void initializeRegions() {
        if (regions == null) return;

        // Position 0 is always this "all regions" entry, followed by the user's regions, so a
        // saved region position counts it.
        Region all = Region.getEmptyOne();
        all.Name = getString(R.string.places_show_all_regions);
        ArrayList<Region> items = new ArrayList<Region>();
        items.add(all);
        items.addAll(AveDroidApplication.userRegions);

        ArrayAdapter<Region> adapter = new ArrayAdapter<Region>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regions.setAdapter(adapter);
        // Every selection change reloads the screen's data through onRefresh.
        regions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initializeDateButtons() {
        if (dateFromButton != null)
            dateFromButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDate(dateFrom);
                }
            });
        if (dateToButton != null)
            dateToButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDate(dateTo);
                }
            });
    }

    /**
     * The calendar passed in is changed in place, so dateFrom or dateTo itself gets the new date;
     * months are 0-based on both sides.
     */
    private void pickDate(final GregorianCalendar date) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                date.set(year, month, day);
                updateDataRangeInUi();
                onRefresh();
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    protected void updateDataRangeInUi() {
        // Medium date style in the default locale.
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        if (dateFromButton != null && dateFrom != null)
            dateFromButton.setText(format.format(dateFrom.getTime()));
        if (dateToButton != null && dateTo != null)
            dateToButton.setText(format.format(dateTo.getTime()));
    }

    protected void closeDrawer() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(GravityCompat.START);
    }
    //endregion

    //region Timer
    protected boolean useTimer() {
        // Timer hooks: a subclass that returns true here must also override getTimerRunnable; the
        // default period is 10000 ms, i.e. 10 s.
        return false;
    }

    protected long getTimerPeriod() {
        return 10000;
    }

    protected Runnable getTimerRunnable() {
        return null;
    }
    //endregion

    //region Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home closes the screen with the slide-back animation, the reverse of the one used
            // when screens open from this menu.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                return true;
            case R.id.item_refresh:
                onRefresh();
                return true;
            case R.id.item_preferences:
                startActivity(new Intent(this, AppPreferencesActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                return true;
            case R.id.item_change_password:
                startActivity(new Intent(this, PasswordChangeActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                return true;
            case R.id.item_logoff:
                logOff();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Subclasses call this from their menu set-up; when their menu has no menu_search item,
     * nothing happens.
     */
    protected void createSearchView(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_search);
        if (item == null) return;

        SearchView searchView = new SearchView(getActionBar().getThemedContext());
        searchView.setQuery(query, false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                query = text;
                onRefresh();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Clearing the box refreshes only when a query was active: with query "abc",
                // erasing everything resets it and reloads, while typing alone waits for a submit.
                if (text.length() == 0 && query.length() > 0) {
                    query = "";
                    onRefresh();
                }
                return false;
            }
        });
        item.setActionView(searchView);
    }

    private void logOff() {
        // The indeterminate dialog stays up while the server call runs on its own thread.
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.signingOutTitle), getString(R.string.signingOutMessage), true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    serverApi.logOff();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Dismissing the dialog and starting an activity have to happen on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        switchToLogonActivity();
                    }
                });
            }
        }).start();
    }
    //endregion

    //region Progress, connection and session
    public void showProgressBar() {
        // Only the title bar spinner is shown; the layout's progressBar view is not touched here.
        setProgressBarIndeterminateVisibility(true);
    }

    public void hideProgressBars() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        setProgressBarIndeterminateVisibility(false);
    }

    protected boolean isNoInternetConnection() {
        return new ConnectivityService(this).noInternetConnection();
    }

    protected void toastNoInternetConnection() {
        Toast.makeText(this, getString(R.string.no_internet_title) + "\n" + getString(R.string.turn_internet_on), Toast.LENGTH_LONG).show();
    }

    protected User getConnectedUser() {
        return serverApi.getUser();
    }

    protected void switchToLogonActivity() {
        Intent intent = new Intent(this, LogonActivity.class);
        // NEW_TASK with CLEAR_TASK drops the whole back stack, so Back cannot return to screens of
        // the signed-out session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
    //endregion
}
