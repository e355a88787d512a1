/*
 * Tests the data pump summary screen, reached from the pump list through the detail screen's
 * summary button, with each screen built from the intent the previous one recorded. pickDate opens
 * a date picker from a button, sets a day in May 2024, confirms it and settles, which narrows the
 * range to 30–31 May. The test checks the last-run panel, the range panel and the title. It also
 * checks the event list's text column in brief mode and, after the checkbox is toggled, in full
 * mode.
 */
package cz.syvonex.avedroid.screens.dataPumps;

import static cz.syvonex.avedroid.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DataPumpSummaryActivityTest extends TestSupport.WithServer {
    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
    }

    @Test
    public void panelShowsCountsAndRatesAndListShowsBriefOrFullLog() {
        DataPumpsActivity list = TestSupport.start(DataPumpsActivity.class);
        shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(0);
        DataPumpDetailActivity detail = TestSupport.start(DataPumpDetailActivity.class, shadowOf(list).getNextStartedActivity());
        detail.findViewById(R.id.show_summary_button).performClick();
        DataPumpSummaryActivity summary = TestSupport.start(DataPumpSummaryActivity.class, shadowOf(detail).getNextStartedActivity());
        pickDate(summary, R.id.date_from_button, 30);
        pickDate(summary, R.id.date_to_button, 31);

        // the last run (31 May): 114 sent, 6 failed; 30 May: two runs, 238 sent, 2 failed
        assertEquals("95%", text(summary, R.id.data_pump_summary_last_run_success_rate_value));
        // The progress bar carries the same whole percentage as the label.
        assertEquals(95, ((ProgressBar) summary.findViewById(R.id.data_pump_summary_last_run_progressBar)).getProgress());
        assertEquals("114", text(summary, R.id.data_pump_summary_last_run_ok_count));
        assertEquals("6", text(summary, R.id.data_pump_summary_last_run_failure_count));
        assertEquals("120", text(summary, R.id.data_pump_summary_last_run_total_count));
        // 238 sent out of 240 is 99.17%, shown as 99%.
        assertEquals("99%", text(summary, R.id.data_pump_summary_data_range_success_rate_value));
        assertEquals("238", text(summary, R.id.data_pump_summary_data_range_ok_count));
        assertEquals("2", text(summary, R.id.data_pump_summary_data_range_failure_count));
        assertEquals("240", text(summary, R.id.data_pump_summary_data_range_total_count));
        assertEquals("CSV import", summary.getTitle().toString());

        // brief log (the default): the runs' entries, newest first; their data column
        assertEquals(Arrays.asList("120 rows", "118 rows"), rows(summary));

        // Clicking the checkbox leaves brief mode, and settle lets the list reload with every
        // entry.
        summary.findViewById(R.id.data_pump_summary_brief_summary_checkbox).performClick();
        TestSupport.settle();
        // In full mode the other entries of each run appear after that run's own entry, still
        // newest run first.
        assertEquals(Arrays.asList("120 rows", "north/0530-12.csv", "118 rows", "ID300021", "north/0530-06.csv"), rows(summary));
    }

    private static void pickDate(DataPumpSummaryActivity screen, int buttonId, int day) {
        screen.findViewById(buttonId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 4 is May.
        dialog.updateDate(2024, 4, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    private static List<String> rows(DataPumpSummaryActivity screen) {
        ListView list = screen.findViewById(R.id.listView);
        // The list carries header views, so its adapter is a HeaderViewListAdapter, and the
        // wrapped adapter's count covers the event rows only.
        ListAdapter events = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> texts = new ArrayList<String>();
        // getView with a null convert view inflates a fresh row for each position, independent of
        // what is on screen.
        for (int i = 0; i < events.getCount(); i++)
            texts.add(((TextView) events.getView(i, null, list).findViewById(R.id.event_machine)).getText().toString());
        return texts;
    }
}
