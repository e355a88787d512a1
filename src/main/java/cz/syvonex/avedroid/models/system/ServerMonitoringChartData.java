/*
 * Holds timestamped monitoring samples and reshapes them for a chart: series names come from the
 * first sample's keys, each series becomes an ordered label-to-value map, and keywords in the name
 * pick units, fill and color. DataRange decides whether labels carry the day of month.
 */
package cz.syvonex.avedroid.models.system;

import cz.syvonex.avedroid.services.ChartColors;
import cz.syvonex.avedroid.services.DateExtensions;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServerMonitoringChartData {

    public int DataRange;

    public ArrayList<ServerMonitoringChartDataItem> Items;

    DateExtensions dateExtensions = new DateExtensions();

    /**
     * A null Items yields a new empty list each call, so callers can iterate without a null check.
     */
    public ArrayList<ServerMonitoringChartDataItem> getItems() {
        return Items == null ? new ArrayList<ServerMonitoringChartDataItem>() : Items;
    }

    public ArrayList<String> getChartTypes() {
        ArrayList<String> result = new ArrayList<>();

        if (getItems().size() > 0) {
            ServerMonitoringChartDataItem firstItem = getItems().get(0);
            if (firstItem.data != null)
                for (Map.Entry<String, Float> entry : firstItem.data.entrySet())
                    result.add(entry.getKey());
        }

        return result;
    }

    /**
     * Samples lacking the series are skipped; because labels are map keys, two samples with the
     * same label keep only the later value.
     */
    public LinkedHashMap<String, Float> getChartDataFor(String serieName) {
        LinkedHashMap<String, Float> result = new LinkedHashMap<>();
        for (ServerMonitoringChartDataItem item : getItems())
            if (item.data != null && item.data.containsKey(serieName))
                result.put(timestampToString(item.timestamp), item.data.get(serieName));

        return result;
    }

    /**
     * A DataRange below 5 gives only the hours-and-minutes text; otherwise the day of month is
     * prefixed, so a sample on the 14th gives "14. " followed by that text.
     */
    private String timestampToString(Date timestamp) {
        if (DataRange < 5) {
            return dateExtensions.toHoursAndMinutesString(timestamp);
        }

        return String.valueOf(timestamp.getDate()) + ". " + dateExtensions.toHoursAndMinutesString(timestamp)  ;
    }

    /**
     * Matching is on lowercase substrings, so "CpuUsage" and "ReadingSuccess" both get "%"; a null
     * name throws.
     */
    public String getUnitsFor(String serieName) {
        String lowerName = serieName.toLowerCase();

        if (lowerName.contains("usage"))
            return "%";
        else if (lowerName.contains("success"))
            return "%";

        return "";
    }

    public boolean getDrawFilledFor(String serieName) {
        String lowerName = serieName.toLowerCase();
        if (lowerName.contains("disk"))
            return true;
        else if (lowerName.contains("memory"))
            return true;
        else if (lowerName.contains("servers"))
            return true;
        else if (lowerName.contains("alarms"))
            return true;
        else if (lowerName.contains("errors"))
            return true;
        else if (lowerName.contains("success"))
            return true;
        else if (lowerName.contains("users"))
            return true;

        return false;
    }

    /**
     * Checks run in order, so a name containing both "disk" and "memory" gets the disk color;
     * unmatched names get green.
     */
    public int getColorFor(String serieName) {
        String lowerName = serieName.toLowerCase();
        if (lowerName.contains("disk"))
            return ChartColors.BELIZE_HOLE_BLUE;
        else if (lowerName.contains("memory"))
            return ChartColors.ORANGE;
        else if (lowerName.contains("alarms"))
            return ChartColors.PUMPKIN_ORANGE;
        else if (lowerName.contains("errors"))
            return ChartColors.RED;
        else if (lowerName.contains("users"))
            return ChartColors.PETER_RIVER_BLUE;

        return ChartColors.NEPHRITIS_GREEN;
    }

    /**
     * Reads the newest sample; if its data or the series is missing, the exception is printed and
     * 0 returned. Values are truncated, so 97.8 gives 97.
     */
    public int getLastValueFor(String serieName) {
        ArrayList<ServerMonitoringChartDataItem> items = getItems();

        if (items == null)
            return 0;

        if (items.size() == 0)
            return 0;

        try {
            return items.get(items.size() - 1).data.get(serieName).intValue();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }
}
