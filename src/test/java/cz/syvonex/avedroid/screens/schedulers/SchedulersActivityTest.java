/*
 * Robolectric test for the schedulers screen, signed in as admin: it checks the three stub
 * schedulers, the text shown for a disabled one, and that reading a selected scheduler creates
 * requests on the server carrying a note with the scheduler's name.
 */
package cz.syvonex.avedroid.screens.schedulers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.models.reading.Scheduler;
import cz.syvonex.avedroid.screens.reading.ReadingActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.AveServer;

public class SchedulersActivityTest extends TestSupport.WithServer {
    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
    }

    @Test
    public void listAndReadSelected() {
        SchedulersActivity activity = TestSupport.start(SchedulersActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Weekly South", ((Scheduler) list.getAdapter().getItem(2)).name);
        // The third scheduler is disabled, so its next-reading field shows the disabled text
        // instead of a time.
        TextView next = list.getAdapter().getView(2, null, list).findViewById(R.id.scheduler_next_reading);
        assertEquals(activity.getString(R.string.scheduler_is_disabled), next.getText().toString());

        // "Hourly Central" reads two places
        list.getAdapter().getView(1, null, list).findViewById(R.id.scheduler_image).performClick();
        shadowOf(activity).clickMenuItem(R.id.item_data_reading);
        // Confirming starts reading for the places of the selected scheduler.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();

        ReadingActivity reading = TestSupport.start(ReadingActivity.class);
        // A new reading screen fetches all requests from the server, including those just created.
        assertEquals(6, ((ListView) reading.findViewById(R.id.listView)).getAdapter().getCount());
        synchronized (server) {
            // The request for place CP10161 is expected to carry "Scheduler " plus the scheduler's
            // name as its note.
            assertEquals("Scheduler Hourly Central", AveServer.text(server.find("readRequests", "PlaceId", "CP10161").get("Note")));
        }
    }
}
