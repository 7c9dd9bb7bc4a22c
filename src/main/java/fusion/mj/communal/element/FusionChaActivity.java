/*
 * Shows a web page for a payment inside a WebViewDialog and reports the payment outcome to a
 * static FusionsdkListener. onCreate reads the URL, order ids and channel data from the launching
 * intent, then configures the WebView, exposes JsBridge to the page and loads the URL. Links that
 * match a decoded prefix, or that isExternalUrl accepts, are handed to other apps through
 * ACTION_VIEW intents instead of loading in place. The page's script calls payClick to mark that
 * payment began and PayConfirm to close the screen. If payClick was seen, onDestroy schedules a
 * signed order-status request five seconds later and turns its answer into onPaySuc or onPayFail.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fusion.mj.communal.api.ApiClient;
import fusion.mj.communal.api.UrlConfig;
import fusion.mj.communal.bean.OrderStatus;
import fusion.mj.communal.http.ErrorCallback;
import fusion.mj.communal.http.SuccessCallback;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.UIUtil;
import fusion.mj.means.callback.FusionsdkListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FusionChaActivity extends Activity {
    /**
     * Wrapper that supplies the root view, the WebView and the close button hook; it is created
     * first in onCreate because every later setup step reaches the WebView through it.
     */
    WebViewDialog holder;
    private static final String LOG_TAG = "f_sdk";
    String url;
    /**
     * Written by payClick from the page's script and read in onDestroy; it stays false unless the
     * page reports a click, and then no status check is made.
     */
    private boolean payClicked = false;
    /**
     * Static, so it is shared by every instance and must be set through setListener before a
     * status check finishes, or the result is dropped.
     */
    public static FusionsdkListener listener;
    private String orderId;
    private String cpOrderId;
    /**
     * Defaults to 0 when the intent has no "channel_id"; it is sent as a decimal string with the
     * status request.
     */
    private int channelId;
    private String channelName;

    private void initWebView() {
        holder.getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FLogger.d("f_http", url + "");
                String prefix = new String(Base64.decode(new String(new char[]{}), Base64.DEFAULT));
                // URLs with this decoded prefix are opened by an outside activity; if that fails,
                // a toast is shown and this screen closes.
                if (url.startsWith(prefix)) {
                    try {
                        char[] chars = new char[]{};
                        String message = new String(Base64.decode(new String(chars), Base64.DEFAULT));
                        FLogger.d("f_http", message);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        // An exception message containing "No Activity found" means no installed
                        // app handles the URI; this branch shows its own toast, closes and returns
                        // early.
                        if (e.getMessage().contains("No Activity found")) {
                            UIUtil.toastShortOnMain(FusionChaActivity.this, new String(Base64.decode(new String(new char[]{}), Base64.DEFAULT)));
                            finish();
                            return true;
                        }
                        // Any other launch failure also closes the screen, and is then logged.
                        UIUtil.toastShortOnMain(FusionChaActivity.this, "");
                        finish();
                        FLogger.Ex("f_http", e);
                    }
                    return true;
                }
                // Unlike the branch above, the activity stays open after handing the URL off, and
                // launch failures are only logged.
                if (isExternalUrl(url)) {
                    FLogger.d("f_http", new String(Base64.decode(new String(new char[]{}), Base64.DEFAULT)));
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        if (e.getMessage().contains("No Activity found")) {
                        }
                        FLogger.Ex("f_http", e);
                    }
                    return true;
                }
                return false;
            }
        });
        // The custom User-Agent header goes only with this first load; later navigations use the
        // WebView defaults.
        Map<String, String> header = new HashMap<>();
        header.put("User-Agent", "Android");
        // The WebViewClient is set before this load so redirects from the first page are already
        // intercepted; the chrome client set next only affects alerts and progress logging.
        holder.getWebView().loadUrl(url, header);
        holder.getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100 and is only logged.
                FLogger.d("f_http", newProgress + "");
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        holder = new WebViewDialog(this);
        setContentView(holder.getRootView());
        // The URL to load comes from the caller; a missing extra leaves it null.
        this.url = getIntent().getStringExtra("url");
        this.orderId = getIntent().getStringExtra("");
        this.cpOrderId = getIntent().getStringExtra("");
        this.
                channelId = getIntent().getIntExtra("channel_id", 0);
        this.channelName = getIntent().getStringExtra("channel_name");
        FLogger.d("f_sdk", url + "");
        // Order matters: JavaScript and the bridge are set up in configureWebSettings before
        // initWebView starts the load, so the page can use the bridge from the start.
        bindCloseListener();
        configureWebSettings();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check runs only after the page's script called payClick; the delayed request
        // outlives this activity because it is posted to a static main-looper handler.
        if (payClicked) {
            checkOrderStatus(orderId, cpOrderId);
        } else {
            FLogger.i(LOG_TAG, "NOT click");
        }
    }

    private void bindCloseListener() {
        holder.setCloseListener(new WebViewDialog.CloseListener() {
            @Override
            public void onClose() {
                // Result code 1 tells the caller that the user closed the page with the close
                // button.
                setResult(1);
                finish();
            }
        });
    }

    private void configureWebSettings() {
        WebSettings webSettings = holder.getWebView().getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, compatibility mode lets an HTTPS page load some HTTP
            // sub-resources.
            holder.getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        // No cache means each load fetches fresh content from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setBuiltInZoomControls(true); // 设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(true);
        JsBridge jsBridge = new JsBridge(this);
        // The page's script reaches the JsBridge methods through the global name "webView".
        holder.getWebView().addJavascriptInterface(jsBridge, "webView");
    }

    /**
     * Android calls JavascriptInterface methods on a WebView background thread, not the UI thread.
     */
    public class JsBridge {
        private Activity activity;

        public JsBridge(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void PayConfirm() {
            // Closing here leads to onDestroy, which checks the order status if payClick came
            // first.
            activity.finish();
        }

        @JavascriptInterface
        public void anLog(String args) {
            FLogger.i("f_http", "from js:" + args);
        }

        @JavascriptInterface
        public void payClick() {
            FLogger.i("f_http", "payClick");
            payClicked = true;
        }
    }

    /**
     * Returns true for URLs that start with a decoded prefix or, above API 23, URLs containing
     * both "platformapi" and "startapp"; for example, a ".../platformapi/startapp?..." link is
     * true on API 24 but false on API 23.
     */
    public boolean isExternalUrl(String url) {
        if (url.startsWith(new String(Base64.decode(new String(new char[]{}), Base64.DEFAULT)))) {
            return true;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if(url.contains("platformapi") && url.contains("startapp")) {
                return true;
            }
        }
        return false;
    }

    public static void setListener(FusionsdkListener listener) {
        FusionChaActivity.listener = listener;
    }

    /**
     * Static handler on the main looper, so posted tasks run even after the activity is destroyed
     * and keep it reachable until they do.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Waits 5000 ms (5 * 1000), then sends order_id and cp_order_id in a signed async request and
     * turns the answer into a listener call.
     */
    private void checkOrderStatus(String orderId, String cpOrderId) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, String> orders = new HashMap<>();
                orders.put("order_id", orderId);
                orders.put("cp_order_id", cpOrderId);
                // The check endpoint URL is built by UrlConfig from these arguments.
                String urlWithQuery = UrlConfig.getInstance().buildUrlWithQuery(3, "order", "check_h5");
                ApiClient.requestAsyncWithSign(String.valueOf(channelId), channelName, urlWithQuery, orders, new SuccessCallback<OrderStatus>() {


                    @Override
                    public void onSuccess(OrderStatus data) {
                        FLogger.d(LOG_TAG, data.toString());
                        try {
                            JSONObject payInfo = new JSONObject();
                            // The payload always carries the caller's cp order id under "orderId",
                            // not the server order id.
                            payInfo.put("orderId", cpOrderId);
                            // A true status from the server means success and anything else is
                            // reported as failure; both paths do nothing when no listener is set.
                            if (data.isStauts()) {
                                payInfo.put("", "");
                                FLogger.d("f_http", payInfo.toString() + "");
                                if (listener != null) {
                                    listener.onPaySuc(payInfo.toString());
                                }
                            } else {
                                payInfo.put("", "");
                                FLogger.d("f_http", payInfo.toString() + "");
                                if (listener != null) {
                                    listener.onPayFail(payInfo.toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorCallback() {

                    @Override
                    public void onError(Exception e) {
                        // Request errors always count as payment failure; appending "" turns a
                        // null exception message into the text "null".
                        JSONObject payInfo = new JSONObject();
                        try {
                            payInfo.put("orderId", cpOrderId);
                            payInfo.put("", e.getMessage() + "");
                            FLogger.d("f_http", payInfo.toString() + "");
                            if (listener != null) {
                                listener.onPayFail(payInfo.toString());
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        }, 5 * 1000);
    }
}
