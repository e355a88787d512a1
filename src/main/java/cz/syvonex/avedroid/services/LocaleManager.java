/*
 * Reads the language code stored in the default preferences, falling back to the device's
 * language, and pushes it into the context's resource configuration; setNewLocale stores a new
 * code first. Both return the very context they were given, updated in place.
 */
package cz.syvonex.avedroid.services;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language saved under "preferredLanguage" (the preference that the settings screen
 * edits) to a context's resources.
 */
public class LocaleManager {
    private static final String LANGUAGE_KEY = "preferredLanguage";

    public static Context setLocale(Context context) {
        return updateResources(context, getLanguage(context));
    }

    public static Context setNewLocale(Context context, String language) {
        // commit writes synchronously, so the next setLocale, e.g. when an activity is attached
        // again, already reads the new code.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LANGUAGE_KEY, language).commit();
        return updateResources(context, language);
    }

    public static String getLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE_KEY, Locale.getDefault().getLanguage());
    }

    private static Context updateResources(Context context, String language) {
        Resources resources = context.getResources();
        // Copying the current configuration means only the locale changes; updateConfiguration
        // then alters the context's Resources in place.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(new Locale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
