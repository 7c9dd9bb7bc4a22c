/*
 * Builds the dialog body in code: a header row with a title centred across it and a close icon at
 * its right edge, with a scrolling text area below. bindContent writes into views created by
 * initContent, so it must only be called after they exist. Clicks on the icon go to the listener
 * passed to bindContent.
 */
package fusion.mj.communal.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fusion.mj.communal.ui.base.BaseDialogView;

/**
 * A notice with a title, a scrolling text and a close button in the top right corner.
 */
public class CloseNoticeView extends BaseDialogView implements View.OnClickListener {
    /**
     * Set by bindContent; until then it is null, and close clicks do nothing.
     */
    private CloseNoticeListener listener;
    private TextView titleView, contentView;
    private ImageView closeButton;

    public CloseNoticeView(Activity activity) {
        super(activity);
    }

    /**
     * Empty or null text keeps the defaults.
     */
    public void bindContent(String title, String text, CloseNoticeListener listener) {
        // TextUtils.isEmpty treats null and "" alike, so either one keeps the default title set in
        // initContent.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(text)) {
            contentView.setText(text);
        }
        this.listener = listener;
    }

    @Override
    protected void initContent() {
        RelativeLayout headLayout = new RelativeLayout(getContext());
        // The header needs an id because the scroll view below is placed with a BELOW rule that
        // refers to it.
        headLayout.setId(nextId());

        titleView = new TextView(getContext());
        titleView.setText("提示");
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        headLayout.addView(titleView, titleParams);

        closeButton = new ImageView(getContext());
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setOnClickListener(this);
        // A fixed 26 dp square pinned to the right edge of the header, while the title stays
        // centred over the whole row.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(dpToPx(26), dpToPx(26));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        headLayout.addView(closeButton, closeParams);

        getRootView().addView(headLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(getContext());
        contentView = new TextView(getContext());
        contentView.setTextSize(16);
        contentView.setTextColor(Color.BLACK);
        // The text view wraps its height inside the ScrollView, which scrolls it when it is taller
        // than the space the scroll view gets.
        scrollView.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scrollParams.topMargin = dpToPx(10);
        // Places the scroll area under the header with a 10 dp gap; this depends on the id given
        // to headLayout above.
        scrollParams.addRule(RelativeLayout.BELOW, headLayout.getId());
        getRootView().addView(scrollView, scrollParams);
    }

    @Override
    public void onClick(View v) {
        // Only the close icon registers this class as its click listener; without a bound listener
        // the click is ignored.
        if (v == closeButton && listener != null) {
            listener.onClose();
        }
    }

    /**
     * Package-private, so only code in this package can implement it and pass it to bindContent.
     */
    interface CloseNoticeListener {
        void onClose();
    }
}
