/*
 * Pairs a region id with a roles bit mask tested by User.
 */
package cz.syvonex.avedroid.models.users;

public class RegionRole {

    public int regionId;

    public long roles;
}
