/*
 * Tests the export schedulers screen. It covers searching and sorting the list, running a selected
 * scheduler and the toast and last-run time that follow, and the error dialog when the server
 * refuses a run. Selection is done by tapping a row's icon, and commands come from the options
 * menu with a confirmation dialog. Every test signs in as admin first.
 */
package cz.syvonex.avedroid.screens.exports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.models.exports.ExportScheduler;

import java.text.DateFormat;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AveServer;

public class ExportSchedulerActivityTest extends TestSupport.WithServer {
    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
    }

    @Test
    public void listsSearchesAndSortsSchedulers() {
        ExportSchedulerActivity activity = TestSupport.start(ExportSchedulerActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        // Before any search, the list shows every scheduler that the stub holds.
        assertEquals(server.list("exportSchedulers").size(), list.getAdapter().getCount());

        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // The lower-case query matches names that begin with "Central", so the search ignores
        // case. Submitting it with true applies it at once.
        search.setQuery("central", true);
        TestSupport.settle();
        // The search keeps an order in which the daily readings scheduler comes before billing.
        assertEquals("Central daily readings", name(list, 0));
        assertEquals("Central billing", name(list, 1));
        assertEquals(2, list.getAdapter().getCount());

        // "Last run" ascending puts the never-run scheduler first; picking it again reverses.
        sortBy(activity, 2);
        // Item 2 of the sort dialog is the last-run order. Picking it twice checks both directions
        // while the search filter still holds.
        assertEquals("Central billing", name(list, 0));
        sortBy(activity, 2);
        assertEquals("Central daily readings", name(list, 0));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void runsSelectedSchedulerAndShowsItsNewLastRun() {
        ExportSchedulerActivity activity = TestSupport.start(ExportSchedulerActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        // Row 0 is the scheduler that is later looked up in the stub with Id "1".
        list.getAdapter().getView(0, null, list).findViewById(R.id.export_image).performClick();

        shadowOf(activity).clickMenuItem(R.id.item_run_export_scheduler);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();

        // A successful start is reported with the string resource in a toast.
        assertEquals(activity.getString(R.string.export_schedulers_dialog_export_has_just_begun), ShadowToast.getTextOfLatestToast());
        String lastRun;
        synchronized (server) {
            ObjectNode scheduler = server.find("exportSchedulers", "Id", "1");
            lastRun = AveServer.text(scheduler.get("LastExecutionTime"));
            // The first scheduler has two files in the file list test. Three after the run means
            // the run added one file.
            assertEquals(3, server.list("exportFiles").stream()
                    .filter(f -> f.path("ExportSchedulerId").asInt() == 1).count());
        }
        // The last-run text starts with the year, so a plain string comparison against the cutoff
        // orders it by date and shows the time moved forward.
        assertTrue(lastRun.startsWith("20") && lastRun.compareTo("2024-06-01") > 0);
        TextView shown = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.export_last_execution_time);
        // A rebuilt row 0 shows the new last-run time in the default date-time format, so the
        // adapter's item was updated.
        assertEquals(DateFormat.getDateTimeInstance().format(AveServer.parseDate(lastRun)), shown.getText().toString());
    }

    @Test
    public void refusedRunShowsTheServerMessage() {
        ExportSchedulerActivity activity = TestSupport.start(ExportSchedulerActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        // Row 2 holds a scheduler that the stub refuses to run.
        list.getAdapter().getView(2, null, list).findViewById(R.id.export_image).performClick();

        shadowOf(activity).clickMenuItem(R.id.item_run_export_scheduler);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();

        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.export_schedulers_dialog_error_title), shadowOf(box).getTitle().toString());
        // The dialog shows the server's message as it came back, under the screen's own error
        // title.
        assertEquals("The export scheduler is disabled.", shadowOf(box).getMessage().toString());
    }

    private static String name(ListView list, int position) {
        return ((ExportScheduler) list.getAdapter().getItem(position)).Name;
    }

    /**
     * Opens the sort dialog and clicks the item at that index. Calling it again with the same
     * index reverses the order, as the search test relies on.
     */
    private static void sortBy(ExportSchedulerActivity activity, int index) {
        shadowOf(activity).clickMenuItem(R.id.item_sort_by);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        TestSupport.settle();
    }
}
