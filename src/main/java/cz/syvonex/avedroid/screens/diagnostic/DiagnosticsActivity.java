/*
 * Shows the servers returned by the server API and lets the user select some of them to restart or
 * update. onCreate calls onRefresh, which fetches the servers on a background thread and drops
 * those with id -1. It then switches to the UI thread, replaces the contents of the shared servers
 * list under its lock, and attaches a new DiagnosticsListAdapter sorted by name, keeping the
 * scroll position. Tapping a row puts the server in the application property bag under
 * "selected_server" and opens ServerDetailActivity, which reads that key back. Selection flags
 * live on the Server objects themselves; getSelectedItems collects them for the menu actions, and
 * a refresh follows when the action dialog is dismissed.
 */
package cz.syvonex.avedroid.screens.diagnostic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.dialogs.ServerRestartUpdateDialog;
import cz.syvonex.avedroid.models.system.Server;
import cz.syvonex.avedroid.models.system.ServerAction;
import cz.syvonex.avedroid.models.users.RegionRoles;
import cz.syvonex.avedroid.screens.BaseActivity;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Activity with diagnostics list and buttons to update and restart selected computers
 *
 */
public class DiagnosticsActivity extends BaseActivity {
    /**
     * This object needs to be synchronized
     */
    final ArrayList<Server> servers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set layout and display Up button
        setContentView(R.layout.diagnostic);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // First load of the list; later loads come from further onRefresh calls, including the one
        // made when the restart/update dialog is dismissed.
        onRefresh();
    }

    @Override
    protected void onRefresh() {
        // Without a connection nothing is fetched and the progress indicator is not shown, so the
        // list keeps whatever it showed before.
        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }

        setProgressBarIndeterminateVisibility(true);
        // Calculate data in background thread. NetworkOnMainThreadException could be thrown otherwise.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getServers runs off the UI thread; any exception it throws lands in the outer
                // catch and is reported in a message box with its message.
                try {
                    // Get latest data
                    final ArrayList<Server> items = serverApi.getServers();

                    // Remove "not-valid" servers
                    for (Iterator<Server> iterator = items.iterator(); iterator.hasNext(); ) {
                        Server server = iterator.next();
                        // Servers with id -1 are discarded, e.g. fetched ids 4, -1, 7 leave only 4
                        // and 7 in the list.
                        if (server.id == -1) {
                            iterator.remove();
                        }
                    }
                    // The shared list is changed only on the UI thread, and only while holding the
                    // lock on servers, because the adapter's getView and its click handler lock
                    // that same object.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Update list of servers
                                synchronized (servers) {
                                    servers.clear();
                                    servers.addAll(items);
                                }

                                final DiagnosticsListAdapter adapter = new DiagnosticsListAdapter(DiagnosticsActivity.this, servers);
                                // Rows are ordered with String.compareTo, which is case-sensitive,
                                // so "Zeta" sorts before "alpha"; any exception here is only
                                // logged.
                                adapter.sort(new Comparator<Server>() {
                                    @Override
                                    public int compare(Server lhs, Server rhs) {
                                        return lhs.name.compareTo(rhs.name);
                                    }
                                });

                                // Save state and restore it to keep previous position in list

                                Parcelable state = listView.onSaveInstanceState();
                                // Setting a new adapter resets the scroll position, so the state
                                // saved just before is restored right after.
                                listView.setAdapter(adapter);
                                listView.onRestoreInstanceState(state);

                                setProgressBarIndeterminateVisibility(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (final Exception err) {
                    // A failed fetch leaves the current list as it was; only the progress
                    // indicator is cleared and an error dialog is shown.
                    err.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgressBarIndeterminateVisibility(false);
                            MessageBox.show(DiagnosticsActivity.this, getString(R.string.diagnostics_error_reading_list),
                                    err.getMessage());
                        }
                    });

                }
            }
        }).start();
    }
    /**
     * The server is handed to the detail screen through the shared property bag rather than the
     * Intent, so ServerDetailActivity must read the same "selected_server" key.
     */
    @Override
    protected void loadSettings() {
        super.loadSettings();

        // Event listeners
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Server server = (Server) adapterView.getAdapter().getItem(position);
                AveDroidApplication.propertyBag.put("selected_server", server);

                startActivity(new Intent(DiagnosticsActivity.this, ServerDetailActivity.class));

                // Slide-in-from-right transition for the detail screen.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu theMenu) {
        getMenuInflater().inflate(R.menu.diagnostic_activity_menu, theMenu);
        return super.onCreateOptionsMenu(theMenu);
    }

    /**
     * The non-short-circuit & evaluates both sides, so the role check runs even when nothing is
     * selected; the group is enabled only when at least one server is selected and the user holds
     * the role in some region.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu theMenu) {
        // Disable restart and update options if no server is selected or the user lacks the management role
        theMenu.setGroupEnabled(R.id.item_server_management_group,
                getSelectedItems().size() != 0
                        & getConnectedUser().hasThisRoleInAnyRegion(RegionRoles.DIAGNOSTICS_MANAGEMENT));

        return super.onPrepareOptionsMenu(theMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // Each menu item maps to one ServerAction; returning true marks the item as handled.
            case R.id.item_restart_servers:
                performActionOnSelectedServers(ServerAction.RESTART);
                return true;
            case R.id.item_update_servers:
                performActionOnSelectedServers(ServerAction.UPDATE);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Send update or restart command for any server selected
     */
    private void performActionOnSelectedServers(ServerAction action) {
        // The selection is a new list, so a later refresh of servers does not change which servers
        // the dialog acts on.
        final ArrayList<Server> selectedItems = getSelectedItems();
        if (selectedItems.isEmpty())
            return;

        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }

        // The list is refreshed on every dismissal, whether or not an action was sent.
        ServerRestartUpdateDialog.show(this, selectedItems, action, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Update this list to see new data
                onRefresh();
            }
        });
    }

    /**
     * Get list of selected servers in diagnostic list
     */
    protected ArrayList<Server> getSelectedItems() {
        // Returns a new list of the servers whose isSelected flag is set, in list order. It is
        // empty when nothing is selected or before the first load completes.
        ArrayList<Server> result = new ArrayList<>();

        for (Server item : servers) {
            if (item.isSelected)
                result.add(item);
        }

        return result;
    }

    @Override
    protected int getScreenTitleId() {
        // String resource used as this screen's title.
        return R.string.diagnostics_document_title;
    }
}
