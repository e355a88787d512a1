/*
 * Robolectric tests of the communication test screen, reached from a place's reading parameters
 * page and from the home list. setUp gives the static CommunicationTestActivity.parameters a new
 * instance, so each test starts from fresh parameters, and then signs in as admin. The tests check
 * the prefilled fields, swap the device type panel, and press start. The settings the screen sent
 * are then looked up among the server's communicationTests by the guid held in those static
 * parameters.
 */
package cz.syvonex.avedroid.screens.communicationTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.models.base.SortDirection;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.devices.PlaceViewType;
import cz.syvonex.avedroid.screens.home.HomeActivity;
import cz.syvonex.avedroid.screens.places.PlaceDetailActivity;
import cz.syvonex.avedroid.services.PageAndFilterParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CommunicationTestActivityTest extends TestSupport.WithServer {
    @Before
    public void setUp() throws Exception {
        CommunicationTestActivity.parameters = new CommunicationTestParameters();
        TestSupport.signIn("admin", "admin");
    }

    private static String selected(CommunicationTestActivity activity, int spinnerId) {
        // String.valueOf turns the selected item into its text, and gives "null" when nothing is
        // selected.
        return String.valueOf(((Spinner) activity.findViewById(spinnerId)).getSelectedItem());
    }

    @Test
    public void fromAPlaceShowsItsSettingsAndTheDeviceTypeSwapsThePanel() throws Exception {
        // Fetches a one-item page filtered by CP10252 straight from the server API, then hands the
        // place to the detail screen through the property bag under selected_place.
        Place place = AveDroidApplication.serverApi.getPlaces(PlaceViewType.ALL, true,
                new PageAndFilterParams(0, 1, "CP10252", SortDirection.ASCENDING, "", null)).getPageItems().get(0);
        AveDroidApplication.propertyBag.put("selected_place", place);
        PlaceDetailActivity detail = TestSupport.start(PlaceDetailActivity.class);
        ViewPager pager = detail.findViewById(R.id.pager);
        // Moves the pager to the page whose title matches reading_parameters_fragment_title, which
        // holds the secondary connection's test button.
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            if (detail.getString(R.string.reading_parameters_fragment_title).equals(pager.getAdapter().getPageTitle(i)))
                pager.setCurrentItem(i);
        TestSupport.settle();
        detail.findViewById(R.id.secondary_connection_show_communication_test_button).performClick();

        // Opened from a place, the test screen is prefilled with that place's connection number,
        // connection type, reading server and device settings.
        CommunicationTestActivity activity = TestSupport.start(CommunicationTestActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals("+1 555 0191", ((EditText) activity.findViewById(R.id.primary_connection_number)).getText().toString());
        assertEquals("PSTN modem", selected(activity, R.id.primary_connection_type));
        assertEquals("Device driver North (2)", selected(activity, R.id.primary_reading_server));
        assertEquals("Datcom AMR", selected(activity, R.id.device_type));
        assertEquals("512", selected(activity, R.id.elgas_ii_base_paket));
        assertEquals("1", ((EditText) activity.findViewById(R.id.elgas_ii_base_address_1)).getText().toString());

        Spinner deviceType = activity.findViewById(R.id.device_type);
        // The items are compared by identity with DeviceType.MicroElcor2, so the spinner is
        // expected to hold DeviceType values.
        for (int i = 0; i < deviceType.getCount(); i++)
            if (deviceType.getItemAtPosition(i) == DeviceType.MicroElcor2)
                deviceType.setSelection(i);
        TestSupport.settle();
        // Switching the device type replaces the Elgas II panel: its packet field is gone, and the
        // MicroElcor2 fields show address 1.
        assertNull(activity.findViewById(R.id.elgas_ii_base_paket));
        assertEquals("1", ((EditText) activity.findViewById(R.id.micro_elcor2_address_1)).getText().toString());
        // the Elgas 2 protocol is on by default
        assertTrue(((CheckBox) activity.findViewById(R.id.micro_elcor2_elgas_2_protocol)).isChecked());

        ((EditText) activity.findViewById(R.id.micro_elcor2_read_password)).setText("my\"pass\\1");
        activity.findViewById(R.id.communication_test_start_comm_button).performClick();
        TestSupport.settle();
        synchronized (server) {
            // path() yields a missing node instead of null when deviceParameters is absent.
            JsonNode device = server.find("communicationTests", "guid", CommunicationTestActivity.parameters.guid).path("deviceParameters");
            assertEquals("my\"pass\\1", device.path("readPassword").asText());
        }
    }

    @Test
    public void fromHomeStartNeedsANumberThenSendsTheSettingsAndOpensProgress() throws Exception {
        HomeActivity home = TestSupport.start(HomeActivity.class);
        ListView listView = home.findViewById(R.id.listView);
        ListAdapter adapter = listView.getAdapter();
        // ListView.performItemClick needs the row view, the position and the item id, so all three
        // are taken from the adapter for row 1.
        listView.performItemClick(adapter.getView(1, null, listView), 1, adapter.getItemId(1));
        CommunicationTestActivity activity = TestSupport.start(CommunicationTestActivity.class, shadowOf(home).getNextStartedActivity());
        // Opened from home with no place, the number starts empty and the connection type is
        // GSM/CSD.
        assertEquals("", ((EditText) activity.findViewById(R.id.primary_connection_number)).getText().toString());
        assertEquals("GSM/CSD", selected(activity, R.id.primary_connection_type));
        assertEquals("Datcom AMR", selected(activity, R.id.device_type));

        activity.findViewById(R.id.communication_test_start_comm_button).performClick();
        TestSupport.settle();
        // Starting without a number shows an alert with the document description, and neither a
        // new activity nor a server record follows.
        assertEquals(activity.getString(R.string.communication_test_document_description),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        synchronized (server) {
            assertEquals(0, server.list("communicationTests").size());
        }

        ((EditText) activity.findViewById(R.id.primary_connection_number)).setText("+1 555 0190");
        ((EditText) activity.findViewById(R.id.elgas_ii_base_password)).setText("my\"pass\\1");
        activity.findViewById(R.id.communication_test_start_comm_button).performClick();
        TestSupport.settle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommunicationTestProgressActivity.class.getName(), next.getComponent().getClassName());
        synchronized (server) {
            JsonNode test = server.find("communicationTests", "guid", CommunicationTestActivity.parameters.guid);
            assertNotNull(test);
            assertEquals("+1 555 0190", test.path("connectionNumber").asText());
            // Per these expectations, GSM/CSD is sent as connectionType 1 and the default reading
            // server as deviceDriverId 2. Datcom AMR is sent as DatcomAMR with userId 999 and
            // packet length 512, none of which the test typed in.
            assertEquals(1, test.path("connectionType").asInt());
            assertEquals(2, test.path("deviceDriverId").asInt());
            JsonNode device = test.path("deviceParameters");
            assertEquals("DatcomAMR", device.path("deviceType").asText());
            assertEquals("999", device.path("userId").asText());
            assertEquals("512", device.path("dataPacketLength").asText());
            // The text typed into elgas_ii_base_password is sent as the password in
            // deviceParameters, quote and backslash intact.
            assertEquals("my\"pass\\1", device.path("password").asText());
        }
    }
}
