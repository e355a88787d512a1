/*
 * Tests the data pumps list: what each row shows and how the region spinner filters the rows. It
 * also tests running the selected pump from the menu after a confirm dialog, with the new last run
 * time read back from the server and shown in the row. A last test checks that the run item stays
 * disabled for an operator. runItemEnabled calls onPrepareOptionsMenu before reading the item, and
 * rowText inflates a fresh row for a position.
 */
package cz.syvonex.avedroid.screens.dataPumps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.models.dataPumps.DataPump;
import cz.syvonex.avedroid.services.DateExtensions;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AveServer;

public class DataPumpsActivityTest extends TestSupport.WithServer {
    @Test
    public void listsPumpsOfTheChosenRegion() throws Exception {
        TestSupport.signIn("admin", "admin");
        DataPumpsActivity activity = TestSupport.start(DataPumpsActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        // "All regions" is selected at first, so all four pumps are listed.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("North readings (A#12)", rowText(list, 0, R.id.name));
        assertEquals("4x a day", rowText(list, 0, R.id.interval));

        // region North (the first after "All regions") has the first and the disabled fourth pump
        // (not animated: Robolectric's setSelection(int) would report it twice)
        ((Spinner) activity.findViewById(R.id.regions)).setSelection(1, false);
        TestSupport.settle();
        assertEquals(2, list.getAdapter().getCount());
        // North keeps two pumps, and the second of them is the one named "Archive".
        assertEquals("Archive", ((DataPump) list.getAdapter().getItem(1)).name);
    }

    @Test
    public void runsSelectedPumpAndShowsItsNewLastRun() throws Exception {
        TestSupport.signIn("admin", "admin");
        DataPumpsActivity activity = TestSupport.start(DataPumpsActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        // Tapping the row's image selects the pump, which the run menu item needs before it is
        // enabled.
        list.getAdapter().getView(0, null, list).findViewById(R.id.image).performClick();
        assertTrue(runItemEnabled(activity));

        shadowOf(activity).clickMenuItem(R.id.item_run_data_pump);
        // The run only happens once the confirm dialog's positive button is pressed, and settle
        // lets the request finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();

        assertEquals(activity.getString(R.string.data_pump_has_been_executed), ShadowToast.getTextOfLatestToast());
        String lastRun;
        // The pump's record is read while holding the server's monitor.
        synchronized (server) {
            lastRun = AveServer.text(server.find("dataPumps", "id", "1").get("lastExecutionTime"));
        }
        // The run must have replaced the seeded last execution time.
        assertNotEquals("2024-05-31T06:00:00", lastRun);
        // The row shows the server's new time formatted through DateExtensions, so the check
        // passes only if the list reloaded after the run.
        assertEquals(new DateExtensions().toDateTimeString(AveServer.parseDate(lastRun)),
                rowText(list, 0, R.id.last_execution_time));
    }

    @Test
    public void runStaysDisabledWithoutDataWarehouseRole() throws Exception {
        // The same selection is made while signed in as operator.
        TestSupport.signIn("operator", "operator");
        DataPumpsActivity activity = TestSupport.start(DataPumpsActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.image).performClick();

        assertFalse(runItemEnabled(activity));
    }

    private static boolean runItemEnabled(DataPumpsActivity activity) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The enabled state is computed in onPrepareOptionsMenu, and clicking a row does not run
        // it, so the helper calls it before reading the item.
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.item_run_data_pump).isEnabled();
    }

    private static String rowText(ListView list, int position, int viewId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }
}
