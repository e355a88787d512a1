/*
 * Lists the users currently connected to the server and lets a user with the
 * diagnostics-management role disconnect the selected ones. Loading the settings starts the first
 * fetch. Each fetch replaces the whole shared items list and tells the adapter to refresh. A
 * disconnect request always ends with onRefresh, whether it succeeded or failed. Selection, search
 * and page parameters come from inherited helpers.
 */
package cz.syvonex.avedroid.screens.connectedUsers;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.base.SortDirection;
import cz.syvonex.avedroid.models.users.ConnectedUser;
import cz.syvonex.avedroid.models.users.RegionRoles;
import cz.syvonex.avedroid.screens.PageableListActivity;
import cz.syvonex.avedroid.services.RestApi;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;

public class ConnectedUsersActivity extends PageableListActivity<ConnectedUser> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ArrayAdapter<ConnectedUser> getAdapter() {
		return new ConnectedUserListAdapter(this, items);
	}

	@Override
	protected void loadSettings() {
		super.loadSettings();

		// An empty sortBy means no sort is stored, so the list falls back to the first sort
		// column, full name, ascending.
		if ("".equals(sortBy)) {
			sortBy = "fullName";
			sortByIndex = 0;
			sortDirection = SortDirection.ASCENDING;
		}

		// Loading starts here, after the sort defaults are settled, so the first request already
		// uses them.
		loadPage();
	}

	protected void loadPage() {

		if (isNoInternetConnection()) {
			toastNoInternetConnection();
			return;
		}

		showProgressBar();

		serverApi.getConnectedUsersAsync(getPageAndFilterParams(), this, new RestApi.Callback<ArrayList<ConnectedUser>>() {

			@Override
			public void success(ArrayList<ConnectedUser> users) {

				// The list is swapped while holding its own lock. totalCount is set to the
				// returned count, so the whole result is treated as one complete page.
				synchronized (items) {
					items.clear();
					items.addAll(users);
					totalCount = items.size();
				}

				textView.setText(String.format(getString(R.string.connected_users_online), items.size()));
				adapter.notifyDataSetChanged();

				hideProgressBars();
			}

			@Override
			public void failure(Exception e) {
				e.printStackTrace();
				hideProgressBars();
				MessageBox.show(ConnectedUsersActivity.this, getString(R.string.connected_users_error_reading_list), e.getMessage());
			}
		});
	}

	protected void disconnectSelectedUsers() {

		ArrayList<ConnectedUser> connectedUsers = getSelectedItems();

		// With nothing selected the method returns before the connectivity check, so no toast
		// appears.
		if (connectedUsers.size() == 0) {
			return;
		}

		if (isNoInternetConnection()) {
			toastNoInternetConnection();
			return;
		}

		showProgressBar();

		// Both outcomes reload the list, so the screen matches the server even after a failed or
		// partial disconnect.
		serverApi.disconnectUsersAsync(connectedUsers, this, new RestApi.Callback<String>() {

			@Override
			public void success(String result) {
				hideProgressBars();
				onRefresh();
			}

			@Override
			public void failure(Exception e) {
				e.printStackTrace();
				hideProgressBars();
				onRefresh();
			}
		});
	}

	/* --------------------------- Menu ------------------------------ */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.connected_users_activity_menu, menu);
		createSearchView(menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The disconnect group is enabled only when something is selected and the signed-in user
		// holds the diagnostics-management role in at least one region.
		menu.setGroupEnabled(R.id.item_group, isAnythingSelected()
								& getConnectedUser().hasThisRoleInAnyRegion(RegionRoles.DIAGNOSTICS_MANAGEMENT));

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.item_disconnect_users:
				disconnectSelectedUsers();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.connected_users;
	}

	@Override
	protected int getScreenTitleId() {
		return R.string.connected_users_document_title;
	}

	@Override
	protected int getSortColumnsFieldResourceArray() {
		return R.array.connected_users_sort_by_fields_array;
	}

	@Override
	protected int getSortColumnsTitleResourceArray() {
		return R.array.connected_users_sort_by_titles_array;
	}

}
