/*
 * Shows a pageable list of read requests, polls for updates with a timer, and lets the user cancel
 * reading for selected requests. loadPage fetches a page on a worker thread. On the UI thread, and
 * only while requestGuid is unchanged, it sets totalCount, toggles the empty-state view and
 * appends the page to items under a lock on that list. The adapter takes the same lock while
 * drawing and toggling rows. Cancelling asks for confirmation, sends the selected guids to the
 * server off the UI thread, then refreshes.
 */
package cz.syvonex.avedroid.screens.reading;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import butterknife.ButterKnife;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.reading.ReadRequest;
import cz.syvonex.avedroid.models.reading.ReadRequestPage;
import cz.syvonex.avedroid.screens.PageableListActivity;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;

public class ReadingActivity extends PageableListActivity<ReadRequest>
{
    /**
     * Empty-state view bound from the no_data id; it is visible exactly when totalCount is 0, and
     * it holds a back button that closes the screen.
     */
    public View noDataView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Binding must come before the lines below, which dereference noDataView.
        ButterKnife.bind(this);

        noDataView.findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        // Sets the empty-state view from whatever totalCount holds before the first page arrives.
        updateNoDataViewVisibility();
    }

    @Override
    protected boolean useTimer()
    {
        return true;
    }

    @Override
    protected Runnable getTimerRunnable()
    {
        return new Runnable()
        {
            public void run()
            {
                // Polling refreshes only when all results fit in one page, the device is online,
                // the window has focus and no rows are selected; e.g. with a pageSize of 20, a
                // total of 19 keeps polling and a total of 20 stops it.
                if(totalCount >= pageSize)
                    return;

                if(isNoInternetConnection())
                    return;

                if(!hasWindowFocus())
                    return;

                if(isAnythingSelected())
                    return;

                onRefresh();
            }
        };
    }

    @Override
    protected ArrayAdapter<ReadRequest> getAdapter()
    {
        // The adapter shares this items list and synchronizes on it, matching the lock taken in
        // loadPage.
        return new ReadingListAdapter(this, items);
    }

    @Override
    protected void loadPage()
    {
        if(isNoInternetConnection())
        {
            toastNoInternetConnection();
            return;
        }

        showProgressBars();

        // Captured under syncRoot so the worker can tell whether its result still belongs to the
        // current request.
        final String localRequestGuid;

        synchronized(syncRoot)
        {
            localRequestGuid = requestGuid;
        }

        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    final ReadRequestPage readRequestPage = serverApi.getReadRequests(getPageAndFilterParams());

                    synchronized(syncRoot)
                    {
                        if(!requestGuid.equals(localRequestGuid))
                            return;
                    }

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A refresh may have run on this thread since the check above.
                            if (!requestGuid.equals(localRequestGuid)) return;

                            totalCount = readRequestPage.TotalCount;
                            updateNoDataViewVisibility();

                            // Holds the shared list's lock while appending and redrawing, so the
                            // list is not changed while the adapter's getView or click handler
                            // holds that same lock.
                            synchronized(items)
                            {
                                items.addAll(readRequestPage.getPageItems());

                                adapter.notifyDataSetChanged();
                                // Asks the list to rebuild every visible row.
                                listView.invalidateViews();
                            }

                            updateSubtitle();
                            hideProgressBars();
                        }
                    });
                } catch(final Exception err)
                {
                    err.printStackTrace();

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideProgressBars();
                            MessageBox.show(ReadingActivity.this, getString(R.string.reading_error_reading_list), err.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private void updateNoDataViewVisibility()
    {
        noDataView.setVisibility(totalCount == 0 ? View.VISIBLE : View.GONE);
    }

    private void updateSubtitle()
    {
        String subtitle = getString(R.string.reading_document_title);

        // A positive total shows the loaded and total counts, e.g. 20 of 57; a zero total keeps
        // the plain title.
        if(totalCount > 0)
        {
            subtitle = String.format
            (
                getString(R.string.reading_document_title_with_count),
                items.size(),
                totalCount
            );
        }

        setTitle(subtitle);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.item_cancel_reading);

        // The item may be missing from the menu, so it is checked before enabling; cancelling
        // needs at least one selected row.
        if(item != null)
        {
            item.setEnabled(isAnythingSelected());
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.reading_activity_menu, menu);

        createSearchView(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.item_cancel_reading:

                queryCancelReading();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void queryCancelReading()
    {
        // Cancelling happens only after the user confirms; the negative button has no listener and
        // just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.are_you_sure_you_want_to_cancel_data_reading)
                .setNegativeButton(R.string.no_button_title, null)
                .setPositiveButton(R.string.yes_button_title, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        cancelReading();
                    }
                }).show();
    }

    private void cancelReading()
    {
        final ArrayList<String> readRequestGuids = new ArrayList<>();

        // Collects the Guid of each selected request; these are what the server is asked to
        // cancel.
        for(ReadRequest item : items)
        {
            if(item.isSelected)
                readRequestGuids.add(item.Guid);
        }

        if(isNoInternetConnection())
        {
            toastNoInternetConnection();
            return;
        }

        setProgressBarIndeterminateVisibility(true);

        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Runs on the worker thread; both success and error are posted back to the UI
                    // thread before any view is touched.
                    serverApi.cancelReading(readRequestGuids);

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(ReadingActivity.this, R.string.data_reading_has_been_canceled, Toast.LENGTH_SHORT).show();
                            hideProgressBars();

                            // Reloads the list so it reflects the server's state after cancelling.
                            onRefresh();
                        }
                    });
                } catch(final Exception err)
                {
                    err.printStackTrace();

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideProgressBars();
                            MessageBox.show(ReadingActivity.this, getString(R.string.reading_error_reading_list), err.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.reading;
    }

    @Override
    protected int getScreenTitleId()
    {
        return R.string.reading_document_title;
    }

    @Override
    protected int getSortColumnsFieldResourceArray()
    {
        return R.array.reading_sort_by_fields_array;
    }

    @Override
    protected int getSortColumnsTitleResourceArray()
    {
        return R.array.reading_sort_by_titles_array;
    }
}
