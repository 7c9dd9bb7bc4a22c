/*
 * Callback that hands one result string back to whoever started the work.
 */
package fusion.mj.communal.primary.listenercallbacks;

/**
 * 返回一段结果文本
 */
public interface BaseListener {
    void onResult(String result);
}
