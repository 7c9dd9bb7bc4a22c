/*
 * Shows a single web page inside the base_web layout, with a back button and a title view.
 * onCreate reads the URL from the arguments, and an empty URL closes the host activity. initViews
 * wires the back button, finds the title view, then builds a ProgressWebView into the fl_container
 * frame and loads the URL. The WebViewClient decides which navigations the app handles itself. The
 * WebChromeClient copies shortened page titles into the title view and launches a system file
 * chooser for upload fields, and onDestroy tears the WebView down.
 */
package fusion.mj.communal.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import fusion.mj.communal.ui.widget.ProgressWebView;
import fusion.mj.communal.ui.base.BaseFragment;
import fusion.mj.communal.utils.various.ApplicationHelper;
import fusion.mj.communal.utils.various.FLogger;

public class WebFragment extends BaseFragment {
    private ProgressWebView webView;
    private TextView titleView;

    private String url;

    public static WebFragment newInstance(String url){
        Bundle args = new Bundle();
        WebFragment fragment = new WebFragment();
        args.putString("",url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The arguments must come from newInstance, and an empty URL closes the host instead of
     * loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        url = args.getString("");
        if (TextUtils.isEmpty(url)){
            closeHostActivity();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView!=null){
            // The null check covers a fragment that closes before initViews has built the WebView.
            webView.destroy();
        }
    }

    @Override
    protected void onPreCreate() {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // base_web is looked up by name through ApplicationHelper and must contain btn_back,
        // btn_title and fl_container.
        return inflater.inflate(ApplicationHelper.getInstance().getLayout("base_web"),null);
    }

    /**
     * Builds the WebView in code and adds it to the fl_container frame, so the view hierarchy from
     * createView must already exist.
     */
    private void initWebView(final Context context) {
        webView = new ProgressWebView(context);
        webView.setProgressBarVisible(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        FrameLayout container = findViewByResId(ApplicationHelper.getInstance().getId("fl_container"));
        container.addView(webView);

        // These settings enable JavaScript, DOM storage, file access and geolocation, and allow
        // gesture zoom without on-screen controls, using wide-viewport sizing.
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setBuiltInZoomControls(false);// 隐藏缩放控件
        webSettings.setUseWideViewPort(true);// 缩放至屏幕的大小
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);

        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                FLogger.d("onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                FLogger.d("onPageFinished");
            }

            // The default implementation cancels the load when an SSL error occurs.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
                super.onReceivedSslError(view, handler, error);
            }


            // Returning true means the app handled the URL, and returning false lets the WebView
            // load it itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                FLogger.d("hitTestResult = " + hitTestResult);
                FLogger.d("url = " + url);

                if (url.startsWith("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // For http and https links with history and a hit test result, unknown hit
                    // types are left to the WebView, and links that pass the checks are loaded
                    // into this view explicitly. Without history the WebView loads the link
                    // itself.
                    if (view.canGoBack() && hitTestResult != null) {

                        if (hitTestResult != null) {
                            int hitType = hitTestResult.getType();
                            if (hitType == WebView.HitTestResult.UNKNOWN_TYPE) {
                                return false;
                            }
                            String extra = hitTestResult.getExtra();
                            if (extra.contains("")) {
                                return false;
                            }
                        }

                        view.loadUrl(url);
                    } else {
                        FLogger.d("!view.canGoBack()");
                        return false;
                    }
                }
                return true;
            }

        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }

            // Titles longer than 10 characters are cut to 10 plus an ellipsis, so "Announcement
            // Center" becomes "Announceme...".
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                FLogger.d("" + view.getTitle());
                if (titleView != null && !TextUtils.isEmpty(view.getTitle())) {
                    String viewTitle = view.getTitle();
                    if (viewTitle.length() > 10) {
                        viewTitle = viewTitle.substring(0, 10) + "...";
                    }
                    titleView.setText(viewTitle);
                }

            }

            // Returning true tells the WebView the app will answer filePathCallback, which
            // openFileChooserLollipop stores in a field.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                openFileChooserLollipop(filePathCallback);
                return true;
            }

        });


        // Loads the URL read in onCreate once both clients are in place.
        webView.loadUrl(url);
    }


    /**
     * Stores the callback in fileCallbackLollipop and starts a chooser over any openable content
     * type, using request code 2.
     */
    private void openFileChooserLollipop(ValueCallback<Uri[]> callback) {
        FLogger.d("open FileChooser For Android5");
        this.fileCallbackLollipop = callback;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        startActivityForResult(chooserIntent, REQUEST_FILE_CHOOSER_LOLLIPOP);
    }

    /**
     * Single-Uri counterpart that stores fileCallback and uses request code 1.
     */
    private void openFileChooser(ValueCallback<Uri> uploadMsg) {
        FLogger.d("open FileChooser");
        this.fileCallback = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_CHOOSER);
    }

    protected ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri> fileCallback;
    public ValueCallback<Uri[]> fileCallbackLollipop;
    /**
     * The two request codes let a result be matched to the chooser that started it.
     */
    public static final int REQUEST_FILE_CHOOSER_LOLLIPOP = 2;
    public static final int REQUEST_FILE_CHOOSER = 1;


    /**
     * titleView is assigned before initWebView runs, so title updates from the page can reach it.
     */
    @Override
    protected void initViews() {
        Button backButton = findViewByResId(ApplicationHelper.getInstance().getId("btn_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeHostActivity();
            }
        });
        titleView = findViewByResId(ApplicationHelper.getInstance().getId("btn_title"));
        initWebView(getContext());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindListeners() {

    }


}
