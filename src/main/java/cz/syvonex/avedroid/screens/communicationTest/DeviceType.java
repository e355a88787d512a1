/*
 * Lists the supported device types, each with a numeric value and a readable display name used as
 * the spinner label and sort key.
 */
package cz.syvonex.avedroid.screens.communicationTest;

public enum DeviceType {
    DatcomAMR(0),
    MiniElcor(1),
    MidiElcor(2),
    Elcor94(3),
    Elcor2(4),
    MicroElcor(5),
    PicoDatcom(6),
    MicroElcor2(7),
    MaxiElcor(8),
    PicoElcor(9),
    NanoElcor(10),
    Datcom2(11),
    MaxiDatcom(12),
    MidiDatcom(13),
    MiniDatcom(14),
    ElcorPlus(15),
    DatcomPlus(16),
    ElcorLite(17);

    /**
     * Set per constant; here each value equals the constant's ordinal, 0 to 17.
     */
    private final int value;

    private DeviceType(int value) {
        this.value = value;
    }

    /**
     * Matches the display name from toString, ignoring case, not the constant name; e.g. "elcor 2"
     * gives Elcor2, while "Elcor2" or null matches nothing and falls back to MaxiElcor.
     */
    public static DeviceType fromString(String deviceType) {
        for (DeviceType dt : DeviceType.values()) {
            if (dt.toString().equalsIgnoreCase(deviceType)) return dt;
        }
        return MaxiElcor;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Every constant has a case; name() is returned only for a constant without one.
        switch (this) {
            case MiniDatcom:
                return "Mini Datcom";
            case MidiDatcom:
                return "Midi Datcom";
            case MaxiDatcom:
                return "Maxi Datcom";
            case Datcom2:
                return "Datcom 2";
            case DatcomAMR:
                return "Datcom AMR";
            case DatcomPlus:
                return "Datcom Plus";
            case Elcor2:
                return "Elcor 2";
            case ElcorPlus:
                return "Elcor Plus";
            case ElcorLite:
                return "Elcor Lite";
            case Elcor94:
                return "Elcor 94";
            case MaxiElcor:
                return "Maxi Elcor";
            case MidiElcor:
                return "Midi Elcor";
            case MiniElcor:
                return "Mini Elcor";
            case NanoElcor:
                return "Nano Elcor";
            case PicoElcor:
                return "Pico Elcor";
            case MicroElcor:
                return "Micro Elcor";
            case PicoDatcom:
                return "Pico Datcom";
            case MicroElcor2:
                return "Micro Elcor 2";

        }
        return this.name();
    }
}
