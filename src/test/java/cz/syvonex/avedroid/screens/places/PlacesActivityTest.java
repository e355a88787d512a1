/*
 * Robolectric tests that open the places screen against the stub server, signed in as admin, and
 * check paging, sorting, filtering, search and row selection. Expected counts come from the stub
 * server's "places" array, read under a lock on the server, so the assertions follow whatever the
 * stub data holds. The rows and tapIcon helpers read items back from the list adapter and click a
 * row's icon, and the selection test counts selected rows through them.
 */
package cz.syvonex.avedroid.screens.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.models.devices.Place;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlacesActivityTest extends TestSupport.WithServer {
    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
    }

    /**
     * Collects the adapter's items in adapter order, so it sees only the pages loaded so far;
     * right after start that is the first 50 rows.
     */
    static List<Place> rows(PlacesActivity activity) {
        ListView list = activity.findViewById(R.id.listView);
        List<Place> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add((Place) list.getAdapter().getItem(i));
        return rows;
    }

    /** Taps the status icon of the row as the adapter draws it. */
    static void tapIcon(PlacesActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        // Passing null as the recycled view makes the adapter build a fresh row, whose icon
        // carries the click listener the adapter attaches; that view is never the one on screen.
        list.getAdapter().getView(position, null, list).findViewById(R.id.place_list_image).performClick();
    }

    private int count(Predicate<ObjectNode> wanted) {
        // Reads the stub server's data under the same lock the other tests take before touching
        // it.
        synchronized (server) {
            return (int) server.list("places").stream().filter(wanted).count();
        }
    }

    private static boolean failedAndLive(ObjectNode place) {
        // The rows the third radio button shows while terminated places stay hidden: request
        // status 6 and not terminated.
        return place.get("ReadRequestStatus").asInt() == 6 && !place.get("Terminated").asBoolean();
    }

    @Test
    public void listLoadsTheNextPageAtItsEnd() {
        PlacesActivity activity = TestSupport.start(PlacesActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        // Only places not marked terminated are counted, matching the default list that hides
        // terminated ones.
        int live = count(p -> !p.get("Terminated").asBoolean());

        assertEquals(50, list.getAdapter().getCount());
        assertEquals("50 of " + live + " places", ((TextView) activity.findViewById(R.id.textView)).getText().toString());

        // Selecting the last loaded row reaches the list end, which asks for the next page; the
        // looper idle and settle let that load finish. The next assertion needs every remaining
        // live place to arrive in this single load.
        list.setSelection(49);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestSupport.settle();

        assertEquals(live, list.getAdapter().getCount());
        assertEquals(live + " of " + live + " places", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void sortAndFiltersChangeWhatTheListShows() {
        PlacesActivity activity = TestSupport.start(PlacesActivity.class);

        // Sort by name, then the same column again reverses it.
        for (int pass = 0; pass < 2; pass++) {
            shadowOf(activity).clickMenuItem(R.id.item_sort_by);
            // Item 1 of the sort dialog is the name column, as the ordering checks that follow
            // require.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            TestSupport.settle();
            List<Place> rows = rows(activity);
            for (int i = 1; i < rows.size(); i++) {
                int order = rows.get(i - 1).PlaceName.compareToIgnoreCase(rows.get(i).PlaceName);
                // The first pass must be ascending and the second descending, compared
                // case-insensitively; equal neighbours pass either way.
                assertTrue(pass == 0 ? order <= 0 : order >= 0);
            }
        }

        activity.findViewById(R.id.radioButton3).performClick();
        TestSupport.settle();
        assertEquals(count(PlacesActivityTest::failedAndLive), rows(activity).size());

        // With terminated places shown, the same filter matches on status 6 alone.
        activity.findViewById(R.id.show_terminated).performClick();
        TestSupport.settle();
        assertEquals(count(p -> p.get("ReadRequestStatus").asInt() == 6), rows(activity).size());

        // The spinner tells its new selection at the next layout.
        ((Spinner) activity.findViewById(R.id.regions)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestSupport.settle();
        // Spinner position 3 is expected to filter to RegionId 3, on top of the status filter
        // still in force.
        assertEquals(count(p -> p.get("ReadRequestStatus").asInt() == 6 && p.get("RegionId").asInt() == 3), rows(activity).size());

        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // Passing true submits the query; the region and status filters still apply, leaving
        // exactly one place.
        search.setQuery("Evans", true);
        TestSupport.settle();
        assertEquals(1, rows(activity).size());
        assertEquals("Hospital Evans", rows(activity).get(0).PlaceName);
    }

    @Test
    public void selectionFollowsIconTapsAndMenuAndNothingSelectedStartsNothing() {
        PlacesActivity activity = TestSupport.start(PlacesActivity.class);
        // Keeps the latest dialog so the check below can tell whether the menu item opened a new
        // one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

        shadowOf(activity).clickMenuItem(R.id.item_data_reading);
        // With no row selected, data reading opens no dialog, so the latest dialog is still the
        // earlier one.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        tapIcon(activity, 1);
        assertEquals(1, selected(activity));
        assertTrue(rows(activity).get(1).isSelected);

        shadowOf(activity).clickMenuItem(R.id.item_invert_selection);
        // Invert works on the 50 loaded rows: 50 minus the one tapped gives 49, and row 1 flips
        // back to unselected.
        assertEquals(49, selected(activity));
        assertTrue(!rows(activity).get(1).isSelected);

        shadowOf(activity).clickMenuItem(R.id.item_select_all);
        assertEquals(50, selected(activity));

        shadowOf(activity).clickMenuItem(R.id.item_clear_selection);
        assertEquals(0, selected(activity));
    }

    /**
     * Counts the loaded rows whose isSelected flag is set.
     */
    private static int selected(PlacesActivity activity) {
        int selected = 0;
        for (Place place : rows(activity))
            if (place.isSelected)
                selected++;
        return selected;
    }
}
