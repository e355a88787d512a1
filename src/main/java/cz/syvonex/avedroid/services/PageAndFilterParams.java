/*
 * Holds paging, search, sort and region choices for a list request. It offers string getters for
 * building query parameters and getters that substitute fallbacks for a missing query or region.
 */
package cz.syvonex.avedroid.services;

import android.text.TextUtils;

import cz.syvonex.avedroid.models.base.SortDirection;
import cz.syvonex.avedroid.models.system.Region;

public class PageAndFilterParams {
    private final int start;
    private final int limit;
    private final String query;
    private final SortDirection sortDirection;
    private final String sortBy;
    private final Region region;

    public PageAndFilterParams(int start, int limit, final String query, SortDirection sortDirection, final String sortBy, Region region) {
        this.start = start;
        this.limit = limit;
        this.query = query;
        this.sortDirection = sortDirection;
        this.sortBy = sortBy;
        this.region = region;
    }

    public int getStart() {
        return start;
    }

    public String getStartAsString() {
        return String.valueOf(start);
    }

    public int getLimit() {
        return limit;
    }

    public String getLimitAsString() {
        return String.valueOf(limit);
    }

    public String getQuery() {
        // Null, empty and whitespace-only queries all come back as "", and "  pump " becomes
        // "pump".
        return TextUtils.isEmpty(query)? "": query.trim();
    }

    public SortDirection getSortDirection() {
        return sortDirection;
    }

    public String getSortDirectionAsString() {
        // String.valueOf gives the literal "null" when no sort direction was set.
        return String.valueOf(sortDirection);
    }

    public String getSortBy() {
        return sortBy;
    }

    public Region getRegion() {
        // A null region is replaced by whatever Region.getEmptyOne() returns, on every call.
        return region == null? Region.getEmptyOne(): region;
    }
}
