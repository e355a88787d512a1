/*
 * Tests the connected users screen with two live sessions: the app signed in as admin, and a
 * separate AveRestApi client logged on as operator against the same server. The screen lists both
 * sessions and their count. The test then selects both rows by tapping their images and chooses
 * disconnect from the menu, after which only admin's own session remains, both on the server and
 * in the list.
 */
package cz.syvonex.avedroid.screens.connectedUsers;

import static cz.syvonex.avedroid.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.services.AveRestApi;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import stubs.server.AveServer;

public class ConnectedUsersActivityTest extends TestSupport.WithServer {
    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
    }

    @Test
    public void listsSessionsAndDisconnectsTheSelectedOthers() throws Exception {
        // A second client with its own logon gives the server a session other than the app's,
        // which the screen is allowed to close.
        AveRestApi otherClient = new AveRestApi();
        otherClient.setInternetAveUrl(TestSupport.url(server));
        otherClient.logon("operator", "operator");

        ConnectedUsersActivity screen = TestSupport.start(ConnectedUsersActivity.class);
        assertEquals(Arrays.asList("Alice Admin (admin)", "Oscar Operator (operator)"), rows(screen, R.id.user_name));
        assertEquals("Users online: 2", ((TextView) screen.findViewById(R.id.textView)).getText().toString());

        // Both rows selected: the own session is skipped, the other one is closed
        ListView list = screen.findViewById(R.id.listView);
        // Tapping a row's user image selects that row for the disconnect action.
        list.getChildAt(0).findViewById(R.id.user_image).performClick();
        list.getChildAt(1).findViewById(R.id.user_image).performClick();
        shadowOf(screen).clickMenuItem(R.id.item_disconnect_users);
        TestSupport.settle();

        assertEquals(1, server.sessions().size());
        assertEquals("admin", AveServer.text(server.sessions().get(0).user.get("name")));
        assertEquals(Arrays.asList("Alice Admin (admin)"), rows(screen, R.id.user_name));
    }
}
