/*
 * Shows a notice page in a WebContainer hosted by NoticeActivity. On view creation it reads a
 * config string and a type id from its arguments, picks an orientation-dependent notice URL and
 * loads it. A script bridge lets the page fetch the config and open links externally. Back presses
 * and the container's close button follow one rule: type id "1" broadcasts an exit action, while
 * other types step back through web history or tell the activity the page is finished.
 */
package fusion.mj.communal.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import fusion.mj.communal.api.UrlConfig;
import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.ui.base.BaseFragment;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.UIUtil;
import fusion.mj.communal.utils.various.WebViewHelper;

public class NoticeFragment extends BaseFragment {

    private WebContainer webContainer;
    private NoticeActivity activity;
    private String noticeCfg;
    private String typeId;
    private String noticeUrl;


    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing an existing container keeps the loaded page if the view is recreated, although
        // loadNotice still runs again and re-reads the arguments.
        if (webContainer == null) {
            webContainer = new WebContainer(getActivity());
        }
        loadNotice();
        if (!TextUtils.isEmpty(noticeUrl)) {
            setupWebView(noticeUrl);
        }
        // The root's layout params must be RelativeLayout.LayoutParams set by the container. Here
        // they are widened to full width with no side margins.
        RelativeLayout root = webContainer.getRootView();
        RelativeLayout.LayoutParams rootLayoutParam = (RelativeLayout.LayoutParams) root.getLayoutParams();
        rootLayoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rootLayoutParam.leftMargin = 0;
        rootLayoutParam.rightMargin = 0;
        return root;
    }

    /**
     * Web history is used up first. Only when the WebView cannot go back is the attached
     * NoticeActivity told the page finished, and nothing happens if the fragment was attached to
     * another host.
     */
    private void goBackOrFinish() {
        if (webContainer.getWebView() != null && webContainer.getWebView().canGoBack()) {
            webContainer.getWebView().goBack();
        } else {
            if (activity != null) {
                activity.notifyPageFinish();
            }
        }
    }

    /**
     * Page JavaScript calls these methods on a WebView background thread, not on the UI thread.
     */
    public class JsInterface {
        /**
         * Hands the page the raw config string given to newInstance, which may be null.
         */
        @JavascriptInterface
        public String getAnnoData() {
            FLogger.d(noticeCfg);
            return noticeCfg;
        }

        /**
         * Opens the page-supplied link in whatever app handles ACTION_VIEW. A failure such as no
         * matching app is printed and ignored.
         */
        @JavascriptInterface
        public void getAnnoUrl(String announ_url) {
            FLogger.d("announ_url" + announ_url);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(announ_url);
            intent.setData(uri);
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void getAnnoRemind(boolean ischecked) {

        }
    }


    /**
     * Always consumes the press. Type "1" only broadcasts the exit action and leaves the page
     * where it is, while other types go back or finish.
     */
    @Override
    public boolean handleBackPress() {
        if ("1".equals(typeId)) {
            Intent intent = new Intent();
            intent.setAction("cn.game.sdk.exit");
            getContext().sendBroadcast(intent);
        } else {
            goBackOrFinish();
        }
        return true;
    }


    /**
     * Requires the arguments set by newInstance. The URL depends only on the current orientation,
     * not on the arguments.
     */
    private void loadNotice() {
        String url = UrlConfig.getInstance().getNoticeUrl(UIUtil.isOritationVertical(getActivity()));
        Bundle args = getArguments();
        noticeCfg = args.getString("noticeCfg");
        typeId = args.getString("typeId");

        noticeUrl = url;
        webContainer.setOnCloseListener(new WebContainer.CloseListener() {
            @Override
            public void onClose() {
                // Unlike the back path, a close on a type other than "1" also closes the host
                // activity after notifying it.
                if ("1".equals(typeId)) {
                    Intent intent = new Intent();
                    intent.setAction("cn.game.sdk.exit");
                    getContext().sendBroadcast(intent);
                } else {
                    if (activity != null) {
                        activity.notifyPageFinish();
                    }
                    closeHostActivity();
                }
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null, which makes the finish notifications no-ops.
        if (context instanceof NoticeActivity) {
            activity = (NoticeActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPreCreate() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the WebView releases its resources once the fragment ends.
        if (webContainer.getWebView() != null) {
            webContainer.getWebView().destroy();
        }
        activity = null;
    }

    /**
     * Use this factory, because loadNotice reads both strings back from these argument keys.
     */
    public static NoticeFragment newInstance(String cfg, String typeId) {
        Bundle bundle = new Bundle();
        NoticeFragment fragment = new NoticeFragment();
        bundle.putString("noticeCfg", cfg);
        bundle.putString("typeId", typeId);
        fragment.setArguments(bundle);
        return fragment;
    }


    private void setupWebView(String url) {
        WebViewHelper.configureWebView(getActivity(), webContainer.getWebView(), url);
        // Exposes the JsInterface methods to scripts on the configured page.
        webContainer.getWebView().addJavascriptInterface(new JsInterface(), "");
    }

}
