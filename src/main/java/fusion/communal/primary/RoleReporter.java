/*
 * Sends a game role's details to the server. reportRoleInfo builds a flat string map from
 * FusionUserExtraData, adds user_id and picks the role endpoint by type. It then fires an
 * asynchronous request whose success and error callbacks are both empty.
 */
package fusion.communal.primary;

import android.text.TextUtils;

import fusion.mj.communal.api.ApiClient;
import fusion.mj.communal.api.UrlConfig;
import fusion.mj.communal.http.ErrorCallback;
import fusion.mj.communal.http.SuccessCallback;
import fusion.mj.means.proxy.FusionUserExtraData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 角色上报简化类
 */
public class RoleReporter {
    public static void reportRoleInfo(String channelName, String channelVersion, FusionUserExtraData data, String userId, int type) {
        Map<String, String> map = buildRoleParams(data);
        map.put("user_id", userId);
        StringBuilder url = new StringBuilder();
        // Type 2 selects role/add, 3 selects role/login and 4 selects role/level; any other type
        // leaves the URL builder empty.
        switch (type) {
            case 2:
                url.append(UrlConfig.getInstance().buildUrlWithQuery(3, "role", "add"));
                break;
            case 3:
                url.append(UrlConfig.getInstance().buildUrlWithQuery(3, "role", "login"));
                break;
            case 4:
                url.append(UrlConfig.getInstance().buildUrlWithQuery(3, "role", "level"));
                break;
        }
        // This request goes through requestAsyncWithChannel, with no channel name or version
        // passed.
        ApiClient.requestAsyncWithChannel(url.toString(), map, new SuccessCallback<String>() {

            @Override
            public void onSuccess(String s) {
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
            }
        });
    }

    private static Map<String, String> buildRoleParams(FusionUserExtraData extraData) {
        Map<String, String> map = new HashMap<>();
        map.put("role_id", extraData.getRoleId());
        map.put("role_name", extraData.getRoleName());
        // Numeric fields become strings by concatenating them with an empty string.
        map.put("role_level", extraData.getRoleLevel() + "");
        map.put("server_id", extraData.getServerId() + "");
        map.put("server_name", extraData.getServerName());
        map.put("vip_level", extraData.getVip() + "");
        map.put("balance", extraData.getRemainCoinNum() + "");
        map.put("guild_name", extraData.getPartyName());
        map.put("guild_id", extraData.getPartyId() + "");
        map.put("fighting", extraData.getPower() + "");
        HashMap<String, String> hashMap = extraData.getSpare();
        if (hashMap != null) {
            // Locking on the class keeps concurrent reports from interleaving the read and write
            // of a spare map.
            synchronized (RoleReporter.class) {
                //如果有转生等级的参数
                if (!TextUtils.isEmpty(hashMap.get("transformLevel"))) {
                    // The transformLevel value is copied under transform_level inside the caller's
                    // spare map itself, so that map keeps the added key after the call.
                    hashMap.put("transform_level", hashMap.get("transformLevel"));
                }
                // The whole spare map, including any copied key, is sent as one JSON string under
                // spare.
                map.put("spare", new JSONObject(hashMap).toString());
            }
        }
        map.put("fighting", extraData.getPower() + "");
        return map;
    }
}
