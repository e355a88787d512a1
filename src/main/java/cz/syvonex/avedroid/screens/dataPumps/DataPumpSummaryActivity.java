/*
 * Shows one data pump's summary and its system events. The summary covers the success rate and
 * counts for the last run and for the chosen date range, in a panel placed as the list header. The
 * pump comes from the application property bag. loadSettings restores the date range, brief-log
 * flag and sort order, then calls loadPage, whose server response carries both the summary and a
 * page of events. Responses from outdated requests are dropped by comparing requestGuid. The first
 * accepted response animates both progress bars up from zero, and each animation frame redraws the
 * panel from the summary fields.
 */
package cz.syvonex.avedroid.screens.dataPumps;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.base.SortDirection;
import cz.syvonex.avedroid.models.dataPumps.DataPump;
import cz.syvonex.avedroid.models.dataPumps.DataPumpSummary;
import cz.syvonex.avedroid.models.eventLog.EventLogEntry;
import cz.syvonex.avedroid.models.eventLog.EventLogEntryPage;
import cz.syvonex.avedroid.screens.PageableListActivity;
import cz.syvonex.avedroid.screens.systemEvents.SystemEventDetail;
import cz.syvonex.avedroid.screens.systemEvents.SystemEventsListAdapter;
import cz.syvonex.avedroid.services.OnSwipeTouchListener;
import cz.syvonex.avedroid.services.RestApi;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class DataPumpSummaryActivity extends PageableListActivity<EventLogEntry> implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Its checked state selects the brief log in each request and is kept as a permanent setting.
     */
    @BindView(R.id.data_pump_summary_brief_summary_checkbox) CheckBox briefSummaryCheckBox;
    DataPump selectedDataPump;
    DataPumpSummary summary;
    /**
     * True until the first accepted response, so only that response animates the rates; later
     * responses redraw the panel directly.
     */
    boolean showStartAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // The pumps list stores its tapped pump under this key; with no entry an empty DataPump is
        // used so later reads of guid and typeDescription still have an object.
        selectedDataPump = (DataPump)AveDroidApplication.propertyBag.get("selected_dataPump");
        if (selectedDataPump == null)
            selectedDataPump = new DataPump();

        // v headeru ListView je panel s nahledem
        View summaryPanel = getLayoutInflater().inflate(R.layout.data_pump_summary_panel, null);
        // Swiping right on the summary panel behaves like the back button.
        summaryPanel.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeRight() {
                onBackPressed();
            }
        });
        listView.addHeaderView(summaryPanel);
        // An empty summary lets the panel be drawn before any data arrives.
        summary = new DataPumpSummary();
        updateSummaryUi();
        showStartAnimation = true;
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        // saveSettings stores both dates as temporary settings under these keys.
        dateFrom = (GregorianCalendar)getTemporarySetting("data_pump_summary_dateFrom");
        dateTo = (GregorianCalendar)getTemporarySetting("data_pump_summary_dateTo");

        // chybi-li nastaveni, pouzije se dnesni den
        if (dateFrom == null)
            dateFrom = new DateTime().withTimeAtStartOfDay().toGregorianCalendar();
        // The default range covers today, for example from today's 00:00 up to tomorrow's 00:00.
        if (dateTo == null)
            dateTo = new DateTime().withTimeAtStartOfDay().plusDays(1).toGregorianCalendar();

        // Tapping an event stores it under selected_logEntry and opens its detail screen with a
        // slide transition.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventLogEntry entry = (EventLogEntry)parent.getAdapter().getItem(position);
                AveDroidApplication.propertyBag.put("selected_logEntry", entry);
                startActivity(new Intent(DataPumpSummaryActivity.this, SystemEventDetail.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // With no saved value the brief log is on; toggling it closes the drawer and reloads
        // through onRefresh.
        briefSummaryCheckBox.setChecked(getPermanentSetting("data_pump_summary_brief_log", true));
        briefSummaryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                closeDrawer();
                onRefresh();
            }
        });

        // An empty sortBy means no saved sort, so events then default to newest first by
        // generation time.
        if ("".equals(sortBy)) {
            sortBy = "timeGenerated";
            sortByIndex = 8;
            sortDirection = SortDirection.DESCENDING;
        }
        // The request reads the date range, the checkbox and the sort order, so loading starts
        // only after all three are set.
        loadPage();
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        saveTemporarySetting("data_pump_summary_dateFrom", dateFrom);
        saveTemporarySetting("data_pump_summary_dateTo", dateTo);
        savePermanentSetting("data_pump_summary_brief_log", briefSummaryCheckBox.isChecked());
    }

    @Override
    protected ArrayAdapter<EventLogEntry> getAdapter() {
        return new SystemEventsListAdapter(this, items);
    }

    @Override
    protected void loadPage() {
        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }

        showProgressBars();

        final String requestGuidCopy;
        // The request id is copied under syncRoot so the callback can tell whether a newer request
        // has replaced this one.
        synchronized (syncRoot) { requestGuidCopy = requestGuid; }

        serverApi.getDataPumpSummaryAsync(selectedDataPump.guid,
                dateFrom.getTime(),
                dateTo.getTime(),
                briefSummaryCheckBox.isChecked(),
                getPageAndFilterParams(), this, new RestApi.Callback<DataPumpSummary>() {
                    public void success(final DataPumpSummary dataPumpSummary) {
                        synchronized (syncRoot) {
                            if (!requestGuid.equals(requestGuidCopy))
                                return; // pozadavek nepochazi z posledniho filtru, zahod vysledky
                        }

                        // The summary is replaced before animating, because the animators write
                        // their values into this object.
                        summary = dataPumpSummary;
                        if (showStartAnimation) {
                            startAnimation("lastRunSuccessRate", summary.lastRunSuccessRate);
                            startAnimation("dataRangeSuccessRate", summary.dataRangeSuccessRate);
                            showStartAnimation = false;
                        } else {
                            updateSummaryUi();
                        }

                        // udalosti jsou prilohou
                        EventLogEntryPage events = summary.systemEvents;
                        // Without an events attachment the list and count stay as they were; only
                        // the progress bars are hidden.
                        if (events != null) {
                            totalCount = events.TotalCount;
                            synchronized (items) {
                                // Rows are appended, so each loaded page adds to those already
                                // shown.
                                items.addAll(events.getPageItems());
                            }
                            adapter.notifyDataSetChanged();
                        }
                        hideProgressBars();
                    }

                    // A failure only hides the progress bars; the previous summary and rows stay
                    // on screen.
                    public void failure(Exception err) {
                        hideProgressBars();
                    }
                });
    }

    /**
     * Animates the named int property of summary from 0 to successRate over 800 ms with
     * deceleration; ObjectAnimator writes each value through the summary's setter for that name,
     * and each frame reaches onAnimationUpdate. For a rate of 75 the shown percentage climbs from
     * 0 to 75, slowing near the end. Both rates are animated in parallel.
     */
    private void startAnimation(String property, int successRate) {
        ObjectAnimator animator = ObjectAnimator.ofInt(summary, property, 0, successRate);
        animator.setDuration(800);
        animator.addUpdateListener(this);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            // Redrawing at start and end shows the initial zero and the exact final value.
            public void onAnimationStart(Animator animation) {
                updateSummaryUi();
            }

            public void onAnimationEnd(Animator animation) {
                updateSummaryUi();
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Runs on each frame of either animator, so the panel follows the animated values.
     */
    public void onAnimationUpdate(ValueAnimator animation) {
        updateSummaryUi();
    }

    /**
     * Rebuilds the panel from the summary fields; called on create, on each animation frame and
     * for each response after the first.
     */
    private void updateSummaryUi() {
        // The whole panel is hidden when the server reports that no summary data is available.
        findViewById(R.id.data_pump_summary_panel).setVisibility(summary.noSummaryDataAvailable ? View.GONE : View.VISIBLE);

        // progressbary se animuji - v onAnimationUpdate se zobrazuje hodnota ze summary.lastRunSuccessRate ci summary.dataRangeSuccessRate
        ProgressBar lastRunProgressBar = findViewById(R.id.data_pump_summary_last_run_progressBar);
        lastRunProgressBar.setProgress(summary.lastRunSuccessRate);
        ProgressBar dataRangeProgressBar = findViewById(R.id.data_pump_summary_data_range_progressBar);
        dataRangeProgressBar.setProgress(summary.dataRangeSuccessRate);

        // posledni chod
        HashMap<Integer, String> summaryData = new HashMap<Integer, String>() {{
            put(R.id.data_pump_summary_last_run_success_rate_value, Integer.toString(summary.lastRunSuccessRate) + "%");
            put(R.id.data_pump_summary_last_run_ok_count, Integer.toString(summary.lastRunSuccessfullySent));
            put(R.id.data_pump_summary_last_run_failure_count, Integer.toString(summary.lastRunErrors));
            put(R.id.data_pump_summary_last_run_total_count, Integer.toString(summary.lastRunTotal));

            // zadane obdobi
            put(R.id.data_pump_summary_data_range_success_rate_value, Integer.toString(summary.dataRangeSuccessRate) + "%");
            put(R.id.data_pump_summary_data_range_ok_count, Integer.toString(summary.dataRangeSuccessfullySent));
            put(R.id.data_pump_summary_data_range_failure_count, Integer.toString(summary.dataRangeErrors));
            put(R.id.data_pump_summary_data_range_total_count, Integer.toString(summary.dataRangeTotal));
        }};
        for (Integer id : summaryData.keySet()) {
            TextView textView = findViewById(id);
            textView.setText(summaryData.get(id));
        }
        // The screen title becomes the pump's type description on every redraw.
        setTitle(selectedDataPump.typeDescription);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.data_pump_summary_activity_menu, menu);
        createSearchView(menu);
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.data_pump_summary;
    }

    @Override
    protected int getScreenTitleId() {
        return R.string.data_pump_summary_activity_title;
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
