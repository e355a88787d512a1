/*
 * Shows the measured data of one selected place on three fragment pages inside a ViewPager, with
 * filters in a drawer: date range, data-type radio group, truncate and local-time check boxes, and
 * a device group spinner. onCreate builds the pages and registers itself as their listener. Each
 * page calls onFragmentReady to receive the API and place, and later reads the current filters
 * through getDeviceDataParameters. Every filter change calls onRefresh, which refreshes all pages.
 * loadSettings restores the filters and saveSettings stores them, and the @JavascriptInterface
 * getters let the source data page's scripts read them.
 */
package cz.syvonex.avedroid.screens.deviceData;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.ButterKnife;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.dialogs.CancelDataValidationDialog;
import cz.syvonex.avedroid.dialogs.DataExportDialog;
import cz.syvonex.avedroid.dialogs.DataValidationDialog;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.users.RegionRoles;
import cz.syvonex.avedroid.screens.BaseActivity;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.views.PatchedViewPager;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;

public class DeviceDataActivity extends BaseActivity implements DeviceDataFragmentListener {
    ArrayList<IFragment> fragments;
    CheckBox truncateData;
    CheckBox currentTime;
    PatchedViewPager viewPager;
    Spinner deviceGroupName;
    private Place place;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.device_data);
        ButterKnife.bind(this);

        // The place comes from the application-wide property bag; when it is missing, a blank
        // Place is used and the title is left alone, so later code never sees a null place.
        place = (Place)AveDroidApplication.propertyBag.get("selected_place");
        if (place == null) {
            place = new Place();
        } else {
            setTitle(place.toString());
        }

        // The order of this list fixes the page positions used below: 0 source data, 1 chart, 2
        // actual values.
        fragments = new ArrayList<IFragment>() {{
            add(new SourceDataFragment());
            add(new ChartDeviceDataFragment());
            add(new ActualValuesFragment());
        }};
        // The listener must be set before the pager creates the views, because SourceDataFragment
        // only calls onFragmentReady when a listener is present.
        for (IFragment f : fragments) { f.setFragmentListener(this); }

        // Konfigurace ViewPager adapteru tak aby si nechával v paměti všech N stránek
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(new CustomFragmentPageAdapter(getSupportFragmentManager(), fragments, this));
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                // Swiping is allowed only while page 2 is shown, and paging starts disabled, so
                // other page changes come from setCurrentItem calls such as the one in
                // onBackPressed.
                viewPager.setPagingEnabled(position == 2);

                if (position == 1) { fragments.get(1).onRefresh(); } // Obnovení grafu
            }
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageScrollStateChanged(int state) { }
        });

        // Choosing a group reloads every page and closes the drawer.
        deviceGroupName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onRefresh();
                closeDrawer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Entries come from the application-wide group list, and index 0 is treated as no group by
        // getDeviceGroupName.
        setDataAdapterForDeviceGroupName();
    }

    private void setDataAdapterForDeviceGroupName() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, AveDroidApplication.deviceTagGroups);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deviceGroupName.setAdapter(adapter);
    }

    @Override
    public void onFragmentReady(IFragment fragment) {
        // Hands each page the shared server API and the chosen place once its view exists;
        // SourceDataFragment uses them to build and load its URL.
        fragment.onInitialize(serverApi, place);
    }

    @Override
    public AveRestApi.DeviceDataParameters getDeviceDataParameters() {
        // The end bound sent is dateTo plus one day at the same time of day; for example, day 10
        // at 08:00 becomes day 11 at 08:00. dateTo itself is not modified.
        return serverApi.new DeviceDataParameters(
                place.Id,
                getDataType(),
                getIsTruncateDataEnabled(),
                getIsLocalTimeEnabled(),
                dateFrom.getTime(),
                new DateTime(dateTo.getTime()).plusDays(1).toDate(),
                getDeviceGroupName()
        );
    }

    @Override
    public void onCommand(String command) { }

    @Override
    public void onBackPressed() {
        // Vybrali jsme stránku jako první tak zavoláme běžný návrat.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            // Vracíme se na předchozí stránku
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * Calls neither the base method nor writes to the bundle, so no instance state is saved; the
     * filters survive through the settings stores instead.
     */
    @Override
    protected void onSaveInstanceState(Bundle outBundle) { }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        // With no stored dates, the range defaults to five days back from now until now.
        dateFrom = (GregorianCalendar) getTemporarySetting("deviceData_dateFrom");
        dateTo = (GregorianCalendar) getTemporarySetting("deviceData_dateTo");

        if (dateFrom == null) {
            dateFrom = new GregorianCalendar();
            dateFrom.add(GregorianCalendar.DATE, -5);
        }

        if (dateTo == null) {
            dateTo = new GregorianCalendar();
        }

        Integer savedTypeId = (Integer) getTemporarySetting("deviceData_type");
        // With no stored type, radioButton3 is checked. The check happens before the listener is
        // attached, so restoring it triggers no refresh.
        Integer typeId = savedTypeId == null ? R.id.radioButton3 : savedTypeId;
        radioGroup.check(typeId);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                onRefresh();
                closeDrawer();
            }
        });

        // Both boxes default to true and are restored before the shared listener is attached
        // below, so restoring them causes no refresh.
        truncateData.setChecked(getPermanentSetting("deviceData_truncate_data", true));
        currentTime.setChecked(getPermanentSetting("deviceData_current_time", true));

        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onRefresh();
                closeDrawer();
            }
        };

        truncateData.setOnCheckedChangeListener(listener);
        currentTime.setOnCheckedChangeListener(listener);

        int deviceGroupNameIx = getPermanentSetting("deviceData_device_group_name", 0);
        // A stored index beyond the current group list falls back to 0; for example, index 4 with
        // 3 groups becomes 0.
        deviceGroupNameIx = deviceGroupNameIx < AveDroidApplication.deviceTagGroups.size() ? deviceGroupNameIx : 0;
        deviceGroupName.setSelection(deviceGroupNameIx);
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        // Dates and data type go to temporary settings, while the check boxes and group index go
        // to permanent ones, under the same keys loadSettings reads.
        saveTemporarySetting("deviceData_dateFrom", dateFrom);
        saveTemporarySetting("deviceData_dateTo", dateTo);
        saveTemporarySetting("deviceData_type", radioGroup.getCheckedRadioButtonId());
        savePermanentSetting("deviceData_truncate_data", truncateData.isChecked());
        savePermanentSetting("deviceData_current_time", currentTime.isChecked());
        savePermanentSetting("deviceData_device_group_name", deviceGroupName.getSelectedItemPosition());
    }

    /**
     * Used both in the query parameters and by page scripts; any position other than 0 returns the
     * spinner's text.
     */
    @JavascriptInterface public String getDeviceGroupName() {
        // na pozícii nula sa vracia prázdny názov skupiny
        if (deviceGroupName.getSelectedItemPosition() == 0) return "";
        else return (String) deviceGroupName.getSelectedItem();
    }

    /**
     * Returns the checked button's position among the group's children, not its view id; for
     * example, the third child gives 2. With nothing checked, no view is found and indexOfChild
     * yields -1.
     */
    @JavascriptInterface public int getDataType() {
        RadioGroup radiogroup = findViewById(R.id.radio_group);
        return radiogroup.indexOfChild(findViewById(radiogroup.getCheckedRadioButtonId()));
    }

    /**
     * Formatted by the server API, so scripts get dates in the same form the API uses.
     */
    @JavascriptInterface public String getDateFrom() {
        return serverApi.asString(dateFrom.getTime());
    }

    @JavascriptInterface public String getDateTo() {
        return serverApi.asString(dateTo.getTime());
    }

    @JavascriptInterface public boolean getIsTruncateDataEnabled() {
        return truncateData.isChecked();
    }

    @JavascriptInterface public boolean getIsLocalTimeEnabled() {
        return currentTime.isChecked();
    }

    /**
     * Runs on every filter change and after the validation dialogs close; each page handles its
     * own reload, and the source data page runs its script's refresh().
     */
    @Override
    protected void onRefresh() {
        for (IFragment fragment : fragments) {
            fragment.onRefresh();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_data_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-evaluated each time the menu is prepared: the validation items are enabled only if
        // the connected user holds the source data management role in at least one region.
        boolean isDataValidationsEnabled = getConnectedUser().hasThisRoleInAnyRegion(RegionRoles.SOURCE_DATA_MANAGEMENT);
        menu.setGroupEnabled(R.id.item_data_validation_group, isDataValidationsEnabled);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handled items return true; anything else goes to the base class.
            case R.id.item_data_export:
                dataExport();
                return true;
            case R.id.item_data_validation:
                validateData();
                return true;
            case R.id.item_remove_data_validation:
                cancelDataValidation();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void dataExport() {
        // Without a connection only a toast is shown; otherwise only the current place is
        // exported.
        if (isNoInternetConnection()) { toastNoInternetConnection(); return; }

        ArrayList<Place> places = new ArrayList<>();
        places.add(place);

        DataExportDialog.show(this, places, null);
    }

    private void validateData() {
        if (isNoInternetConnection()) { toastNoInternetConnection(); return; }

        ArrayList<Place> places = new ArrayList<>();
        places.add(place);

        // Both validation dialogs get reloadPage as their dismiss listener, so the pages refresh
        // whenever the dialog closes, whatever its outcome.
        DataValidationDialog.show(this, places, reloadPage());
    }

    private void cancelDataValidation() {
        if (isNoInternetConnection()) { toastNoInternetConnection(); return; }

        ArrayList<Place> places = new ArrayList<>();
        places.add(place);

        CancelDataValidationDialog.show(this, places, reloadPage());
    }

    /**
     * Creates a new dismiss listener on each call, which simply triggers onRefresh.
     */
    private DialogInterface.OnDismissListener reloadPage() {
        return new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(final DialogInterface dialogInterface) { onRefresh(); }
        };
    }

    @Override
    protected int getScreenTitleId() {
        return R.string.device_data_document_title;
    }
}
