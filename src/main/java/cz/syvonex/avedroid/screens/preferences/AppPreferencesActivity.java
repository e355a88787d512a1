/*
 * Settings screen built from the preferences XML: language, server URL, a server connection test,
 * a check for a newer app version with download and install, and a settings reset. onCreate wires
 * each preference to its handler, and onPostCreate runs the version check automatically when the
 * screen was started with the "VersionCheck" action and automatic updates are enabled. Server
 * calls run on background threads behind a progress dialog and post their result dialogs back with
 * runOnUiThread. A confirmed update is fetched by ThinDownloadManager, and the finished APK is
 * opened in the installer only if it carries this app's package name and signatures. Back, Up and
 * a right swipe lead to the logon screen when the screen was opened with the "LOGON" id.
 */
package cz.syvonex.avedroid.screens.preferences;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.screens.logon.LogonActivity;
import cz.syvonex.avedroid.services.ChartColors;
import cz.syvonex.avedroid.services.ConnectivityService;
import cz.syvonex.avedroid.services.InfiniteTimeOutRetryPolicy;
import cz.syvonex.avedroid.services.LocaleManager;
import cz.syvonex.avedroid.services.OnSwipeTouchListener;
import cz.syvonex.avedroid.services.VersionUtils;
import cz.syvonex.avedroid.views.MessageBox;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@SuppressWarnings("deprecation")
public class AppPreferencesActivity extends PreferenceActivity {

    /**
     * Null until downloadNewVersion queues a download, then the APK's absolute path;
     * openDownloadedApkFile and onDestroy both read it.
     */
    String installFileName;
    private ThinDownloadManager thinDownloadManager = new ThinDownloadManager();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Gives the activity the context returned by LocaleManager.setLocale, so every string this
        // screen loads is resolved through it.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        ActionBar actionBar = getActionBar();
        // Assumes the theme provides an action bar; getActionBar returns null otherwise and this
        // line would throw.
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A right swipe goes through onBackPressed, so it follows the same logon-screen rule as
        // the back key.
        this.getListView().setOnTouchListener(new OnSwipeTouchListener(this) {

            @Override
            public void onSwipeRight() {
                AppPreferencesActivity.this.onBackPressed();
            }
        });

        final AveDroidApplication aveDroidApplication = AveDroidApplication.instance;

