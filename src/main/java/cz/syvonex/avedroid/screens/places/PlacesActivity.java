/*
 * Shows a pageable list of consumption places fetched from the server, filtered by a view type
 * chosen in a radio group and a check box for terminated places. It also offers reading, export,
 * validation and cancel-validation actions on the selected places. loadSettings restores both
 * filters and wires listeners so any change calls onRefresh and closes the drawer. loadPage
 * fetches one page on a worker thread and appends it on the UI thread only while requestGuid still
 * matches the value read when the load began. Menu groups are enabled only with a selection and
 * the matching region role, and data-changing dialogs reload the list when dismissed.
 */
package cz.syvonex.avedroid.screens.places;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.dialogs.CancelDataValidationDialog;
import cz.syvonex.avedroid.dialogs.DataExportDialog;
import cz.syvonex.avedroid.dialogs.DataReadingDialog;
import cz.syvonex.avedroid.dialogs.DataValidationDialog;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.devices.PlaceViewType;
import cz.syvonex.avedroid.models.devices.PlacesPage;
import cz.syvonex.avedroid.models.users.RegionRoles;
import cz.syvonex.avedroid.screens.PageableListActivity;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;

public class PlacesActivity extends PageableListActivity<Place> {
    /**
     * Null until ButterKnife.bind in onCreate and again after unbinding; its checked state is sent
     * to the server as the show-terminated flag and kept as a permanent setting.
     */
    public CheckBox showTerminated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ButterKnife looks the view up in the activity's content, so this runs after
        // super.onCreate.
        ButterKnife.bind(this);
    }

    @Override
    protected ArrayAdapter<Place> getAdapter() {
        return new PlaceListAdapter(this, items);
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();

        // The view type is kept only as a temporary setting holding the checked button's view id;
        // with nothing stored it falls back to R.id.radioButton.
        Integer radioButtonCheckedId = (Integer) getTemporarySetting("places_view_type");
        if (radioButtonCheckedId == null)
            radioButtonCheckedId = R.id.radioButton;

        // The button is checked before the listener below is set, so restoring it on the first
        // call does not trigger onRefresh.
        radioGroup.check(radioButtonCheckedId);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onRefresh();
                closeDrawer();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening a detail screen needs the server, so without a connection only a toast
                // appears.
                if (isNoInternetConnection()) {
                    toastNoInternetConnection();
                } else {
                    Place place = (Place)parent.getAdapter().getItem(position);
                    // The place reaches PlaceDetailActivity through the shared
                    // AveDroidApplication.propertyBag under "selected_place", not through the
                    // intent.
                    AveDroidApplication.propertyBag.put("selected_place", place);

                    Intent intent = new Intent(PlacesActivity.this, PlaceDetailActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });

        // Defaults to false; as with the radio group, the listener is attached only after the
        // saved state is applied.
        showTerminated.setChecked(getPermanentSetting("places_show_terminated", false));
        showTerminated.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onRefresh();
                closeDrawer();
            }
        });
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();

        // Stores the checked button's view id, which loadSettings passes straight back to
        // radioGroup.check.
        saveTemporarySetting("places_view_type", radioGroup.getCheckedRadioButtonId());
        savePermanentSetting("places_show_terminated", showTerminated.isChecked());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.places;
    }

    @Override
    protected int getScreenTitleId() {
        return R.string.consumption_places_document_title;
    }

    @Override
    protected int getSortColumnsFieldResourceArray() {
        return R.array.places_sort_by_fields_array;
    }

    @Override
    protected int getSortColumnsTitleResourceArray() {
        return R.array.places_sort_by_titles_array;
    }

    @Override
    protected void loadPage() {
        // Without a connection nothing loads and the progress bars are never shown.
        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }

        showProgressBars();
        updateSubtitle();

        // Both filter values are read here on the UI thread so the worker thread below does not
        // touch views.
        final PlaceViewType selectedViewType = getViewType();
        final boolean showConsumptionTerminated = showTerminated.isChecked();

        // Snapshot of the request id when the load is asked for. If a newer refresh replaces
        // requestGuid while this call runs, the result is dropped below, so a stale page is never
        // appended.
        final String guid;
        synchronized (syncRoot) {
            guid = requestGuid;
        }

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // A blocking call, which is why it runs on its own thread;
                    // getPageAndFilterParams is evaluated on this worker thread.
                    final PlacesPage placesPage = serverApi.getPlaces(selectedViewType, showConsumptionTerminated, getPageAndFilterParams());

                    synchronized (syncRoot) {
                        if (!requestGuid.equals(guid)) {
                            return;
                        }
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // A refresh may have run on this thread since the check above.
                            if (!requestGuid.equals(guid))
                                return;

                            // totalCount is the server's count over all pages while items grows by
                            // one page per call, so with 20 items loaded and a TotalCount of 57
                            // the subtitle is formatted from 20 and 57.
                            totalCount = placesPage.TotalCount;
                            items.addAll(placesPage.getPageItems());
                            adapter.notifyDataSetChanged();
                            updateSubtitle();
                            hideProgressBars();
                        }
                    });
                } catch (final Exception err) {
                    // On failure the list is left as it is; progress bars are hidden and the
                    // exception's message is shown in a message box on the UI thread.
                    err.printStackTrace();

                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideProgressBars();
                            MessageBox.show(PlacesActivity.this, getString(R.string.places_error_reading_list), err.getMessage());
                        }
                    });
                }
            }
        });

        thread.start();
    }

    /**
     * Maps the checked button by its position in the group, not its id: child 0 is ALL, 1
     * READING_DONE, 2 READING_FAILURE, 3 READING_IN_PROGRESS. Reordering the buttons in the layout
     * changes the mapping.
     */
    private PlaceViewType getViewType() {
        PlaceViewType result;
        RadioButton radioButton = findViewById(radioGroup.getCheckedRadioButtonId());
        int radioIndex = radioGroup.indexOfChild(radioButton);
        // With no button checked, findViewById gets -1 and returns null, indexOfChild then gives
        // -1, and the default picks ALL.
        switch (radioIndex) {
            case 0:
                result = PlaceViewType.ALL;
                break;
            case 1:
                result = PlaceViewType.READING_DONE;
                break;
            case 2:
                result = PlaceViewType.READING_FAILURE;
                break;
            case 3:
                result = PlaceViewType.READING_IN_PROGRESS;
                break;
            default:
                result = PlaceViewType.ALL;
                break;
        }

        return result;
    }

    private void updateSubtitle() {
        // Blank while totalCount is zero or less, so no count is shown until the server reports at
        // least one place.
        String subtitle = totalCount > 0
                ? String.format(getString(R.string.places_document_subtitle), items.size(), totalCount)
                : "";
        textView.setText(subtitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.places_activity_menu, menu);
        createSearchView(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean anythingSelected = isAnythingSelected();

        // Each group needs a selection plus its own role: reading needs CONSUMPTION_PLACE_READING,
        // export SHOW_SOURCE_DATA and validation SOURCE_DATA_MANAGEMENT; the & operator evaluates
        // the role check even when nothing is selected.
        boolean enabled = anythingSelected & getConnectedUser().hasThisRoleInAnyRegion(RegionRoles.CONSUMPTION_PLACE_READING);
        menu.setGroupEnabled(R.id.item_data_reading_group, enabled);

        enabled = anythingSelected & getConnectedUser().hasThisRoleInAnyRegion(RegionRoles.SHOW_SOURCE_DATA);
        menu.setGroupEnabled(R.id.item_data_export_group, enabled);

        enabled = anythingSelected & getConnectedUser().hasThisRoleInAnyRegion(RegionRoles.SOURCE_DATA_MANAGEMENT);
        menu.setGroupEnabled(R.id.item_data_validation_group, enabled);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the four action items as handled; any other id is passed to the
        // base class.
        switch (item.getItemId()) {
            case R.id.item_data_reading:
                readSelectedPlaces();
                break;

            case R.id.item_data_export:
                dataExportFromSelectedPlaces();
                break;

            case R.id.item_data_validation:
                validateDataOnSelectedPlaces();
                break;

            case R.id.item_remove_data_validation:
                cancelDataValidation();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Builds a listener that reloads the list when a dialog closes, so results of reading,
     * validation or cancellation show up; export passes null and leaves the list as it is.
     */
    private DialogInterface.OnDismissListener reloadPage() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onRefresh();
            }
        };
    }

    private void readSelectedPlaces() {
        // Each action uses the same guard: an empty selection does nothing, and without a
        // connection only a toast appears.
        ArrayList<Place> selectedItems = getSelectedItems();
        if (selectedItems.isEmpty())
            return;

        if (isNoInternetConnection()) {
            toastNoInternetConnection();
        } else {
            DataReadingDialog.show(this, selectedItems, reloadPage());
        }
    }

    private void dataExportFromSelectedPlaces() {
        ArrayList<Place> selectedItems = getSelectedItems();
        if (selectedItems.isEmpty())
            return;

        if (isNoInternetConnection()) {
            toastNoInternetConnection();
        } else {
            DataExportDialog.show(this, selectedItems, null);
        }
    }

    private void validateDataOnSelectedPlaces() {
        ArrayList<Place> selectedItems = getSelectedItems();
        if (selectedItems.isEmpty())
            return;

        if (isNoInternetConnection()) {
            toastNoInternetConnection();
        } else {
            DataValidationDialog.show(this, selectedItems, reloadPage());
        }
    }

    private void cancelDataValidation() {
        ArrayList<Place> selectedItems = getSelectedItems();
        if (selectedItems.isEmpty())
            return;

        if (isNoInternetConnection()) {
            toastNoInternetConnection();
        } else {
            CancelDataValidationDialog.show(this, selectedItems, reloadPage());
        }
    }
}
