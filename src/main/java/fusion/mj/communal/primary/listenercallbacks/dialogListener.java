/*
 * Three dialog callbacks: confirm clicked, cancel clicked and the dialog dismissed.
 */
package fusion.mj.communal.primary.listenercallbacks;

/**
 * 对话框按钮和关闭回调
 */
public interface dialogListener {
    void clickConfirm();

    void clickCancel();

    void onDismiss();
}
