/*
 * Tests the diagnostics screen against the stub server that TestSupport.WithServer exposes as the
 * field server. The tests cover the server list with its usage bars, the way row selection turns
 * the restart and update menu commands on or off, and what those commands send with their reason
 * dialog. Rows are tapped on their icon to select them. The menu state is checked by preparing the
 * options menu again. Reads of the stub's recorded state are done while holding its lock.
 */
package cz.syvonex.avedroid.screens.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.models.system.Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DiagnosticsActivityTest extends TestSupport.WithServer {
    @Test
    public void listShowsServersWithUsage() throws Exception {
        TestSupport.signIn("admin", "admin");
        ListView list = list(TestSupport.start(DiagnosticsActivity.class));

        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) row(list, i).findViewById(R.id.diagnostic_list_label)).getText().toString());
        // These names are in alphabetical order, and the positions used in the other tests depend
        // on it: 0 is the central server, 2 is data storage, and 3 and 4 are the two device
        // drivers.
        assertEquals(Arrays.asList("Central server", "Data mining", "Data storage", "Device driver North", "Device driver South"), names);
        View storage = row(list, 2);
        // Row 2's bars carry the stub's RAM, disk and CPU percentages as progress values, checked
        // one per bar.
        assertEquals(67, ((ProgressBar) storage.findViewById(R.id.progressBar_ram)).getProgress());
        assertEquals(78, ((ProgressBar) storage.findViewById(R.id.progressBar_disk)).getProgress());
        assertEquals(8, ((ProgressBar) storage.findViewById(R.id.progressBar_cpu)).getProgress());
    }

    @Test
    public void restartAndUpdateSelectedServersWithReason() throws Exception {
        TestSupport.signIn("admin", "admin");
        DiagnosticsActivity activity = TestSupport.start(DiagnosticsActivity.class);
        // No row is selected yet, so even for admin both management commands start disabled.
        assertFalse(managementEnabled(activity));

        select(activity, 3);
        select(activity, 4);
        assertTrue(managementEnabled(activity));
        confirm(activity, R.id.item_restart_servers, 2, true, "Disk replaced");

        synchronized (server) {
            List<ObjectNode> actions = server.list("serverActions");
            assertEquals(2, actions.size());
            // One action is recorded per selected row, in row order: row 3 gives server id 2 and
            // row 4 gives server id 3.
            assertEquals(2, actions.get(0).get("serverId").asInt());
            assertEquals(3, actions.get(1).get("serverId").asInt());
            assertEquals("Server not responding (planned)\nDisk replaced", actions.get(1).get("reason").asText());
            assertEquals("restart", actions.get(1).get("action").asText());
        }
        // After the restart the adapter's item for row 4 is online again and no longer selected,
        // so the selection does not carry over to the next command.
        Server south = item(activity, 4);
        assertTrue(south.online);
        assertFalse(south.isSelected);

        // Only row 0 is selected now, since the restart cleared rows 3 and 4. Its action therefore
        // carries server id 1.
        select(activity, 0);
        confirm(activity, R.id.item_update_servers, 0, false, "");
        synchronized (server) {
            // Index 2, because the two restart actions were recorded first.
            ObjectNode update = server.list("serverActions").get(2);
            assertEquals(1, update.get("serverId").asInt());
            assertEquals("Maintenance (unplanned)\n", update.get("reason").asText());
        }
        // The update changes the version the adapter holds for row 0.
        assertEquals("2.1.128.65010", item(activity, 0).version);
    }

    @Test
    public void managementNeedsTheDiagnosticsRole() throws Exception {
        TestSupport.signIn("operator", "operator");
        DiagnosticsActivity activity = TestSupport.start(DiagnosticsActivity.class);
        select(activity, 0);

        // The operator has a row selected, but the commands stay disabled, so the selection alone
        // does not enable them.
        assertFalse(managementEnabled(activity));
    }

    /** Picks the menu command and fills and confirms the reason dialog it opens. */
    private static void confirm(DiagnosticsActivity activity, int itemId, int option, boolean planned, String comment) {
        // The dialog is taken as the latest alert dialog. This only finds the right one if no
        // other dialog opens between the menu click and this read.
        shadowOf(activity).clickMenuItem(itemId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.options)).setSelection(option);
        ((CheckBox) dialog.findViewById(R.id.planned)).setChecked(planned);
        ((EditText) dialog.findViewById(R.id.comment)).setText(comment);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling after the positive button lets the request reach the stub before the caller
        // inspects its actions.
        TestSupport.settle();
    }

    private static boolean managementEnabled(DiagnosticsActivity activity) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The menu is prepared again so the enabled state reflects the current selection, not the
        // state from when the menu was last built.
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.item_restart_servers).isEnabled() && menu.findItem(R.id.item_update_servers).isEnabled();
    }

    /** Taps the row's icon, as the user selects a server. */
    private static void select(DiagnosticsActivity activity, int position) {
        ListView list = list(activity);
        // The icon is tapped instead of the row, because an item click on a row opens the server
        // detail screen, as ServerDetailActivityTest uses.
        row(list, position).findViewById(R.id.diagnostic_list_image).performClick();
    }

    private static Server item(DiagnosticsActivity activity, int position) {
        return (Server) list(activity).getAdapter().getItem(position);
    }

    private static ListView list(DiagnosticsActivity activity) {
        return activity.findViewById(R.id.listView);
    }

    private static View row(ListView list, int position) {
        // With a null convert view, each call builds a new row view from the adapter. A click on
        // it therefore reaches whatever listeners the adapter sets on that view.
        return list.getAdapter().getView(position, null, list);
    }
}
