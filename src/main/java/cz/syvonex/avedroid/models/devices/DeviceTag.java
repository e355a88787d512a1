/*
 * Definition of one device tag: naming, field name, grouping, display position, units, data
 * character, aggregation and type. It also holds number formatting and four warning or critical
 * limits, each with its own enable flag. toString combines the name and field for display,
 * getUnits avoids null, and isInGroup tests membership in the comma-separated Group string.
 */
package cz.syvonex.avedroid.models.devices;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class DeviceTag {
    public int Id;
    public String Name;
    public String Description;
    public String FieldName;
    public String DiffTagFieldName;
    public String ComputedVariableAsText;
    public String Period;
    public String Group;
    public int VisualPosition;
    public boolean Visible;
    public boolean Enabled;
    public String Units;
    public boolean IsComputed;
    public boolean IsReadOnly;
    public String DataCharacter;
    public String DataCharacterDescription;
    public String AggregationType;
    public String AggregationTypeDescription;
    public int Address;
    public int DecimalPlaceCount;
    public double ConvertCoefficient;
    public String DataType;
    public boolean IsLowCriticalLimitEnabled;
    public boolean IsLowWarningLimitEnabled;
    public boolean IsHighCriticalLimitEnabled;
    public boolean IsHighWarningLimitEnabled;
    public double HighWarningLimit;
    public double HighCriticalLimit;
    public double LowWarningLimit;
    public double LowCriticalLimit;
    public String NameWithUnits;
    public String PeriodDescription;

    /**
     * Example: NameWithUnits "Flow [m3/h]" and FieldName "F1" give "Flow [m3/h] [F1]". A null part
     * prints as "null".
     */
    @Override
    public String toString() {
        return String.format("%s [%s]", NameWithUnits, FieldName);
    }

    /**
     * A null or empty Units field gives "".
     */
    public String getUnits() { return TextUtils.isEmpty(Units) ? "" : Units; }

    /**
     * A null or empty Group or groupName gives false. Otherwise each comma-separated entry is
     * trimmed and compared without case. Example: Group "Main, Extra" with "extra" gives true,
     * while "Ext" gives false because only whole entries match.
     */
    public boolean isInGroup(String groupName) {
        if (TextUtils.isEmpty(Group)) return false;
        if (TextUtils.isEmpty(groupName)) return false;

        final List<String> groups = Arrays.asList(this.Group.split(","));
        for(String group : groups){
            if (groupName.equalsIgnoreCase(group.trim())) {
                return true;
            }
        }
        return false;
    }
}
