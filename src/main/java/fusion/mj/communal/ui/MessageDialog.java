/*
 * Builds a message dialog's body in code: a scroll area 260 dp tall holding a centred title and a
 * text block below it, then a 1 dp divider and a tappable confirm label. initContent creates the
 * views, setContent later fills them and stores the listener, and onClick forwards a tap on the
 * confirm label to that listener.
 */
package fusion.mj.communal.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fusion.mj.communal.ui.base.BaseDialogView;

public class MessageDialog extends BaseDialogView implements View.OnClickListener {
    ConfirmListener callback;
    TextView titleView, contentView;
    TextView confirmButton;
    public MessageDialog(Context context) {
        super(context);
    }

    /**
     * Dereferences titleView and contentView, so it works only after initContent has created them.
     * A null or empty title or content keeps the placeholder text set in initContent, and the
     * callback given here replaces any earlier one.
     */
    public void setContent(String title, String content,ConfirmListener callback){
        if (!TextUtils.isEmpty(title))titleView.setText(title);
        if (!TextUtils.isEmpty(content))contentView.setText(content);
        
        this.callback=callback;
    }

    @Override
    protected void initContent() {
        ScrollView scrollView = new ScrollView(getContext());//内容部分
        // The scroll view needs an id because the divider's BELOW rule further down refers to it.
        scrollView.setId(nextId());
        // The content height is fixed at 260 dp, so longer text scrolls inside the scroll view
        // instead of growing the dialog.
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(260));
        RelativeLayout rootLayout = new RelativeLayout(getContext());//文本部分根布局
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        titleView = new TextView(getContext());
        titleView.setText("标题");
        titleView.setTextSize(18);
        titleView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        // The content text's BELOW rule refers to this id, so it must be set before tvParams is
        // built.
        titleView.setId(nextId());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayout.addView(titleView, titleParams);

        contentView = new TextView(getContext());
        contentView.setTextSize(16);
        contentView.setText("------------\u5185\u5bb9-----------\n==========================================================================================");
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.BELOW, titleView.getId());
        tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(contentView, tvParams);
        scrollView.addView(rootLayout, rlParams);

        // The scroll view is added before the divider and button, which are placed below it
        // through RelativeLayout rules.
        getRootView().addView(scrollView, contentParams);

        View divider = new View(getContext());
        // Its id anchors the confirm button's BELOW rule.
        divider.setId(nextId());
        divider.setBackgroundColor(Color.parseColor("#55555555"));

        RelativeLayout.LayoutParams divParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(1));
        divParams.addRule(RelativeLayout.BELOW, scrollView.getId());
        getRootView().addView(divider, divParams);
        //按钮
        confirmButton = new TextView(getContext());
        confirmButton.setText("确定");
        confirmButton.setTextSize(dpToPx(6));
        confirmButton.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        confirmButton.setTextColor(Color.parseColor("#88008800"));
        // Taps go to onClick in this class, which compares the clicked view with confirmButton.
        confirmButton.setOnClickListener(this);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(25));
        buttonParams.addRule(RelativeLayout.BELOW, divider.getId());

        getRootView().addView(confirmButton, buttonParams);
    }

    @Override
    public void onClick(View v) {
        // Only forwards the confirmation; nothing here dismisses the dialog, so closing it is up
        // to the callback.
        if (v==confirmButton) {
            if (callback!=null)callback.onConfirm();
        }
    }

    /**
     * Package-private, so only code in this package can supply a listener to setContent.
     */
    interface ConfirmListener {
        void onConfirm();
    }
}
