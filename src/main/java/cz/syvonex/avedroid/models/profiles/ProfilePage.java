/*
 * Holds one page of profiles with its counts. getPageItems returns a new empty list instead of a
 * null PageItems.
 */
package cz.syvonex.avedroid.models.profiles;

import java.util.ArrayList;
import java.util.List;

public class ProfilePage {

        public int Count;
        public int TotalCount;
        public List<Profile> PageItems;

    public List<Profile> getPageItems()
    {
        if (this.PageItems == null)
        {
            return new ArrayList<>();
        }

        return this.PageItems;
    }
}
