// Stand-in for the ThinDownloadManager library, written from the app's calls.

package com.thin.downloadmanager;

/**
 * Told about a download on the main thread.
 */
public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
