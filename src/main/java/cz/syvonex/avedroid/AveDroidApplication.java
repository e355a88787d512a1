/*
 * An Android Application subclass that holds state for the whole process in static fields: lookup
 * lists, a free-form property bag, the single AveRestApi client and the application context.
 * onCreate stores the context and instance, then points the API at the server URL. That URL comes
 * from the "aveServerUrl" preference and falls back to the "url" configuration parameter.
 * LocaleManager applies the locale when the base context is attached and again on every
 * configuration change. resetApplicationSettings clears all preferences, ends the server session,
 * switches to English and restores the configured URL.
 */
package cz.syvonex.avedroid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import cz.syvonex.avedroid.models.dashboard.DashboardVariables;
import cz.syvonex.avedroid.models.exports.ExportType;
import cz.syvonex.avedroid.models.reading.ConnectionType;
import cz.syvonex.avedroid.models.system.Region;
import cz.syvonex.avedroid.models.system.Server;
import cz.syvonex.avedroid.models.users.Dealer;
import cz.syvonex.avedroid.services.AveRestApi;
import cz.syvonex.avedroid.services.ConfigurationParameters;
import cz.syvonex.avedroid.services.LocaleManager;

import java.util.ArrayList;
import java.util.HashMap;

public class AveDroidApplication extends Application {

    /**
     * A plain HashMap with no synchronization, so code that reaches it from several threads must
     * do its own locking.
     */
    public static final HashMap<String, Object> propertyBag = new HashMap<String, Object>();
    /**
     * Created when the class loads, with no URL; onCreate and reloadInternetAveUrl set the URL.
     */
    public static final AveRestApi serverApi = new AveRestApi();

    public static ArrayList<Region> regions = new ArrayList<Region>();
    public static ArrayList<Region> userRegions = new ArrayList<Region>();
    public static ArrayList<Dealer> dealers = new ArrayList<Dealer>();
    public static DashboardVariables dashboardVariables = new DashboardVariables();

    /**
     * Null until onCreate runs.
     */
    public static AveDroidApplication instance;
    /**
     * Set in onCreate; getContext and getVersionName depend on it, so they must not run before
     * that.
     */
    private static Context context;

    public static ArrayList<Server> servers = new ArrayList<Server>();
    public static ArrayList<ExportType> exportTypes = new ArrayList<ExportType>();
    public static ArrayList<String> exportTemplates = new ArrayList<String>();
    public static ArrayList<String> deviceTagGroups = new ArrayList<String>();
    public static ArrayList<ConnectionType> connectionTypes = new ArrayList<ConnectionType>();

    /**
     * Compared without regard to case against "rwe"; a null value makes isConfigurationProfileRwe
     * return false.
     */
    public String configurationProfile;
    /**
     * Built during construction with this, before attachBaseContext gives the application a base
     * context.
     */
    ConfigurationParameters configurationParameters = new ConfigurationParameters(this);

    public static Context getContext() {
        return AveDroidApplication.context;
    }

    public String getVersionName() {
        try {
            // Reads the version of this app's own package; if the lookup fails, the method returns
            // an empty string instead of throwing.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied to the base context before it is attached, so resources resolve in
        // the chosen language from the start.
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The chosen locale is applied again after each configuration change so that the new
        // configuration does not replace it.
        LocaleManager.setLocale(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AveDroidApplication.context = this;

        // The saved URL preference wins over the configured default.
        serverApi.setInternetAveUrl(getInternetAveUrl());
        instance = this;
    }

    public void resetLanguage(String language) {
        LocaleManager.setNewLocale(this, language);
    }

    public String getInternetAveUrl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is computed on every call, even when the preference is set.
        return prefs.getString("aveServerUrl", getDefaultInternetAveUrl());
    }

    public String getDefaultInternetAveUrl() {
        return configurationParameters.getConfigParameter("url", "");
    }

    public void reloadInternetAveUrl(String url) {
        serverApi.setInternetAveUrl(url);
    }

    public String getApplicationName() {
        return configurationParameters.getConfigParameter("name", getString(R.string.app_name));
    }

    public boolean isAutomaticUpdateEnabled() {
        // Any value other than "off", in any case, counts as enabled, and a missing value defaults
        // to "on".
        return !configurationParameters.getConfigParameter("automaticUpdate", "on").equalsIgnoreCase("off");
    }

    public boolean isConfigurationProfileRwe() {
        return "rwe".equalsIgnoreCase(configurationProfile);
    }

    public void resetApplicationSettings() {
        PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext())
                .edit()
                .clear()
                .apply();

        // Ends the server session so no logged-in state survives the reset.
        serverApi.terminateSession();

        resetLanguage("en");
        // The saved URL override has just been cleared, so the client is pointed back at the
        // configured default.
        reloadInternetAveUrl(getDefaultInternetAveUrl());
    }
}
