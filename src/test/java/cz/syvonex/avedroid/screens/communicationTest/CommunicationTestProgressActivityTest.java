/*
 * Robolectric tests for the communication test progress screen, run against the test server as a
 * signed-in admin. startTest sets the number on the shared static parameters, presses start on the
 * settings screen and builds the progress activity from the intent that screen started. tick then
 * moves the main looper two seconds at a time so the progress screen's timer can poll. The tests
 * cover a call that ends with the device readings, an unknown number that ends with the failure
 * icon, and a cancel that is confirmed in a dialog and marks the test cancelled on the server.
 */
package cz.syvonex.avedroid.screens.communicationTest;

import static cz.syvonex.avedroid.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class CommunicationTestProgressActivityTest extends TestSupport.WithServer {
    @Before
    public void setUp() throws Exception {
        // parameters is static and outlives a single test, so a fresh object keeps the number and
        // guid of an earlier test out of this one.
        CommunicationTestActivity.parameters = new CommunicationTestParameters();
        TestSupport.signIn("admin", "admin");
    }

    /** Starts a test for the number on the settings screen and opens the progress screen it asks for. */
    private static ActivityController<CommunicationTestProgressActivity> startTest(String number) {
        CommunicationTestActivity.parameters.connectionNumber = number;
        CommunicationTestActivity settings = TestSupport.start(CommunicationTestActivity.class);
        // The click starts the test, and settle lets the work it triggers run before the intent
        // the settings screen started is read below.
        settings.findViewById(R.id.communication_test_start_comm_button).performClick();
        TestSupport.settle();
        // setup() takes the activity through create, start and resume with the exact intent the
        // settings screen produced, so whatever it put in the extras reaches the progress screen.
        ActivityController<CommunicationTestProgressActivity> controller =
                Robolectric.buildActivity(CommunicationTestProgressActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        TestSupport.settle();
        return controller;
    }

    private static void tick() {
        // idleFor runs every main-looper task that falls due within the next 2000 ms, which is
        // where the progress timer's callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        TestSupport.settle();
    }

    @Test
    public void followsTheTestToTheDeviceReadings() {
        ActivityController<CommunicationTestProgressActivity> controller = startTest("+1 555 0191");
        CommunicationTestProgressActivity activity = controller.get();
        assertEquals("Calling +1 555 0191", text(activity, R.id.description));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.communication_test_cancel_comm_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.back_button).getVisibility());
        tick(); // without window focus the timer asks nothing
        assertEquals("Calling +1 555 0191", text(activity, R.id.description));

        // Once the activity has window focus, each tick lets the timer poll the server; three
        // ticks are enough for both tests to reach their final state.
        controller.windowFocusChanged(true);
        for (int i = 0; i < 3; i++)
            tick();
        ImageView image = activity.findViewById(R.id.communication_test_result_image);
        assertEquals(R.drawable.ic_connection_test_ok, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.communication_test_cancel_comm_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_button).getVisibility());
        assertEquals("Serial number: SN40003492", text(activity, R.id.device_serial_number));
        // The expected text uses the same "%.4f" format, so the decimal separator follows the
        // default locale instead of being written into the literal.
        assertEquals("Volume: " + String.format("%.4f", 15234.5), text(activity, R.id.operating_amount));
        // Converted volume is 15234.5 × 1.05 = 15996.225, which the format shows as 15996.2250.
        assertEquals("Converted volume: " + String.format("%.4f", 15234.5 * 1.05), text(activity, R.id.convert_amount));
    }

    @Test
    public void anUnknownNumberEndsWithTheFailureIcon() {
        ActivityController<CommunicationTestProgressActivity> controller = startTest("+1 555 0000");
        CommunicationTestProgressActivity activity = controller.get();
        controller.windowFocusChanged(true);
        for (int i = 0; i < 3; i++)
            tick();

        ImageView image = activity.findViewById(R.id.communication_test_result_image);
        assertEquals(R.drawable.ic_connection_test_failure, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("No answer from +1 555 0000", text(activity, R.id.description));
        assertEquals(View.GONE, activity.findViewById(R.id.result_view).getVisibility());
    }

    @Test
    public void cancellingAsksThenCancelsTheTestAndCloses() {
        CommunicationTestProgressActivity activity = startTest("+1 555 0190").get();

        activity.findViewById(R.id.communication_test_cancel_comm_button).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.communication_test_stop_test), dialog.getMessage().toString());
        assertFalse(activity.isFinishing());
        // Confirming with the positive button is what sends the cancel, and settle lets that
        // request reach the server before the checks below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();

        assertTrue(activity.isFinishing());
        // Reads of the server's data hold its monitor, as every test here does.
        synchronized (server) {
            // The guid is read from the shared parameters after the start flow filled it in, and
            // is used to find this run's record on the server.
            assertTrue(server.find("communicationTests", "guid", CommunicationTestActivity.parameters.guid).path("cancelled").asBoolean());
        }
    }
}