        prepareLanguageSelector(aveDroidApplication);
        prepareServerUrlTextBox(aveDroidApplication);
        prepareTestUrlButton();
        prepareCheckForNewVersionButton(aveDroidApplication);
        prepareResetSettingsButton();
    }

    private void prepareLanguageSelector(final AveDroidApplication aveDroidApplication) {
        final ListPreference listPreference = (ListPreference) findPreference("preferredLanguage");
        // The summary is set only here; the change handler calls recreate, which rebuilds the
        // screen and shows the new entry.
        listPreference.setSummary(listPreference.getEntry());
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String language = newValue.toString();
                aveDroidApplication.resetLanguage(language);
                // Recreating runs attachBaseContext and onCreate again, so the whole screen
                // reloads with the language just passed to the application; returning true lets
                // the preference store the new value.
                recreate();
                return true;
            }
        });
    }

    private void prepareServerUrlTextBox(final AveDroidApplication aveDroidApplication) {
        final EditTextPreference serverUrl = (EditTextPreference) findPreference("aveServerUrl");
        serverUrl.setDefaultValue(aveDroidApplication.getDefaultInternetAveUrl());
        serverUrl.setSummary(aveDroidApplication.getInternetAveUrl());
        // Both summary and edit field show the URL the application currently uses rather than only
        // the stored preference value.
        serverUrl.setText(aveDroidApplication.getInternetAveUrl());

        serverUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String url = newValue.toString();
                serverUrl.setSummary(url);
                // The application reloads the URL right away, so later server calls, including the
                // test button, use the new address.
                aveDroidApplication.reloadInternetAveUrl(url);
                return true;
            }
        });
    }

    private void prepareTestUrlButton() {
        final Preference testAveServerButton = findPreference("testUrlButton");

        testAveServerButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                performTestConnectionToAveServer();
                return true;
            }
        });
    }

    private void prepareCheckForNewVersionButton(AveDroidApplication aveDroidApplication) {
        final Preference checkForNewVersionButton = findPreference("checkForNewVersionButton");
        // Fills the version name into the title's format string, so the button label shows the
        // installed version.
        String versionText = String.format(getString(R.string.preference_app_version_title), aveDroidApplication.getVersionName());
        checkForNewVersionButton.setTitle(versionText);

        checkForNewVersionButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                checkForNewVersion();
                return true;
            }
        });

        // Disabled together with the automatic check in onPostCreate, since both depend on the
        // same flag.
        if (!AveDroidApplication.instance.isAutomaticUpdateEnabled())
            checkForNewVersionButton.setEnabled(false);
    }

    private void prepareResetSettingsButton() {
        final Preference resetSettingsButton = findPreference("resetSettingsButton");

        resetSettingsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                resetSettings();
                return true;
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs only when both the "VersionCheck" action extra is present and automatic updates are
        // enabled.
        if (isVersionCheckAction() && AveDroidApplication.instance.isAutomaticUpdateEnabled())
            checkForNewVersion();
    }

    @Override
    protected void onDestroy() {
        // A download the user started still runs after the screen is gone, and opens the
        // installer when done, so its manager is released only when none was started.
        if (installFileName == null)
            thinDownloadManager.release();
        super.onDestroy();
    }

    private boolean isVersionCheckAction() {
        // Comparing from the literal side makes a missing extra (null) count as false.
        return "VersionCheck".equals(getIntent().getStringExtra("ACTION"));
    }

    private void performTestConnectionToAveServer() {
        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }

        // The dialog is shown on the UI thread first; the blocking server call then runs on a new
        // thread.
        final ProgressDialog progressDialog = ProgressDialog.show(
                this,
                getString(R.string.preference_ave_server_test_dialog_title),
                getString(R.string.please_wait));

        (new Thread(new Runnable() {
            public void run() {
                try {
                    final String serverVersion = AveDroidApplication.serverApi.getServerVersion();
                    progressDialog.dismiss();
                    // Result dialogs are built on the UI thread, since the worker thread must not
                    // touch views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = String.format(getString(R.string.preference_ave_server_test_dialog_success_message), serverVersion);
                            MessageBox.show(AppPreferencesActivity.this, getString(R.string.preference_ave_server_test_dialog_success_title), message);
                        }
                    });
                } catch (final Exception err) {
                    err.printStackTrace();
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog shows the exception's own message text, which can be
                            // null.
                            String message = err.getMessage();
                            MessageBox.show(AppPreferencesActivity.this, getString(R.string.preference_ave_server_test_dialog_error_title), message);
                        }
                    });
                }
            }
        })).start();
    }

    private void checkForNewVersion() {

        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }

        final ProgressDialog progress = ProgressDialog.show(this, getString(R.string.preference_app_version_update_check_dialog_title),
                getString(R.string.please_wait));

        (new Thread(new Runnable() {
            public void run() {
                try {
                    final String serverVersion = AveDroidApplication.serverApi.getServerVersion();

                    progress.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // When VersionUtils reports no newer client on the server, the user is
                            // only told the installed version is current.
                            if (!VersionUtils.isNewerClientVersionOnServer(serverVersion)) {
                                MessageBox.show(AppPreferencesActivity.this, getString(R.string.preference_app_version),
                                        getString(R.string.preference_app_version_you_have_most_current_version));
                                return;
                            }

                            // Would you like to download new version? (Yes/No)
                            new AlertDialog.Builder(AppPreferencesActivity.this)
                                    .setTitle(R.string.preference_app_version)
                                    .setMessage(R.string.preference_app_version_would_you_like_to_download_new_version)
                                    .setNegativeButton(R.string.no_button_title, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining leaves the screen only when it was opened
                                            // just to check the version.
                                            if (isVersionCheckAction())
                                                onBackPressed();
                                        }
                                    })
                                    .setPositiveButton(R.string.yes_button_title, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The server version is passed on only to name the
                                            // downloaded file.
                                            downloadNewVersion(serverVersion);
                                        }
                                    })
                                    .show();
                        }
                    });
                } catch (final Exception err) {
                    err.printStackTrace();
                    progress.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = err.getMessage();
                            MessageBox.show(AppPreferencesActivity.this, getString(R.string.preference_ave_server_test_dialog_error_title), message);
                        }
                    });
                }
            }
        })).start();
    }

    private void downloadNewVersion(String serverVersion) {

        // Checked again because connectivity may have changed while the question dialog was open.
        if (isNoInternetConnection()) {
            toastNoInternetConnection();
            return;
        }

        // For example, server version "2.1" gives "AveDroid-2.1.apk" in the public Downloads
        // folder.
        String apkFilename = "AveDroid-" + serverVersion + ".apk";
        File apkFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        apkFilePath.mkdirs();

        File apkFile = new File(apkFilePath, apkFilename);
        // The name includes text from the server; if separators or ".." make the file resolve
        // outside Downloads, nothing is downloaded and no message is shown.
        if (!isInsideFolder(apkFile, apkFilePath))
            return;

        // The download URL is always the same path under the configured server; the version only
        // affects the local file name.
        String apkDownloadURL = AveDroidApplication.instance.getInternetAveUrl() + "/android/aveDroid.apk";
        // Set before queuing so onDestroy knows a download was started and keeps the manager
        // alive.
        installFileName = apkFile.getAbsolutePath();

        Uri downloadUri = Uri.parse(apkDownloadURL);

        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .addCustomHeader("Accept-Encoding", "identity")
                .setRetryPolicy(new InfiniteTimeOutRetryPolicy())
                .setDestinationURI(Uri.parse(installFileName))
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {
                        // Only completion is handled; a failed download and progress updates
                        // produce no feedback.
                        openDownloadedApkFile();
                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                    }
                });

        this.thinDownloadManager.add(downloadRequest);

        Toast.makeText(this, getString(R.string.download_has_just_begun), Toast.LENGTH_LONG).show();
    }

    private void openDownloadedApkFile() {
        // Guards against a call with no download path recorded.
        if (TextUtils.isEmpty(installFileName))
            return;

        // File has been downloaded, open it with the package installer
        Toast.makeText(this, String.format(getString(R.string.download_request_completed), installFileName), Toast.LENGTH_LONG).show();
        // The completion toast has already shown; if the file fails verification, the installer is
        // simply not opened.
        if (!hasOwnPackageAndSignature(installFileName))
            return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(installFileName)), "application/vnd.android.package-archive");
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
     * keeps a sibling such as "/Download2/x" from matching the folder "/Download". Any IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(File file, File folder) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only when the archive can be parsed, has this app's package name, carries at least one
     * signature, and its signatures equal the installed app's, element by element and in order. If
     * this app's own package info cannot be found, the result is false.
     */
    private boolean hasOwnPackageAndSignature(String apkPath) {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo archive = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo own = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null
                    && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, own.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected boolean isNoInternetConnection() {
        return new ConnectivityService(this).noInternetConnection();
    }

    protected void toastNoInternetConnection() {
        Toast toast = Toast.makeText(this, getString(R.string.no_internet_title) + "\n" + getString(R.string.turn_internet_on), Toast.LENGTH_LONG);
        View view = toast.getView();
        // Colors the toast red so the missing connection stands out from ordinary notices.
        view.setBackgroundColor(ChartColors.RED);
        toast.show();
    }

    private void resetSettings() {
        // Do you want to reset aplication settings to the default state?
        new AlertDialog.Builder(this)
                .setTitle(R.string.are_you_sure_you_want_to_reset_app_settings)
                .setNegativeButton(R.string.no_button_title, null)
                .setPositiveButton(R.string.yes_button_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the reset, the logon screen is started as the only activity left
                        // in the task.
                        AveDroidApplication.instance.resetApplicationSettings();
                        startLogonScreen();
                    }
                }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up follows the same logon rule as back, but plain finish() skips the slide
                // animation that onBackPressed applies.
                if (isRunningFromLogonScreen())
                    startLogonScreen();
                else
                    AppPreferencesActivity.this.finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onBackPressed() {
        if (isRunningFromLogonScreen())
            startLogonScreen();
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    private boolean isRunningFromLogonScreen() {
        return "LOGON".equals(getIntent().getStringExtra("ID"));
    }

    private void startLogonScreen() {
        Intent intent = new Intent(getApplicationContext(), LogonActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so logon becomes
        // the only one; finish() also ends this screen at once.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
