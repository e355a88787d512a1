/*
 * Tests the home screen started from the intent that signing in returns. It checks the user header
 * and the document list, whose set depends on the role and whose notes are computed from the
 * stub's data. It also covers logging off, a session the server no longer knows, the refresh of
 * animated rows and keep-alives after the screen is destroyed. Expected notes are computed from
 * the stub's own data, so they follow changes to it.
 */
package cz.syvonex.avedroid.screens.home;

import static cz.syvonex.avedroid.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.screens.logon.LogonActivity;
import cz.syvonex.avedroid.screens.places.PlacesActivity;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.server.AveServer;

public class HomeActivityTest extends TestSupport.WithServer {
    @Test
    public void homeShowsUserAndEnabledDocumentsWithNotesAndOpensThem() throws Exception {
        HomeActivity home = TestSupport.start(HomeActivity.class, TestSupport.signIn("operator", "operator"));

        assertEquals("operator", text(home, R.id.userNameTextView));
        assertEquals("operator@example.com", text(home, R.id.userEmailTextView));
        assertEquals("Operator", text(home, R.id.systemRoleTextView));
        // The log-on history shows the stub's timestamp in a long date with a short time.
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(AveServer.parseDate("2024-05-29T06:02:44")),
                text(home, R.id.logOnHistoryTextView));
        assertEquals("2.1.127.64573", text(home, R.id.versionTextView));

        // operator has data pumps, connected users and diagnostics turned off
        ListView listView = home.findViewById(R.id.listView);
        ListAdapter adapter = listView.getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            titles.add(((HomeListItem) adapter.getItem(i)).Title);
        // The operator's list is the full list minus the documents that the comment above names.
        assertEquals(Arrays.asList("Dashboard", "Communication test", "Balance", "Consumption places", "Profiles",
                "Schedulers", "Source data", "Exports", "Alarms", "Reading requests", "System events"), titles);

        // Places with status 4 or 5 count as read and 6 as failed. A missing status reads as -1
        // and counts as neither.
        int done = 0, failed = 0;
        for (ObjectNode place : server.list("places")) {
            int status = place.path("ReadRequestStatus").asInt(-1);
            if (status == 4 || status == 5) done++;
            if (status == 6) failed++;
        }
        // The dashboard note uses the last value of the success rate series, the one at index size
        // minus one.
        JsonNode rates = server.data().path("systemInfo").path("overallReadingSuccessRate");
        // The first document's note is checked against that last value.
        assertEquals("Reading success rate: " + rates.get(rates.size() - 1).asInt() + " %", ((HomeListItem) adapter.getItem(0)).Note);
        // The fourth document's note is checked against the read and failed counts from the loop
        // above.
        assertEquals("Read " + done + ", failed " + failed + ", of " + server.list("places").size() + " places",
                ((HomeListItem) adapter.getItem(3)).Note);

        // Position 3 is the consumption places document, so the click starts the places screen.
        listView.performItemClick(adapter.getView(3, null, listView), 3, adapter.getItemId(3));
        assertEquals(PlacesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOffFromMenuClosesSessionAndReturnsToLogon() throws Exception {
        HomeActivity home = TestSupport.start(HomeActivity.class, TestSupport.signIn("admin", "admin"));
        assertEquals(1, server.sessions().size());

        shadowOf(home).clickMenuItem(R.id.item_logoff);
        TestSupport.settle();

        assertStartedLogon(home);
        assertTrue(server.sessions().isEmpty());
        assertFalse(AveDroidApplication.serverApi.getUser().isConnected());
    }

    @Test
    public void sessionUnknownToServerReturnsToLogon() throws Exception {
        Intent next = TestSupport.signIn("admin", "admin");
        // The session is closed on the server before the home screen starts, so home begins with a
        // session that the server no longer knows.
        server.closeSession(server.sessions().get(0).id);

        HomeActivity home = TestSupport.start(HomeActivity.class, next);

        assertStartedLogon(home);
        assertFalse(AveDroidApplication.serverApi.getUser().isConnected());
    }

    @Test
    public void refreshedListStopsTheAnimationOfItsOldRows() throws Exception {
        HomeActivity home = TestSupport.start(HomeActivity.class, TestSupport.signIn("admin", "admin"));
        ListView listView = home.findViewById(R.id.listView);
        int alarms = 0;
        // Finds the first row whose item is flagged to animate its image.
        while (!((HomeListItem) listView.getAdapter().getItem(alarms)).AnimateImage)
            alarms++;
        // The icon comes from a newly built row for that position, which is an old row once the
        // refresh replaces the list.
        ImageView icon = (ImageView) listView.getAdapter().getView(alarms, null, listView).findViewById(R.id.home_list_image);

        home.onRefresh();
        TestSupport.settle();
        // The tag is recorded after the refresh. If the old row's animation were still running, it
        // would change the tag during the next half second of looper time.
        Object next = icon.getTag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(next, icon.getTag());
    }

    @Test
    public void closedHomeSendsNoMoreKeepAlives() throws Exception {
        // The controller is built directly so the screen can be paused, stopped and destroyed in
        // lifecycle order.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, TestSupport.signIn("admin", "admin")).setup();
        TestSupport.settle();
        home.pause().stop().destroy();

        Date lastAccess = server.sessions().get(0).lastAccess;
        // The clock is moved well past the wait between keep-alives, six minutes, and the looper
        // is settled. An unchanged last access shows that no request reached the session.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(360));
        TestSupport.settle();
        assertEquals(lastAccess, server.sessions().get(0).lastAccess);
    }

    /**
     * Both checks are needed: the log-on screen was started, and home is finishing, so back does
     * not return to it.
     */
    private static void assertStartedLogon(HomeActivity home) {
        assertEquals(LogonActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
