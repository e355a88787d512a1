package cz.syvonex.avedroid.models.reading;

import cz.syvonex.avedroid.R;

public enum ReadStatus
{
    /** Reading status is not known */
    UNKNOWN(-1),
    /** data request is created, but not processed yet */
    NOT_ASSIGNED(0),
    /** data request is assigned to first Device Server */
    ASSIGNED_TO_DEVICE_SERVER(1),
    /** data request is assigned to driver */
    ASSIGNED_TO_DRIVER(2),
    /** data request is under processing */
    DATA_READING(3),
    /** data request is processed, data was completely read */
    READING_DONE(4),
    /** data request is processed, data was only partially read */
    READING_PARTIALLY_DONE(5),
    /** reading process failed */
    FAILURE(6),
    /** reading process failed - duplication of data request */
    DUPLICATE_REQUEST(7),
    /** connection to the source of data has been established - reading process starts */
    CONNECTING(8),
    /** data request partially done, waiting for associated call(s) to complete */
    WAITING_FOR_ASSOCIATED_CALLS(9);

    private final int value;

    ReadStatus(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * Linear search over the values. An unmatched code returns UNKNOWN, never null.
     */
    public static ReadStatus fromValue(int value) {
        for (ReadStatus type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }

        return ReadStatus.UNKNOWN;
    }

    /**
     * Status must not be null, since switching on a null enum throws. UNKNOWN, NOT_ASSIGNED and
     * DUPLICATE_REQUEST fall to the default document icon.
     */
    public static int getImage(ReadStatus status)
    {
        switch(status)
        {
            case ASSIGNED_TO_DEVICE_SERVER:
            case ASSIGNED_TO_DRIVER:
                return R.drawable.ic_read_status_assigned;
            case CONNECTING:
                return R.drawable.ic_read_status_connecting;
            case DATA_READING:
                return R.drawable.ic_read_status_reading;
            case FAILURE:
                return R.drawable.ic_read_status_failure;
            case READING_DONE:
                return R.drawable.ic_read_status_done;
            case READING_PARTIALLY_DONE:
                return R.drawable.ic_read_status_partially_done;
            case WAITING_FOR_ASSOCIATED_CALLS:
                return R.drawable.ic_read_status_waiting;
            default:
                return R.drawable.ic_document_places;
        }
    }
}
