/*
 * Dashboard balance totals: a main device total, the balance, and a sub-area total, each with a
 * percentage. It also holds the per-region breakdown as BalanceArea entries. The getters keep
 * percentages at zero or above and reshape the sub-area title for display.
 */
package cz.syvonex.avedroid.models.dashboard;

public class Balance {
    public int Count;

    public double MainDeviceTotal;
    public double BalanceTotal;
    public double BalanceTotalPercentage;
    public String SubAreaTotalTitle;
    public double SubAreaTotal;
    public double SubAreaTotalPercentage;

    public BalanceArea[] DashboardAreas;

    /**
     * Starts the numbers at zero and the title at an empty string. DashboardAreas is left null.
     */
    public Balance()
    {
        this.MainDeviceTotal = 0.0;
        this.BalanceTotal = 0.0;
        this.BalanceTotalPercentage = 0.0;

        this.SubAreaTotal = 0.0;
        this.SubAreaTotalPercentage = 0.0;
        this.SubAreaTotalTitle = "";
    }

    /**
     * Any value not above zero, including a negative number or NaN, comes back as 0. Example: -5.0
     * gives 0.
     */
    public Double getBalanceTotalPercentage() {
        return BalanceTotalPercentage > 0 ? BalanceTotalPercentage : 0;
    }

    public Double getSubAreaTotalPercentage() {
        return SubAreaTotalPercentage > 0 ? SubAreaTotalPercentage : 0;
    }

    /**
     * A null title is replaced by "" on the field itself. Then "TOTAL" is removed, a line break is
     * put before each "+", and the result is trimmed. Example: "TOTAL A+B" becomes " A+B", then "
     * A\n+B", then "A\n+B".
     */
    public String getSubAreaTotalPercentageTitle(){
        if(SubAreaTotalTitle == null){
            SubAreaTotalTitle = "";
        }

        return SubAreaTotalTitle.replace("TOTAL","").replace("+","\n+").trim();
    }

}
