/*
 * Request settings for a balance query: field, data type, truncation, dealer, region, date range,
 * daylight-saving flag and main device filter.
 */
package cz.syvonex.avedroid.models.dashboard;

import java.util.Date;

public class BalanceParameters {
    public String fieldName;
    public int dataType;
    public boolean truncateData;
    public int dealerId;
    public int regionId;
    public Date dateFrom;
    public Date dateTo;
    public boolean withDaylightSavingTime;
    public String mainDeviceGuidFilter;

    /**
     * Sets default values: dataType 2, dealerId and regionId -1, both flags false, and both string
     * filters null. dateFrom and dateTo stay null until a caller sets them.
     */
    public BalanceParameters()
    {
        fieldName = null;
        dataType = 2;
        truncateData = false;
        dealerId = -1;
        regionId = -1;
        withDaylightSavingTime = false;
        mainDeviceGuidFilter = null;
    }
}
