// Stand-in for the ThinDownloadManager library, written from the app's calls.

package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads requests over HTTP on its worker threads, writing each response body to the request's
 * destination file, and tells the request's listener about progress, completion or failure on
 * the main thread.
 */
public class ThinDownloadManager {

    private static final int DEFAULT_THREAD_POOL_SIZE = 3;
    private static final int ERROR_FILE_ERROR = 1001;
    private static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    private static final int ERROR_HTTP_DATA_ERROR = 1004;

    private final AtomicInteger mSequenceGenerator = new AtomicInteger();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor mExecutor;

    public ThinDownloadManager() {
        this(DEFAULT_THREAD_POOL_SIZE);
    }

    public ThinDownloadManager(int threadPoolSize) {
        // Waiting requests run in arrival order on a plain queue, because this stub never reads a
        // request's priority; the library orders waiting requests by priority.
        mExecutor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "ThinDownloadManager");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues the request and returns its id, which the listener calls carry.
     */
    public int add(final DownloadRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("DownloadRequest cannot be null");
        }
        request.setDownloadId(mSequenceGenerator.incrementAndGet());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        return request.getDownloadId();
    }

    /**
     * Stops the worker threads; downloads still queued or running are dropped.
     */
    public void release() {
        mExecutor.shutdownNow();
    }

    private void download(DownloadRequest request) {
        File destination = new File(request.getDestinationURI().getPath());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            // Only the policy's first timeout is used, and a timeout fails the download; the
            // library instead retries with a longer timeout up to the policy's retry count.
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            for (Map.Entry<String, String> header : request.getCustomHeaders().entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }

            int responseCode = connection.getResponseCode();
            // Any 2xx code counts as success here; the library transfers only on 200 and 206 and
            // reports other codes as failures.
            if (responseCode < 200 || responseCode >= 300) {
                postFailed(request, ERROR_UNHANDLED_HTTP_CODE,
                        "Unhandled HTTP response:" + responseCode + " message:" + connection.getResponseMessage());
                return;
            }

            OutputStream out;
            try {
                out = new FileOutputStream(destination);
            } catch (IOException e) {
                postFailed(request, ERROR_FILE_ERROR, "Error in creating destination file: " + e);
                return;
            }

            long totalBytes = connection.getContentLengthLong();
            long downloadedBytes = 0;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    downloadedBytes += count;
                    int progress = totalBytes > 0 ? (int) (downloadedBytes * 100 / totalBytes) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        postProgress(request, totalBytes, downloadedBytes, progress);
                    }
                }
            } finally {
                out.close();
            }
            postComplete(request);
        } catch (IOException e) {
            destination.delete();
            postFailed(request, ERROR_HTTP_DATA_ERROR, "Trouble with the download: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void postComplete(final DownloadRequest request) {
        final DownloadStatusListener listener = request.getDownloadListener();
        if (listener == null) return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadComplete(request.getDownloadId());
            }
        });
    }

    private void postFailed(final DownloadRequest request, final int errorCode, final String errorMessage) {
        final DownloadStatusListener listener = request.getDownloadListener();
        if (listener == null) return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed(request.getDownloadId(), errorCode, errorMessage);
            }
        });
    }

    private void postProgress(final DownloadRequest request, final long totalBytes, final long downloadedBytes,
                              final int progress) {
        final DownloadStatusListener listener = request.getDownloadListener();
        if (listener == null) return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(request.getDownloadId(), totalBytes, downloadedBytes, progress);
            }
        });
    }
}
