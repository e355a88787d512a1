/*
 * A summary screen that reuses the parent's view inflation, header and list setup, and pie chart
 * styling, but with its own layout and a Balance-based update that draws two slices and fills
 * summary totals. The export listener is attached to its button once, in onActivityCreated, so it
 * must be set before then. The listener callbacks and chart lookup still come from the parent's
 * onActivityCreated.
 */
package cz.syvonex.avedroid.screens.balance;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.dashboard.Balance;
import cz.syvonex.avedroid.services.ChartColors;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BalanceOverviewFragment extends BalanceAreaFragment {

    View.OnClickListener onExportButtonClick;

    public void setOnExportButtonClick(View.OnClickListener onExportButtonClick) {
        this.onExportButtonClick = onExportButtonClick;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs once: a listener set after this point never reaches the button, and a null one
        // leaves the button with no click handler.
        view.findViewById(R.id.export_to_excel_button).setOnClickListener(onExportButtonClick);
    }

    /**
     * This overloads rather than overrides the parent's updateUi(BalanceArea), which stays
     * callable; a null balance leaves the screen unchanged.
     */
    public void updateUi(final Balance balance)
    {
        if (balance == null) return;

        // Entries, labels and colors are matched by position: the sub-area slice is green and the
        // balance total slice is red.
        updatePieChart(
                Arrays.asList(
                        new Entry(balance.getSubAreaTotalPercentage().floatValue(), 0),
                        new Entry(balance.getBalanceTotalPercentage().floatValue(), 0)),
                Arrays.asList(balance.SubAreaTotalTitle, "BALANCE TOTAL"),
                Arrays.asList(ChartColors.NEPHRITIS_GREEN, ChartColors.RED));

        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        final DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", symbols);
        final Map<Integer, String> fields = new HashMap<Integer, String>()
        {{
            put(R.id.balance_title, "SUMMARY");
            put(R.id.balance_main_device_total, decimalFormat.format(balance.MainDeviceTotal));
            put(R.id.balance_balance_total, decimalFormat.format(balance.BalanceTotal));
            // Unlike the parent's "%.2f", the percentages here use the grouped format, so 12.5
            // shows as "12.50" and 1234.5 as "1 234.50".
            put(R.id.balance_percentage, decimalFormat.format(balance.BalanceTotalPercentage));
            put(R.id.balance_sub_area_total, decimalFormat.format(balance.SubAreaTotal));
            put(R.id.balance_sub_area_percentage, decimalFormat.format(balance.SubAreaTotalPercentage));
            put(R.id.balance_sub_area_total_title, balance.SubAreaTotalTitle);
            put(R.id.balance_sub_area_total_percentage_title, balance.getSubAreaTotalPercentageTitle());
        }};

        for(Integer fieldId : fields.keySet()) {
            ((TextView)view.findViewById(fieldId)).setText(fields.get(fieldId));
        }
    }

    @Override
    protected  int getFragmentLayout(){
        return R.layout.balance_overview_fragment;
    }

    @Override
    public String getTitle() {
        // A fixed title, so unlike the parent it works before any data is set.
        return  "Overview";
    }
}
