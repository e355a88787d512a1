/*
 * Lists Schedulers page by page on top of PageableListActivity and lets the user start a reading
 * for the selected ones. loadPage fetches a page on a background thread and appends it on the UI
 * thread, dropping the result if requestGuid changed in the meantime. The reading menu group is
 * enabled only while something is selected and the connected user holds the reading role in some
 * region. Choosing it opens ReadingSchedulersDialog, and onRefresh is called when that dialog
 * closes.
 */
package cz.syvonex.avedroid.screens.schedulers;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import butterknife.ButterKnife;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.dialogs.ReadingSchedulersDialog;
import cz.syvonex.avedroid.models.reading.Scheduler;
import cz.syvonex.avedroid.models.reading.SchedulerPage;
import cz.syvonex.avedroid.models.users.RegionRoles;
import cz.syvonex.avedroid.screens.PageableListActivity;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;

public class SchedulersActivity extends PageableListActivity<Scheduler> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected ArrayAdapter<Scheduler> getAdapter() {
        return new SchedulerListAdapter(this, items);
    }

    /**
     * With no connection nothing is requested; otherwise the progress bars stay up until the page
     * arrives or the request fails.
     */
    protected void loadPage() {
        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }
        showProgressBars();

        // requestGuid is read under syncRoot so the thread can later tell whether another load
        // started after this one.
        final String guid;
        synchronized (syncRoot) {
            guid = requestGuid;
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    final SchedulerPage schedulerPage = serverApi
                            .getSchedulers(getPageAndFilterParams());

                    // A stale result is dropped here without touching the UI.
                    synchronized (syncRoot) {
                        if (!requestGuid.equals(guid)) {
                            return;
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @SuppressWarnings({"all"})
                        public void run() {
                            // A refresh may have run on this thread since the check above.
                            if (!requestGuid.equals(guid)) return;

                            // The page is appended to items rather than replacing them, so each
                            // call adds the next page to what is already listed.
                            totalCount = schedulerPage.TotalCount;
                            //noinspection unchecked
                            items.addAll(schedulerPage.getPageItems());
                            adapter.notifyDataSetChanged();
                            updateSubtitle();
                            hideProgressBars();
                        }
                    });
                } catch (final Exception err) {
                    err.printStackTrace();
                    // Errors are reported on the UI thread, since the message box and progress
                    // bars are views.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideProgressBars();
                            MessageBox.show(SchedulersActivity.this,
                                    getString(R.string.schedulers_error_reading_list),
                                    err.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private void updateSubtitle() {
        String title = getString(R.string.schedulers_document_title);
        // With a known total the title carries two counts, e.g. 20 loaded items out of 135; with a
        // zero total the plain title is used.
        if (totalCount > 0) {
            title = String.format(getString(R.string.schedulers_document_title_with_count), items.size(), totalCount);
        }
        setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.schedulers_activity_menu, menu);

        createSearchView(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The single & evaluates both sides, so the user's roles are checked even when nothing is
        // selected; the group is enabled only when both are true.
        boolean allowReadSelectedSchedulers = isAnythingSelected()
                & this.getConnectedUser()
                .hasThisRoleInAnyRegion(RegionRoles.CONSUMPTION_PLACE_READING);
        menu.setGroupEnabled(R.id.item_data_reading_group, allowReadSelectedSchedulers);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_data_reading:
                readSelectedSchedulers();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void readSelectedSchedulers() {
        ArrayList<Scheduler> selectedItems = getSelectedItems();
        // Returns quietly with no selection, and warns with a toast when offline, before any
        // dialog opens.
        if (selectedItems.isEmpty()) {
            return;
        }
        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }

        ReadingSchedulersDialog.show(this, selectedItems, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // onRefresh runs after the dialog closes, however it was closed.
                onRefresh();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.schedulers;
    }

    @Override
    protected int getScreenTitleId() {
        return R.string.schedulers_document_title;
    }

    @Override
    protected int getSortColumnsFieldResourceArray() {
        return R.array.schedulers_sort_by_fields_array;
    }

    @Override
    protected int getSortColumnsTitleResourceArray() {
        return R.array.schedulers_sort_by_titles_array;
    }
}
