/*
 * Tests the log-on screen. A successful sign-in returns the home intent and fills the
 * application's lookup lists from the stub. An empty name only shows a toast and starts nothing. A
 * wrong password shows the server's message in a dialog and enables the button again.
 */
package cz.syvonex.avedroid.screens.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.screens.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LogonActivityTest extends TestSupport.WithServer {
    @Test
    public void signInLoadsLookupsAndOpensHome() throws Exception {
        Intent next = TestSupport.signIn("admin", "admin");

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AveDroidApplication.serverApi.getUser().isConnected());
        // As many regions were loaded as the stub holds, and admin's own regions are all of them.
        assertEquals(server.list("regions").size(), AveDroidApplication.regions.size());
        assertEquals(AveDroidApplication.regions.size(), AveDroidApplication.userRegions.size());
        // The server and connection type lookups must each hold at least one entry after sign-in.
        assertFalse(AveDroidApplication.servers.isEmpty());
        assertFalse(AveDroidApplication.connectionTypes.isEmpty());
    }

    @Test
    public void emptyNameOnlyAsksForIt() {
        // The screen is built directly and the button clicked with both fields left empty.
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        logon.findViewById(R.id.loginButton).performClick();

        assertEquals(logon.getString(R.string.enter_your_login), ShadowToast.getTextOfLatestToast());
        // A null next activity means the empty name never started a sign-in that led anywhere.
        assertNull(shadowOf(logon).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEnablesButton() throws Exception {
        final LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        ((EditText) logon.findViewById(R.id.loginEditText)).setText("admin");
        ((EditText) logon.findViewById(R.id.passwordEditText)).setText("wrong");
        final Button button = logon.findViewById(R.id.loginButton);
        button.performClick();
        // Right after the click, before the request is settled, the button is disabled so a second
        // tap cannot start another sign-in.
        assertFalse(button.isEnabled());

        TestSupport.settle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(logon.getString(R.string.signingInErrorTitle), shadowOf(dialog).getTitle().toString());
        // The dialog message is the text the server returned, unchanged.
        assertEquals("Invalid user name or password.", shadowOf(dialog).getMessage().toString());
        assertTrue(button.isEnabled());
        // A failed sign-in leaves the client user disconnected.
        assertFalse(AveDroidApplication.serverApi.getUser().isConnected());
    }
}
