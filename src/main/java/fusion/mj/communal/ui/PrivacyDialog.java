/*
 * Shows a non-cancelable privacy prompt whose layout and view ids are looked up by name through
 * ApplicationHelper. setNotice supplies the ProtocolInfo that fills the title and description in
 * onCreate and holds the URLs the two link texts open in NoticeActivity. Button taps are reported
 * through PrivacyDialogListener, with the dialog passed back to the caller.
 */
package fusion.mj.communal.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fusion.mj.communal.bean.ProtocolInfo;
import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.utils.various.ApplicationHelper;

public class PrivacyDialog extends AlertDialog implements View.OnClickListener {
    TextView tvDesc, tvTitle, tvPrivacy, tvUserAgreement;
    Button btnOk, btnCancel;

    private PrivacyDialogListener listener;
    /**
     * Read both in onCreate and at click time, so setNotice must be called before show for the
     * title and description to appear.
     */
    private ProtocolInfo notice;

    public PrivacyDialog(Context context) {
        this(context, THEME_HOLO_LIGHT);
    }

    public PrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setListener(PrivacyDialogListener listener) {
        this.listener = listener;
    }

    public void setNotice(ProtocolInfo notice) {
        this.notice = notice;
    }

    @Override
    public void onClick(View view) {
        // The cancel button reports a cancel and dismisses only when notice says isLogin is 0;
        // with no notice or any other isLogin value it calls onConfirm and leaves the dialog open
        // for the listener to handle. With no listener the tap does nothing.
        if (view == btnCancel) {
            if (listener != null) {
                if (notice != null) {
                    if (notice.getIsLogin() == 0) {
                        listener.onCancel(this);
                        dismiss();
                    } else {
                        listener.onConfirm(this);
                    }
                } else {
                    listener.onConfirm(this);
                }

            }
        } else if (view == btnOk) {
            // The OK button calls listener.onCancel and then always dismisses, even when no
            // listener is set.
            if (listener != null) {
                listener.onCancel(this);
            }
            dismiss();
        } else if (view == tvPrivacy && notice != null) {
            Intent intent = new Intent(getContext(), NoticeActivity.class);
            intent.putExtra("url", notice.getBePrivacy());
            intent.putExtra("type", 2);
            getContext().startActivity(intent);
        } else if (view == tvUserAgreement && notice != null) {
            Intent intent = new Intent(getContext(), NoticeActivity.class);
            intent.putExtra("url", notice.getBeProtocol());
            intent.putExtra("type", 2);
            getContext().startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With back and outside taps disabled, the dialog ends only through the button paths in
        // onClick.
        setCancelable(false);
        // Layout and ids are resolved by resource name at run time, so the layout must contain
        // views with these exact names.
        setContentView(ApplicationHelper.getInstance().getLayoutId("base_help"));

        tvDesc = findViewById(ApplicationHelper.getInstance().getId("tv_desc"));
        tvTitle = findViewById(ApplicationHelper.getInstance().getId("tv_title"));
        tvPrivacy = findViewById(ApplicationHelper.getInstance().getId("tv_privacy"));
        tvUserAgreement = findViewById(ApplicationHelper.getInstance().getId("tv_user_agreement"));
        btnOk = findViewById(ApplicationHelper.getInstance().getId("btn_ok"));
        btnCancel = findViewById(ApplicationHelper.getInstance().getId("btn_cancle"));

        tvPrivacy.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        if (notice != null) {
            tvDesc.setText(notice.getDesc());
            tvTitle.setText(notice.getTitle());
        }
    }

    public interface PrivacyDialogListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }
}
