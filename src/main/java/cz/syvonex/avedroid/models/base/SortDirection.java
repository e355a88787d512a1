/*
 * Sort order with an integer code per constant and a short text form.
 */
package cz.syvonex.avedroid.models.base;

public enum SortDirection {
    ASCENDING(0),
    DESCENDING(1);

    private final int value;
    SortDirection(int value) {
        this.value = value;
    }

    public int getValue() { return value; }

    /**
     * Cached copy of values(); fromInteger indexes into it by position. A code past the end falls
     * back to ASCENDING, so 1 gives DESCENDING and 5 gives ASCENDING.
     */
    static final SortDirection[] values = SortDirection.values();
    public static SortDirection fromInteger(int i) {
        return i < values.length ? SortDirection.values[i] : SortDirection.ASCENDING;
    }

    /**
     * Code 0 gives "ASC" and any other code gives "DESC".
     */
    @Override
    public String toString() {
        return value == 0 ? "ASC" : "DESC";
    }
}
