/*
 * Lists data pumps page by page and lets a user with the data warehouse management role run the
 * selected pump. loadPage fetches the list on a worker thread and hands it to the UI thread,
 * discarding it whenever requestGuid has changed in between. Tapping a row stores the pump in the
 * application property bag and opens its detail screen. The run menu item asks for confirmation,
 * runs the pump on a worker thread and then reloads the list.
 */
package cz.syvonex.avedroid.screens.dataPumps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import butterknife.ButterKnife;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.dataPumps.DataPump;
import cz.syvonex.avedroid.models.users.RegionRoles;
import cz.syvonex.avedroid.screens.PageableListActivity;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;

public class DataPumpsActivity extends PageableListActivity<DataPump> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected ArrayAdapter<DataPump> getAdapter() {
        return new DataPumpListAdapter(this, items);
    }

    @Override
    protected void loadPage() {
        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }

        showProgressBars();
        final String requestGuidCopy;
        // The request id is copied so the worker can later detect that a newer request replaced
        // this one.
        synchronized (syncRoot) {
            requestGuidCopy = requestGuid;
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    // The server call blocks, which is why it runs on a separate thread.
                    final ArrayList<DataPump> dataPumps = serverApi.getDataPumps(getPageAndFilterParams());
                    synchronized (syncRoot) {
                        // Checking here avoids posting stale results to the UI thread at all.
                        if (!requestGuid.equals(requestGuidCopy))
                            return; // pozadavek nepochazi z posledniho filtru, zahod vysledky
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // A refresh may have run on this thread since the check above.
                            if (!requestGuid.equals(requestGuidCopy)) return;

                            // The total is the size of the returned list, so it equals the rows
                            // received in this call.
                            totalCount = dataPumps.size();
                            items.addAll(dataPumps);
                            adapter.notifyDataSetChanged();
                            hideProgressBars();
                        }
                    });
                } catch (Exception err) {
                    // Any failure hides the progress bars and shows an error box containing the
                    // exception message.
                    err.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideProgressBars();
                            MessageBox.show(DataPumpsActivity.this, getString(R.string.data_pumps_error_reading_list), err.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataPump dataPump = (DataPump)parent.getAdapter().getItem(position);
                // Stored under the key the summary screen reads for its pump.
                AveDroidApplication.propertyBag.put("selected_dataPump", dataPump);
                startActivity(new Intent(DataPumpsActivity.this, DataPumpDetailActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.data_pumps_activity_menu, menu);
        createSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The run group is enabled only while a pump is selected and the user has the role in at
        // least one region; this is re-evaluated each time the menu is prepared.
        menu.setGroupEnabled(R.id.item_data_pump_group, isAnythingSelected() & getConnectedUser().hasThisRoleInAnyRegion(RegionRoles.DATA_WAREHOUSE_MANAGEMENT));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean isAnythingSelected() {
        return (getSelectedDataPump() != null);
    }

    /**
     * Returns null until the list and its adapter exist; the selection itself is kept by
     * DataPumpListAdapter.
     */
    private DataPump getSelectedDataPump() {
        if ((listView == null) || (listView.getAdapter() == null))
            return null;
        return ((DataPumpListAdapter)listView.getAdapter()).getSelectedDataPump();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_run_data_pump:
                // Yes runs the selected pump, and No just closes the dialog.
                new AlertDialog.Builder(this).setTitle(R.string.are_you_sure_you_want_to_run_selected_data_pump)
                        .setNegativeButton(R.string.no_button_title, null)
                        .setPositiveButton(R.string.yes_button_title, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                runSelectedDataPump();
                            }
                        }).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void runSelectedDataPump() {
        final DataPump selectedPump = getSelectedDataPump();
        if (selectedPump == null)
            return; // nemelo by nastat, polozka je zneaktivnena

        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }

        // The indicator is cleared by hideProgressBars in both the success and the failure branch.
        setProgressBarIndeterminateVisibility(true);

        new Thread(new Runnable() {
            public void run() {
                try {
                    // The blocking server call receives the pump's guid.
                    serverApi.runDataPump(selectedPump.guid);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(DataPumpsActivity.this, R.string.data_pump_has_been_executed, Toast.LENGTH_SHORT).show();
                            hideProgressBars();
                            // Reloading afterwards makes the list show the state after the run.
                            onRefresh();
                        }
                    });
                } catch (Exception err) {
                    err.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideProgressBars();
                            MessageBox.show(DataPumpsActivity.this, getString(R.string.data_pump_execution_error), err.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.data_pumps;
    }

    @Override
    protected int getScreenTitleId() {
        return R.string.data_pump_document_title;
    }

    @Override
    protected int getSortColumnsFieldResourceArray() {
        return R.array.data_pumps_sort_by_fields_array;
    }

    @Override
    protected int getSortColumnsTitleResourceArray() {
        return R.array.data_pumps_sort_by_titles_array;
    }
}
