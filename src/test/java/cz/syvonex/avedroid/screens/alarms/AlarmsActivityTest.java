/*
 * Robolectric tests of the alarms list and of the alarm detail screen, run against the server from
 * TestSupport.WithServer with admin signed in. They drive the list through the range radio button,
 * the date-from picker and the search view. They also open a row's detail and share the selected
 * alarms through an intent. Expected relative dates and formatted times are computed from the
 * server's own alarm records with AveServer.parseDate, so the assertions hold whenever the test
 * runs. The public static select is also used by AlarmDialogsTest to pick rows.
 */
package cz.syvonex.avedroid.screens.alarms;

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
import android.widget.SearchView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.models.alarms.Alarm;
import cz.syvonex.avedroid.services.DateExtensions;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AveServer;

public class AlarmsActivityTest extends TestSupport.WithServer {
    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
    }

    @Test
    public void listsAlarmsByDateRangeTypeAndSearch() {
        AlarmsActivity screen = TestSupport.start(AlarmsActivity.class);
        // Active alarms of the last 30 days (the defaults), newest first
        assertEquals(Arrays.asList("ID:1001", "ID:1004"), rows(screen, R.id.alarm_id));
        // The title shows the number of listed alarms against the total.
        assertEquals("Alarms (2 of 2)", screen.getTitle().toString());

        // Per the comments here, radioButton3 switches from active alarms to historical ones.
        screen.findViewById(R.id.radioButton3).performClick();
        TestSupport.settle();
        assertEquals(Arrays.asList("ID:1002", "ID:1003", "ID:1005"), rows(screen, R.id.alarm_id));
        // Row 2 is alarm 5, and its relative date is recomputed from that alarm's stored
        // timeGenerated.
        assertEquals(daysAgo("5"), rows(screen, R.id.alarm_relativeDate).get(2));

        // From 60 days back the older historical alarm is there too
        screen.findViewById(R.id.date_from_button).performClick();
        // Sixty days before today; Calendar months and DatePickerDialog months both start at 0, so
        // the month passes through unchanged.
        Calendar from = new GregorianCalendar();
        from.add(Calendar.DATE, -60);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        // ID:1006 appears only after the range is widened, so it lies between 30 and 60 days back.
        assertEquals(Arrays.asList("ID:1002", "ID:1003", "ID:1005", "ID:1006"), rows(screen, R.id.alarm_id));

        SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // Passing true submits the query. The lowercase "pressure" matches "Pressure below limit",
        // so matching ignores case, and "Pressure above limit" is an active alarm that is not in
        // this list.
        search.setQuery("pressure", true);
        TestSupport.settle();
        assertEquals(Arrays.asList("Pressure below limit"), rows(screen, R.id.alarm_message));
    }

    @Test
    public void rowOpensDetailWithEveryField() {
        AlarmsActivity screen = TestSupport.start(AlarmsActivity.class);
        screen.findViewById(R.id.radioButton3).performClick();
        TestSupport.settle();

        // Position 1 of the historical list is alarm 3 (ID:1003), whose record is read below.
        shadowOf((ListView) screen.findViewById(R.id.listView)).performItemClick(1);
        // The detail activity is started with the intent that the list fired on the item click.
        AlarmDetailActivity detail = TestSupport.start(AlarmDetailActivity.class, shadowOf(screen).getNextStartedActivity());

        ObjectNode alarm;
        synchronized (server) {
            // The record is copied under the server's lock so that the expected times can be
            // formatted after the lock is released.
            alarm = server.find("alarms", "id", "3").deepCopy();
        }
        assertEquals("Alarm", detail.getTitle().toString());
        assertEquals("No answer from device", text(detail, R.id.alarm_detail_message));
        assertEquals("3 retries failed", text(detail, R.id.alarm_detail_data));
        assertEquals("Modem restarted on site", text(detail, R.id.alarm_detail_note));
        assertEquals("1045 Dairy Brooks", text(detail, R.id.alarm_detail_device));
        assertEquals("South", text(detail, R.id.alarm_detail_region));
        assertEquals(daysAgo("3"), text(detail, R.id.alarm_detail_relative_time));
        assertEquals("Source: Station S-02", text(detail, R.id.alarm_detail_source));
        assertEquals("Communication (ID 1003)", text(detail, R.id.alarm_detail_category));
        assertEquals("Signal", text(detail, R.id.alarm_detail_tag_name));
        assertEquals("-113 dBm", text(detail, R.id.alarm_detail_tag_value));
        assertEquals("operator", text(detail, R.id.alarm_detail_ack_user));
        assertEquals("operator", text(detail, R.id.alarm_detail_note_user));
        // Each expected time is the server date parsed and then formatted by
        // DateExtensions.toDateTimeString, as the detail screen shows it.
        assertEquals(date(alarm, "timeGenerated"), text(detail, R.id.alarm_detail_time_generated));
        assertEquals(date(alarm, "timeTerminated"), text(detail, R.id.alarm_detail_time_terminated));
        assertEquals(date(alarm, "timeWritten"), text(detail, R.id.alarm_detail_time_written));
        assertEquals(date(alarm, "timeAnnotated"), text(detail, R.id.alarm_detail_note_time));
        assertEquals(date(alarm, "timeAcknowledged"), text(detail, R.id.alarm_detail_ack_time));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.alarm_detail_data_panel).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.alarm_detail_user_panel).getVisibility());
        // Both panels show, while the acknowledge button is hidden for this alarm, which already
        // has an acknowledging user.
        assertEquals(View.GONE, detail.findViewById(R.id.alarm_detail_acknowledge_alarm_button).getVisibility());
    }

    @Test
    public void sharesSelectedAlarmsAsText() {
        AlarmsActivity screen = TestSupport.start(AlarmsActivity.class);
        select(screen, 0);
        select(screen, 1);
        ListView list = screen.findViewById(R.id.listView);
        Alarm first = (Alarm) list.getAdapter().getItem(0);
        Alarm second = (Alarm) list.getAdapter().getItem(1);

        shadowOf(screen).clickMenuItem(R.id.item_send_alarms);

        // The started intent carries the actual send intent in its EXTRA_INTENT extra.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is each selected alarm's toString followed by a blank line, in list order.
        assertEquals(first + "\n\n" + second + "\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
        // The subject matches the second selected alarm's message, since the first alarm's text
        // starts with "Pressure above limit".
        assertEquals("Temperature below limit", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(first.toString().startsWith("Pressure above limit\nSource: Station N-01\n"));
    }

    /** Taps the row's icon, as the user selects an alarm. */
    public static void select(AlarmsActivity screen, int position) {
        ListView list = screen.findViewById(R.id.listView);
        // The row view is built anew from the adapter with no convertView before its image is
        // clicked.
        list.getAdapter().getView(position, null, list).findViewById(R.id.alarm_list_image).performClick();
    }

    /** How long ago the alarm came, as its date gives; these alarms are two days old or more. */
    private String daysAgo(String id) {
        long generated;
        synchronized (server) {
            generated = AveServer.parseDate(AveServer.text(server.find("alarms", "id", id).get("timeGenerated"))).getTime();
        }
        // Integer division drops any part of a day: an alarm generated 3.5 days ago gives
        // 302400000 / 86400000 = 3, hence "3 days ago".
        return (System.currentTimeMillis() - generated) / 86400000L + " days ago";
    }

    private static String date(ObjectNode alarm, String field) {
        // A new DateExtensions formats the date the same way the detail screen is expected to show
        // it.
        return new DateExtensions().toDateTimeString(AveServer.parseDate(AveServer.text(alarm.get(field))));
    }
}
