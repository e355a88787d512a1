package cz.syvonex.avedroid.services;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the Android device is rooted: a build signed with test keys, or an su binary or
 * Superuser app where rooting tools put them.
 */
public class RootUtil {
    private static final String[] ROOT_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    public static boolean isDeviceRooted() {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys"))
            return true;

        for (String path : ROOT_PATHS)
            if (new File(path).exists())
                return true;

        return false;
    }
}
