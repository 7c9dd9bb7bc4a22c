/*
 * Periodically asks the server whether the logged-in user is forbidden, and logs the user out when
 * so. startTask schedules a TimerTask on the shared Timer passed in, first running after five
 * minutes and then every five minutes. Each run posts user_id synchronously on the timer thread
 * and decrypts the data.d field with a key derived from data.ts. When the decrypted code is 1001
 * it calls channelSdk.logout. cancelTask stops the current task but leaves the Timer itself
 * running.
 */
package fusion.communal.primary;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import fusion.mj.communal.activity.ActivityTracker;
import fusion.mj.communal.api.ApiClient;
import fusion.mj.communal.api.UrlConfig;
import fusion.mj.communal.utils.encode.AesUtil;
import fusion.mj.communal.utils.encode.MD5Provider;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

class AccountStatusChecker {
    private TimerTask task;
    /**
     * 5 * 60 * 1000 = 300000 ms, used as both the initial delay and the period.
     */
    private static long CHECK_INTERVAL_MS = 5 * 60 * 1000;
    private String userId;
    private String channelName;
    private String channelVersion;
    private Timer timer;
    private Activity activity;
    private PolymerChannelSdk channelSdk;

    AccountStatusChecker(String userId, String channelName, String channelVersion, Timer timer, PolymerChannelSdk channelSdk) {
        this.userId = userId;
        this.channelName = channelName;
        this.channelVersion = channelVersion;
        this.timer = timer;
        this.channelSdk = channelSdk;
    }

    private TimerTask createCheckTask() {
        return new TimerTask() {
            @Override
            public void run() {
                Map<String, String> postParams = new HashMap<>();
                postParams.put("user_id", userId);
                Log.e("naf_sdk", "CheckAccountStatus");

                String url = UrlConfig.getInstance().buildUrlWithQuery(3, "user", "forbids");
                // postSigned is a blocking call; here it runs on the Timer's background thread,
                // not on the main thread.
                String result = ApiClient.postSigned(channelName, channelVersion, url, postParams);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.has("data")) {
                            JSONObject data = object.getJSONObject("data");
                            String contentStr = data.getString("d");
                            String tsStr = data.getString("ts");
                            // Key derivation: the md5 of the ts string is doubled and passed to
                            // ApiClient.buildKey with the current time in milliseconds. The last
                            // 13 characters of the result are then cut off before AES decryption.
                            String md5key = MD5Provider.md5string(tsStr);
                            String aesKey = ApiClient.buildKey(md5key + md5key, System.currentTimeMillis() + "");
                            int length = aesKey.length();
                            aesKey = aesKey.substring(0, length - 13);
                            String data_content = AesUtil.decrypt(contentStr, aesKey);
                            // A failed decryption ends this run quietly, and the next run tries
                            // again on schedule.
                            if (null == data_content) {
                                return;
                            }

                            JSONObject content = new JSONObject(data_content);
                            int code = content.getInt("code");
                            // Only code 1001 triggers logout, using the activity currently tracked
                            // by ActivityTracker and false as the second argument; any other code
                            // leaves the session alone.
                            if (code == 1001) {
                                channelSdk.logout(ActivityTracker.AppLifecycleHelper.getCurrentActivity(), false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    void cancelTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    void startTask() {
        // Calling startTask again cancels the previous task first, so one checker has at most one
        // check scheduled.
        if (task != null) {
            task.cancel();
        }
        task = createCheckTask();
        timer.scheduleAtFixedRate(task, CHECK_INTERVAL_MS, CHECK_INTERVAL_MS);
    }
}
