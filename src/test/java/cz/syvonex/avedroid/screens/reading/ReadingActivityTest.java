/*
 * Robolectric tests for the reading screen, signed in as admin, checking how a stub request's
 * progress advances on timer refreshes, that cancelling a selected request removes it from server
 * and list, and that an empty list shows the no-data view. row finds a request by guid and returns
 * the view the adapter draws for it, or null once the request is gone.
 */
package cz.syvonex.avedroid.screens.reading;

import static cz.syvonex.avedroid.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.models.reading.ReadRequest;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReadingActivityTest extends TestSupport.WithServer {
    /**
     * Guid of a stub read request whose progress the refresh test follows and the cancel test
     * removes.
     */
    private static final String DAIRY_GRANT = "5f1c2a9e-0b41-4c3e-9a57-1d2e3f405001";

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
    }

    /** The row the adapter draws for the request with this guid. */
    static View row(ListView list, String guid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (guid.equals(((ReadRequest) list.getAdapter().getItem(i)).Guid))
                return list.getAdapter().getView(i, null, list);
        // null means no request with this guid is loaded, which the cancel test relies on.
        return null;
    }

    @Test
    public void listFollowsStateOnTimerRefresh() {
        // Built with a controller so the test can give the window focus later.
        ActivityController<ReadingActivity> controller = Robolectric.buildActivity(ReadingActivity.class).setup();
        TestSupport.settle();
        ListView list = controller.get().findViewById(R.id.listView);

        assertEquals(4, list.getAdapter().getCount());
        assertEquals(View.GONE, controller.get().noDataView.getVisibility());
        // Progress is read from a freshly drawn row, so it reflects the adapter's current data.
        assertEquals("40%", text(row(list, DAIRY_GRANT), R.id.progress));

        // Focus is given before idling; the timer refresh below runs only after it.
        controller.windowFocusChanged(true);
        // Ten seconds of main looper time makes one refresh, and the stub moves the request from
        // 40% to 75%, then on the next ten seconds to "Data read".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestSupport.settle();
        assertEquals("75%", text(row(list, DAIRY_GRANT), R.id.progress));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestSupport.settle();
        assertEquals("Data read", text(row(list, DAIRY_GRANT), R.id.progress));
    }

    @Test
    public void cancelSelectedRemovesThem() {
        ReadingActivity activity = TestSupport.start(ReadingActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        // Tapping the row's image selects that request for the cancel menu item.
        row(list, DAIRY_GRANT).findViewById(R.id.image).performClick();

        shadowOf(activity).clickMenuItem(R.id.item_cancel_reading);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();

        synchronized (server) {
            assertNull(server.find("readRequests", "Guid", DAIRY_GRANT));
        }
        // Of the four stub requests, three remain.
        assertEquals(3, list.getAdapter().getCount());
        assertNull(row(list, DAIRY_GRANT));
    }

    @Test
    public void emptyListShowsNoDataView() {
        synchronized (server) {
            // Empties the stub's read requests before the screen loads, so its first fetch returns
            // nothing.
            server.array("readRequests").removeAll();
        }
        ReadingActivity activity = TestSupport.start(ReadingActivity.class);

        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.noDataView.getVisibility());
    }
}
