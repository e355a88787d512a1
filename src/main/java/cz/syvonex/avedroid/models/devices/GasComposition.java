/*
 * Gas composition values: one double per component, plus superior value and real density. The
 * compressibility method is stored as a raw integer code in CompressibilityType_2, and
 * getCompressibilityType turns that code into the enum.
 */
package cz.syvonex.avedroid.models.devices;

public class GasComposition {

    public int CompressibilityType_2;
    public double N2;
    public double CO2;
    public double H2O;
    public double H2S;
    public double H2;
    public double O2;
    public double CO;
    public double He;
    public double Ar;
    public double C1H4;
    public double C2H6;
    public double C3H8;
    public double iC4H10;
    public double nC4H10;
    public double iC5H12;
    public double nC5H12;
    public double C6H14;
    public double C7H16;
    public double C8H18;
    public double C9H20;
    public double C10H22;
    public double Superior;
    public double RealDensity;

    /**
     * Delegates to fromValue, so code 2 gives SGERG88 and any unknown code gives NONE.
     */
    public CompressibilityType getCompressibilityType() {
        return CompressibilityType.fromValue(CompressibilityType_2);
    }

}
