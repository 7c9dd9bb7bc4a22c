/*
 * Single argument-free callback invoked when a page is closed.
 */
package fusion.mj.communal.primary.listenercallbacks;

/**
 * 页面关闭回调
 */
public interface PageFinishListener {
    void pageFinish();
}
