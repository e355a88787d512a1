/*
 * Feeds an expandable list from one BalanceArea. Each AreaItems entry is a group, shown with its
 * upper-cased name and its SubTotal after a sum sign, and its Items are the child rows, one
 * BalanceDevice each. Array access is wrapped so that a missing array or a bad position gives a
 * count of zero or a null item, which the view methods replace with "-" placeholders. Child rows
 * mark failed reads in red, show rows without a PlaceGuid in bold secondary colour, and otherwise
 * colour a dealer strip from the dealer whose code matches.
 */
package cz.syvonex.avedroid.screens.balance;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.dashboard.BalanceArea;
import cz.syvonex.avedroid.models.dashboard.BalanceAreaItem;
import cz.syvonex.avedroid.models.dashboard.BalanceDevice;
import cz.syvonex.avedroid.models.reading.ReadStatus;
import cz.syvonex.avedroid.models.users.Dealer;
import cz.syvonex.avedroid.services.ChartColors;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class BalanceAreaExpandableListAdapter extends BaseExpandableListAdapter
{
    Context context;
    BalanceArea balanceArea;

    public BalanceAreaExpandableListAdapter(BalanceArea balanceArea, Context context)
    {
        this.balanceArea = balanceArea;
        this.context = context;
    }

    @Override
    public int getGroupCount()
    {
        // A null balanceArea or AreaItems is caught and logged here, so the list shows no groups
        // instead of crashing.
        try {
            return balanceArea.AreaItems.length;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        try {
            // A group whose Items is null reports zero children.
            return balanceArea.AreaItems[groupPosition].Items.length;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        try {
            return balanceArea.AreaItems[groupPosition];
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        try {
            return balanceArea.AreaItems[groupPosition].Items[childPosition];
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Child ids are only positions within their group, and hasStableIds reports false, so the
        // list does not treat them as unique.
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        BalanceAreaItem balanceAreaItem = (BalanceAreaItem)getGroup(groupPosition);

        if (balanceAreaItem == null) {
            balanceAreaItem = new BalanceAreaItem();
            balanceAreaItem.Name = "-";
            balanceAreaItem.SubTotal = 0.0;
        }

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.balance_area_group, null);
        }

        // Uses a space for grouping and always two decimals, so 1234567.5 shows as "1 234 567.50";
        // the decimal mark follows the default locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", symbols);

        String groupName = balanceAreaItem.Name == null ? "" : balanceAreaItem.Name;
        groupName = groupName.toUpperCase();

        TextView groupNameView = convertView.findViewById(R.id.group_name);
        groupNameView.setText(groupName);

        TextView groupValueView = convertView.findViewById(R.id.group_value);
        groupValueView.setText("\u2211 " + decimalFormat.format(balanceAreaItem.SubTotal));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        BalanceDevice balanceDevice = (BalanceDevice)getChild(groupPosition, childPosition);

        if (balanceDevice == null) {
            balanceDevice = new BalanceDevice();
            balanceDevice.Name = "-";
            balanceDevice.DealerIdentification = "";
        }

        // convertView is ignored and a fresh row is inflated each time, so the red status and bold
        // styling set on an earlier row never carry over to another device.
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.balance_area_item, parent,false);

        TextView deviceNameView = convertView.findViewById(R.id.device_name);
        deviceNameView.setText(balanceDevice.Name);

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00", symbols);

        TextView deviceValue = convertView.findViewById(R.id.device_value);
        deviceValue.setText(decimalFormat.format(balanceDevice.Value));

        // Only a status equal to the FAILURE value paints the status cell red; any other status
        // leaves it as inflated.
        if (balanceDevice.ReadStatus == ReadStatus.FAILURE.getValue()) {
            convertView.findViewById(R.id.read_status).setBackgroundColor(ChartColors.RED);
        }

        // A device without a PlaceGuid is shown bold in the secondary text colour and gets no
        // dealer strip.
        if (TextUtils.isEmpty(balanceDevice.PlaceGuid)) {
            final int depersonalizedColor = convertView.getResources().getColor(R.color.secondary_text);
            deviceNameView.setTypeface(null, Typeface.BOLD);
            deviceNameView.setTextColor(depersonalizedColor);

            deviceValue.setTypeface(null, Typeface.BOLD);
            deviceValue.setTextColor(depersonalizedColor);

        } else {
            Dealer dealer = getDealer(balanceDevice.DealerIdentification);

            if (dealer!= null) {
                try {
                    // Color.parseColor throws on a badly formed colour string; that is caught and
                    // logged, and the strip keeps its inflated colour.
                    convertView.findViewById(R.id.dealer).setBackgroundColor(Color.parseColor(dealer.color));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return convertView;
    }

    /**
     * Does a linear, case-sensitive search on identificationCode over the application's dealer
     * list; empty input or no match returns null.
     */
    public Dealer getDealer(String dealerGuid)
    {
        if (TextUtils.isEmpty(dealerGuid))
            return null;

        for (Dealer dealer: AveDroidApplication.dealers)
            if (dealerGuid.equals(dealer.identificationCode))
                return dealer;

        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }
}
