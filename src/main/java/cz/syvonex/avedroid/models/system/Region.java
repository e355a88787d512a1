/*
 * Holds a region's id and name; getNameById scans the list for a matching id and returns its name,
 * or the id as text, so a missing id 7 gives "7".
 */
package cz.syvonex.avedroid.models.system;

import java.util.ArrayList;

public class Region {
    public int Id;
    public String Name;

    public static String getNameById(int id, ArrayList<Region> regions) {
        for (Region r : regions) {
            if (r.Id == id) {
                return r.Name;
            }
        }
        return Integer.toString(id);
    }

    public static Region getEmptyOne() {
        Region r = new Region();
        r.Id = -1;

        return r;
    }

    @Override
    public String toString() {
        return Name;
    }

    @Override
    public int hashCode() {
        return Id;
    }
}
