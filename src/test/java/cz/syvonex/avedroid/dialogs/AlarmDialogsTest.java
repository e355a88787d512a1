/*
 * Robolectric tests for the acknowledge and annotate dialogs that the alarms list opens, run
 * against the server held by TestSupport.WithServer. Each test starts AlarmsActivity and selects
 * rows through AlarmsActivityTest.select. answer() then picks a menu item, types a note into the
 * latest AlertDialog and confirms it. The assertions read the alarm records back from the server
 * and the notes shown on the list rows. Notes are expected to be trimmed, and a note of only
 * spaces changes no stored note.
 */
package cz.syvonex.avedroid.dialogs;

import static cz.syvonex.avedroid.TestSupport.rows;
import static cz.syvonex.avedroid.screens.alarms.AlarmsActivityTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.screens.alarms.AlarmsActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AveServer;

public class AlarmDialogsTest extends TestSupport.WithServer {
    /**
     * Every test runs signed in as admin, which is why the acknowledge and annotation users are
     * expected to read admin.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
    }

    @Test
    public void acknowledgesSelectedAlarmsWithNote() {
        AlarmsActivity screen = TestSupport.start(AlarmsActivity.class);
        // Rows 0 and 1 of the default list are the alarms with ids 1 and 4, as the loop below
        // checks.
        select(screen, 0);
        select(screen, 1);

        // The spaces around the note check that it is trimmed before it is stored.
        answer(screen, R.id.item_acknowledge_alarm, " Checked on site ");

        assertEquals(screen.getString(R.string.alarms_has_been_acknowledged), ShadowToast.getTextOfLatestToast());
        for (String id : Arrays.asList("1", "4")) {
            ObjectNode alarm = alarm(id);
            assertTrue(alarm.path("acknowledged").asBoolean());
            assertEquals("admin", AveServer.text(alarm.get("acknowledgeUser")));
            // Only the presence of the acknowledge time is checked, because its value depends on
            // when the test runs.
            assertFalse(AveServer.text(alarm.get("timeAcknowledged")).isEmpty());
            assertEquals("Checked on site", AveServer.text(alarm.get("note")));
            assertEquals("admin", AveServer.text(alarm.get("annotationUser")));
        }
        // Each selected row shows the note followed by the annotating user in parentheses.
        assertEquals(Arrays.asList("Checked on site (admin)", "Checked on site (admin)"), rows(screen, R.id.alarm_user_note));
    }

    @Test
    public void acknowledgingWithEmptyNoteOnlyAcknowledges() {
        AlarmsActivity screen = TestSupport.start(AlarmsActivity.class);
        select(screen, 0);

        // Two spaces trim to an empty note, so only the acknowledgement is expected and note and
        // annotationUser stay empty.
        answer(screen, R.id.item_acknowledge_alarm, "  ");

        ObjectNode alarm = alarm("1");
        assertTrue(alarm.path("acknowledged").asBoolean());
        assertEquals("", AveServer.text(alarm.get("note")));
        assertEquals("", AveServer.text(alarm.get("annotationUser")));
        // Alarm 4 was not selected here, so it must stay unacknowledged.
        assertFalse(alarm("4").path("acknowledged").asBoolean());
    }

    @Test
    public void annotatesSelectedAlarm() {
        AlarmsActivity screen = TestSupport.start(AlarmsActivity.class);
        select(screen, 1);

        answer(screen, R.id.item_annotate_alarm, "Valve replaced");

        assertEquals(screen.getString(R.string.alarms_has_been_annotated), ShadowToast.getTextOfLatestToast());
        ObjectNode alarm = alarm("4");
        assertEquals("Valve replaced", AveServer.text(alarm.get("note")));
        assertEquals("admin", AveServer.text(alarm.get("annotationUser")));
        // Annotating alone must not acknowledge the alarm.
        assertFalse(alarm.path("acknowledged").asBoolean());
        assertEquals("Valve replaced (admin)", rows(screen, R.id.alarm_user_note).get(1));
    }

    @Test
    public void blankNoteSendsNothing() {
        AlarmsActivity screen = TestSupport.start(AlarmsActivity.class);
        // radioButton3 switches to the other alarm list, where row 1 is alarm 3 with a note
        // already written by operator.
        screen.findViewById(R.id.radioButton3).performClick();
        TestSupport.settle();
        select(screen, 1);

        // Clearing the filled-in note sends nothing: the stand-in keeps the old one
        answer(screen, R.id.item_annotate_alarm, " ");

        // The success toast is expected even though the server record ends up unchanged.
        assertEquals(screen.getString(R.string.alarms_has_been_annotated), ShadowToast.getTextOfLatestToast());
        ObjectNode alarm = alarm("3");
        assertEquals("Modem restarted on site", AveServer.text(alarm.get("note")));
        assertEquals("operator", AveServer.text(alarm.get("annotationUser")));
    }

    /** Picks the menu item, types the note into its dialog and confirms. */
    private static void answer(AlarmsActivity screen, int itemId, String note) {
        shadowOf(screen).clickMenuItem(itemId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.annotationText)).setText(note);
        // Callers read the server and the rows as soon as this returns, so settle() is the last
        // step.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    /**
     * Looks up the alarm by its id text while holding the server's lock and returns a Jackson deep
     * copy, so the test reads a snapshot after the lock is released.
     */
    private ObjectNode alarm(String id) {
        synchronized (server) {
            return server.find("alarms", "id", id).deepCopy();
        }
    }
}
