/*
 * Gathers the game's SDK settings into one lazily created shared object. The constructor first
 * reads the manifest meta-data, whose keys carry the prefix returned by FusionCommonSdk.getKey().
 * It then calls loadMetaData, which overrides the plan, package and platform game ids with values
 * embedded in the APK. A value found through reflection, or the walle channel data, can also take
 * their place. Later changes go through the setters, and a repeated loadMetaData call repeats only
 * the overrides.
 */
package fusion.communal.primary;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import fusion.mj.communal.channel.ChannelUtils;
import fusion.mj.communal.utils.various.DeviceParams;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SdkConfig {
    public final static int SDK_TYPE = 4;
    public final static String VERSION = "2.3";


    protected static String TAG = "f_sdk";
    private static volatile SdkConfig instance = null;
    /**
     * Captured at class load; if the SDK had no context yet, the constructor asks again before any
     * lookup uses it.
     */
    private static Context context = FusionCommonSdk.getInstance().getContext();


    private String gameId;
    private String gameName;
    private String packageId;
    private String pfGameId;
    private String pfKey;
    private String appId;
    private String appKey;
    private String tfPfName;
    private String tfPlanId;
    private String url;
    private String account;
    private String password;
    private String utma;
    private String channel;

    private SdkConfig() {
        if (context == null) {
            context = FusionCommonSdk.getInstance().getContext();
        }

        // Every manifest key is this prefix plus a suffix, so a prefix "abc" reads "abc_game_id",
        // "abc_pf_key" and so on.
        String key = FusionCommonSdk.getKey();

        try {
            // Any failure here, including a manifest with no meta-data block, is caught below and
            // leaves the remaining manifest fields null; loadMetaData still runs.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String version = applicationInfo.metaData.getString("common_sdk_version", "0");
            // getInt with a default turns a missing or non-integer entry into "0", never null.
            gameId = String.valueOf(applicationInfo.metaData.getInt(String.format(Locale.CHINA, "%s_game_id", key), 0));
            gameName = applicationInfo.metaData.getString(String.format(Locale.CHINA, "%s_game_name", key));
            packageId = String.valueOf(applicationInfo.metaData.getInt(String.format(Locale.CHINA, "%s_package_id", key), 0));
            // Bundle.getInt without a default also yields 0, so a missing entry gives "0".
            pfGameId = String.valueOf(applicationInfo.metaData.getInt(String.format(Locale.CHINA, "%s_pf_gameid", key)));
            pfKey = applicationInfo.metaData.getString(String.format(Locale.CHINA, "%s_pf_key", key));
            appKey = applicationInfo.metaData.getString(String.format(Locale.CHINA, "%s_app_key", key));
            tfPfName = applicationInfo.metaData.getString(String.format(Locale.CHINA, "%s_tf_pfname", key));
            tfPlanId = String.valueOf(applicationInfo.metaData.getInt(String.format(Locale.CHINA, "%s_tf_planId", key), 0));

            // The characters form a Base64 text that is decoded with Base64.DEFAULT and used only
            // when the manifest has no url entry.
            char[] ch = new char[]{'a', 'H', 'R', '0', 'c', 'H', 'M', '6', 'L', 'y', '9', 'y', 'a', 'C', '1', 'h', 'c', 'G', 'k', 'u', 'e', 'H',
                    'c', '4', 'O', 'D', 'g', 'u', 'b', 'm', 'V', '0', 'L', 'w', '=', '=', '\n'};
            String fallback = new String(ch);
            fallback = new String(Base64.decode(fallback, Base64.DEFAULT));
            Log.e(TAG, "sdk_version:" + version);

            // getString with a default returns the decoded fallback when the key is absent.
            url = applicationInfo.metaData.getString(String.format(Locale.CHINA, "%s_url", key), fallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadMetaData();
    }

    /**
     * Double-checked locking; the volatile field ensures another thread never sees a half-built
     * instance.
     */
    public static SdkConfig getInstance() {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig();
                }
            }
        }
        return instance;
    }


    //通过反射优先渠道值
    private String resolveChannel() {
        // HashMap iteration order is unspecified, so when more than one reader class is present,
        // which one is asked first is not fixed.
        HashMap<String, String> classNames = new HashMap<String, String>();
        classNames.put("com.bytedance.hume.readapk.HumeSDK", "头条");
        classNames.put("com.tencent.vasdolly.helper.ChannelReaderUtil", "广点通");
        classNames.put("com.kwai.monitor.payload.TurboHelper", "快手");
        String channel = "";
        for (Map.Entry<String, String> entry : classNames.entrySet()) {
            try {
                Class<?> clazz = Class.forName(entry.getKey());
                Method getChannelMethod = clazz.getMethod("getChannel", Context.class);
                // Each candidate must offer a public static getChannel(Context); a missing class
                // or method is only logged and the loop moves on.
                channel = (String) getChannelMethod.invoke(null, context);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                Log.e("f_sdk", "没有接入:" + entry.getKey() + " " + entry.getValue());
            }
            // The first non-empty answer wins and stops the search.
            if (!TextUtils.isEmpty(channel)) {
                Log.e("f_sdk", "反射:" + entry.getValue() + " 渠道参数：" + channel);
                break;
            }
        }
        if (TextUtils.isEmpty(channel)) {
            // Used only when no reflective reader returned a value; the result is returned but not
            // stored in the channel field.
            channel = DeviceParams.getChannel(context);
            Log.e("f_sdk", "反射获取的渠道数据为：" + channel);
        }
        return channel;
    }

    /**
     * 加载并解析MetaData , 并设置值，
     * 这里会获取广点通和walle打包方式的参数并进行二次处理
     */
    public void loadMetaData() {
        //这里直接使用apk中传入的值
        String humeId = "";
        // Only four keys are taken from the APK channel data; any other entries are ignored.
        Map<String, String> metaData = ChannelUtils.readApkChannelInfo(context);
        if (metaData != null) {
            Set<String> keys = metaData.keySet();
            Iterator<String> iterator = keys.iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                if ("hume_channel_id".equals(key)) {
                    humeId = metaData.get(key);
                } else if ("dq_account".equals(key)) {
                    account = metaData.get(key);
                } else if ("dq_password".equals(key)) {
                    password = metaData.get(key);
                } else if ("dq_utma".equals(key)) {
                    utma = metaData.get(key);
                    Log.e(TAG, "使用apk传入的utma" + utma);
                }
            }
            Log.e(TAG, "遍历渠道获取的值humeId:" + humeId);
        }


        // APK data takes priority; the reflective readers and DeviceParams are consulted only when
        // no hume_channel_id was embedded.
        if (TextUtils.isEmpty(humeId)) {
            humeId = resolveChannel();
        }

        Map<String, String> walleMap = ChannelUtils.readWalleChannelInfo(context);

        // An empty id or that literal placeholder means no usable plan id, so the walle plan_id is
        // used if it is present, and the manifest value stays otherwise.
        if (TextUtils.isEmpty(humeId) || "bytedance_hume".equals(humeId)) {
            String plan_id = walleMap != null ? walleMap.get("plan_id") : "";
            plan_id = TextUtils.isEmpty(plan_id) ? "" : plan_id;


            //当前值是空，通过walle获取的值不为空，则设置新值
            if (!TextUtils.isEmpty(plan_id)) {
                Log.d(TAG, String.format(Locale.CHINA, "walle plan_id:%s", plan_id == null ? "null" : plan_id));
                tfPlanId = plan_id;
                Log.e(TAG, "wali:tf_planId:" + tfPlanId);
            }
        } else {
            String[] split = humeId.split("_");
            // A four-part id such as "x_101_202_303" sets pfGameId "101", packageId "202" and
            // tfPlanId "303"; the first part is dropped.
            if (split.length == 4) {
                pfGameId = split[1];
                packageId = split[2];
                tfPlanId = split[3];

            } else {
                // Any other shape, e.g. "555", is taken whole as the plan id.
                tfPlanId = humeId;
            }
            Log.e(TAG, "humeId:" + humeId + " tf_planId" + tfPlanId);
        }
        String package_id = walleMap != null ? walleMap.get("package_id") : "";
        package_id = TextUtils.isEmpty(package_id) ? "" : package_id;

        // Runs after the hume handling, so a walle package_id replaces even a package id taken
        // from a four-part hume id.
        if (!TextUtils.isEmpty(package_id)) {
            Log.d(TAG, String.format(Locale.CHINA, "walle package_id:%s", package_id == null ? "null" : package_id));
            packageId = package_id;
        }
        Log.e(TAG, "最终设置的tf_planId值为：" + tfPlanId);
    }


    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPfGameId() {
        return pfGameId;
    }

    public String getPfKey() {
        return pfKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getUrl() {
        return url;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUtma() {
        return utma;
    }

    /**
     * 更新包下载任务的 key
     */
    public String getTaskKey() {
        // For package "com.a.b" this yields "update_com.a.b", stable across launches of the same
        // app.
        return "update_" + context.getPackageName();
    }

    @Override
    public String toString() {
        // Leaves out url, account, password, utma and the plan fields.
        return "PolymerParams{" +
                "game_id='" + gameId + '\'' +
                ", game_name='" + gameName + '\'' +
                ", package_id='" + packageId + '\'' +
                ", pf_gameid='" + pfGameId + '\'' +
                ", pf_key='" + pfKey + '\'' +
                ", app_id='" + appId + '\'' +
                ", appkey='" + appKey + '\'' +
                '}';
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTfPfName() {
        return tfPfName;
    }

    public void setTfPfName(String tfPfName) {
        this.tfPfName = tfPfName;
    }

    public String getTfPlanId() {
        return tfPlanId;
    }

    /**
     * A later loadMetaData call recomputes tfPlanId and may overwrite a value set here.
     */
    public void setTfPlanId(String tfPlanId) {
        this.tfPlanId = tfPlanId;
    }
}
