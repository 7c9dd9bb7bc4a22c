/*
 * Configures WebViews with shared settings and a client that handles load errors, certificate
 * errors and link navigation. configureWebView stores the context in the static appContext,
 * applies the settings, installs FusionWebViewClient, loads the url if one is given, and then sets
 * a plain WebChromeClient. The client keeps one static errorView for all WebViews, inflated from
 * layout and id resources looked up by name through ApplicationHelper.
 */
package fusion.mj.communal.utils.various;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class WebViewHelper {

    static Context appContext;
    private static View errorView;

    /**
     * Same as configureWebView with no url, so nothing is loaded.
     */
    public static void initWebView(Context context, WebView view) {
        appContext = context;
        configureWebView(context, view, null);
    }

    public static void configureWebView(Context context, WebView view, String url) {
        appContext = context;
        WebSettings settings = view.getSettings();
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();
        // The check is strictly greater than Lollipop, so API 21 keeps the default mixed-content
        // mode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            //mix content are not recommended
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The client is installed before loadUrl so the first load passes through it, while the
        // chrome client is set only after the load starts.
        view.setWebViewClient(new FusionWebViewClient());
        // Logs the url even when it is null or empty.
        FLogger.e("fusion_sdk",url);
        if (!TextUtils.isEmpty(url)) {
            view.loadUrl(url);
        }
        view.setWebChromeClient(new WebChromeClient());
    }

    static class FusionWebViewClient extends WebViewClient {
        Activity activity;

        private static void proceedSsl(SslErrorHandler handler, DialogInterface dialog, int which) {
            handler.proceed();
        }

        private static void cancelSsl(SslErrorHandler handler, DialogInterface dialog, int which) {
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            final Context context = view.getContext();
            // If the shared error view already sits inside this WebView it is just made visible
            // again, so repeated errors do not add duplicates.
            if (errorView != null && errorView.getParent() == view) {
                errorView.setVisibility(View.VISIBLE);
                return;
            } else {
                // A new view replaces the static reference. shown keeps the refresh button bound
                // to its own view even after errorView is later replaced, and an earlier view
                // stays in its old parent.
                final View shown = errorView = View.inflate(context, ApplicationHelper.getInstance().getLayoutId("base_web_error"), null);
                Button btn_refresh = errorView.findViewById(ApplicationHelper.getInstance().getId("btn_refresh"));
                btn_refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shown.setVisibility(View.GONE);
                        view.reload();
                    }
                });
                Button btn_close = errorView.findViewById(ApplicationHelper.getInstance().getId("btn_close"));
                btn_close.setVisibility(View.GONE);
            }
            // The error view is added as a child on top of the page. Refresh hides it and reloads,
            // and the close button is always hidden.
            view.addView(errorView);
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error asks the user. "继续" calls proceed and "取消" calls cancel on
            // the handler.
            if (view.getContext() == null)
                return;
            AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                    .setMessage("证书发生错误")
                    .setPositiveButton("继续", (d, w) -> proceedSsl(handler, d, w))
                    .setNegativeButton("取消", (d, w) -> cancelSsl(handler, d, w))
                    .create();
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links go to the system through ACTION_VIEW. For http and https, the WebView
            // loads the page itself only when there is back history and the hit test type is
            // known, otherwise false lets the WebView navigate normally. Any other scheme is
            // loaded in this view.
            WebView.HitTestResult hr = view.getHitTestResult();
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                if (view.canGoBack() && hr != null) {
                    if (hr == null || hr.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                        view.loadUrl(url);
                        return true;
                    } else {
                        return false;
                    }
                }
                return false; // for backbutton
            } else {
                view.loadUrl(url);
            }
            return true;
        }

    }
}
