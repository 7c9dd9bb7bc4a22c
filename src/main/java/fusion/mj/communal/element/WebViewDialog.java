/*
 * Dialog holding a full-screen WebView with a 30dp close icon in the top-right corner. initContent
 * builds both views into the base dialog's root view. Callers load pages through getWebView and
 * learn of close clicks through a CloseListener; the click only notifies the listener and does not
 * dismiss the dialog itself.
 */
package fusion.mj.communal.element;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fusion.mj.communal.ui.base.BaseDialogView;
import fusion.mj.communal.utils.various.UIUtil;

class WebViewDialog extends BaseDialogView implements View.OnClickListener
{

    WebView webView;
    ImageView closeButton;
    /**
     * Optional; when unset, tapping the close icon does nothing.
     */
    private CloseListener closeListener;

    public WebViewDialog(Context context)
    {
        super(context);
    }

    public void setCloseListener(CloseListener closeListener)
    {
        this.closeListener = closeListener;
    }

    @Override
    protected void initContent()
    {
        UIUtil.isOritationVertical(getContext());
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webView = new WebView(getContext());
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // The WebView is added first, so the close icon added after it is drawn on top of the
        // page.
        relativeLayout.addView(webView, webViewParams);

        closeButton = new ImageView(getContext());
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setOnClickListener(this);
        // 30dp square placed 8dp from the top and right edges through the two alignment rules.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                dpToPx(30), dpToPx(30));
        buttonParams.topMargin = dpToPx(8);
        buttonParams.rightMargin = dpToPx(8);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        relativeLayout.addView(closeButton, buttonParams);
        getRootView().addView(relativeLayout, rootParams);
    }

    public WebView getWebView()
    {
        return webView;
    }

    @Override
    public void onClick(View v)
    {
        // Only the close icon reacts; other views routed here are ignored.
        if (v == closeButton) {
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    interface CloseListener
    {
        void onClose();
    }
}
