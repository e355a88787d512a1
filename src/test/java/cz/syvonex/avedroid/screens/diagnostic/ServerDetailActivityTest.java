/*
 * Tests the server detail screen. It is opened the way a tap does it: an item click on a
 * diagnostics row, then a start of the activity from the intent that click produced. The tests
 * check the info page and the monitoring page, whose chart follows the range and series spinners.
 * setUp signs in as admin before each test.
 */
package cz.syvonex.avedroid.screens.diagnostic;

import static cz.syvonex.avedroid.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.services.ChartColors;

import org.junit.Before;
import org.junit.Test;

public class ServerDetailActivityTest extends TestSupport.WithServer {
    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
    }

    /** Opens the server of that row of the diagnostics list, as a row tap does. */
    private static ServerDetailActivity open(int position) {
        DiagnosticsActivity diagnostics = TestSupport.start(DiagnosticsActivity.class);
        // The shadow's item click takes only a position. The intent it leads to is then handed
        // unchanged to TestSupport.start.
        shadowOf((ListView) diagnostics.findViewById(R.id.listView)).performItemClick(position);
        return TestSupport.start(ServerDetailActivity.class, shadowOf(diagnostics).getNextStartedActivity());
    }

    @Test
    public void infoPageShowsTheServerAndItsRegionName() {
        // Row 4 of the diagnostics list is the south device driver. Its id, 3, appears in the name
        // line checked below.
        ServerDetailActivity activity = open(4);

        assertEquals("Device driver South", activity.getTitle().toString());
        assertEquals("Device driver South (3)\nAVE Device Driver Server", text(activity, R.id.server_name));
        assertEquals("2.1.127.64573", text(activity, R.id.server_version));
        assertEquals("127.0.0.1", text(activity, R.id.server_ip_address));
        assertEquals("9003", text(activity, R.id.server_port));
        assertEquals("3 days ago", text(activity, R.id.server_usage_age));
        assertEquals("South", text(activity, R.id.server_region));
        BarChart usage = activity.findViewById(R.id.computer_usage_bar_chart);
        // The second bar of the usage chart's first data set carries 31.
        assertEquals(31f, usage.getData().getDataSetByIndex(0).getEntryForIndex(1).getVal(), 0f);
    }

    @Test
    public void monitoringPageDrawsTheChosenSeriesOverTheChosenRange() {
        ServerMonitoringFragment.selectedDataRange = 2; // the positions outlive the screen
        ServerDetailActivity activity = open(2);
        // Page 1 of the pager is the monitoring page. Settling lets it load its chart before the
        // chart is looked up.
        activity.viewPager.setCurrentItem(1);
        TestSupport.settle();
        LineChart chart = activity.findViewById(R.id.server_monitoring_line_chart);
        assertEquals(12, chart.getData().getXValCount()); // the default range, last 4 hours

        ((Spinner) activity.findViewById(R.id.data_range_spinner)).setSelection(4); // last 24 hours
        TestSupport.settle();
        ((Spinner) activity.findViewById(R.id.chart_type_spinner)).setSelection(1);
        TestSupport.settle();

        assertEquals("MemoryUsage", ((Spinner) activity.findViewById(R.id.chart_type_spinner)).getSelectedItem());
        LineData data = chart.getData();
        // The 24 hour range gives 24 x values, so the latest point is at index 23. Its 67 matches
        // the RAM bar of the same server in the diagnostics list.
        assertEquals(24, data.getXValCount());
        ILineDataSet memory = data.getDataSetByIndex(0);
        assertEquals(67f, memory.getEntryForIndex(23).getVal(), 0f);
        assertEquals(ChartColors.ORANGE, memory.getColor(0));
        assertTrue(memory.isDrawFilledEnabled());
        // The current value text has a leading space and a spaced percent sign around the latest
        // point.
        assertEquals(" 67 %", text(activity, R.id.current_value));

        // no media store here to take the image, so there is nothing to share
        activity.findViewById(R.id.send_to_button).performClick();
        // A null result means that the send button started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
