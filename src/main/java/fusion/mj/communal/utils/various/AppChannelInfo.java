/*
 * Builds the channel map for the collection module from SdkConfig's ids plus a stored report flag,
 * which setReport writes through ConfigUtil as "1" or "0".
 */
package fusion.mj.communal.utils.various;

import android.content.Context;

import fusion.communal.primary.SdkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 交给采集模块的渠道信息，以及服务端给出的是否做媒体上报（保存在 "bqi_user_shell"）
 */
public class AppChannelInfo {

    public static void setReport(Context context, boolean isReport) {
        ConfigUtil.putString(context, "is_report", isReport ? "1" : "0");
    }

    /**
     * 未设置过上报开关时按上报处理
     */
    public static Map<String, String> getInfo(Context context) {
        SdkConfig config = SdkConfig.getInstance();
        Map<String, String> info = new HashMap<>();
        info.put("game_id", config.getGameId());
        info.put("pf_game_id", config.getPfGameId());
        info.put("package_id", config.getPackageId());
        info.put("tf_planid", config.getTfPlanId());
        // Only a stored "0" turns reporting off; a missing value or any other value gives "1".
        info.put("is_report", "0".equals(ConfigUtil.getString(context, "is_report")) ? "0" : "1");
        return info;
    }
}
