/*
 * A selectable variable; toString shows its Name rather than its FieldName.
 */
package cz.syvonex.avedroid.models.dashboard;

public class DashboardVariable {
    public String Name;
    public String FieldName;

    @Override
    public String toString() {
        return Name;
    }
}
