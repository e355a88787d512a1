/*
 * Holds four series of call statistics, each a LinkedHashMap from a string key to a float, so the
 * keys keep their insertion order.
 */
package cz.syvonex.avedroid.models.reading;

import java.util.LinkedHashMap;

public class CallStatisticChartData {
    public LinkedHashMap<String, Float> Ok;
    public LinkedHashMap<String, Float> SuccessRate;
    public LinkedHashMap<String, Float> Failures;
    public LinkedHashMap<String, Float> ReadingTimeDuration;
}
