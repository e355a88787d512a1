/*
 * Describes one server with its address, type, load figures and online state, and turns the type
 * text into an icon and a readable label. Type checks ignore case, so "datamining" counts as
 * DataMining.
 */
package cz.syvonex.avedroid.models.system;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.base.SelectableObject;

public class Server extends SelectableObject {
    public int id;
    public String name;
    public String version;
    public String ip;
    public int port;
    public String type;
    public int cpuUsage;
    public int memoryUsage;
    public int diskUsage;
    public String usageAge;
    public int regionId;
    public boolean online;
    public String lastRegistered;

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }

    public boolean isDeviceDriver() {
        return "DeviceDriver".equalsIgnoreCase(type);
    }

    public boolean isDataStorage() {
        return "DataStorage".equalsIgnoreCase(type);
    }

    public boolean isDataMining() {
        return "DataMining".equalsIgnoreCase(type);
    }

    /**
     * Each later line overrides the earlier choice, so the type-specific icons win over the
     * generic one: an offline DataStorage server ends at ic_diagnostics_red_sql. Types without
     * their own icon, such as CentralServer, keep the generic online or red icon.
     */
    public int getImageResource() {
        int resId = online ? R.drawable.ic_document_diagnostic : R.drawable.ic_diagnostics_red;
        resId = isDataMining() ? R.drawable.ic_document_diagnostic_mining : resId;
        resId = isDataMining() && !online ? R.drawable.ic_diagnostics_red_mining : resId;
        resId = isDataStorage() ? R.drawable.ic_document_diagnostic_sql : resId;
        resId = isDataStorage() && !online ? R.drawable.ic_diagnostics_red_sql : resId;
        resId = isDeviceDriver() ? R.drawable.ic_document_diagnostic_gsm : resId;
        resId = isDeviceDriver() && !online ? R.drawable.ic_diagnostics_red_gsm : resId;
        return resId;
    }

    /**
     * Known type names map to a full label regardless of case; any other value, including null, is
     * returned unchanged.
     */
    public String getTypeDescription() {
        if ("CentralServer".equalsIgnoreCase(type))
            return "AVE Central Server";
        else if ("DeviceDriver".equalsIgnoreCase(type))
            return "AVE Device Driver Server";
        else if ("DataStorage".equalsIgnoreCase(type))
            return "AVE Data Storage Server";
        else if ("DataMining".equalsIgnoreCase(type))
            return "AVE Data Mining Server";
        else if ("CisInterface".equalsIgnoreCase(type))
            return "AVE CIS Interface Server";
        else if ("ProxyServer".equalsIgnoreCase(type))
            return "AVE Proxy Server";
        else return type;
    }
}
