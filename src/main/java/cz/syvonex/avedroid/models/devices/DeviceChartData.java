/*
 * Chart table made of column names and rows of string cells.
 */
package cz.syvonex.avedroid.models.devices;

public class DeviceChartData {
    public String[] columns;
    public String[][] data;
}
