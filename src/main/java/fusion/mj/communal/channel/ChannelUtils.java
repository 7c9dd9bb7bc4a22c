/*
 * Pulls channel values from a JSON entry inside the installed APK. readEntry opens the APK file as
 * a zip and parses the entry, and pick copies just the requested keys. Each public call reopens
 * and reparses the APK, since nothing is cached, and every read or parse failure collapses into
 * null.
 */
package fusion.mj.communal.channel;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 读取打包时写进 APK 的渠道数据。
 * <p>
 * 格式：已安装 APK（ApplicationInfo.sourceDir）里的 META-INF/fusion_channel.json 条目，UTF-8 的一个
 * JSON 对象，值为字符串，例如
 * {"hume_channel_id":"x_12_34_56","dq_account":"a","dq_password":"p","dq_utma":"u","plan_id":"56","package_id":"34"}。
 * 各方法只取自己的键，一个都没有时返回 null。
 */
public class ChannelUtils {

    /**
     * 键：hume_channel_id、dq_account、dq_password、dq_utma
     */
    public static Map<String, String> readApkChannelInfo(Context context) {
        return pick(readEntry(context), "hume_channel_id", "dq_account", "dq_password", "dq_utma");
    }

    /**
     * 键：plan_id、package_id
     */
    public static Map<String, String> readWalleChannelInfo(Context context) {
        return pick(readEntry(context), "plan_id", "package_id");
    }

    /**
     * Returns null when sourceDir is empty, when the entry is absent, or when reading or parsing
     * throws.
     */
    private static JSONObject readEntry(Context context) {
        String path = context.getApplicationInfo().sourceDir;
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(path);
            ZipEntry entry = zip.getEntry("META-INF/fusion_channel.json");
            if (entry == null) {
                return null;
            }
            InputStream in = zip.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // Closing the zip in finally also releases the entry stream if reading throws before
            // in.close.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Values pass through optString, so a number becomes its text; e.g.
     * {"plan_id":"7","other":"x"} gives {plan_id=7} for plan_id and package_id, and null for the
     * four account keys.
     */
    private static Map<String, String> pick(JSONObject json, String... keys) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (String key : keys) {
            if (json.has(key)) {
                map.put(key, json.optString(key));
            }
        }
        return map.isEmpty() ? null : map;
    }
}
