/*
 * Builds one list row per actual value. It fills in the name, tag name, description, value with
 * units, address and a short mark badge. Values of type System.Single or System.Double are shown
 * with four decimals. A Timestamp mark turns the row into a date display with no address. The
 * badge colour shows whether the value is linked to a tag, and the whole row is tinted when the
 * tag is bound to an alarm.
 */
package cz.syvonex.avedroid.screens.deviceData;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.actualValues.ActualValue;
import cz.syvonex.avedroid.screens.AnimatedArrayAdapter;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ActualValuesListAdapter extends AnimatedArrayAdapter<ActualValue> {

    /**
     * Badge colour when the value has no TagFieldName.
     */
    final int notConnectedColor = Color.parseColor("#c0392b");
    /**
     * Badge colour when TagFieldName is set.
     */
    final int connectedColor = Color.parseColor("#27ae60");
    final int timestampColor = Color.parseColor("#2980b9");
    /**
     * Whole-row background for values whose tag is bound to an alarm.
     */
    final int tagHasBindingToAlarmColor = Color.parseColor("#B3E5FC");
    private final ArrayList<ActualValue> items;

    public ActualValuesListAdapter(Context context, ArrayList<ActualValue> items) {
        super(context, R.layout.actual_values_list, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads from the list given to the constructor, the same list the fragment refills.
        ActualValue actualValue = items.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.actual_values_list, parent, false);
        TextView actualValueNameView = rowView.findViewById(R.id.actual_value_name);
        actualValueNameView.setText(actualValue.Name);
        TextView actualValueTagNameView = rowView.findViewById(R.id.actual_value_tag_name);
        actualValueTagNameView.setText(actualValue.TagName);
        TextView actualValueTagDescriptionView = rowView.findViewById(R.id.actual_value_tag_description);
        actualValueTagDescriptionView.setText(actualValue.TagDescription);

        String address = "A: " + actualValue.Address;
        String mark = actualValue.Mark;
        // With an empty Value this becomes a space followed by Units.
        String valueWithUnits = getFormattedValue(actualValue) + " " + actualValue.Units;
        // The comparison is case-sensitive, so only the exact mark "Timestamp" is reformatted.
        if ("Timestamp".equals(mark))
        {
            address = "";
            try {
                // If the value cannot be parsed, valueWithUnits keeps the plain value with units,
                // but the address stays blank and the mark still becomes "T".
                DateTime timeStamp = DateTime.parse(actualValue.Value);
                // Day and month have no leading zeros; hours, minutes and seconds are two digits.
                DateTimeFormatter dateFormat = DateTimeFormat.forPattern("d.M.yyyy HH:mm:ss");
                valueWithUnits = dateFormat.print(timeStamp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            mark = "T";
        }
        // Marks of five characters or fewer are kept whole. For example, "Counter" (7) becomes
        // "Co...", while "Alarm" (5) is unchanged.
        if (mark != null && mark.length() > 5) {
            mark = mark.substring(0, 2) + "..."; // zkrácení dlouhého zápisu na 2 znaky a 3 tečky
        }
        TextView actualValueValueView = rowView.findViewById(R.id.actual_value_with_units);
        actualValueValueView.setText(valueWithUnits);
        TextView actuaValueAddressView = rowView.findViewById(R.id.actual_value_address);
        actuaValueAddressView.setText(address);
        TextView actualValueTypeView = rowView.findViewById(R.id.actual_value_type);
        actualValueTypeView.setText(mark);

        // obarvení podle toho jestli je položka připojená k tagu
        int backgroundColor = TextUtils.isEmpty(actualValue.TagFieldName) ? notConnectedColor : connectedColor;
        // Ignores case and reads the original Mark, so any spelling of Timestamp gives the blue
        // badge even when the value was not reformatted above.
        if ("Timestamp".equalsIgnoreCase(actualValue.Mark)) backgroundColor = timestampColor;

        // Only the row background changes here; the badge keeps its own colour set below.
        if (actualValue.TagHasBindingToAlarm) {
            rowView.setBackgroundColor(tagHasBindingToAlarmColor);
        }
        actualValueTypeView.setBackgroundColor(backgroundColor);

        return rowView;
    }

    private String getFormattedValue(ActualValue actualValue) {
        // Empty or null values give an empty string, without trying to parse them.
        if (TextUtils.isEmpty(actualValue.Value)) return "";
        boolean floatNumber = "System.Single".equals(actualValue.ValueType);
        boolean doubleNumber = "System.Double".equals(actualValue.ValueType);
        String formattedValue = actualValue.Value;

        // For example, a Double value "3.14159265" becomes "3.1416". String.format uses the
        // default locale, so the decimal separator can be a comma.
        if (doubleNumber || floatNumber) {
            try {
                final String numberFormat = "%.4f";
                if (doubleNumber) {
                    double doubleValue = Double.parseDouble(actualValue.Value);
                    formattedValue = String.format(numberFormat, doubleValue);
                } else if (floatNumber) {
                    float floatValue = Float.parseFloat(actualValue.Value);
                    formattedValue = String.format(numberFormat, floatValue);
                }
            } catch (Exception ex) {
                // nepřevádím hodnotu a zobrazím ji v původní podobě
            }
        }
        return formattedValue;
    }
}
