/*
 * Robolectric tests of the balance screen. They cover the overview page and one pager page per
 * area, the pie chart slices, the device list of an area, changes made in the drawer's spinners
 * and date pickers, the empty state, and the Excel export. setUp signs in, builds the activity
 * through Robolectric's full lifecycle and settles. Each change goes through select() or
 * pickDate(), which alter a drawer control, refresh or confirm, and then settle. page() finds the
 * BalanceAreaFragment with the matching area index, and the assertions read that fragment's views.
 */
package cz.syvonex.avedroid.screens.balance;

import static cz.syvonex.avedroid.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.TestSupport;
import cz.syvonex.avedroid.services.ChartColors;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BalanceActivityTest extends TestSupport.WithServer {
    private BalanceActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn("admin", "admin");
        // setup() runs the activity through create, start and resume, and settle() then lets its
        // first load finish before any test reads the pager.
        activity = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        TestSupport.settle();
    }

    @Test
    public void showsOverviewAndOnePagePerArea() {
        BalanceFragmentPageAdapter pages = pages();
        // Four pages means the overview plus three areas, and page 1 is titled with the first
        // area's name.
        assertEquals(4, pages.getCount());
        assertEquals("Lakeside station", pages.getPageTitle(1));

        View overview = page(0);
        // The overview splits into 90 for the sub areas and 10 for the rest, the same two values
        // the chart slices carry.
        assertEquals("90.00", text(overview, R.id.balance_sub_area_percentage));
        assertEquals("10.00", text(overview, R.id.balance_percentage));
        assertEquals("Households\n+Industry\n+Small business", text(overview, R.id.balance_sub_area_total_percentage_title));
        assertSlices(overview, 90, 10);

        View area = page(1);
        assertEquals("40.00", text(area, R.id.balance_first_percentage));
        assertEquals("48.00", text(area, R.id.balance_second_percentage));
        assertEquals("Small business", text(area, R.id.balance_third_percentage_title));
        assertEquals("6.00", text(area, R.id.balance_percentage));
        // The area's slices add up to 100: 6 + 40 + 48 + 6.
        assertSlices(area, 6, 40, 48, 6);

        ExpandableListView list = area.findViewById(R.id.expandableListView);
        ExpandableListAdapter devices = list.getExpandableListAdapter();
        assertEquals(3, devices.getGroupCount());
        // Child 1 of group 0 is a device whose read status background is expected to be red.
        View failedRow = devices.getChildView(0, 1, false, null, list);
        assertEquals("Dairy Grant", text(failedRow, R.id.device_name));
        assertEquals(ChartColors.RED, ((ColorDrawable) failedRow.findViewById(R.id.read_status).getBackground()).getColor());
    }

    @Test
    public void changedChoicesAskAgainAndShowTheNewAnswer() {
        select(R.id.mainDevices, 1);
        // With the second main device chosen, only two pages remain.
        assertEquals(2, pages().getCount());
        assertEquals("6.00", text(page(0), R.id.balance_percentage));

        select(R.id.dealers, 1);
        assertEquals("62.00", text(page(0), R.id.balance_percentage));

        // These pick 1 and 3 May 2024 as the range bounds.
        pickDate(R.id.date_from_button, 1);
        pickDate(R.id.date_to_button, 3);
        // Totals are shown with a space as the thousands separator and two decimals.
        assertEquals("4 800.00", text(page(0), R.id.balance_main_device_total));

        select(R.id.variables, 1);
        assertEquals("50 640.00", text(page(0), R.id.balance_main_device_total));
    }

    @Test
    public void balanceWithoutAreasShowsEmptyView() {
        // Region position 3 gives a balance with no areas.
        select(R.id.regions, 3);

        View emptyView = activity.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(View.VISIBLE, emptyView.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, emptyView.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pager).getVisibility());
    }

    @Test
    public void exportDownloadsTheWorkbookAndOpensIt() throws Exception {
        page(0).findViewById(R.id.export_to_excel_button).performClick();
        assertEquals(activity.getString(R.string.balance_download_has_just_begun), ShadowToast.getTextOfLatestToast());

        // The opening intent is fetched through TestSupport.waitFor, not read right after the
        // click.
        Intent open = TestSupport.waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
        File file = new File(open.getData().getPath());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", open.getType());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        // The file name is "Balance-" followed by digits and dashes with an .xlsx extension, and
        // the file must not be empty.
        assertTrue(file.getName().matches("Balance-[-0-9]+\\.xlsx") && file.length() > 0);
    }

    private BalanceFragmentPageAdapter pages() {
        return (BalanceFragmentPageAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
    }

    /**
     * The shown page: the pager keeps the first fragments it was given and shows each new answer in
     * them (the overview has no area index, area pages follow it).
     */
    private View page(int position) {
        // Null or detached fragments in the manager's list are skipped, and the cast assumes every
        // added fragment is a BalanceAreaFragment. Position 0 maps to index -1, and position 1
        // maps to area 0. The method returns null when nothing matches.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment != null && fragment.isAdded() && ((BalanceAreaFragment) fragment).getBalanceAreaIndex() == position - 1)
                return fragment.getView();
        return null;
    }

    /** Chooses a drawer item and refreshes from the menu. */
    private void select(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // The refresh menu item is clicked after the spinner changes, and settle() lets the new
        // answer show.
        shadowOf(activity).clickMenuItem(R.id.item_refresh);
        TestSupport.settle();
    }

    /** Picks a day of May 2024 in the drawer's date picker. */
    private void pickDate(int buttonId, int day) {
        activity.findViewById(buttonId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 is May because DatePickerDialog months start at 0.
        dialog.updateDate(2024, 4, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
    }

    private static void assertSlices(View page, float... percentages) {
        IPieDataSet slices = ((PieChart) page.findViewById(R.id.chartView)).getData().getDataSet();
        // The slice count must match first, then each slice is compared with its expected
        // percentage in order, within 0.001.
        assertEquals(percentages.length, slices.getEntryCount());
        for (int i = 0; i < percentages.length; i++)
            assertEquals(percentages[i], slices.getEntryForIndex(i).getVal(), 0.001);
    }
}
