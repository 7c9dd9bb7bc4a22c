/*
 * Consent page fed by arguments. newInstance stores the texts, link addresses and isLogin in a
 * Bundle, and initData reads them back into views and fields. A single onClick then uses those
 * fields. Link clicks start NoticeActivity with the chosen address. The buttons either close the
 * host activity or send a broadcast with a fixed action.
 */
package fusion.mj.communal.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.ui.base.BaseFragment;
import fusion.mj.communal.utils.various.ApplicationHelper;

/**
 * The agreement page, on the consent screen's layout base_help: title, description, links to the
 * user agreement and the privacy policy, and agree / refuse buttons. Agreeing closes the page. Refusing closes it too when isLogin is 0;
 * otherwise it asks the SDK to exit the game.
 */
public class AgreementFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleView, descView, agreementLink, privacyLink;
    private Button okButton, cancelButton;
    private String userAgreement, privacy;
    /**
     * Read with a default of 0, so a missing key behaves like 0 and refusing then only closes the
     * page.
     */
    private int isLogin;

    /**
     * The Bundle keys written here must match the keys initData reads; for example,
     * "user_agreement" supplies the agreement link's address.
     */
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
        // The app must contain a layout named base_help, because the id is found by name at run
        // time and is 0 when no such layout exists.
        return inflater.inflate(ApplicationHelper.getInstance().getLayout("base_help"), null);
    }

    @Override
    protected void initViews() {
        titleView = findViewByName("tv_title");
        descView = findViewByName("tv_desc");
        agreementLink = findViewByName("tv_user_agreement");
        privacyLink = findViewByName("tv_privacy");
        okButton = findViewByName("btn_ok");
        // Each name must match an id in that layout exactly, including btn_cancle as written.
        cancelButton = findViewByName("btn_cancle");
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        // Without arguments there is nothing to show, so the host activity is closed and the
        // fields stay null.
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
            // A non-zero isLogin sends the broadcast instead of closing, so this code does not
            // close the page in that case.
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
        // Null or empty addresses are ignored, so a link with no address does nothing when
        // clicked.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(getActivity(), NoticeActivity.class);
        intent.putExtra("url", url);
        // NoticeActivity receives the address under "url" together with the fixed type value 2.
        intent.putExtra("type", 2);
        startActivity(intent);
    }
}
