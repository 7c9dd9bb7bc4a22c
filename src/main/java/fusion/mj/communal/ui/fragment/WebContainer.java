/*
 * Dialog-style container that holds a rounded WebView and a delayed close button. Close clicks go
 * to a CloseListener set by the owner, which here is NoticeFragment.
 */
package fusion.mj.communal.ui.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fusion.mj.communal.ui.RoundCornerWebView;
import fusion.mj.communal.ui.base.BaseDialogView;
import fusion.mj.communal.utils.various.UIUtil;

class WebContainer extends BaseDialogView implements View.OnClickListener {
    private ImageView closeButton;

    private RoundCornerWebView webView;

    private CloseListener listener;

    /**
     * Padding depends on orientation. Portrait uses 30/110/30/140 dp (start, top, end, bottom) and
     * pushes the WebView 30 dp down. Landscape uses 140/40/110/40 dp and keeps the WebView 30 dp
     * from the right, leaving room for the top-right close button.
     */
    @Override
    protected void initContent() {
        RelativeLayout rootView = getRootView();
        webView = new RoundCornerWebView(getContext());
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (UIUtil.isOritationVertical(getContext())) {
            rootView.setPaddingRelative(dpToPx(30), dpToPx(110), dpToPx(30), dpToPx(140));
            webViewParams.setMargins(0, dpToPx(30), 0, 0);
        } else {
            rootView.setPaddingRelative(dpToPx(140), dpToPx(40), dpToPx(110), dpToPx(40));
            webViewParams.setMargins(0, 0, dpToPx(30), 0);
        }
        setRootBackgroundColor("");
        rootView.addView(webView, webViewParams);

        closeButton = new ImageView(getContext());
        closeButton.setOnClickListener(this);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // The button starts invisible, and invisible views receive no clicks, so the page cannot
        // be closed until the delayed message shows it.
        closeButton.setVisibility(android.view.View.INVISIBLE);

        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(dpToPx(30), dpToPx(30));
        closeButtonParams.setMargins(0, dpToPx(0), dpToPx(0), 0);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootView.addView(closeButton, closeButtonParams);

        // Show the close button only after a short delay
        Handler handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });

        // Message 1 makes the button visible after 2000 ms. The handler binds to the calling
        // thread's looper, so initContent must run on a looper thread such as the UI thread.
        handler.sendEmptyMessageDelayed(1, 2000);

    }

    public WebContainer(Context context) {
        super(context);
    }

    public WebView getWebView() {
        return webView;
    }

    interface CloseListener {
        void onClose();
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until a listener has been set.
        if (v == closeButton && null != listener) {
            listener.onClose();
        }
    }

    public void setOnCloseListener(CloseListener listener) {
        this.listener = listener;
    }

}
