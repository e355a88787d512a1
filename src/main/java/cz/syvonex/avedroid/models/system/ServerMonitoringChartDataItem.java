/*
 * One monitoring sample: a timestamp and values keyed by series name.
 */
package cz.syvonex.avedroid.models.system;

import java.util.Date;
import java.util.LinkedHashMap;

public class ServerMonitoringChartDataItem {

    public Date timestamp;

    public LinkedHashMap<String, Float> data;
}
