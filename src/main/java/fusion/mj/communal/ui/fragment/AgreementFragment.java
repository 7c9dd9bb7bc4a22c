package fusion.mj.communal.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.ui.base.BaseFragment;

/**
 * The agreement page: title, description, links to the user agreement and the privacy policy, and
 * agree / refuse buttons. Agreeing closes the page. Refusing closes it too when isLogin is 0;
 * otherwise it asks the SDK to exit the game.
 */
public class AgreementFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleView, descView, agreementLink, privacyLink;
    private Button okButton, cancelButton;
    private String userAgreement, privacy;
    private int isLogin;

    public static AgreementFragment newInstance(String desc, String title, String userAgreement, String privacy, int isLogin) {
        Bundle args = new Bundle();
        args.putString("desc", desc);
        args.putString("title", title);
        args.putString("user_agreement", userAgreement);
        args.putString("privacy", privacy);
        args.putInt("isLogin", isLogin);
        AgreementFragment fragment = new AgreementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onPreCreate() {
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20));

        titleView = new TextView(getActivity());
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        root.addView(titleView);

        ScrollView scrollView = new ScrollView(getActivity());
        descView = new TextView(getActivity());
        descView.setTextSize(14);
        descView.setTextColor(Color.DKGRAY);
        scrollView.addView(descView);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        scrollParams.topMargin = dpToPx(10);
        root.addView(scrollView, scrollParams);

        LinearLayout links = new LinearLayout(getActivity());
        links.setGravity(Gravity.CENTER);
        agreementLink = createLink("《用户协议》");
        privacyLink = createLink("《隐私政策》");
        links.addView(agreementLink);
        links.addView(privacyLink);
        root.addView(links);

        LinearLayout buttons = new LinearLayout(getActivity());
        cancelButton = new Button(getActivity());
        cancelButton.setText("拒绝");
        okButton = new Button(getActivity());
        okButton.setText("同意");
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private TextView createLink(String text) {
        TextView link = new TextView(getActivity());
        link.setText(text);
        link.setTextColor(Color.BLUE);
        link.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        link.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        return link;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args == null) {
            closeHostActivity();
            return;
        }
        titleView.setText(args.getString("title"));
        descView.setText(args.getString("desc"));
        userAgreement = args.getString("user_agreement");
        privacy = args.getString("privacy");
        isLogin = args.getInt("isLogin", 0);
    }

    @Override
    protected void bindListeners() {
        agreementLink.setOnClickListener(this);
        privacyLink.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == agreementLink) {
            openUrl(userAgreement);
        } else if (v == privacyLink) {
            openUrl(privacy);
        } else if (v == okButton) {
            closeHostActivity();
        } else if (v == cancelButton) {
            if (isLogin == 0) {
                closeHostActivity();
            } else {
                Intent intent = new Intent();
                intent.setAction("cn.game.sdk.exit");
                getContext().sendBroadcast(intent);
            }
        }
    }

    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(getActivity(), NoticeActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", 2);
        startActivity(intent);
    }
}
