/*
 * Shows the login form, or skips it when the shared server API already reports a connected user,
 * and then routes the user to password change, a preferences version check or the home screen.
 * onCreate binds the views and calls InitializeApp, whose click handler saves the user name,
 * checks the input and connectivity, and then calls logon on a worker thread. That thread logs on,
 * fills the static lookup collections on AveDroidApplication and posts the navigation decision
 * back to the UI thread; a failure re-enables the button and shows the error.
 * enableLoginButtonIfNotRooted controls the button's enabled state, and both setup and the failure
 * path call it.
 */
package cz.syvonex.avedroid.screens.logon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.base.SortDirection;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.models.devices.PlaceViewType;
import cz.syvonex.avedroid.models.devices.PlacesPage;
import cz.syvonex.avedroid.models.system.Region;
import cz.syvonex.avedroid.models.users.RegionRole;
import cz.syvonex.avedroid.models.users.User;
import cz.syvonex.avedroid.screens.home.HomeActivity;
import cz.syvonex.avedroid.screens.password.PasswordChangeActivity;
import cz.syvonex.avedroid.screens.preferences.AppPreferencesActivity;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.ConnectivityService;
import cz.syvonex.avedroid.services.LocaleManager;
import cz.syvonex.avedroid.services.PageAndFilterParams;
import cz.syvonex.avedroid.services.RootUtil;
import cz.syvonex.avedroid.services.VersionUtils;
import cz.syvonex.avedroid.services.WatchDogService;
import cz.syvonex.avedroid.views.MessageBox;

import java.util.ArrayList;

public class LogonActivity extends Activity {
    // Bound by LogonActivity$$ViewBinder
    public EditText userName;
    public EditText password;
    public Button loginButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every getString in this activity reads from the context returned by
        // LocaleManager.setLocale.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The watchdog service is started on each creation, whether or not the form is shown.
        startWatchDogService();

