/*
 * Shows one of three alert dialogs over an activity and forwards clicks and dismissal to a
 * dialogListener. show builds the dialog for the requested type only when none is held, keeps it
 * in the dialog field and shows it. The confirm and message variants clear that field in their
 * dismiss listeners, and the close variant clears it in its close callback, so that the next show
 * builds a new dialog. Until the field is cleared, later show calls reuse the held dialog whatever
 * type they pass.
 */
package fusion.mj.communal.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import fusion.mj.communal.primary.listenercallbacks.dialogListener;
import fusion.mj.communal.utils.various.FLogger;

public class NoticeDialog {
    /**
     * These are the values for show's type argument; any other value builds nothing.
     */
    public static final int TYPE_CONFIRM = 1;
    public static final int TYPE_CLOSE = 2;
    public static final int TYPE_MESSAGE = 3;
    private Activity activity;
    /**
     * These defaults are always replaced by the constructor's arguments.
     */
    private String title = "你瞅啥?";
    private String confirmText = "瞅你咋的!";
    private String neutralText = "你再瞅试试?";
    /**
     * Holds the dialog currently built, or null once a path that clears it has run; show, dismiss
     * and the button callbacks all use it.
     */
    private AlertDialog dialog;
    private dialogListener listener;

    public NoticeDialog(Activity activity, String title, String confirmText,
                        String neutralText, dialogListener listener) {
        this.title = title;
        this.confirmText = confirmText;
        this.neutralText = neutralText;
        this.activity = activity;
        this.listener = listener;
    }

    private AlertDialog buildCloseDialog() {
        AlertDialog.Builder builder;
        // API 21 and later get the Material light alert theme and older releases the Holo light
        // theme; each builder repeats this choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        }
        CloseNoticeView noticeView = new CloseNoticeView(activity);
        noticeView.bindContent(title, confirmText, new CloseNoticeView.CloseNoticeListener() {
            @Override
            public void onClose() {
                // The listener hears onDismiss before the dialog closes, and the field is cleared
                // so that a later show builds a new close dialog.
                if (listener != null) {
                    listener.onDismiss();
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        // The dialog is not cancelable, so back presses and outside taps leave it open; only the
        // view's close callback closes it.
        builder.setCancelable(false);

        builder.setView(noticeView.getRootView());
        return builder.create();
    }

    /**
     * Hides the dialog without clearing the field itself. The confirm and message dismiss
     * listeners clear it, but a close-type dialog hidden here stays held and the next show
     * displays it again.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            FLogger.v("f_sdk", "disMiss");
            dialog.dismiss();
        }
    }

    public void show(int type) {


        // Builds only when nothing is held; a type other than the three constants leaves the field
        // null, so the isShowing call below throws and the catch only logs it.
        if (dialog == null) {
            if (type == TYPE_CONFIRM) {
                dialog = buildConfirmDialog();
            } else if (type == TYPE_CLOSE) {
                dialog = buildCloseDialog();
            } else if (type == TYPE_MESSAGE) {
                dialog = buildMessageDialog();
            }
        }

        try {
            if (!dialog.isShowing()) {
                dialog.show();
            } else {
                FLogger.d("f_sdk", "dialog is showing...");
            }
        } catch (Exception e) {
            FLogger.Ex("f_sdk", e);
        }

    }

    private AlertDialog buildConfirmDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        }

        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.setContent(title, confirmText, new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // clickConfirm runs first, and the dismissal then fires onDismiss through the
                // listener set below.
                if (listener != null) {
                    listener.clickConfirm();
                }
                // dialog here is the field set by show().
                dialog.dismiss();
            }
        });


        // This builder is cancelable by default, so a back press also arrives here without
        // clickConfirm; clearing the field lets the next show rebuild.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
                // The parameter named dialog shadows the field, hence the qualified
                // NoticeDialog.this.dialog.
                NoticeDialog.this.dialog = null;
            }
        });
        builder.setView(messageDialog.getRootView());
        return builder.create();
    }

    private AlertDialog buildMessageDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        }

        // The title text is shown as the dialog's message; this variant has no custom view.
        builder.setMessage(title);
        builder.setCancelable(true);
        // The positive button shows confirmText but reports clickCancel, and the neutral button
        // shows neutralText and reports clickConfirm, so callers must choose their labels with
        // that mapping in mind.
        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.clickCancel();
                }
                NoticeDialog.this.dialog.dismiss();
            }
        });
        builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.clickConfirm();
                }
                NoticeDialog.this.dialog.dismiss();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
                NoticeDialog.this.dialog = null;
            }
        });
        return builder.create();
    }
}
