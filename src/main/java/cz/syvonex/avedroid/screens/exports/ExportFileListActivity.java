/*
 * Lists the export files of one export scheduler in a paged, searchable list. The scheduler comes
 * from the application property bag under "selected_exportScheduler", which
 * ExportSchedulerActivity fills before starting this screen, so that entry must be present at
 * onCreate. Pages are fetched on a worker thread and appended to the inherited items list. Tapping
 * a file opens a download dialog for that file and the scheduler's id.
 */
package cz.syvonex.avedroid.screens.exports;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.dialogs.RunDownloadExportFileDialog;
import cz.syvonex.avedroid.models.exports.ExportFile;
import cz.syvonex.avedroid.models.exports.ExportFilePage;
import cz.syvonex.avedroid.models.exports.ExportScheduler;
import cz.syvonex.avedroid.screens.PageableListActivity;
import cz.syvonex.avedroid.services.OnSwipeTouchListener;
import cz.syvonex.avedroid.views.MessageBox;

public class ExportFileListActivity extends PageableListActivity<ExportFile> {

    private ExportScheduler exportScheduler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // A right swipe on the list acts like the back button.
        findViewById(R.id.listView).setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                onBackPressed();
            }
        });

        // The scheduler is read once per creation; the name header and every later request use it.
        exportScheduler = (ExportScheduler) AveDroidApplication.propertyBag.get("selected_exportScheduler");
        TextView nameView = findViewById(R.id.export_scheduler_name);
        nameView.setText(exportScheduler.Name);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ExportFile exportFile = (ExportFile) parent.getAdapter().getItem(position);

                // The connection is checked at tap time, so no dialog opens while offline.
                if (isNoInternetConnection()) {
                    toastNoInternetConnection();
                    return;
                }

                RunDownloadExportFileDialog dialog = new RunDownloadExportFileDialog(ExportFileListActivity.this, exportFile, exportScheduler.Id);
                dialog.showDialog();
            }
        });
    }

    @Override
    protected ArrayAdapter<ExportFile> getAdapter() {
        return new ExportFileListAdapter(this, items);
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();

        // The first page load starts after the inherited settings are loaded, so the request uses
        // those page and filter parameters.
        loadPage();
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
                    // The request id is captured before the blocking call. If a newer request
                    // replaces requestGuid meanwhile, this result is dropped instead of being
                    // appended to the newer list.
                    // Runs on a worker thread; items, the adapter and views are touched only
                    // inside runOnUiThread.
                    final ExportFilePage page = serverApi.getExportFileList(exportScheduler.Id, getPageAndFilterParams());

                    synchronized (syncRoot) {
                        if (!requestGuid.equals(expectedGuid)) return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A refresh may have run on this thread since the check above.
                            if (!requestGuid.equals(expectedGuid)) return;

                            // The total count is replaced by the server's figure, while items are
                            // appended, so successive pages build up in one list.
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
                            MessageBox.show(ExportFileListActivity.this, getString(R.string.exports_error_reading_list),
                                    err.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This returns true without calling the superclass method, so only this menu and the
        // search view are set up here.
        getMenuInflater().inflate(R.menu.export_file_list_activity_menu, menu);
        createSearchView(menu);
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.export_file_list;
    }

    @Override
    protected int getScreenTitleId() {
        return R.string.exports_document_title;
    }

    @Override
    protected int getSortColumnsFieldResourceArray() {
        return R.array.export_files_sort_by_fields_array;
    }

    @Override
    protected int getSortColumnsTitleResourceArray() {
        return R.array.export_files_sort_by_titles_array;
    }
}
