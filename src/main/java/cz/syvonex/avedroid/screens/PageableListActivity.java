/*
 * A base screen for lists loaded in pages of 50 as the user scrolls, with menu actions for sorting
 * and multi-selection. onPostCreate binds the subclass's adapter and an EndlessScrollListener to
 * the inherited listView. Reaching the end of the list advances currentPage and calls the
 * subclass's loadPage. loadPage takes its offset, size, query, sort and region from
 * getPageAndFilterParams. onRefresh resets paging and the items list, then starts again at page 0;
 * the sort dialog calls it after every choice. The selection actions cast items to
 * SelectableObject.
 */
package cz.syvonex.avedroid.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.base.SelectableObject;
import cz.syvonex.avedroid.models.base.SortDirection;
import cz.syvonex.avedroid.models.system.Region;
import cz.syvonex.avedroid.services.EndlessScrollListener;
import cz.syvonex.avedroid.services.PageAndFilterParams;

import java.util.ArrayList;
import java.util.UUID;

public abstract class PageableListActivity<T> extends BaseActivity {

    protected final int pageSize = 50;

    /**
     * Backing list that the subclass fills and the adapter shows; onRefresh clears it under its
     * own monitor.
     */
    protected final ArrayList<T> items = new ArrayList<T>();
    protected ArrayAdapter<T> adapter;
    protected EndlessScrollListener listener;

    protected int currentPage = 0;
    /**
     * Item count, expected to be set by loadPage; while it is 0, no further page is requested and
     * showProgressBars uses the indeterminate spinner.
     */
    protected int totalCount = 0;
    /**
     * Replaced with a random UUID on every refresh; nothing in this class reads it.
     */
    protected String requestGuid = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        listener = new EndlessScrollListener();
        listener.setOnEndReachedListener(new EndlessScrollListener.OnEndReachedListener() {
            @Override
            public void onEndReached() {
                // Integer division gives the last page index. With totalCount 120 and pageSize 50,
                // 120/50 is 2, so pages 0, 1 and 2 load and a later end-of-list event does
                // nothing.
                if (currentPage < totalCount / pageSize) {
                    currentPage++;
                    loadPage();
                }
            }
        });

        adapter = getAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(listener);
    }

    protected void onRefresh() {
        synchronized (syncRoot) {
            // A new token is written under syncRoot before paging state is reset.
            requestGuid = UUID.randomUUID().toString();
        }

        // Counters and items are cleared before loadPage, so the new request starts at offset 0
        // with an empty list.
        currentPage = 0;
        totalCount = 0;

        synchronized (items) {
            items.clear();
        }

        listener.reset();
        loadPage();
    }

    protected abstract void loadPage();

    protected abstract ArrayAdapter<T> getAdapter();

    protected abstract int getLayoutId();

    protected PageAndFilterParams getPageAndFilterParams() {
        // Screens without a region picker pass a null region filter.
        Region region = regions != null ? (Region) regions.getSelectedItem() : null;
        // The offset is page times page size; for example, page 2 gives offset 100 with 50 items.
        return new PageAndFilterParams(currentPage * pageSize, pageSize, query, sortDirection, sortBy, region);
    }

    protected void showProgressBars() {
        // A nonzero count means a page has already arrived, so later loads show the in-list
        // progress bar; before that, the window's indeterminate spinner is used.
        if (totalCount != 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else
            setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.selection_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem clearSelectionItem = menu.findItem(R.id.item_clear_selection);
        if (clearSelectionItem != null)
            clearSelectionItem.setEnabled(isAnythingSelected());

        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressWarnings("unchecked")
    protected boolean isAnythingSelected() {
        // Treats the list as SelectableObject items so the loop can read isSelected directly,
        // returning true at the first selected one.
        for (SelectableObject item : (ArrayList<SelectableObject>) (ArrayList) items)
            if (item.isSelected)
                return true;

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.item_sort_by:
                showSortDialog();
                return true;

            case R.id.item_select_all:
                selectAll();
                return true;

            case R.id.item_invert_selection:
                invertSelection();
                return true;

            case R.id.item_clear_selection:
                clearSelection();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void selectAll() {
        for (T item : items)
            ((SelectableObject) item).isSelected = true;

        adapter.notifyDataSetChanged();
    }

    protected void invertSelection() {
        for (T t : items) {
            SelectableObject item = (SelectableObject) t;
            item.isSelected = !item.isSelected;
        }

        adapter.notifyDataSetChanged();
    }


    protected void clearSelection() {
        for (T item : items)
            ((SelectableObject) item).isSelected = false;

        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike the other selection methods, this one skips items that are not SelectableObject
     * instead of casting them.
     */
    protected ArrayList<T> getSelectedItems() {
        ArrayList<T> result = new ArrayList<T>();
        for (T item : items)
            if (item instanceof SelectableObject && ((SelectableObject) item).isSelected)
                result.add(item);
        return result;
    }

    protected abstract int getSortColumnsTitleResourceArray();

    protected abstract int getSortColumnsFieldResourceArray();

    private void showSortDialog() {
        CharSequence[] sortByTitles = getResources().getStringArray(getSortColumnsTitleResourceArray());
        final CharSequence[] sortByFields = getResources().getStringArray(getSortColumnsFieldResourceArray());

        // The active column's title gets its direction indicator; an out-of-range index, such as
        // -1 before any sort, leaves every title plain.
        if (sortByIndex > -1 && sortByIndex < sortByTitles.length)
            sortByTitles[sortByIndex] = getSortTitle(sortByTitles[sortByIndex]);

        AlertDialog.Builder menuDialog = new AlertDialog.Builder(this);

        menuDialog.setIcon(R.drawable.ic_sort_variant)
                .setTitle(R.string.menu_sort_by)
                .setCancelable(true)
                .setSingleChoiceItems(sortByTitles, sortByIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        sortBy = sortByFields[which].toString();

                        // Picking the column that is already active flips the direction; picking a
                        // different one keeps the current direction.
                        if (sortByIndex == which) {
                            if (sortDirection == SortDirection.ASCENDING)
                                sortDirection = SortDirection.DESCENDING;
                            else
                                sortDirection = SortDirection.ASCENDING;
                        }

                        sortByIndex = which;

                        String message = String.format(getString(R.string.sort_by_column), getSortTitle(sortByTitles[which]));
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        // Every sort choice reloads the list from the first page.
                        onRefresh();
                    }
                });

        menuDialog.create().show();
    }

    private CharSequence getSortTitle(CharSequence title) {
        String ascTitle = getString(R.string.sort_asc);
        String descTitle = getString(R.string.sort_desc);
        // Strips any trailing run of characters found in either indicator string, so an already
        // marked title is not marked twice, then appends the indicator for the current direction.
        String straightTitle = title.toString().replaceAll("[" + ascTitle + descTitle + "]+$", "");
        return String.format("%s %s", straightTitle, sortDirection != SortDirection.ASCENDING ? descTitle : ascTitle);
    }
}
