/*
 * Shows a pageable, searchable list of profiles, filtered by a radio-group choice that is saved
 * and restored as a permanent setting. loadPage fetches one page on a worker thread, passing the
 * page and filter parameters plus a type string derived from the checked radio button. On the UI
 * thread it appends the result to items, unless requestGuid changed in the meantime. Rows are
 * drawn by ProfileListAdapter, and selected rows enable menu actions that open the reading or
 * export dialog, gated by the user's region roles.
 */
package cz.syvonex.avedroid.screens.profiles;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.dialogs.DataExportDialog;
import cz.syvonex.avedroid.dialogs.ReadingProfilesDialog;
import cz.syvonex.avedroid.models.profiles.Profile;
import cz.syvonex.avedroid.models.profiles.ProfilePage;
import cz.syvonex.avedroid.models.users.RegionRoles;
import cz.syvonex.avedroid.screens.PageableListActivity;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;

public class ProfilesActivity extends PageableListActivity<Profile>
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);
    }

    @Override
    protected ArrayAdapter<Profile> getAdapter()
    {
        // The adapter gets the same items list that loadPage appends to, plus the application's
        // region list for region-name lookup.
        return new ProfileListAdapter(this, items, AveDroidApplication.regions);
    }

    @Override
    protected void loadSettings()
    {
        super.loadSettings();

        // Restores the checked button id, defaulting to radioButton2; the listener is attached
        // afterwards, so this restore does not trigger a refresh.
        radioGroup.check(getPermanentSetting("profiles_type", R.id.radioButton2));

        radioGroup.setOnCheckedChangeListener
        (
            new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    // Changing the type reloads the list with the new filter and then closes the
                    // drawer.
                    onRefresh();
                    closeDrawer();
                }
            }
        );
    }

    @Override
    protected void saveSettings()
    {
        super.saveSettings();

        // Stores the checked button's view id, which is the value the restore in loadSettings
        // passes back to check().
        savePermanentSetting("profiles_type", radioGroup.getCheckedRadioButtonId());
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

        // The guid current when the request starts; a result is applied only while requestGuid
        // still equals it, so a response to an older request is dropped.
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
                    // Runs off the UI thread so the server call does not block the screen.
                    final ProfilePage profilePage = serverApi.getProfiles(getPageAndFilterParams(), getSelectedProfileType());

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

                            totalCount = profilePage.TotalCount;
                            // Appends rather than replaces, so successive pages accumulate in
                            // items.
                            items.addAll(profilePage.getPageItems());

                            adapter.notifyDataSetChanged();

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
                            // The error dialog shows the exception's message under a fixed title.
                            MessageBox.show(ProfilesActivity.this, getString(R.string.profiles_error_reading_list), err.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private String getSelectedProfileType()
    {
        RadioButton radioButton = findViewById(radioGroup.getCheckedRadioButtonId());
        // Maps the checked button to its child position in the group; positions count every child
        // of the group, not only radio buttons.
        int index = radioGroup.indexOfChild(radioButton);

        // Position 1 sends Default and position 2 sends Hardwired; any other position, including
        // 0, sends an empty string.
        switch(index)
        {
            case 1:
                return "Default";
            case 2:
                return "Hardwired";
        }

        return "";
    }

    private void updateSubtitle()
    {
        String subtitle = getString(R.string.profiles_document_title);

        // A positive total shows the loaded and total counts, e.g. 20 items loaded of 57 formats
        // the title with 20 and 57; a zero total keeps the plain title.
        if(totalCount > 0)
        {
            subtitle = String.format
            (
                getString(R.string.profiles_document_title_with_count),
                items.size(),
                totalCount
            );
        }

        setTitle(subtitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.profiles_activity_menu, menu);

        createSearchView(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean anythingSelected = isAnythingSelected();

        // Both groups require at least one selected row; reading also needs the consumption-place
        // reading role and export needs the source-data role, each in any region. The
        // non-short-circuit & evaluates both sides every time.
        boolean allowReadSelectedProfiles = anythingSelected & getConnectedUser().hasThisRoleInAnyRegion(RegionRoles.CONSUMPTION_PLACE_READING);
        boolean allowShowSelectedProfiles = anythingSelected & getConnectedUser().hasThisRoleInAnyRegion(RegionRoles.SHOW_SOURCE_DATA);

        menu.setGroupEnabled(R.id.item_data_reading_group, allowReadSelectedProfiles);
        menu.setGroupEnabled(R.id.item_data_export_group, allowShowSelectedProfiles);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.item_data_export:
                dataExportFromSelectedProfiles();
                return true;

            case R.id.item_data_reading:
                readSelectedProfiles();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void readSelectedProfiles()
    {
        ArrayList<Profile> profiles = getSelectedItems();

        // With nothing selected there is nothing to read, so no dialog opens.
        if(profiles.isEmpty())
            return;

        if(isNoInternetConnection())
        {
            toastNoInternetConnection();
            return;
        }

        ReadingProfilesDialog.show(this, profiles, new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // The list is reloaded once the reading dialog closes.
                onRefresh();
            }
        });
    }

    private void dataExportFromSelectedProfiles()
    {
        ArrayList<Profile> profiles = getSelectedItems();

        if(profiles.isEmpty())
            return;

        if(isNoInternetConnection())
        {
            toastNoInternetConnection();
            return;
        }

        // The export dialog receives the selected profiles, with null as its second argument.
        DataExportDialog.show(this, null, profiles);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.profiles;
    }

    @Override
    protected int getScreenTitleId()
    {
        return R.string.profiles_document_title;
    }

    @Override
    protected int getSortColumnsFieldResourceArray()
    {
        return R.array.profiles_sort_by_fields_array;
    }

    @Override
    protected int getSortColumnsTitleResourceArray()
    {
        return R.array.profiles_sort_by_titles_array;
    }
}
