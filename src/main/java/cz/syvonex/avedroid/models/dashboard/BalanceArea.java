/*
 * One region's balance, with its sub-groups and main device, where the percentage getter clamps
 * values below zero.
 */
package cz.syvonex.avedroid.models.dashboard;

public class BalanceArea {
    public int RegionId;
    public String RegionName;
    public double AreaBalance;
    public double AreaBalancePercentage;
    public String AreaBalancePercentageTitle;
    public BalanceAreaItem[] AreaItems;
    public BalanceDevice MainDevice;

    /**
     * Returns 0 when the stored percentage is not above zero, for example -2.5 gives 0.
     */
    public Double getAreaBalancePercentage() {
        return AreaBalancePercentage > 0 ? AreaBalancePercentage : 0;
    }
}
