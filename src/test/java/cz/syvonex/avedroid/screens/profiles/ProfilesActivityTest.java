/*
 * Robolectric tests for the profiles screen, signed in as admin, covering the list per profile
 * type and the reading and export actions on a selected profile. names reads profile names from
 * the list adapter and select taps the icon of the named row; the reading test then opens the
 * reading screen to see the requests created, and the export test reads the written CSV file.
 */
package cz.syvonex.avedroid.screens.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioButton;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.models.profiles.Profile;
import cz.syvonex.avedroid.models.reading.ReadRequest;
import cz.syvonex.avedroid.screens.reading.ReadingActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfilesActivityTest extends TestSupport.WithServer {
    private ProfilesActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
        activity = TestSupport.start(ProfilesActivity.class);
        list = activity.findViewById(R.id.listView);
    }

    /**
     * Names in adapter order, so indexOf gives the row position used by select.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((Profile) list.getAdapter().getItem(i)).name);
        return names;
    }

    /** Taps the icon of the named profile's row. */
    private void select(String name) {
        // The name must be on the current list, since its index picks the row the adapter draws.
        list.getAdapter().getView(names().indexOf(name), null, list).findViewById(R.id.profile_image).performClick();
    }

    @Test
    public void listsByProfileType() {
        // user profiles ("Default") come first, as the screen starts with the second button
        assertEquals(3, names().size());
        assertTrue(names().contains("Monthly billing"));

        ((RadioButton) activity.findViewById(R.id.radioButton3)).setChecked(true);
        TestSupport.settle();
        assertEquals(2, names().size());
        assertTrue(names().contains("Central households"));
    }

    @Test
    public void readSelectedCreatesReadRequests() {
        select("Daily industry");
        shadowOf(activity).clickMenuItem(R.id.item_data_reading);
        // Confirming the dialog starts reading for the selected profile.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();

        // A fresh reading screen loads its list from the server, so it shows the requests the
        // confirmation created.
        ReadingActivity reading = TestSupport.start(ReadingActivity.class);
        ListView requests = reading.findViewById(R.id.listView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < requests.getAdapter().getCount(); i++)
            titles.add(((ReadRequest) requests.getAdapter().getItem(i)).Title);
        // Counts every request the reading screen lists; titles are place names such as the two
        // checked below.
        assertEquals(7, titles.size());
        assertTrue(titles.contains("Bakery Adams"));
        assertTrue(titles.contains("Brewery Dalton"));
    }

    @Test
    public void exportSelectedWritesTheFile() throws Exception {
        select("Monthly billing");
        shadowOf(activity).clickMenuItem(R.id.item_data_export);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();

        // The export is expected at AVE/export.csv under external storage.
        File file = new File(new File(Environment.getExternalStorageDirectory(), "AVE"), "export.csv");
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The file content is the failure message, so a failed check shows what was written.
        assertTrue(content, content.contains("Profile;5;Monthly billing"));
    }
}
