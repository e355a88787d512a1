/*
 * Tests the device data screen for a place, opened the way the places list opens it, by putting
 * the Place into the property bag before the activity starts. A shadow web view records every URL
 * the screen loads, so refreshes can be counted. setUp turns on real spinner selection so that
 * group changes arrive after layout, as they would on a device. The helpers switch pager pages,
 * click views, choose groups and dates, and read the chart's tags, values and limit lines. The
 * tests cover the web page's URL and its "Mobile" JavaScript object, the tags and limits each
 * group offers, how dates, truncation and data type reach the chart's labels, the actual values
 * page, and the export and validation menu items.
 */
package cz.syvonex.avedroid.screens.deviceData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.models.actualValues.ActualValue;
import cz.syvonex.avedroid.models.base.SortDirection;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.devices.PlaceViewType;
import cz.syvonex.avedroid.services.PageAndFilterParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.AveServer;

/**
 * Registering the shadow here means every WebView created by these tests records its URLs.
 */
@Config(shadows = DeviceDataActivityTest.RecordingWebView.class)
public class DeviceDataActivityTest extends TestSupport.WithServer {
    /** Robolectric's web view keeps only the last URL; this one keeps every URL loaded. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * URLs are kept in the order they were loaded, so index 0 is the first page load and the
         * last entry is the newest refresh.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            // Calling super keeps Robolectric's own bookkeeping, including the last URL, intact.
            super.loadUrl(url);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The group spinner reports its selection after layout, as on a device (Robolectric's
        // spinner would report it at once, before the pages exist)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        TestSupport.signIn("admin", "admin");
    }

    @After
    public void tearDown() {
        // Clearing the property gives other test classes Robolectric's usual spinner behaviour
        // back.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Opens the screen for a place as the places list does: its Place goes into the property bag. */
    private static DeviceDataActivity open(String placeId) throws Exception {
        // The place id string goes into the page and filter params, and the first item returned is
        // used, so an id that matches no place makes get(0) throw.
        Place place = AveDroidApplication.serverApi.getPlaces(PlaceViewType.ALL, true,
                new PageAndFilterParams(0, 1, placeId, SortDirection.ASCENDING, "", null)).getPageItems().get(0);
        // The place has to be in the bag before start, so the activity finds it when it is
        // created.
        AveDroidApplication.propertyBag.put("selected_place", place);
        return TestSupport.start(DeviceDataActivity.class);
    }

    private static ChartDeviceDataFragment showChart(DeviceDataActivity activity) {
        // Page 1 of the pager is the chart, and the fragments list is indexed the same way as the
        // pager.
        activity.viewPager.setCurrentItem(1);
        TestSupport.settle();
        return (ChartDeviceDataFragment) activity.fragments.get(1);
    }

    private static void click(DeviceDataActivity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.settle();
    }

    private static void selectGroup(DeviceDataActivity activity, int position) {
        ((Spinner) activity.findViewById(R.id.device_group_spinner)).setSelection(position);
        TestSupport.settle();
    }

    private static List<String> tags(ChartDeviceDataFragment chart) {
        List<String> tags = new ArrayList<>();
        // Reads the tag spinner's items by position, so the returned order is the order offered on
        // screen.
        for (int i = 0; i < chart.deviceTagSpinner.getCount(); i++)
            tags.add(chart.deviceTagSpinner.getItemAtPosition(i).toString());
        return tags;
    }

