// Stand-in for the ThinDownloadManager library, written from the app's calls.

package com.thin.downloadmanager;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * One download: an http(s) URL, its extra headers and the file it is saved to. The setters return
 * the request so that they chain.
 */
public class DownloadRequest {

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    private int mDownloadId;
    private final Uri mUri;
    private Uri mDestinationURI;
    private final HashMap<String, String> mCustomHeader = new HashMap<>();
    private RetryPolicy mRetryPolicy = new DefaultRetryPolicy(5000, 1, 1f);
    private Priority mPriority = Priority.NORMAL;
    private DownloadStatusListener mDownloadListener;

    /**
     * Only http and https URLs can be downloaded; others throw IllegalArgumentException.
     */
    public DownloadRequest(Uri uri) {
        if (uri == null) {
            throw new NullPointerException();
        }
        String scheme = uri.getScheme();
        if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
            throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
        }
        mUri = uri;
    }

    public DownloadRequest addCustomHeader(String key, String value) {
        mCustomHeader.put(key, value);
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    /**
     * The file to write; its path is used, so a plain file path parsed as a Uri will do.
     */
    public DownloadRequest setDestinationURI(Uri destinationURI) {
        mDestinationURI = destinationURI;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        mPriority = priority;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        mDownloadListener = listener;
        return this;
    }

    // Read by the manager.

    int getDownloadId() {
        return mDownloadId;
    }

    void setDownloadId(int downloadId) {
        mDownloadId = downloadId;
    }

    Uri getUri() {
        return mUri;
    }

    Uri getDestinationURI() {
        return mDestinationURI;
    }

    Map<String, String> getCustomHeaders() {
        return mCustomHeader;
    }

    RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    DownloadStatusListener getDownloadListener() {
        return mDownloadListener;
    }
}
