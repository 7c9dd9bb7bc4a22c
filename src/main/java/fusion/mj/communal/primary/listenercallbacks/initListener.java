/*
 * Reports channel initialisation as success with an optional parameter map, or as failure with a
 * message.
 */
package fusion.mj.communal.primary.listenercallbacks;

import java.util.Map;

/**
 * 渠道初始化回调，成功时可带渠道参数(可为null)
 */
public interface initListener {
    void initSuc(Map<String, String> params);

    void initFailed(String message);
}
