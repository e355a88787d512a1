package cz.syvonex.avedroid.models.users;

import java.util.Date;

public class User {
    public boolean activeDirectoryAuthentication;

    public String name;

    public RegionRole[] regionRoles;

    public String systemRoleDescription;

    public boolean passwordExpired;

    public Date logOnHistory;

    public String sessionId;

    public String email;

    /**
     * A null or empty session id both count as disconnected.
     */
    public boolean isConnected() {
        return sessionId != null && sessionId.length() > 0;
    }

    /**
     * Checks user roles for all regions.
     * @param role Role to check for.
     * @return Returns true if roles has been found in any region.
     */
    public boolean hasThisRoleInAnyRegion(RegionRoles role) {
        if (regionRoles == null)
            return false;

        for (RegionRole r : regionRoles) {
            // Any shared bit grants the role. The role value is a positive int widened to long, so
            // the masked result is never negative and > 0 is a sufficient test.
            if ((r.roles & role.getValue()) > 0)
                return true;
        }

        return false;
    }
}
