/*
 * Reports whether the device lacks a usable network by asking the system ConnectivityManager for
 * the active network.
 */
package cz.syvonex.avedroid.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityService {
    final Context context;

    public ConnectivityService(Context context) {
        this.context = context;
    }

    public boolean noInternetConnection(){
        boolean result = true;

        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null)
            return true;

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only an active network that is both available and connected counts as online. A missing
        // manager or a missing network also reads as no connection.
        if (activeNetworkInfo != null
                && activeNetworkInfo.isAvailable()
                && activeNetworkInfo.isConnected())
            result = false;

        return result;
    }
}
