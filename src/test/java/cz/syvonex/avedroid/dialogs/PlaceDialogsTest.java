/*
 * Robolectric tests for the data reading, data validation and data export dialogs that
 * PlacesActivity's menu opens. setUp signs in as admin and starts a fresh activity for each test.
 * The helpers read places and newly built row views through the list adapter, select a row by
 * clicking its image, open a dialog by menu item, and confirm it with the positive button followed
 * by settle(). The results are checked in three places: the server's stored records (read under
 * its lock), the latest toast, and the row views rebuilt after the list reloads.
 */
package cz.syvonex.avedroid.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.screens.places.PlacesActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AveServer;

/** The reading, validation and export dialogs as the places list opens them. */
public class PlaceDialogsTest extends TestSupport.WithServer {
    private PlacesActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
        activity = TestSupport.start(PlacesActivity.class);
        list = activity.findViewById(R.id.listView);
    }

    /**
     * Returns whatever Place the adapter holds now, so after a reload it reflects the refreshed
     * data.
     */
    private Place place(int position) {
        return (Place) list.getAdapter().getItem(position);
    }

    /**
     * Passes no convertView, so each call builds a row that shows the adapter's current state
     * instead of a recycled one.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private void select(int position) {
        // Selection is made by clicking the row's image, not by clicking the row itself.
        row(position).findViewById(R.id.place_list_image).performClick();
    }

    private ObjectNode serverPlace(int id) {
        // Server places are matched on their Id field given as text, and the node returned is the
        // server's own, so the callers in this class read it inside synchronized (server).
        return server.find("places", "Id", String.valueOf(id));
    }

    private AlertDialog open(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        // Assumes that the menu item shows an AlertDialog, and returns the latest one Robolectric
        // recorded.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    @Test
    public void readingStartsForTheSelectedPlacesWithTheChosenServer() {
        int first = place(0).Id;
        int second = place(1).Id;
        select(0);
        select(1);

        AlertDialog dialog = open(R.id.item_data_reading);
        Spinner readServer = dialog.findViewById(R.id.read_server_spinner);
        // The read server spinner starts disabled and is expected to be enabled only once the
        // common-settings checkboxes are ticked.
        assertFalse(readServer.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.use_common_settings)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.use_common_read_server)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.boost_reading_priority)).setChecked(true);
        assertTrue(readServer.isEnabled());
        // The expectations below tie read server position 1 to DeviceDriverId 3, connection option
        // position 2 to the secondary connection description, and the boost checkbox to the note.
        readServer.setSelection(1);
        ((Spinner) dialog.findViewById(R.id.connection_option_spinner)).setSelection(2);
        confirm(dialog);

        assertEquals(activity.getString(R.string.data_reading_has_just_begun), ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            List<ObjectNode> requests = server.list("readRequests");
            // Only the last request is checked, and it is expected to belong to the second
            // selected place.
            ObjectNode request = requests.get(requests.size() - 1);
            assertEquals(serverPlace(second).get("PlaceId").asText(), request.get("PlaceId").asText());
            assertEquals(3, request.get("DeviceDriverId").asInt());
            assertEquals("Boosted priority", request.get("Note").asText());
            assertEquals("Secondary connection", request.get("ConnectionDescription").asText());
        }
        // The list has been read again: both places show as being read, none selected.
        assertEquals(first, place(0).Id);
        assertEquals(0, place(0).ReadRequestStatus);
        assertEquals(0, place(1).ReadRequestStatus);
        assertFalse(place(0).isSelected);
    }

    @Test
    public void validationShowsOnTheRowAndCancellingRemovesIt() {
        int id = place(0).Id;
        // Before any validation, the row's validation line is hidden.
        assertEquals(View.GONE, row(0).findViewById(R.id.place_data_validation).getVisibility());
        select(0);

        AlertDialog dialog = open(R.id.item_data_validation);
        ((EditText) dialog.findViewById(R.id.note)).setText("Meter photo");
        confirm(dialog);

        // The expected date is taken from the dialog's static dateTill and formatted with the
        // server's date pattern, so it matches the stored text exactly.
        String till = new SimpleDateFormat(AveServer.DATE_PATTERN).format(DataValidationDialog.dateTill.getTime());
        synchronized (server) {
            assertEquals(till, serverPlace(id).get("ValidatedTill").asText());
        }
        TextView line = row(0).findViewById(R.id.place_data_validation);
        assertEquals(View.VISIBLE, line.getVisibility());
        // The row line joins the till date, the validating user and the note typed in the dialog.
        assertEquals("Validated till " + till + " by admin Meter photo", line.getText().toString());

        select(0);
        confirm(open(R.id.item_remove_data_validation));

        assertEquals(activity.getString(R.string.data_validation_has_been_canceled), ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            assertFalse(serverPlace(id).get("IsDataValidated").asBoolean());
        }
        assertEquals(View.GONE, row(0).findViewById(R.id.place_data_validation).getVisibility());
    }

    @Test
    public void exportWritesTheServersFileUnderExportWhenTheNameIsEmpty() throws Exception {
        String placeId = place(0).PlaceId;
        select(0);

        AlertDialog dialog = open(R.id.item_data_export);
        ((EditText) dialog.findViewById(R.id.file_name)).setText("");
        confirm(dialog);

        File file = new File(new File(android.os.Environment.getExternalStorageDirectory(), "AVE"), "export.csv");
        // The toast's format string receives the full path of the written file.
        assertEquals(String.format(activity.getString(R.string.data_export_dialog_file_downloaded), file.getPath()),
                ShadowToast.getTextOfLatestToast());
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The content checks cover only the header line and a row that carries the selected
        // place's PlaceId.
        assertTrue(content.startsWith("Export;CSV file\n"));
        assertTrue(content.contains("Place;" + placeId + ";"));
    }
}
