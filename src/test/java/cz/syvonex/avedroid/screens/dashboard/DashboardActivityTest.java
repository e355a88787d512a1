/*
 * Tests the dashboard against system info read directly through the app's server API, which serves
 * as the expected values for the pie ring, the 24-bar chart and the counters. The test then edits
 * the server's data, setting the last success rate to 41 and marking every server online, and
 * advances the looper ten seconds. Without window focus the ring keeps its old value. After focus,
 * the timer reloads the data, so the ring shows 41 and the servers label shows the server count.
 */
package cz.syvonex.avedroid.screens.dashboard;

import static cz.syvonex.avedroid.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.models.system.SystemInfo;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DashboardActivityTest extends TestSupport.WithServer {
    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
    }

    @Test
    public void showsSystemInfoAndFollowsItOnTimerWithFocus() throws Exception {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        TestSupport.settle();
        DashboardActivity dashboard = controller.get();
        // Read after settle through the same API the screen uses, so it holds the values the
        // screen just loaded.
        SystemInfo info = AveDroidApplication.serverApi.getSystemInfoForWatchDog();

        BarChart bars = dashboard.findViewById(R.id.bar_chart);
        // The ring is the first entry of the pie's data set, and a delta of 0 demands an exact
        // match.
        assertEquals(info.getReadingSuccessRate(), ring(dashboard), 0);
        assertEquals(24, bars.getData().getXValCount());
        assertEquals(info.overallReadingSuccessRate[0], bars.getData().getDataSetByIndex(0).getEntryForIndex(0).getVals()[0], 0);
        assertEquals(info.serversOnline + "/" + info.serversOffline, text(dashboard, R.id.dashboard_servers));
        assertEquals(String.valueOf(info.dataPumpCount), text(dashboard, R.id.dashboard_data_pumps));
        assertEquals(String.valueOf(info.activeAlarms), text(dashboard, R.id.dashboard_open_alarms));
        assertEquals(String.valueOf(info.errors), text(dashboard, R.id.dashboard_errors));
        // Only the session opened in setUp exists, so exactly one user is online.
        assertEquals("1", text(dashboard, R.id.dashboard_online_users));

        synchronized (server) {
            ArrayNode rates = (ArrayNode) server.data().get("systemInfo").get("overallReadingSuccessRate");
            // Only the last rate is changed, and the later check that the ring reads 41 ties the
            // ring to that last element.
            rates.set(rates.size() - 1, rates.numberNode(41));
            for (ObjectNode s : server.list("servers"))
                s.put("online", true);
        }
        tick();
        assertEquals(info.getReadingSuccessRate(), ring(dashboard), 0);

        // Focus is what lets the timer reload, which is why the tick before it left the ring
        // unchanged.
        controller.windowFocusChanged(true);
        tick();
        assertEquals(41, ring(dashboard), 0);
        // With every server online, the expected label is just the total server count.
        assertEquals(String.valueOf(server.list("servers").size()), text(dashboard, R.id.dashboard_servers));
    }

    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestSupport.settle();
    }

    private static float ring(DashboardActivity dashboard) {
        return ((PieChart) dashboard.findViewById(R.id.pie_chart)).getData().getDataSet().getEntryForIndex(0).getVal();
    }
}
