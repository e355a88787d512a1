/*
 * Lists export schedulers in a paged, searchable list whose selected items come from the base
 * class. Tapping a scheduler stores it in the application property bag and opens
 * ExportFileListActivity, which reads it back. The run menu item starts the first selected
 * scheduler through a dialog and refreshes the list when that dialog closes. Pages are fetched on
 * a worker thread and appended on the UI thread, and stale responses are dropped by request id.
 */
package cz.syvonex.avedroid.screens.exports;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import butterknife.ButterKnife;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.dialogs.RunExportSchedulersDialog;
import cz.syvonex.avedroid.models.exports.ExportScheduler;
import cz.syvonex.avedroid.models.exports.ExportSchedulerPage;
import cz.syvonex.avedroid.screens.PageableListActivity;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;

public class ExportSchedulerActivity extends PageableListActivity<ExportScheduler> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected ArrayAdapter<ExportScheduler> getAdapter() {
        return new ExportSchedulerListAdapter(this, items);
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ExportScheduler exportScheduler = (ExportScheduler) parent.getAdapter().getItem(position);

                // The entry must be written before startActivity, because ExportFileListActivity
                // reads it in its onCreate. Each tap overwrites the previous entry.
                AveDroidApplication.propertyBag.put("selected_exportScheduler", exportScheduler);
                startActivity(new Intent(ExportSchedulerActivity.this, ExportFileListActivity.class));
                // The new screen slides in from the right, and a right swipe on it goes back.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    @Override
    protected void loadPage() {
        // When offline, nothing is requested and the progress bars stay hidden.
        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }

        showProgressBars();
        final String expectedGuid;
        synchronized (syncRoot) {
            expectedGuid = requestGuid;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request id is captured before the blocking call so that a result
                    // superseded by a newer search, sort or refresh is dropped rather than
                    // appended.
                    // Blocking call made off the UI thread; results are applied only through
                    // runOnUiThread.
                    final ExportSchedulerPage page = serverApi.getExportSchedulers(getPageAndFilterParams());

                    synchronized (syncRoot) {
                        if (!requestGuid.equals(expectedGuid)) return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A refresh may have run on this thread since the check above.
                            if (!requestGuid.equals(expectedGuid)) return;

                            // The total count is replaced while items are appended, so pages build
                            // up in one list.
                            totalCount = page.TotalCount;
                            items.addAll(page.getPageItems());
                            adapter.notifyDataSetChanged();
                            hideProgressBars();
                        }
                    });

                } catch (final Exception err) {
                    // On failure the progress bars are hidden and the exception message is shown
                    // in a dialog on the UI thread.
                    err.printStackTrace();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBars();
                            MessageBox.show(ExportSchedulerActivity.this, getString(R.string.exports_error_reading_list),
                                    err.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.exports_activity_menu, menu);
        createSearchView(menu);

        // Unlike the file list screen, this passes the menu on to the superclass, which decides
        // the return value.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Only the run item is handled here; every other item goes to the superclass.
            case R.id.item_run_export_scheduler:
                runSelectedExportSchedulers();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void runSelectedExportSchedulers() {
        ArrayList<ExportScheduler> selectedExportSchedulers = getSelectedItems();
        // With nothing selected, the run item does nothing.
        if (selectedExportSchedulers.isEmpty()) return;

        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }

        // Only the first selected scheduler is passed to the dialog, even when several are
        // selected. However the dialog is dismissed, the list is refreshed.
        RunExportSchedulersDialog.show(ExportSchedulerActivity.this, selectedExportSchedulers.get(0), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onRefresh();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.exports;
    }

    @Override
    protected int getScreenTitleId() {
        return R.string.exports_document_title;
    }

    @Override
    protected int getSortColumnsFieldResourceArray() {
        return R.array.exports_sort_by_fields_array;
    }

    @Override
    protected int getSortColumnsTitleResourceArray() {
        return R.array.exports_sort_by_titles_array;
    }
}
