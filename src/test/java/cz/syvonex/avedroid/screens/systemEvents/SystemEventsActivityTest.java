/*
 * Robolectric tests for the system events screen, signed in as admin, checking the list for a date
 * range, event type and custom event id, the detail screen opened from a row, and an error logged
 * through the server API. openOn30May sets the range through the date buttons' picker dialogs, and
 * the shared rows and text helpers read the values shown.
 */
package cz.syvonex.avedroid.screens.systemEvents;

import static cz.syvonex.avedroid.TestSupport.text;
import static cz.syvonex.avedroid.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.services.DateExtensions;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AveServer;

public class SystemEventsActivityTest extends TestSupport.WithServer {
    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
    }

    @Test
    public void listsEventsForDateRangeTypeAndEventId() {
        SystemEventsActivity screen = openOn30May();
        // Security events (the default type), newest first
        assertEquals(Arrays.asList("ID:204", "ID:102", "ID:101"), rows(screen, R.id.event_id));

        // Switching to errors reloads the list for the same date range.
        screen.findViewById(R.id.errors_radioButton).performClick();
        TestSupport.settle();
        assertEquals(Arrays.asList("ID:1200", "ID:1308"), rows(screen, R.id.event_id));

        // The custom type waits for an event id, then the refresh item loads it
        screen.findViewById(R.id.radioButton5).performClick();
        ((TextView) screen.findViewById(R.id.eventId)).setText("1305");
        shadowOf(screen).clickMenuItem(R.id.item_refresh);
        TestSupport.settle();
        assertEquals(Arrays.asList("ID:1305"), rows(screen, R.id.event_id));

        // an id past the int range is sent as 0, as an empty one
        ((TextView) screen.findViewById(R.id.eventId)).setText("99999999999");
        shadowOf(screen).clickMenuItem(R.id.item_refresh);
        TestSupport.settle();
        // 99999999999 is above Integer.MAX_VALUE (2147483647), so the field is rewritten to "0"
        // after the refresh.
        assertEquals("0", text(screen, R.id.eventId));
    }

    @Test
    public void rowOpensDetailWithEveryField() throws Exception {
        SystemEventsActivity screen = openOn30May();
        // Only one event of this type falls in the range.
        screen.findViewById(R.id.radioButton2).performClick();
        TestSupport.settle();
        assertEquals(Arrays.asList("ID:500"), rows(screen, R.id.event_id));

        shadowOf((ListView) screen.findViewById(R.id.listView)).performItemClick(0);
        // The intent the row click started carries the event to the detail screen, so it is passed
        // when that screen is started.
        Intent next = shadowOf(screen).getNextStartedActivity();
        SystemEventDetail detail = TestSupport.start(SystemEventDetail.class, next);

        assertEquals("User event", detail.getTitle().toString());
        assertEquals("Configuration", text(detail, R.id.event_detail_category));
        assertEquals("Source: Smart client", text(detail, R.id.event_detail_source));
        assertEquals("User admin changed the reading scheduler Daily North.", text(detail, R.id.event_detail_message));
        assertEquals("500", text(detail, R.id.event_detail_event_id));
        assertEquals("User", text(detail, R.id.event_detail_type));
        assertEquals("WS-ADMIN", text(detail, R.id.event_detail_machine));
        assertEquals("admin", text(detail, R.id.event_detail_user));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.event_detail_table_user).getVisibility());
        // The expected time goes through the same DateExtensions formatting as the screen, so the
        // test does not depend on the date format in use.
        assertEquals(new DateExtensions().toDateTimeString(AveServer.parseDate("2024-05-30T09:00:00")),
                text(detail, R.id.event_detail_time_generated));
        // Only the suffix is checked because the number of days depends on today's date.
        assertTrue(text(detail, R.id.event_detail_relative_time).endsWith("days ago"));
        assertEquals("Scheduler Daily North", text(detail, R.id.event_detail_data));
    }

    @Test
    public void errorLoggedThroughTheApiIsListed() {
        // Logged before the screen opens, so its first load can include it; the check below shows
        // it listed with event id 0.
        AveDroidApplication.serverApi.logError("Export failed: disk full", "exports/list");

        SystemEventsActivity screen = TestSupport.start(SystemEventsActivity.class);
        screen.findViewById(R.id.errors_radioButton).performClick();
        TestSupport.settle();

        assertEquals(Arrays.asList("Export failed: disk full"), rows(screen, R.id.event_message));
        assertEquals(Arrays.asList("ID:0"), rows(screen, R.id.event_id));
    }

    /** Opens the screen and picks 30 May 2024 to 31 May 2024 (the end is not included). */
    private SystemEventsActivity openOn30May() {
        SystemEventsActivity screen = TestSupport.start(SystemEventsActivity.class);
        pickDate(screen, R.id.date_from_button, 30);
        pickDate(screen, R.id.date_to_button, 31);
        return screen;
    }

    private static void pickDate(SystemEventsActivity screen, int buttonId, int day) {
        screen.findViewById(buttonId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so 4 is May.
        dialog.updateDate(2024, 4, day);
        // Confirming applies the date, and settle lets the list reload before the next pick.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }
}
