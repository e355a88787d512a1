/*
 * Tests the place detail screen and its view pager of pages. A place is opened by searching the
 * places list for its id and clicking the first row, then starting the intent that click produced.
 * The show helper moves the pager to the page of a given fragment class and settles so the page
 * loads. Expectations about the place are read from the Place that the application stores under
 * "selected_place" in its property bag, which the read test also checks after a read request. Stub
 * data is changed or read under its lock.
 */
package cz.syvonex.avedroid.screens.places;

import static cz.syvonex.avedroid.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.models.actualValues.ActualValue;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.reading.ReadStatus;
import cz.syvonex.avedroid.screens.communicationTest.CommunicationTestActivity;
import cz.syvonex.avedroid.screens.deviceData.DeviceDataActivity;
import cz.syvonex.avedroid.services.DateExtensions;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlaceDetailActivityTest extends TestSupport.WithServer {
    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
    }

    /** Finds the place in the places list and opens it with a click on its row. */
    private PlaceDetailActivity open(String placeId) throws Exception {
        PlacesActivity places = TestSupport.start(PlacesActivity.class);
        ((SearchView) shadowOf(places).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery(placeId, true);
        TestSupport.settle();
        ListView list = places.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return TestSupport.start(PlaceDetailActivity.class, shadowOf(places).getNextStartedActivity());
    }

    /** Moves the pager to the page of that class, as a swipe does, and lets it load. */
    private static <T> T show(PlaceDetailActivity activity, Class<T> page) {
        // Every page of the given class moves the pager, so if the class appears more than once,
        // the last one stays current.
        for (int i = 0; i < activity.fragments.size(); i++)
            if (activity.fragments.get(i).getClass() == page)
                activity.viewPager.setCurrentItem(i);
        TestSupport.settle();
        // If no page has that class, the pager stays where it was and the cast throws a
        // ClassCastException.
        return page.cast(activity.fragments.get(activity.viewPager.getCurrentItem()));
    }

    private static Class<?> currentPage(PlaceDetailActivity activity) {
        return activity.fragments.get(activity.viewPager.getCurrentItem()).getClass();
    }

    @Test
    public void overviewShowsThePlaceAndItsButtonsMoveToItsTabs() throws Exception {
        PlaceDetailActivity activity = open("CP10252");

        // The title joins the region, the place id and the read status with newlines.
        assertEquals("South\nCP10252\nReading in progress", text(activity, R.id.place_overview_title));
        assertEquals("Datcom AMR", text(activity, R.id.place_overview_device_type));
        assertEquals("Mill Road 37\nSouthport", text(activity, R.id.place_overview_address));
        assertEquals("Key at the reception", text(activity, R.id.place_overview_note));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.place_overview_note_row).getVisibility());
        // This place has eight pages, and page 5 carries the battery status title.
        assertEquals(8, activity.viewPager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.battery_status_fragment_title), activity.viewPager.getAdapter().getPageTitle(5));

        int[] buttons = {R.id.battery_button, R.id.call_statistics_button, R.id.time_windows_button, R.id.actual_values_button};
        Class<?>[] pages = {BatteryStatusFragment.class, CallStatisticFragment.class, TimeWindowsFragment.class, ActualValuesFragment.class};
        // The pager goes back to the overview before each button, so each click is checked from
        // the page where the button lives.
        for (int i = 0; i < buttons.length; i++) {
            activity.viewPager.setCurrentItem(0);
            activity.findViewById(buttons[i]).performClick();
            assertEquals(pages[i], currentPage(activity));
        }
        activity.viewPager.setCurrentItem(0);
        activity.findViewById(R.id.show_device_data_button).performClick();
        assertEquals(DeviceDataActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a place without gas composition, battery or time windows has none of their pages
        activity = open("CP10007");
        // This place has two pages fewer than the first one.
        assertEquals(6, activity.viewPager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.battery_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.time_windows_button).getVisibility());
        // performClick runs the listener even on a view that is GONE, so this checks that the
        // handler itself keeps the pager on the overview.
        activity.findViewById(R.id.battery_button).performClick();
        assertEquals(PlaceOverviewFragment.class, currentPage(activity));
    }

    @Test
    public void readDeviceStartsReadingThisPlace() throws Exception {
        PlaceDetailActivity activity = open("CP10252");

        activity.findViewById(R.id.read_device_button).performClick();
        // The read needs confirming, and only the positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();

        synchronized (server) {
            // The stub recorded a read request for this place.
            assertNotNull(server.find("readRequests", "PlaceId", "CP10252"));
        }
        Place place = (Place) AveDroidApplication.propertyBag.get("selected_place");
        // The shared Place object has its status updated, which other screens that read the
        // property bag will see.
        assertEquals(ReadStatus.ASSIGNED_TO_DEVICE_SERVER, place.getReadStatus());
    }

    @Test
    public void deviceAndReadingParametersOpenMapAndCommunicationTest() throws Exception {
        PlaceDetailActivity activity = open("CP10252");

        show(activity, DeviceParametersFragment.class);
        assertEquals("Office Clark", text(activity, R.id.name));
        assertEquals("SN40003492", text(activity, R.id.serial_number));
        assertEquals("2.1.127", text(activity, R.id.software_version));
        // This place's device parameters hide the gas composition button.
        assertEquals(View.GONE, activity.findViewById(R.id.show_gas_composition_button).getVisibility());
        activity.findViewById(R.id.show_gps_button).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent is a geo URI with latitude first and both values written with five
        // decimals.
        assertEquals("geo:0,0?q=50.43600,14.36000", map.getDataString());

        show(activity, ReadingParametersFragment.class);
        assertEquals("+1 555 0190", text(activity, R.id.primary_connection_number));
        assertEquals("GSM/CSD", text(activity, R.id.primary_connection_type));
        assertEquals("Device driver South", text(activity, R.id.primary_reading_server));
        assertEquals("Device driver North", text(activity, R.id.secondary_reading_server));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.secondary_connection_table).getVisibility());
        // The button is on the secondary connection. The static parameters therefore carry the
        // secondary number and type, not the primary ones checked above.
        activity.findViewById(R.id.secondary_connection_show_communication_test_button).performClick();
        assertEquals(CommunicationTestActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("+1 555 0191", CommunicationTestActivity.parameters.connectionNumber);
        assertEquals(3, CommunicationTestActivity.parameters.connectionTypeId);
    }

    @Test
    public void lastReadingAndGasCompositionRefreshedTwice() throws Exception {
        // This place's last reading failed, and the page shows the result, the error and the
        // connection used.
        PlaceDetailActivity activity = open("CP10035");

        show(activity, LastReadingInfoFragment.class);
        assertEquals("Connection failed: no answer from the modem", text(activity, R.id.result));
        assertEquals("No answer from the modem after 3 calls", text(activity, R.id.errorText));
        assertEquals("GPRS", text(activity, R.id.usedConnection));
        assertEquals("Daily reading", text(activity, R.id.schedulerName));

        show(activity, GasCompositionFragment.class);
        // A refresh while the gas composition page is showing loads it a second time. A single
        // child afterwards means the new view replaced the old one instead of being added beside
        // it.
        activity.onRefresh();
        TestSupport.settle();
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.layout_holder)).getChildCount());
        assertEquals("AGA 8-92DC", text(activity, R.id.compressibility_type));
        assertEquals("94.72", text(activity, R.id.C1H4));
        assertEquals("0.91", text(activity, R.id.N2));
    }

    @Test
    public void callStatisticsFollowTheChosenRangeAndType() throws Exception {
        PlaceDetailActivity activity = open("CP10252");
        show(activity, CallStatisticFragment.class);

        // one choice at a time, so the replies come in the order of the choices
        ((Spinner) activity.findViewById(R.id.chart_type_spinner)).setSelection(1); // manual
        TestSupport.settle();
        ((Spinner) activity.findViewById(R.id.data_range_spinner)).setSelection(1); // last 7 days
        TestSupport.settle();

        BarChart calls = activity.findViewById(R.id.ok_failure_chart);
        // The seven-day range gives seven x values.
        assertEquals(7, calls.getData().getXValCount());
        IBarDataSet set = calls.getData().getDataSetByIndex(0);
        // The first bar stacks 3 successful and 1 failed calls. The success-rate chart below shows
        // the same day as 3 of 4, which is 75.
        assertArrayEquals(new float[] {3, 1}, set.getEntryForIndex(0).getVals(), 0f);
        BarEntry rate = ((BarChart) activity.findViewById(R.id.success_rate_chart)).getData().getDataSetByIndex(0).getEntryForIndex(0);
        assertEquals(75f, rate.getVal(), 0f);
        BarEntry duration = ((BarChart) activity.findViewById(R.id.duration_chart)).getData().getDataSetByIndex(0).getEntryForIndex(0);
        // The first bar of the duration chart for that day is 62.
        assertEquals(62f, duration.getVal(), 0f);
    }

    @Test
    public void batteryTimeWindowsAndActualValuesShowThePlaceData() throws Exception {
        PlaceDetailActivity activity = open("CP10252");
        Place place = (Place) AveDroidApplication.propertyBag.get("selected_place");

        BatteryStatusFragment battery = show(activity, BatteryStatusFragment.class);
        // The last-updated text is the place's LastData as a short date and time, after a leading
        // space.
        assertEquals(" " + new DateExtensions().toShortDateTimeString(place.LastData), text(activity, R.id.last_updated));
        assertEquals(6f, battery.levelPieChart.getData().getDataSet().getEntryForIndex(0).getVal(), 0f);
        // The voltage history chart has seven x values.
        assertEquals(7, battery.voltageHistoryChart.getData().getXValCount());

        show(activity, TimeWindowsFragment.class);
        ListView callWindows = activity.findViewById(R.id.call_windows_list_view);
        assertEquals(2, callWindows.getAdapter().getCount());
        assertEquals(1, ((ListView) activity.findViewById(R.id.service_windows_list_view)).getAdapter().getCount());
        // With call windows present, the "none" marker is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.none_call_window).getVisibility());
        // a refresh that finds no windows any more shows none
        synchronized (server) {
            ((ObjectNode) server.data().path("placeDetails").path("default")).remove("timeWindows");
        }
        activity.onRefresh();
        TestSupport.settle();
        // The list view looked up before the refresh is checked on its own count, so the refresh
        // must empty the list that the page already showed.
        assertEquals(0, callWindows.getCount());

        ListView values = show(activity, ActualValuesFragment.class).listView;
        int[] addresses = new int[values.getAdapter().getCount()];
        for (int i = 0; i < addresses.length; i++)
            addresses[i] = ((ActualValue) values.getAdapter().getItem(i)).Address;
        // The actual values come in ascending address order.
        assertArrayEquals(new int[] {1, 3, 7, 12, 20}, addresses);
    }
}
