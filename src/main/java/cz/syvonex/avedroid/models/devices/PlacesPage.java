/*
 * One page of places, with a page count and a total count.
 */
package cz.syvonex.avedroid.models.devices;

import java.util.ArrayList;
import java.util.List;

public class PlacesPage {

    public List<Place> PageItems;
    public int Count;
    public int TotalCount;

    public List<Place> getPageItems(){
        return PageItems != null ? PageItems : new ArrayList<>();
    }
}
