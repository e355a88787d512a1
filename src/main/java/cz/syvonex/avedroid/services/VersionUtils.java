/*
 * Reports whether the server offers a newer client by comparing the fourth dot-separated number of
 * the server version with the app's version name.
 */
package cz.syvonex.avedroid.services;

import cz.syvonex.avedroid.AveDroidApplication;

import java.util.StringTokenizer;

public class VersionUtils {

    public static boolean isNewerClientVersionOnServer(String serverVersion) {
        int actualRevisionNumber = getRevisionNumberFrom(AveDroidApplication.instance.getVersionName());
        int proposedRevisionNumber = getRevisionNumberFrom(serverVersion);
        return proposedRevisionNumber > actualRevisionNumber;
    }

    private static int getRevisionNumberFrom(String version) {

        if (version == null)
            return 0;

        StringTokenizer tokenizer = new StringTokenizer(version, ".");
        if (tokenizer.countTokens() != 4)
            return 0;

        for (int s = 0; s < 3; s ++)
            tokenizer.nextToken();

        String revisionNumber = tokenizer.nextToken();

        try {
            return Integer.parseInt(revisionNumber);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
