/*
 * Robolectric tests for the app preferences screen, with the stub server's address saved in the
 * default shared preferences before the screen opens. Each test taps a preference row through
 * openRow, then reads the dialog it opened through Robolectric shadows; change fills in or picks a
 * value and closes that dialog, and click returns the latest alert dialog. The checks cover the
 * server URL, its test button, language, reset and the new-version download against the stub
 * server.
 */
package cz.syvonex.avedroid.screens.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.screens.logon.LogonActivity;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AveServer;

public class AppPreferencesActivityTest extends TestSupport.WithServer {
    private AppPreferencesActivity screen;

    @Before
    public void setUp() throws Exception {
        // the address the user saved, as the app reads it for the update download
        PreferenceManager.getDefaultSharedPreferences(AveDroidApplication.instance).edit()
                .putString("aveServerUrl", TestSupport.url(server)).commit();
        // Started after the preference is committed, so the screen and the update download read
        // the stub server's address.
        screen = TestSupport.start(AppPreferencesActivity.class);
    }

    @Test
    public void changedServerUrlIsCalledByApi() throws Exception {
        // A second stub server on port 0 binds any free port and loads the same data; its version
        // is changed so that an answer from it can be told apart from the main server.
        AveServer other = AveServer.start(0, Paths.get("stubs/server/data.json"));
        try {
            other.data().put("version", "3.0.0.1");
            change("aveServerUrl", TestSupport.url(other));

            // Getting the changed version proves the shared server API now points at the second
            // server.
            assertEquals("3.0.0.1", AveDroidApplication.serverApi.getServerVersion());
        } finally {
            // Stopped in finally so its port is released even when an assertion fails.
            other.stop();
        }
    }

    @Test
    public void testingServerUrlShowsItsVersion() {
        AlertDialog dialog = click("testUrlButton");

        assertEquals(screen.getString(R.string.preference_ave_server_test_dialog_success_title), shadowOf(dialog).getTitle().toString());
        // The stub server's default version, shown in the success message.
        assertEquals("Server version 2.1.127.64573", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void testingUrlWhereNothingListensShowsError() throws Exception {
        int port;
        // Binds a free port and closes it at once, so nothing listens there and a connection to it
        // is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Sets the URL straight on the application, skipping the preference dialog.
        AveDroidApplication.instance.reloadInternetAveUrl("http://127.0.0.1:" + port);

        AlertDialog dialog = click("testUrlButton");

        assertEquals(screen.getString(R.string.preference_ave_server_test_dialog_error_title), shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("refused"));
    }

    @Test
    public void languageChangeSetsConfigurationLocale() {
        change("preferredLanguage", "cs");

        assertEquals("cs", AveDroidApplication.instance.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void resetRestoresConfiguredUrlAndOpensLogon() throws Exception {
        // Points the API at another address first, so the reset has something to restore.
        AveDroidApplication.instance.reloadInternetAveUrl("http://localhost:1");

        AlertDialog ask = click("resetSettingsButton");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();

        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/avedroid.properties")) {
            properties.load(in);
        }
        // The device data URL for id 1 must start with the url property from the bundled
        // properties file followed by "/", proving reset went back to that address.
        assertTrue(AveDroidApplication.serverApi.getInternetAveDeviceDataUrl(1).startsWith(properties.getProperty("url") + "/"));
        assertEquals(LogonActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionOnServerIsDownloaded() throws Exception {
        // One more than the default build number of 64573, so the server reports a newer version.
        server.data().put("version", "2.1.127.64574");

        AlertDialog ask = click("checkForNewVersionButton");
        assertEquals(screen.getString(R.string.preference_app_version_would_you_like_to_download_new_version), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The download is expected in the public Downloads folder, named after the server's
        // version.
        final File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AveDroid-2.1.127.64574.apk");
        // Polls until the file appears, as the download completes apart from the click.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return apk.exists();
            }
        });
        // Settling before the comparison lets pending work finish, so the whole file is compared
        // byte for byte with the stub's apk.
        TestSupport.settle();
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/aveDroid.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void sameVersionOnServerIsTheMostCurrent() {
        AlertDialog dialog = click("checkForNewVersionButton");

        assertEquals(screen.getString(R.string.preference_app_version_you_have_most_current_version), shadowOf(dialog).getMessage().toString());
    }

    /** Types the value into the preference's dialog (or picks it from its list) and closes it. */
    private void change(String key, String value) {
        // Tapping the row opens the preference's dialog, which is then the latest dialog.
        Preference preference = openRow(key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (preference instanceof EditTextPreference) {
            ((EditTextPreference) preference).getEditText().setText(value);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            // findIndexOfValue turns the stored value into the list position to click; the value
            // must be one of the list's entry values.
            dialog.getListView().performItemClick(null, ((ListPreference) preference).findIndexOfValue(value), 0);
            // the item posts its dismiss to the dialog's window, which is never attached here
            dialog.dismiss();
        }
        TestSupport.settle();
    }

    /**
     * If the row opens no alert dialog, the one returned is whatever alert dialog was shown last.
     */
    private AlertDialog click(String key) {
        openRow(key);
        TestSupport.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the preference's row in the screen's list. */
    private Preference openRow(String key) {
        // Rows are matched by identity with the preference object; the preference is returned even
        // if no row matched and nothing was clicked.
        Preference preference = screen.findPreference(key);
        ListView list = screen.getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == preference)
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
        return preference;
    }
}
