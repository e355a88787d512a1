/*
 * Lets the user filter a balance result and shows it as pages, one overview page plus one page per
 * area, with an export to a spreadsheet download. loadSettings restores the date window and saved
 * filter positions, fills the dealer, variable and main-device spinners, hooks region changes to
 * reload devices, and then calls onRefresh. onRefresh builds BalanceParameters from the spinners,
 * dates and checkboxes, fetches the result asynchronously into the static field balance, and
 * createPages builds the pager. Fragments then call onFragmentReady to pull their slice of
 * balance. exportToExcel sends the same parameters to an export URL and opens the downloaded file.
 */
package cz.syvonex.avedroid.screens.balance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.dashboard.Balance;
import cz.syvonex.avedroid.models.dashboard.BalanceParameters;
import cz.syvonex.avedroid.models.dashboard.DashboardMainDevice;
import cz.syvonex.avedroid.models.dashboard.DashboardMainDevices;
import cz.syvonex.avedroid.models.dashboard.DashboardVariable;
import cz.syvonex.avedroid.models.system.Region;
import cz.syvonex.avedroid.models.users.Dealer;
import cz.syvonex.avedroid.screens.BaseActivity;
import cz.syvonex.avedroid.services.InfiniteTimeOutRetryPolicy;
import cz.syvonex.avedroid.services.RestApi;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class BalanceActivity extends BaseActivity implements BalanceAreaFragmentListener
{
    CheckBox truncateData;
    CheckBox currentTime;
    ViewPager viewPager;

    Spinner dealers;
    Spinner variables;
    Spinner mainDevices;

    LoadingOrEmptyView loadingOrEmptyView;

    /**
     * Static, so it outlives this activity instance; each successful refresh replaces it, and the
     * fragments read it through onFragmentReady.
     */
    static Balance balance;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks the views up in
        // it.
        setContentView(R.layout.balance);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy()
    {
        // Stops the download threads; a download still running ends with the screen.
        thinDownloadManager.release();
        super.onDestroy();
    }

    @Override
    protected void onRefresh()
    {
        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }

        // The pager stays hidden and the loading layout shows until the request ends; on success
        // createPages decides between showing the pager and showing the empty layout.
        viewPager.setVisibility(View.GONE);
        loadingOrEmptyView.setLoadingLayout();
        final BalanceParameters requestParameters = getBalanceParameters();

        serverApi.getBalanceAsync(requestParameters, this, new RestApi.Callback<Balance>()
        {
            @Override
            public void success(Balance balanceResponse)
            {
                balance = balanceResponse;
                loadingOrEmptyView.hideView();
                // An error while building pages is only logged, which leaves both the loading view
                // and the pager hidden.
                try {createPages();}
                catch (Exception ex) {ex.printStackTrace();}
            }

            @Override
            public void failure(Exception ex)
            {
                ex.printStackTrace();
                loadingOrEmptyView.setEmptyLayout();
            }
        });
    }

    /**
     * Reads every filter straight from the UI, so each spinner needs a selected item. regions,
     * dateFrom and dateTo come from BaseActivity. The 'all' rows send a dealer id of -1 and an
     * empty main-device GUID.
     */
    private BalanceParameters getBalanceParameters()
    {
        BalanceParameters requestParameters = new BalanceParameters();

        requestParameters.regionId = ((Region)regions.getSelectedItem()).Id;
        requestParameters.dealerId = ((Dealer) dealers.getSelectedItem()).id;
        requestParameters.fieldName = ((DashboardVariable)variables.getSelectedItem()).FieldName;
        requestParameters.mainDeviceGuidFilter = ((DashboardMainDevice)mainDevices.getSelectedItem()).MainDeviceGuid;
        requestParameters.dateFrom = dateFrom.getTime();
        requestParameters.dateTo = dateTo.getTime();
        requestParameters.truncateData = truncateData.isChecked();
        requestParameters.withDaylightSavingTime = currentTime.isChecked();
        return requestParameters;
    }

    private void createPages()
    {
        if (balance == null || balance.Count == 0) {
            loadingOrEmptyView.setEmptyLayout();
            viewPager.setVisibility(View.GONE);
            return;
        }

        viewPager.setVisibility(View.VISIBLE);
        // Page 0 is the overview, and area i sits at page i+1; for example, Count 3 gives 4 pages,
        // with areas 0 to 2 on pages 1 to 3.
        final int pageCount = balance.Count + 1;

        BalanceAreaFragment[] pages = new BalanceAreaFragment[pageCount];
        pages[0] = new BalanceOverviewFragment();
        pages[0].setListener(this);

        ((BalanceOverviewFragment)pages[0]).setOnExportButtonClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                exportToExcel();
            }
        });

        for (int i = 0; i < balance.Count; i++) {
            BalanceAreaFragment fragment = new BalanceAreaFragment();
            // The fragment keeps its area index so that onFragmentReady can later find its data in
            // balance.
            fragment.setBalanceArea(balance.DashboardAreas[i], i);
            fragment.setListener(this);
            pages[i+1] = fragment;
        }

        BalanceFragmentPageAdapter pageAdapter = new BalanceFragmentPageAdapter(getSupportFragmentManager(), pages);
        viewPager.setAdapter(pageAdapter);
        // A limit equal to the page count keeps every page attached while swiping, so no page is
        // torn down and rebuilt.
        viewPager.setOffscreenPageLimit(pages.length);
    }

    @Override
    protected void loadSettings()
    {
        super.loadSettings();
        dateFrom = (GregorianCalendar) getTemporarySetting("balance_dateFrom");
        dateTo = (GregorianCalendar) getTemporarySetting("balance_dateTo");

        // The default window runs from 08:00 yesterday to 08:00 today, in the device's time zone.
        if (dateFrom == null)
            dateFrom = new DateTime().withTimeAtStartOfDay().plusDays(-1).plusHours(8).toGregorianCalendar();

        if (dateTo == null)
            dateTo = new DateTime().withTimeAtStartOfDay().plusHours(8).toGregorianCalendar();

        truncateData.setChecked(getPermanentSetting("balance_truncate_data", true));
        currentTime.setChecked(getPermanentSetting("balance_current_time", true));

        // The stored dealer position counts the 'all dealers' row as 0. A stored variable position
        // of -1 means none was saved, and then the server's default field is chosen.
        setDealersAdapter(getPermanentSetting("balance_dealer", 0));
        setVariablesAdapter(getPermanentSetting("balance_variables", -1));
        // An empty device list still gets its 'all' row, so the device spinner has a selection
        // before the first refresh reads it.
        setMainDevicesAdapter(new DashboardMainDevices());

        // The region listener must be in place before refreshing, so that later region choices
        // reload the device list.
        loadMainDevicesWhenSelectedRegionChanges();
        onRefresh();
    }

    private void setDealersAdapter(Integer selectedIndex)
    {
        ArrayList<Dealer> spinnerItems = new ArrayList<>();

        // A made-up first row with id -1 stands for all dealers, so saved positions count from it:
        // 0 is 'all' and 1 is the first real dealer.
        Dealer defaultDealer = new Dealer();
        defaultDealer.name = getString(R.string.show_all_dealers);
        defaultDealer.id = -1;
        spinnerItems.add(defaultDealer);

        spinnerItems.addAll(AveDroidApplication.dealers);
        ArrayAdapter<Dealer> dealerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerItems);
        dealerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dealers.setAdapter(dealerAdapter);

        if (selectedIndex == null) {
            selectedIndex = 0;
        }

        // A saved position past the end of the list, such as 5 when only 3 rows exist, is ignored,
        // and the spinner keeps its first row.
        if (selectedIndex < spinnerItems.size())
            dealers.setSelection(selectedIndex);
    }

    private void setVariablesAdapter(Integer selectedIndex)
    {
        ArrayList<DashboardVariable> spinnerItems = AveDroidApplication.dashboardVariables.getItems();
        final String defaultFieldName = AveDroidApplication.dashboardVariables.DefaultFieldName;

        ArrayAdapter<DashboardVariable> variableAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerItems);
        variableAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        variables.setAdapter(variableAdapter);

        // -1 is the marker for no saved choice; the server-given default field name then picks the
        // row.
        if (selectedIndex == -1)
            selectedIndex = getDefaultVariableIndex(spinnerItems, defaultFieldName);

        // As with dealers, a saved position beyond the current list is skipped.
        if (selectedIndex < spinnerItems.size())
            variables.setSelection(selectedIndex);
    }

    /**
     * Returns the first row whose FieldName matches, ignoring case; an empty default name or no
     * match gives row 0.
     */
    private int getDefaultVariableIndex(ArrayList<DashboardVariable> spinnerItems, String defaultFieldName)
    {
        if (TextUtils.isEmpty(defaultFieldName))
            return 0;

        for (int i = 0; i < spinnerItems.size(); i++)
            if (defaultFieldName.equalsIgnoreCase(spinnerItems.get(i).FieldName))
                return i;

        return 0;
    }

    private void loadMainDevicesWhenSelectedRegionChanges()
    {
        // Each region selection fires a device request for that region. A reply rebuilds the
        // device spinner with its 'all' row first. A failure is only logged, and the previous list
        // stays.
        regions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                int regionId = ((Region)regions.getSelectedItem()).Id;
                serverApi.getMainDevicesForDashboardAsync(regionId, BalanceActivity.this, new RestApi.Callback<DashboardMainDevices>()
                {
                    @Override
                    public void success(DashboardMainDevices dashboardMainDevices)
                    {
                        try {
                            setMainDevicesAdapter(dashboardMainDevices);
                        } catch (Exception ex) {ex.printStackTrace();}
                    }

                    @Override
                    public void failure(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });
    }

    private void setMainDevicesAdapter(DashboardMainDevices dashboardMainDevices)
    {
        ArrayList<DashboardMainDevice> spinnerItems = dashboardMainDevices.getItems();

        DashboardMainDevice defaultDevice = new DashboardMainDevice();
        defaultDevice.MainDeviceGuid = "";
        defaultDevice.Name = getString(R.string.show_all_dealers);
        // Puts the 'all' row at position 0 of the list returned by getItems. Its empty GUID means
        // no device filter is sent, and its label reuses the all-dealers string.
        spinnerItems.add(0, defaultDevice);

        ArrayAdapter<DashboardMainDevice> mainDevicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerItems);
        mainDevicesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mainDevices.setAdapter(mainDevicesAdapter);
    }

    @Override
    protected int getScreenTitleId()
    {
        return R.string.balance_document_title;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Instance state is intentionally not saved.
    }

    @Override
    protected void saveSettings()
    {
        super.saveSettings();
        // Dates go to temporary settings, while checkboxes and spinner positions go to permanent
        // ones; the main-device choice is not stored here.
        saveTemporarySetting("balance_dateFrom", dateFrom);
        saveTemporarySetting("balance_dateTo", dateTo);

        savePermanentSetting("balance_truncate_data", truncateData.isChecked());
        savePermanentSetting("balance_current_time", currentTime.isChecked());
        savePermanentSetting("balance_dealer", dealers.getSelectedItemPosition());
        savePermanentSetting("balance_variables", variables.getSelectedItemPosition());
    }

    @Override
    public void onBackPressed()
    {
        // Back steps one page toward the overview and only leaves the screen from page 0.
        if (viewPager.getCurrentItem() == 0)
            super.onBackPressed();
        else
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    @Override
    public void onCommand(String commandName)
    {
        // Only "showSummary", in any letter case, is handled; it jumps to the overview page, and
        // other commands are ignored.
        if ("showSummary".equalsIgnoreCase(commandName))
            viewPager.setCurrentItem(0);
    }

    @Override
    public void onFragmentReady(BalanceAreaFragment fragment)
    {
        // Load data into fragment UI
        if (fragment instanceof BalanceOverviewFragment) {
            ((BalanceOverviewFragment)fragment).updateUi(balance);
        } else {
            // A fragment whose index falls outside the current balance's areas is left without
            // data.
            int index = fragment.getBalanceAreaIndex();

            if (index >= 0 && index < balance.Count)
                fragment.updateUi(balance.DashboardAreas[index]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.balance_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId()) {
            case R.id.item_data_export:
                exportToExcel();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One download queue for all exports, built with a pool size of 4 and released in onDestroy.
     */
    private ThinDownloadManager thinDownloadManager = new ThinDownloadManager(4);

    private void exportToExcel()
    {
        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }

        // Uses the same filters as the data on screen, so the export matches what the user is
        // viewing.
        final BalanceParameters requestParameters = getBalanceParameters();

        DateTime now = new DateTime();
        // The name carries the time down to the second, so two exports in the same second get the
        // same path.
        String fileName = String.format("Balance-%s.xlsx", DateTimeFormat.forPattern("yyyy-MM-dd-HH-mm-ss").print(now));

        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        directory.mkdirs();
        // Each download keeps its own path, so its completion opens its own file.
        final String exportFileName = directory.getAbsolutePath() + "/" + fileName;

        // Identity encoding asks the server for an uncompressed body, so the bytes written to the
        // file are the spreadsheet itself.
        DownloadRequest downloadRequest = new DownloadRequest(Uri.parse(serverApi.getBalanceExportUrl(requestParameters)))
                .addCustomHeader("Accept-Encoding", "identity")
                .setRetryPolicy(new InfiniteTimeOutRetryPolicy())
                .setDestinationURI(Uri.parse(exportFileName))
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener()
                {
                    @Override
                    public void onDownloadComplete(int id)
                    {
                        openDownloadedExcelFile(exportFileName);
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage)
                    {
                        Log.e("Balance.DownloadFailed", "ErrorCode:" + errorCode + " " + errorMessage);
                        Toast.makeText(BalanceActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress)
                    {
                    }
                });
        thinDownloadManager.add(downloadRequest);

        // This toast marks only the queuing; completion and failure report later through the
        // listener.
        Toast.makeText(this, getString(R.string.balance_download_has_just_begun), Toast.LENGTH_LONG).show();
    }

    /**
     * Runs when the download completes, with that download's path. If no app handles the type,
     * startActivity throws, and the exception is logged.
     */
    private void openDownloadedExcelFile(String exportFileName)
    {
        Toast.makeText(this, String.format(getString(R.string.balance_download_request_completed), exportFileName), Toast.LENGTH_LONG).show();

        try {
            File xlsxFile = new File(exportFileName);

            // If the file is absent, only the completion toast appears.
            if (xlsxFile.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(xlsxFile), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