        final User user = AveDroidApplication.serverApi.getUser();
        // A connected session skips the form entirely: setContentView and binding happen only in
        // the else branch, so the view fields stay null on this path. On the password-change path
        // this activity stays in the back stack, while switchToHomeActivity finishes it.
        if (user.isConnected()) {
            // An expired password forces a change only for accounts not authenticated through
            // Active Directory. The "LOGON" extra makes PasswordChangeActivity log off, rather
            // than just close, when it is cancelled.
            if (user.passwordExpired && !user.activeDirectoryAuthentication)
                startActivity(new Intent(this, PasswordChangeActivity.class).putExtra("ID", "LOGON"));
            else
                switchToHomeActivity();
        } else {
            setContentView(R.layout.logon);
            // Must run after setContentView, because the binder looks the views up in the inflated
            // layout.
            ButterKnife.bind(this);
            setTitle(getString(R.string.logon_activity_title));
            InitializeApp();
        }
    }

    /**
     * finish removes the logon screen, so pressing Back on the home screen does not return here.
     */
    private void switchToHomeActivity() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void InitializeApp() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveSettings();

                // Checks run in order: an empty login shows a toast, then no connection shows a
                // message box, and only otherwise is logon started. The name was already saved
                // above, even if a check fails.
                if (userName.length() == 0) {
                    Toast.makeText(LogonActivity.this, R.string.enter_your_login, Toast.LENGTH_LONG).show();
                } else if (new ConnectivityService(LogonActivity.this).noInternetConnection()) {
                    MessageBox.show(LogonActivity.this, getString(R.string.no_internet_title), getString(R.string.turn_internet_on));
                } else {
                    // Disabled while the worker thread runs, so a second tap cannot start a
                    // parallel logon; only the failure path re-enables it.
                    loginButton.setEnabled(false);
                    logon(userName.getText().toString(), password.getText().toString());
                }
            }
        });

        // loadSettings must run before the focus check below, which uses the restored user name:
        // with a saved name, focus goes to the password field.
        loadSettings();
        enableLoginButtonIfNotRooted();

        if (TextUtils.isEmpty(userName.getText()))
            userName.requestFocusFromTouch();
        else
            password.requestFocusFromTouch();
    }

    /**
     * Only the user name is stored, in this activity's private preferences; the password is never
     * written. commit writes synchronously.
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putString("userName", userName.getText().toString());
        editor.commit();
    }

    private void loadSettings() {
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        userName.setText(settings.getString("userName", ""));
    }

    /**
     * The serverProxy calls below return their results directly, so the whole sequence runs on a
     * new thread. The progress dialog is shown first and is dismissed on both the success path and
     * the failure path.
     */
    private void logon(final String name, final String password) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.signingInTitle), getString(R.string.signingInMessage));
        new Thread(new Runnable() {
            public void run() {
                try {
                    final AveRestApi serverProxy = AveDroidApplication.serverApi;
                    // An exception here or in any load below stops the sequence at the failing
                    // step. Values already assigned to AveDroidApplication stay assigned, and the
                    // catch block handles the UI.
                    serverProxy.logon(name, password);

                    AveDroidApplication.regions = serverProxy.getRegions();
                    // Must follow logon and the regions load, because it filters the server's
                    // region list by the logged-on user's region roles.
                    AveDroidApplication.userRegions = createUserRegions(AveDroidApplication.regions, serverProxy.getUser());

                    AveDroidApplication.servers = serverProxy.getServers();
                    AveDroidApplication.exportTypes = serverProxy.getExportTypes();
                    AveDroidApplication.exportTemplates = serverProxy.getExportTemplates();
                    AveDroidApplication.deviceTagGroups = serverProxy.getDeviceTagGroups();
                    AveDroidApplication.connectionTypes = serverProxy.getConnectionTypes();

                    AveDroidApplication.dealers = serverProxy.getDealers();

                    AveDroidApplication.dashboardVariables = serverProxy.getVariablesForDashboard();

                    final String serverVersion = serverProxy.getServerVersion();

                    // getFirstPlace catches its own errors and returns null, so a failing places
                    // request never aborts the logon.
                    Place place = getFirstPlace(serverProxy);
                    if (place != null)
                        AveDroidApplication.propertyBag.put("selected_place", place);

                    progressDialog.dismiss();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            final User user = serverProxy.getUser();

                            // Password change takes priority over the version check, which applies
                            // only when automatic update is enabled; every other case goes to the
                            // home screen.
                            if (user.passwordExpired && !user.activeDirectoryAuthentication)
                                startActivity(new Intent(LogonActivity.this, PasswordChangeActivity.class).putExtra("ID", "LOGON"));
                            else if (VersionUtils.isNewerClientVersionOnServer(serverVersion) && AveDroidApplication.instance.isAutomaticUpdateEnabled()) {
                                startActivity(new Intent(LogonActivity.this, AppPreferencesActivity.class).putExtra("ACTION", "VersionCheck").putExtra("ID", "LOGON"));
                            } else {
                                switchToHomeActivity();
                            }
                        }
                    });
                } catch (final Exception err) {
                    err.printStackTrace();
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Restores the button that was disabled on the click, unless the
                            // device is rooted.
                            enableLoginButtonIfNotRooted();
                            MessageBox.show(LogonActivity.this, getString(R.string.signingInErrorTitle), err.getMessage());
                        }
                    });
                }
            }

            // Requests a single-item page of all places and returns its item only when the page's
            // Count is exactly 1. For example, Count 1 preselects item 0, while Count 0 or 3
            // returns null.
            private Place getFirstPlace(AveRestApi api) throws Exception {
                try {
                    PlacesPage page = api.getPlaces(PlaceViewType.ALL, false, new PageAndFilterParams(0, 1, "", SortDirection.ASCENDING, "", null));
                    if (page != null && page.Count == 1)
                        return page.PageItems.get(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }

        }).start();
    }

    /**
     * Keeps, in the server's order, each region for which the user has at least one role;
     * duplicate roles still add a region once. For example, regions 1,2,3 and roles for 3 and 1
     * give [1,3].
     */
    private ArrayList<Region> createUserRegions(ArrayList<Region> serverRegions, User user) {
        ArrayList<Region> userRegs = new ArrayList<>();

        for (Region reg : serverRegions)
            if (canAddRegion(reg.Id, user))
                userRegs.add(reg);

        return userRegs;
    }

    private boolean canAddRegion(int regId, User user) {
        boolean canAdd = false;

        // The linear scan stops at the first matching role, so the worst-case cost is regions
        // times roles.
        for (RegionRole role : user.regionRoles)
            if (role.regionId == regId) {
                canAdd = true;
                break;
            }

        return canAdd;
    }

    /**
     * A failure to start the service is logged and ignored, so the logon screen still opens.
     */
    private void startWatchDogService() {
        try {
            startService(new Intent(this, WatchDogService.class));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void enableLoginButtonIfNotRooted() {
        // On a rooted device the button is disabled and relabelled. The failure path calls this
        // again, so on such a device the button is never enabled.
        if (RootUtil.isDeviceRooted()) {
            loginButton.setEnabled(false);
            loginButton.setText("You can't login on rooted device.");
        } else {
            loginButton.setEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.logon_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_preferences: {
                openPreferences();
                return true;
            }
            case R.id.item_quit: {
                // Quit sends the task to the background instead of finishing the activity.
                moveTaskToBack(true);
                return true;
            }
        }
        // Unknown menu items are also reported as handled.
        return true;
    }

    private void openPreferences() {
        startActivity(new Intent(this, AppPreferencesActivity.class).putExtra("ID", "LOGON"));
    }
}
