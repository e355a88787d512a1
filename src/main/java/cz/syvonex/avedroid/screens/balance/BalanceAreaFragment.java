/*
 * Shows one balance area: a percentage table for its first items, a pie chart of the area balance
 * plus each item's share, formatted value texts, and an expandable list of devices with a
 * swipeable header. The host calls setListener before the activity is created so that
 * onFragmentReady fires, and then calls updateUi, which needs the chart found in
 * onActivityCreated. The inflated view is kept in a field and reused by every helper that looks up
 * text views. On detach, the support library's private child fragment manager field is cleared
 * through reflection.
 */
package cz.syvonex.avedroid.screens.balance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.dashboard.BalanceArea;
import cz.syvonex.avedroid.models.dashboard.BalanceAreaItem;
import cz.syvonex.avedroid.models.dashboard.BalanceDevice;
import cz.syvonex.avedroid.models.users.Dealer;
import cz.syvonex.avedroid.services.ChartColors;
import cz.syvonex.avedroid.services.OnSwipeTouchListener;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BalanceAreaFragment extends Fragment {

    /**
     * Reflected handle on Fragment's private mChildFragmentManager, resolved once per class load;
     * it stays null if the field is not found, and onDetach then skips the clearing step.
     */
    private static final  Field sChildFragmentManagerField;

    private BalanceArea balanceArea;
    protected BalanceAreaFragmentListener listener;
    PieChart pieChart;
    /**
     * Stays -1 until setBalanceArea supplies a position; getBalanceAreaIndex only reports it back.
     */
    int balanceAreaIndex = -1;
    protected View view;

    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        sChildFragmentManagerField = f;
    }

    public void setBalanceArea(BalanceArea balanceArea, int balanceAreaIndex) {
        this.balanceArea = balanceArea;
        this.balanceAreaIndex = balanceAreaIndex;
    }

    public int getBalanceAreaIndex() {
        return balanceAreaIndex;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The earlier view is detached from its old parent first, because on an InflateException
        // that same view is returned and could not be added to a new container while it still had
        // a parent.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            view = inflater.inflate(getFragmentLayout(), container, false);

        } catch (InflateException e) {
        /* inflation failed, keep the previously inflated view */
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is optional in the layout, so a layout without it gets no header and no
        // child-click handling.
        final ExpandableListView expandableListView = view.findViewById(R.id.expandableListView);
        if (expandableListView != null) {
            View headerView = getActivity().getLayoutInflater().inflate(R.layout.balance_area_fragment_header, null);
            // A right swipe on the header is forwarded as a back request; with no listener set it
            // does nothing.
            headerView.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                @Override
                public void onSwipeRight() {
                    if (listener != null) {
                        listener.onBackPressed();
                    }
                }
            });
            expandableListView.addHeaderView(headerView);
            expandableListView.setClickable(true);
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The catch covers an adapter or child of an unexpected type; every path
                    // returns true, so the click is always reported as handled.
                    try {
                        final BalanceAreaExpandableListAdapter adapter = (BalanceAreaExpandableListAdapter)expandableListView.getExpandableListAdapter();
                        if (adapter == null) {
                            return true;
                        }

                        final BalanceDevice balanceDevice = (BalanceDevice)adapter.getChild(groupPosition, childPosition);
                        if (balanceDevice == null) {
                            return true;
                        }

                        // A toast appears only when the adapter finds a dealer for the device's
                        // DealerIdentification, and it shows the dealer followed by the device
                        // name.
                        final Dealer dealer = adapter.getDealer(balanceDevice.DealerIdentification);
                        if (dealer != null) {
                            Toast.makeText(getActivity(), String.format("%s %s", dealer, balanceDevice.Name), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            });
        }

        // The chart is looked up before the listener is told the fragment is ready, so an updateUi
        // call made from onFragmentReady can draw into it.
        pieChart = getView().findViewById(R.id.chartView);

        if (listener != null) {
            listener.onFragmentReady(this);
        }

        View showSummaryButton = getView().findViewById(R.id.show_summary_button);
        if (showSummaryButton != null) {
            showSummaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    listener.onCommand("showSummary");
                }
            });
        }
    }

    /**
     * The new area is stored even when it is null or too small, but the screen only refreshes when
     * there are at least two items; otherwise the earlier texts, chart and list stay as they were.
     */
    public void updateUi(BalanceArea balanceArea) {

        this.balanceArea = balanceArea;

        if (balanceArea == null) return;
        if (balanceArea.AreaItems == null) return;
        if (balanceArea.AreaItems.length < 2) return;

        updatePercentageTableFrom(balanceArea.AreaItems);
        createPieChartFrom(balanceArea.AreaItems);
        UpdateTexts();

        ExpandableListView listView = view.findViewById(R.id.expandableListView);
        // A fresh adapter on every call replaces whatever the list showed before.
        listView.setAdapter(new BalanceAreaExpandableListAdapter(balanceArea, getActivity()));
    }

    /**
     * The third row is filled only when there are exactly three items; with two, or with four or
     * more, it is cleared, and items past the second never appear in this table. Percentages use
     * the default locale, so 12.5 shows as "12.50".
     */
    private void updatePercentageTableFrom(BalanceAreaItem[] areaItems) {

        BalanceAreaItem firstAreaItem = areaItems[0], secondAreaItem = areaItems[1];
        BalanceAreaItem thirdAreaItem = (areaItems.length == 3) ? areaItems[2] : null;

        setTextFor(R.id.balance_first_percentage_title, firstAreaItem.Name);
        setTextFor(R.id.balance_first_percentage, String.format("%.2f", firstAreaItem.SubTotalPercentage));
        setTextFor(R.id.balance_second_percentage_title, secondAreaItem.Name);
        setTextFor(R.id.balance_second_percentage, String.format("%.2f", secondAreaItem.SubTotalPercentage));

        if (thirdAreaItem != null) {
            setTextFor(R.id.balance_third_percentage_title, thirdAreaItem.Name);
            setTextFor(R.id.balance_third_percentage, String.format("%.2f", thirdAreaItem.SubTotalPercentage));
        } else {
            setTextFor(R.id.balance_third_percentage_title, "");
            setTextFor(R.id.balance_third_percentage, "");
        }
    }

    /**
     * The id must exist in the current view and belong to a TextView, or this call throws.
     */
    private void setTextFor(final int fieldId, final String value){
        ((TextView)view.findViewById(fieldId)).setText(value);
    }

    /**
     * The first slice is the area balance, followed by one slice per item, all with x index 0; the
     * four colors line up with the balance slice plus up to three items.
     */
    private void createPieChartFrom(BalanceAreaItem[] items) {

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        labels.add(balanceArea.AreaBalancePercentageTitle);
        entries.add(new Entry(balanceArea.getAreaBalancePercentage().floatValue(), 0));

        for (BalanceAreaItem item : items) {
            labels.add(item.SubTotalPercentageTitle);
            entries.add(new Entry(item.getSubTotalPercentage().floatValue(), 0));
        }

        updatePieChart(entries, labels, Arrays.asList(ChartColors.RED, ChartColors.BELIZE_HOLE_BLUE, ChartColors.NEPHRITIS_GREEN, ChartColors.ORANGE));

    }

    /**
     * Values, slice text, centre hole and legend are all switched off, so the chart shows only
     * colored slices and the numbers come from the text views.
     */
    protected void updatePieChart(List<Entry> entries, List<String> labels, List<Integer> colors) {
        PieDataSet pieDataSet = new PieDataSet(entries, "");
        pieDataSet.setColors(colors);
        pieDataSet.setDrawValues(false);
        pieDataSet.setSliceSpace(3f);
        pieDataSet.setSelectionShift(5f);
        pieDataSet.setHighlightEnabled(true);

        pieChart.setDescription("");
        pieChart.setTouchEnabled(false);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setExtraOffsets(5, 5, 5, 5);
        pieChart.setDrawSliceText(false);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setDrawCenterText(false);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        PieData pieData = new PieData(labels, pieDataSet);
        pieChart.setData(pieData);
        pieChart.getLegend().setEnabled(false);

        // Both axes animate over 1400 ms.
        pieChart.animateXY(1400, 1400); // horizontal, vertical
    }

    /**
     * Each id is written on its own, so the arbitrary order of the HashMap does not matter. The
     * subtotal is the main device value minus the area balance: 1500.00 and 250.50 give 1249.50,
     * shown as "1 249.50" with a space for grouping and the locale's decimal mark.
     */
    private void UpdateTexts() {

        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        final DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", symbols);
        final Map<Integer, String> fields = new HashMap<Integer, String>()
        {{
            put(R.id.balance_main_device_name, balanceArea.MainDevice.Name);
            put(R.id.balance_subtotal, getSubTotalTitleFrom(balanceArea.AreaItems));
            put(R.id.balance_region_name, balanceArea.RegionName);
            put(R.id.balance_main_device_value, decimalFormat.format(balanceArea.MainDevice.Value));
            put(R.id.balance_subtotal_value, decimalFormat.format(balanceArea.MainDevice.Value - balanceArea.AreaBalance));
            put(R.id.balance_value, decimalFormat.format(balanceArea.AreaBalance));
            put(R.id.balance_percentage, String.format("%.2f", balanceArea.AreaBalancePercentage));
        }};

        for (Integer fieldId : fields.keySet()) {
            setTextFor(fieldId, fields.get(fieldId));
        }
    }

    /**
     * Item names are joined with "+", so A, B and C give "A+B+C".
     */
    private String getSubTotalTitleFrom(BalanceAreaItem[] areaItems){
        List<String> subAreaNames = new ArrayList<>();

        for (BalanceAreaItem item : areaItems) {
            subAreaNames.add(item.Name);
        }

        return TextUtils.join("+", subAreaNames);
    }

    /**
     * Subclasses override this to use another layout, which must hold every id that their updateUi
     * writes to.
     */
    protected  int getFragmentLayout(){
        return R.layout.balance_area_fragment;
    }

    /**
     * Needs a balance area with a main device, so it fails if called before setBalanceArea or
     * updateUi.
     */
    public String getTitle() {
        return  balanceArea.MainDevice.Name;
    }

    public void setListener(BalanceAreaFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * After the superclass detaches, the private child fragment manager is set to null; any
     * reflection failure is printed and ignored.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (sChildFragmentManagerField != null) {
            try {
                sChildFragmentManagerField.set(this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
