/*
 * Tests the password change screen. It is opened from the home menu after signing in as admin, or
 * reached straight from sign-in when the user's password has expired. The change helper fills both
 * fields, confirms, and returns the message of the dialog that follows. Success and failure share
 * that dialog's title.
 */
package cz.syvonex.avedroid.screens.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.screens.home.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PasswordChangeActivityTest extends TestSupport.WithServer {
    @Test
    public void rightOldPasswordChangesItOnServer() throws Exception {
        PasswordChangeActivity screen = openFromHomeMenu();

        String message = change(screen, "admin", "s3cret");

        assertEquals(screen.getString(R.string.password_has_been_changed), message);
        // After a successful change the screen finishes itself.
        assertTrue(screen.isFinishing());
        try {
            // Signing in again with the old password must throw. The exception's message is the
            // server's text.
            AveDroidApplication.serverApi.logon("admin", "admin");
            fail("the old password still signs in");
        } catch (Exception e) {
            assertEquals("Invalid user name or password.", e.getMessage());
        }
        // The new password then signs in, and this leaves the client connected.
        AveDroidApplication.serverApi.logon("admin", "s3cret");
        assertTrue(AveDroidApplication.serverApi.getUser().isConnected());
    }

    @Test
    public void wrongOldPasswordShowsServerMessage() throws Exception {
        PasswordChangeActivity screen = openFromHomeMenu();

        String message = change(screen, "wrong", "s3cret");

        assertEquals("The old password is not correct.", message);
        // A refused change enables the button again so the user can retry.
        assertTrue(screen.okButton.isEnabled());
        // The stub's stored password for admin is unchanged.
        assertEquals("admin", server.find("users", "name", "admin").get("password").asText());
    }

    @Test
    public void expiredPasswordOpensPasswordChangeFirst() throws Exception {
        Intent next = TestSupport.signIn("expired", "expired");

        assertEquals(PasswordChangeActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the extra "ID" with "LOGON", which marks the screen as opened by
        // sign-in rather than from the menu.
        assertEquals("LOGON", next.getStringExtra("ID"));
    }

    private PasswordChangeActivity openFromHomeMenu() throws Exception {
        HomeActivity home = TestSupport.start(HomeActivity.class, TestSupport.signIn("admin", "admin"));
        shadowOf(home).clickMenuItem(R.id.item_change_password);
        return TestSupport.start(PasswordChangeActivity.class, shadowOf(home).getNextStartedActivity());
    }

    private static String change(PasswordChangeActivity screen, String oldPassword, String newPassword) {
        screen.oldPasswordEditText.setText(oldPassword);
        screen.newPasswordEditText.setText(newPassword);
        screen.okButton.performClick();
        TestSupport.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both the success and the failure message are shown under the screen's own title, so the
        // title is checked here once for both tests.
        assertEquals(screen.getString(R.string.password_change_activity_title), shadowOf(dialog).getTitle().toString());
        return shadowOf(dialog).getMessage().toString();
    }
}
