/*
 * Three keyed series of float values for pump statistics charts; LinkedHashMap keeps the keys in
 * insertion order.
 */
package cz.syvonex.avedroid.models.dataPumps;

import java.util.LinkedHashMap;

public class DataPumpStatisticChartData {

    public LinkedHashMap<String, Float> SucessRate;
    public LinkedHashMap<String, Float> Failures;
    public LinkedHashMap<String, Float> Ok;
}
