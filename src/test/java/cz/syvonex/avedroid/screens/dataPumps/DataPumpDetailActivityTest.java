/*
 * Tests the data pump detail screen, which is opened by tapping the first row of the pump list.
 * One test picks a range and a chart type on the statistics page, then checks the ok/failure bar
 * chart and the success rate chart. The other test moves the pager to the settings page and checks
 * its text. It then checks that the send button starts a chooser wrapping a plain-text ACTION_SEND
 * that carries the same text.
 */
package cz.syvonex.avedroid.screens.dataPumps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;

public class DataPumpDetailActivityTest extends TestSupport.WithServer {
    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
    }

    @Test
    public void statisticsPageDrawsTheSeriesOfTheChosenRangeAndType() {
        DataPumpDetailActivity detail = openFirstPump();
        // both reported by the next layout (Robolectric's setSelection(int) reports at once as well)
        ((Spinner) detail.findViewById(R.id.data_range_spinner)).setSelection(1, false);
        ((Spinner) detail.findViewById(R.id.chart_type_spinner)).setSelection(0, false);
        // Settle lets both spinner reports and the reloads they trigger finish before the charts
        // are read.
        TestSupport.settle();

        // last 7 days of scheduled runs: 118 - (bar % 3) rows sent and 2 failed per bar
        BarData okFailures = ((BarChart) detail.findViewById(R.id.ok_failure_chart)).getData();
        // Seven bars for seven days, with the last label at index 6 being today's date in "d.M."
        // form.
        assertEquals(7, okFailures.getXValCount());
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("d.M.")), okFailures.getXVals().get(6));
        // Bar 1 has 118 - (1 % 3) = 117 rows sent and 2 failed, stacked in that order as the
        // entry's values.
        assertArrayEquals(new float[]{117, 2}, okFailures.getDataSetByIndex(0).getEntryForIndex(1).getVals(), 0);
        BarData rates = ((BarChart) detail.findViewById(R.id.success_rate_chart)).getData();
        // Bar 0 has 118 - 0 = 118 sent and 2 failed, and its rate must land within 0.001 of 98.3.
        assertEquals(98.3f, rates.getDataSetByIndex(0).getEntryForIndex(0).getVal(), 0.001);
    }

    @Test
    public void settingsPageShowsTheTextAndSendsIt() {
        DataPumpDetailActivity detail = openFirstPump();
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1);
        TestSupport.settle();

        // The Java literal doubles each backslash, so the screen's text reads
        // \\SRV-DATA\north\*.csv.
        String settings = "Source: \\\\SRV-DATA\\north\\*.csv\nSeparator: ;\nTarget: readings\nRuns: 4x a day";
        assertEquals(settings, ((TextView) detail.findViewById(R.id.text)).getText().toString());
        View send = detail.findViewById(R.id.send_email_button);
        assertEquals(View.VISIBLE, send.getVisibility());

        send.performClick();
        // The recorded intent is the chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(settings, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Opens the list and taps the first pump's row. */
    private static DataPumpDetailActivity openFirstPump() {
        DataPumpsActivity list = TestSupport.start(DataPumpsActivity.class);
        // The item click makes the list start the detail activity, and start builds that activity
        // from the recorded intent.
        shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(0);
        return TestSupport.start(DataPumpDetailActivity.class, shadowOf(list).getNextStartedActivity());
    }
}
