package cz.syvonex.avedroid.screens.dataPumps;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.Spinner;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AveServer;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ZzDebugPumpTest {
    private AveServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.signIn("admin", "admin");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void a() {
        new DataPumpDetailActivityTest().statisticsPageDrawsTheSeriesOfTheChosenRangeAndType();
    }

    @Test
    public void b() {
        new DataPumpDetailActivityTest().settingsPageShowsTheTextAndSendsIt();
    }

    @Test
    public void c() {
        DataPumpsActivity list = TestSupport.start(DataPumpsActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.listView);
        Spinner regions = (Spinner) list.findViewById(R.id.regions);
        System.out.println("DBG count=" + lv.getAdapter().getCount() + " sel=" + regions.getSelectedItemPosition()
                + " laidOut=" + regions.isLaidOut() + " listLaidOut=" + lv.isLaidOut() + " clock=" + SystemClock.uptimeMillis()
                + " idle=" + shadowOf(Looper.getMainLooper()).isIdle() + " next=" + shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
