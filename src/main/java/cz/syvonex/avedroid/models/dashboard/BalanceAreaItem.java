/*
 * One named group of devices inside a balance area, with a subtotal and a percentage.
 */
package cz.syvonex.avedroid.models.dashboard;

public class BalanceAreaItem {
    public String Name;
    public double SubTotal;
    public double SubTotalPercentage;
    public String SubTotalPercentageTitle;
    public BalanceDevice[] Items;

    /**
     * Non-positive values and NaN become 0.
     */
    public Double getSubTotalPercentage() {
        return SubTotalPercentage > 0 ? SubTotalPercentage : 0;
    }
}
