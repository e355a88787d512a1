/*
 * Describes a user session with profile, role, client and access details. toString builds the
 * display name, while equals and hashCode use the same fifteen fields declared here, so two
 * entries match only when every one of them, including the session id and isItMe, agrees.
 */
package cz.syvonex.avedroid.models.users;

import android.text.TextUtils;

import cz.syvonex.avedroid.models.base.SelectableObject;

import java.util.Date;

public class ConnectedUser extends SelectableObject {
    public String fullName;

    public String logOnName;

    public String email;

    public String phone;

    public String comment;

    public Date lastAccessTimestamp;

    /**
     * Compared in equals apart from lastAccessTimestamp, so the same access time with differing
     * relative text makes two entries unequal.
     */
    public String lastAccessRelative;

    public Date logOnTimestamp;

    public String lastClientVersion;

    public String systemRole;

    public String internetRole;

    public String clientType;

    public String clientTypeDescription;

    public String encodedSessionId;

    /**
     * Compared like any other field, so two otherwise identical entries differing only in isItMe
     * are unequal.
     */
    public boolean isItMe;

    /**
     * Falls back to logOnName alone when fullName is null or empty; otherwise the form is fullName
     * followed by logOnName in parentheses.
     */
    @Override
    public String toString() {
        if (TextUtils.isEmpty(fullName))
            return logOnName;

        return String.format("%s (%s)", fullName, logOnName);
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a ConnectedUser; strings
     * and dates are compared null-safely with two nulls counting as equal, and dates by their
     * millisecond value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConnectedUser that = (ConnectedUser) o;

        if (isItMe != that.isItMe) return false;
        if (clientType != null ? !clientType.equals(that.clientType) : that.clientType != null)
            return false;
        if (clientTypeDescription != null ? !clientTypeDescription.equals(that.clientTypeDescription) : that.clientTypeDescription != null)
            return false;
        if (comment != null ? !comment.equals(that.comment) : that.comment != null) return false;
        if (email != null ? !email.equals(that.email) : that.email != null) return false;
        if (encodedSessionId != null ? !encodedSessionId.equals(that.encodedSessionId) : that.encodedSessionId != null)
            return false;
        if (fullName != null ? !fullName.equals(that.fullName) : that.fullName != null)
            return false;
        if (internetRole != null ? !internetRole.equals(that.internetRole) : that.internetRole != null)
            return false;
        if (lastAccessRelative != null ? !lastAccessRelative.equals(that.lastAccessRelative) : that.lastAccessRelative != null)
            return false;
        if (lastAccessTimestamp != null ? !lastAccessTimestamp.equals(that.lastAccessTimestamp) : that.lastAccessTimestamp != null)
            return false;
        if (lastClientVersion != null ? !lastClientVersion.equals(that.lastClientVersion) : that.lastClientVersion != null)
            return false;
        if (logOnName != null ? !logOnName.equals(that.logOnName) : that.logOnName != null)
            return false;
        if (logOnTimestamp != null ? !logOnTimestamp.equals(that.logOnTimestamp) : that.logOnTimestamp != null)
            return false;
        if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
        if (systemRole != null ? !systemRole.equals(that.systemRole) : that.systemRole != null)
            return false;

        return true;
    }

    /**
     * Combines the same fields as equals in a multiply-by-31 chain, null giving 0 and isItMe 1 or
     * 0, so equal objects get equal hashes. The fields are public and mutable, so changing one
     * after the object is put in a hash set or map changes its hash.
     */
    @Override
    public int hashCode() {
        int result = fullName != null ? fullName.hashCode() : 0;
        result = 31 * result + (logOnName != null ? logOnName.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        result = 31 * result + (lastAccessTimestamp != null ? lastAccessTimestamp.hashCode() : 0);
        result = 31 * result + (lastAccessRelative != null ? lastAccessRelative.hashCode() : 0);
        result = 31 * result + (logOnTimestamp != null ? logOnTimestamp.hashCode() : 0);
        result = 31 * result + (lastClientVersion != null ? lastClientVersion.hashCode() : 0);
        result = 31 * result + (systemRole != null ? systemRole.hashCode() : 0);
        result = 31 * result + (internetRole != null ? internetRole.hashCode() : 0);
        result = 31 * result + (clientType != null ? clientType.hashCode() : 0);
        result = 31 * result + (clientTypeDescription != null ? clientTypeDescription.hashCode() : 0);
        result = 31 * result + (encodedSessionId != null ? encodedSessionId.hashCode() : 0);
        result = 31 * result + (isItMe ? 1 : 0);
        return result;
    }
}
