// Stand-in for the ThinDownloadManager library, written from the app's calls.

package com.thin.downloadmanager;

/**
 * How long one download attempt may wait for the server.
 */
public interface RetryPolicy {

    /**
     * Connect and read timeout in milliseconds; 0 means none.
     */
    int getCurrentTimeout();
}
