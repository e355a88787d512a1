/*
 * Place list filters, each with an integer code. fromInteger looks a code up by its position in
 * the enum.
 */
package cz.syvonex.avedroid.models.devices;

public enum PlaceViewType {
    ALL(0),
    READING_DONE(1),
    READING_FAILURE(2),
    READING_IN_PROGRESS(3);

    private final int value;
    PlaceViewType(int value) {
        this.value = value;
    }

    public int getValue() { return value; }

    /**
     * Cached array of the constants. A code at or past its length falls back to ALL, so 2 gives
     * READING_FAILURE and 4 gives ALL.
     */
    static final PlaceViewType[] values = PlaceViewType.values();
    public static PlaceViewType fromInteger(int i) {
        return i < values.length ? PlaceViewType.values[i] : PlaceViewType.ALL;
    }
}
