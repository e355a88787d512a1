/*
 * Compressibility methods, each paired with the integer code used for storage. fromValue turns a
 * stored code into a constant. toString gives the display label for each one.
 */
package cz.syvonex.avedroid.models.devices;

public enum CompressibilityType {
    NONE(0),
    AGANX19(1),
    SGERG88(2),
    AGANX19MOD(3),
    AGA8G1(4),
    AGA8G2(5),
    AGA892DC(6),
    GOSTNX19MOD(7);

    private final int value;

    CompressibilityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search over all constants for a matching code. An unknown code, such as 42, returns
     * NONE and throws nothing.
     */
    public static CompressibilityType fromValue(int value) {
        for (CompressibilityType e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return NONE;
    }

    /**
     * Every current constant has its own label here. The default branch returns the constant's own
     * name for any constant not listed.
     */
    @Override
    public String toString() {
        switch (this) {
            case NONE:
                return "Const.";
            case AGANX19:
                return "AGA NX 19";
            case SGERG88:
                return "SGERG-88";
            case AGANX19MOD:
                return "AGA NX 19-mod";
            case AGA8G1:
                return "AGA 8-G1";
            case AGA8G2:
                return "AGA 8-G2";
            case AGA892DC:
                return "AGA 8-92DC";
            case GOSTNX19MOD:
                return "GOST NX 19-mod";
            default:
                return name();
        }
    }
}