    private static List<Float> values(LineChart chart) {
        // Only the first data set is read, which is the series of the selected tag.
        ILineDataSet set = chart.getData().getDataSetByIndex(0);
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++)
            values.add(set.getEntryForIndex(i).getVal());
        return values;
    }

    private static List<Float> limits(LineChart chart) {
        List<Float> limits = new ArrayList<>();
        // Limit lines are read from the left axis only, in the order they were added.
        for (LimitLine line : chart.getAxisLeft().getLimitLines())
            limits.add(line.getLimit());
        return limits;
    }

    private static void pickDate(DeviceDataActivity activity, int button, int year, int month, int day) {
        activity.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so month 5 is June, which matches the "2024-06-01T" prefix
        // checked later.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    @Test
    public void webPageOfThePlaceReadsTheDrawerThroughTheMobileObject() throws Exception {
        DeviceDataActivity activity = open("CP10007");
        WebView web = (WebView) ((SourceDataFragment) activity.fragments.get(0)).getView();
        RecordingWebView shadow = Shadow.extract(web);

        List<AveServer.Session> sessions = server.sessions();
        // The newest session on the server is the one the app opened at sign-in, and its id goes
        // URL-encoded into the page address.
        String sessionId = sessions.get(sessions.size() - 1).id;
        // CP10007's place has Id 1, which appears as placeId here and is used again in the
        // validation test.
        assertEquals(TestSupport.url(server) + "/AveDroid/MobileSourceData/index.rails?placeId=1&sessionId="
                + URLEncoder.encode(sessionId, "UTF-8"), shadow.urls.get(0));
        // The activity itself is the "Mobile" JavaScript object, so the page reads the drawer's
        // state through the getters checked below.
        assertSame(activity, shadow.getJavascriptInterface("Mobile"));

        // Defaults: daily data, no group, truncated, local time
        assertEquals(2, activity.getDataType());
        assertEquals("", activity.getDeviceGroupName());
        assertTrue(activity.getIsTruncateDataEnabled());
        assertTrue(activity.getIsLocalTimeEnabled());

        // URLs counted before the changes; each of the four changes below (data type, group,
        // truncation, start date) must add exactly one URL.
        int refreshes = shadow.urls.size();
        click(activity, R.id.radioButton);
        selectGroup(activity, 2);
        click(activity, R.id.truncate_data);
        pickDate(activity, R.id.date_from_button, 2024, 5, 1);
        assertEquals(refreshes + 4, shadow.urls.size());
        // The last URL is a JavaScript refresh, not a reload of the page, so the page asks for the
        // drawer values again through Mobile.
        assertEquals("javascript:refresh()", shadow.urls.get(shadow.urls.size() - 1));
        // radioButton selects data type 0, and spinner position 2 is the "Industry" group.
        assertEquals(0, activity.getDataType());
        assertEquals("Industry", activity.getDeviceGroupName());
        assertFalse(activity.getIsTruncateDataEnabled());
        // Only the date part of the start is checked.
        assertTrue(activity.getDateFrom().startsWith("2024-06-01T"));
    }

    @Test
    public void chartListsTheGroupsTagsAndDrawsTheChosenOneWithOnlyItsLimits() throws Exception {
        DeviceDataActivity activity = open("CP10007");
        ChartDeviceDataFragment chart = showChart(activity);
        TextView group = activity.findViewById(R.id.group_name);

        // Sample state, actual values, texts, dates and hidden tags are not offered
        assertEquals(Arrays.asList("Pressure [bar] [Pressure]", "Temperature [°C] [Temperature]",
                "Volume [m3] [Volume]", "Valve position [%] [ValvePosition]"), tags(chart));
        // With no group chosen, the group label stays hidden.
        assertEquals(View.GONE, group.getVisibility());
        // Last five days of daily data, whole days within the range: six days with the extra day
        assertEquals(Arrays.asList(2.41f, 2.45f, 2.52f, 2.48f, 2.39f, 2.41f), values(chart.lineChart));
        // These limits belong to Pressure, the first tag, which is drawn by default.
        assertEquals(Arrays.asList(1.5f, 3.0f, 3.5f), limits(chart.lineChart));

        // Group 3 narrows the tags to the two it holds, shows its name and selects its first tag,
        // whose limits are -5 and 40.
        selectGroup(activity, 3);
        assertEquals(Arrays.asList("Temperature [°C] [Temperature]", "Valve position [%] [ValvePosition]"), tags(chart));
        assertEquals(View.VISIBLE, group.getVisibility());
        assertEquals("Group: Households", group.getText().toString());
        assertEquals("Temperature [°C] [Temperature]", chart.deviceTagSpinner.getSelectedItem().toString());
        assertEquals(Arrays.asList(-5f, 40f), limits(chart.lineChart));

        // Valve position is the second tag of the group, and it has no limit lines, so the list of
        // limits comes back empty.
        chart.deviceTagSpinner.setSelection(1);
        TestSupport.settle();
        assertEquals(Arrays.asList(40f, 55f, 62.5f, 40f, 55f, 62.5f), values(chart.lineChart));
        assertEquals(Arrays.asList(), limits(chart.lineChart));

        // Another place has its own tags
        chart = showChart(open("CP10028"));
        assertEquals(Arrays.asList("Pressure [bar] [Pressure]", "Volume [m3] [Volume]"), tags(chart));
        assertEquals(Arrays.asList(6f), limits(chart.lineChart));
    }

    @Test
    public void drawerDataTypeDatesAndTruncationReachTheChartData() throws Exception {
        DeviceDataActivity activity = open("CP10007");
        ChartDeviceDataFragment chart = showChart(activity);

        pickDate(activity, R.id.date_from_button, 2024, 5, 1);
        pickDate(activity, R.id.date_to_button, 2024, 5, 10);
        // Daily data from the first whole day after 1 June to the day after 10 June
        List<String> labels = chart.lineChart.getData().getXVals();
        // A range of 1–10 June gives ten daily labels, from 2.6. to 11.6.
        assertEquals(10, labels.size());
        assertEquals("2.6. 0:00", labels.get(0));
        assertEquals("11.6. 0:00", labels.get(9));

        // Turning truncation off adds 1 June at the front, which makes eleven labels.
        click(activity, R.id.truncate_data);
        assertEquals("1.6. 0:00", chart.lineChart.getData().getXVals().get(0));
        assertEquals(11, chart.lineChart.getData().getXVals().size());

        // With radioButton4 chosen, only the 1.6. label remains.
        click(activity, R.id.radioButton4);
        assertEquals(Arrays.asList("1.6. 0:00"), chart.lineChart.getData().getXVals());
    }

    @Test
    public void actualValuesPageListsThePlacesValuesByAddress() throws Exception {
        DeviceDataActivity activity = open("CP10007");
        // Page 2 of the pager is the actual values list.
        activity.viewPager.setCurrentItem(2);
        TestSupport.settle();

        ListFragment page = (ListFragment) activity.fragments.get(2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.getListAdapter().getCount(); i++) {
            ActualValue value = (ActualValue) page.getListAdapter().getItem(i);
            // Every listed value belongs to place 1; the names are collected in the order the
            // adapter gives them.
            assertEquals(1, value.PlaceId);
            names.add(value.Name);
        }
        assertEquals(Arrays.asList("Device time", "Volume", "Temperature", "Pressure", "Battery"), names);
        // Row 1 is Volume, and its address is shown as "A: 3".
        View row = page.getListAdapter().getView(1, null, page.getListView());
        assertEquals("A: 3", ((TextView) row.findViewById(R.id.actual_value_address)).getText().toString());
    }

    @Test
    public void exportAndValidationFromTheMenuRunThroughThePlacesDialogs() throws Exception {
        DeviceDataActivity activity = open("CP10007");

        shadowOf(activity).clickMenuItem(R.id.item_data_export);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The export dialog's title is the export string preceded by three spaces.
        assertEquals("   " + activity.getString(R.string.data_export_title), shadowOf(dialog).getTitle().toString());
        // The export dialog is dismissed without choosing anything before the validation dialog is
        // opened.
        dialog.dismiss();

        shadowOf(activity).clickMenuItem(R.id.item_data_validation);
        // Confirming validation sets IsDataValidated on place 1, and settle lets that request
        // reach the server first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        synchronized (server) {
            assertTrue(server.find("places", "Id", "1").get("IsDataValidated").asBoolean());
        }

        shadowOf(activity).clickMenuItem(R.id.item_remove_data_validation);
        // Confirming the removal clears the same flag on place 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        synchronized (server) {
            assertFalse(server.find("places", "Id", "1").get("IsDataValidated").asBoolean());
        }

        // Without source data management the validation items are off
        AveDroidApplication.serverApi.terminateSession();
        TestSupport.signIn("operator", "operator");
        activity = open("CP10007");
        // Export stays enabled for the operator, while validation is disabled.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.item_data_export).isEnabled());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.item_data_validation).isEnabled());
    }
}
