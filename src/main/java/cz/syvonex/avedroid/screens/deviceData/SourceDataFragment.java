/*
 * Shows the place's device data page from the server in a WebView and exposes the host activity to
 * its scripts under the name "Mobile". Once its activity exists, it reports itself ready. The host
 * answers with onInitialize, which configures the WebView and loads the place's URL, and each
 * later onRefresh runs the page's refresh() script. The WebView lives from onCreateView to
 * onDestroy, and run checks it for null before use.
 */
package cz.syvonex.avedroid.screens.deviceData;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.services.AveRestApi;

public class SourceDataFragment extends Fragment implements IFragment {
    private static final String TAG = "SourceDataFragment";
    private WebView webView;

    DeviceDataFragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A WebView left from an earlier onCreateView is destroyed before a new one is made, so
        // recreation never keeps two alive.
        if (webView != null) {
            webView.destroy();
        }

        webView = new WebView(getActivity());
        return webView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a listener, the host is never told and onInitialize never arrives, so the
        // WebView stays empty.
        if (listener != null) { listener.onFragmentReady(this); }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses and resumes the WebView together with the fragment; both assume onCreateView has
        // already run.
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    private void initializeWebView(String url) {
        final Activity activity = getActivity();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
                // Page progress from 0 to 100 is scaled to the window progress range of 0 to 10000
                // requested by the activity; for example, 45 becomes 4500, and at 100 the bar is
                // hidden.
                activity.setProgress(newProgress * 100);

                if (newProgress == 100) { activity.setProgressBarVisibility(false); }
            }

            @Override public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d(TAG, cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
                return super.onConsoleMessage(cm);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // A load error only shows a short toast containing the description.
            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }

            // Any certificate error cancels the load instead of proceeding.
            @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { handler.cancel(); }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // Loads bypass the cache, so each load fetches the data again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Page scripts can call the activity's @JavascriptInterface getters through the Mobile
        // object.
        webView.addJavascriptInterface(activity, "Mobile");
        webView.setScrollContainer(true);
        webView.bringToFront();
        webView.setScrollbarFadingEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

        webView.loadUrl(url);
    }

    public void run(final String scriptSrc) {
        if (webView == null) return;

        // Posted to the WebView's thread, with the field checked again because onDestroy may null
        // it before the runnable runs; errors are printed and ignored.
        webView.post(new Runnable() {
            @Override public void run() {
                if (webView != null) {
                    try {
                        webView.loadUrl("javascript:" + scriptSrc);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onInitialize(AveRestApi api, Place place) {
        // The URL is built by the API from the place Id.
        initializeWebView(api.getInternetAveDeviceDataUrl(place.Id));
    }

    @Override
    public void onRefresh() {
        run("refresh()");
    }

    @Override
    public void setFragmentListener(FragmentListener listener) {
        // The listener must be a DeviceDataFragmentListener; any other type throws
        // ClassCastException here.
        this.listener = (DeviceDataFragmentListener) listener;
    }

    @Override
    public int getTitle() {
        return R.string.source_data_fragment_title;
    }

}
