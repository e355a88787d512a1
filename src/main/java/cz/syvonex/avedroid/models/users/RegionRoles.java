package cz.syvonex.avedroid.models.users;

/**
 * Each value is a single bit, so several roles combine in one mask. For example, reading plus
 * source data is 32 | 64 = 96.
 */
public enum RegionRoles {
    /**
     * Client can show consumption place readings.
     */
    CONSUMPTION_PLACE_READING(1 << 5),

    /**
     * Client can display source data.
     */
    SHOW_SOURCE_DATA(1 << 6),

    /**
     * Data source management.
     */
    SOURCE_DATA_MANAGEMENT(1 << 7),
    /**
     * Data warehouse management.
     */
    DATA_WAREHOUSE_MANAGEMENT(1 << 13),
    /**
     * Manage diagnostic data.
     */
    DIAGNOSTICS_MANAGEMENT(1 << 16);

    private final int value;

    private RegionRoles(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
