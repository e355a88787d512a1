package cz.syvonex.avedroid.screens.deviceData;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.models.base.SortDirection;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.devices.PlaceViewType;
import cz.syvonex.avedroid.services.PageAndFilterParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AveServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceDataActivityTest {
    private AveServer server;

    @Before
    public void setUp() throws Exception {
        // The group spinner reports its selection after layout, as on a device (Robolectric's
        // stand-in spinner would report it at once, before the pages exist)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = TestSupport.startServer();
        TestSupport.signIn("admin", "admin");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private DeviceDataActivity open(String placeId) throws Exception {
        Place place = AveDroidApplication.serverApi.getPlaces(PlaceViewType.ALL, true,
                new PageAndFilterParams(0, 1, placeId, SortDirection.ASCENDING, "", null)).getPageItems().get(0);
        AveDroidApplication.propertyBag.put("selected_place", place);
        return TestSupport.start(DeviceDataActivity.class);
    }

    @Test
    public void smoke2() throws Exception {
        Place place = AveDroidApplication.serverApi.getPlaces(PlaceViewType.ALL, true,
                new PageAndFilterParams(0, 1, "CP10007", SortDirection.ASCENDING, "", null)).getPageItems().get(0);
        AveDroidApplication.propertyBag.put("selected_place", place);
        DeviceDataActivity activity = org.robolectric.Robolectric.buildActivity(DeviceDataActivity.class).setup().get();
        Object f = activity.fragments.get(0);
        System.out.println("DBG2 " + ((SourceDataFragment) f).getView());
        for (int i = 0; i < 20 && ((SourceDataFragment) f).getView() != null; i++) {
            System.out.println("DBG2 " + i + " " + shadowOf((WebView) ((SourceDataFragment) f).getView()).getLastLoadedUrl());
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        TestSupport.settle();
    }

    @Test
    public void smoke() throws Exception {
        DeviceDataActivity activity = open("CP10007");
        WebView web = (WebView) ((SourceDataFragment) activity.fragments.get(0)).getView();
        System.out.println("DBG url " + web.getUrl() + " last " + shadowOf(web).getLastLoadedUrl());
        ChartDeviceDataFragment chart = (ChartDeviceDataFragment) activity.fragments.get(1);
        System.out.println("DBG tags " + chart.deviceTagSpinner.getAdapter() + " data " + chart.lineChart.getData());
        activity.viewPager.setCurrentItem(1);
        TestSupport.settle();
        System.out.println("DBG tags " + chart.deviceTagSpinner.getAdapter().getCount() + " data " + chart.lineChart.getData());
    }
}
