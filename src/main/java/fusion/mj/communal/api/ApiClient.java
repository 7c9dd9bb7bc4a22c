/*
 * Builds request parameter maps for the SDK's server calls, encrypts them, posts them through
 * HttpHelper and turns the replies into IResponse objects. buildCommonParams gathers channel,
 * game, version and device fields, and buildBaseParams gathers a smaller set. Callers merge their
 * own parameters over either map, so a caller's key replaces a common one. encryptParams
 * serialises the map to JSON and AES-encrypts it with a key taken from the MD5 of a fresh nonce.
 * parseResult reads the outer BaseResultInfo envelope, decrypts its cipher text with a key from
 * the reply's timestamp field, and maps the plaintext JSON onto the requested type.
 */
package fusion.mj.communal.api;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import fusion.mj.communal.bean.BaseResultInfo;
import fusion.mj.communal.bean.IResponse;
import fusion.mj.communal.env.AbiUtil;
import fusion.mj.communal.http.ErrorCallback;
import fusion.mj.communal.http.HttpHelper;
import fusion.mj.communal.http.SuccessCallback;
import fusion.communal.primary.SdkConfig;
import fusion.mj.communal.utils.encode.AesUtil;
import fusion.mj.communal.utils.encode.MD5Provider;
import fusion.mj.communal.utils.various.DeviceInfo;
import fusion.mj.communal.utils.various.DeviceUtils;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.GsonUtil;
import fusion.mj.communal.utils.various.ManifestUtil;
import fusion.mj.means.module.ModuleLoader;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

public class ApiClient {
    /**
     * Response code that marks success; decryptResult only decrypts payloads whose code equals
     * this value.
     */
    public static final int DEFAULT_CODE = 0;
    /**
     * Set on the first buildCommonParams call, so the device identifiers are logged once per
     * process rather than on every request.
     */
    private static boolean hasLoggedDevice = false;
    /**
     * Shared, publicly writable value copied into every map from buildCommonParams; whatever was
     * last assigned goes out on later requests.
     */
    public static String extraParam;

    /**
     * Synchronous signed POST that returns the raw reply body without parsing. Any exception while
     * building, encrypting or sending is logged and turned into an empty string, so a failure
     * looks the same as an empty reply.
     */
    public static String postSigned(String channelName, String channelVersion, String url, Map<String, String> otherParams) {
        try {
            Map<String, String> params = buildCommonParams(channelName, channelVersion);
            if (otherParams != null) {
                // putAll runs after the common map is built, so a caller key such as game_id
                // overrides the configured value.
                params.putAll(otherParams);
            }
            Map<String, Object> encryptedParams = encryptParams(params);

            return HttpHelper.getInstance().requestSync(HttpHelper.HttpMethod.POST, url, encryptedParams);
        } catch (Exception e) {
            FLogger.Ex("f_sdk", e);
        }
        return "";
    }

    /**
     * Uses buildBaseParams instead of buildCommonParams, so no IMEI, OAID or other DeviceInfo
     * readings are sent.
     */
    public static <T extends IResponse> void requestAsyncWithSign(String channelName, String channelVersion, String url, Map<String, String> otherParams, SuccessCallback<T> successCallback, ErrorCallback errorCallback) {
        Context context = FusionCommonSdk.getInstance().getContext();
        Map<String, String> params = buildBaseParams(context, channelName, channelVersion);
        if (otherParams != null) {
            params.putAll(otherParams);
        }
        requestAsync(url, params, successCallback, errorCallback);
    }

    /**
     * Collects the full parameter set from four sources: channel name and SDK version from the
     * arguments, ids from SdkConfig, the app version name, and device, network, ABI and sensor
     * readings from DeviceInfo, DeviceUtils and AbiUtil. Each call returns a new mutable HashMap,
     * so callers may add to it freely.
     */
    public static Map<String, String> buildCommonParams(String channelName, String channelVersion) {
        //渠道参数 渠道信息
        Context context = FusionCommonSdk.getInstance().getContext();
        Map<String, String> params = new HashMap<>();
        params.put("channel", channelName); // 渠道商名字
        params.put("channel_id", channelName);
        params.put("platform_version", channelVersion); // 渠道商SDK版本
        //游戏参数 游戏信息
        params.put("game_id", SdkConfig.getInstance().getGameId());
        params.put("game_name", SdkConfig.getInstance().getGameName());
        //渠道详情 渠道ID
        params.put("package_id", SdkConfig.getInstance().getPackageId());
        params.put("from_id", SdkConfig.getInstance().getPackageId());
        params.put("pf_game_id", SdkConfig.getInstance().getPfGameId());
        params.put("tf_planid", SdkConfig.getInstance().getTfPlanId());
        Log.e("tf_planid", SdkConfig.getInstance().getTfPlanId());
        params.put("", SdkConfig.getInstance().getTfPfName());
        // tf_match is only sent when SdkConfig has a non-empty channel; otherwise the key is
        // absent rather than empty.
        if (!TextUtils.isEmpty(SdkConfig.getInstance().getChannel()))
            params.put("tf_match", SdkConfig.getInstance().getChannel());
        //版本
        params.put("version", "2.3");
        params.put("version_int", "4");
        params.put("game_version", ManifestUtil.getVersionName(context));
        //手机参数 手机型号
        params.put("imei", DeviceInfo.getInstance(context).getImei());
        params.put("oaid", DeviceInfo.getInstance(context).getOaid());
        params.put("mac", DeviceInfo.getInstance(context).getMac());
        params.put("deviceId", DeviceInfo.getInstance(context).getDeviceId());
        params.put("utma", DeviceInfo.getInstance(context).getUtma());
        params.put("screen", DeviceInfo.getInstance(context).getScreen());
        params.put("model", DeviceInfo.MODEL);
        params.put("brand", DeviceInfo.BRAND);
        params.put("", "1");
        params.put("os_api", "" + DeviceInfo.getInstance(context).osApi);
        params.put("os_version", DeviceInfo.getInstance(context).osVersion);
        params.put("simulator", DeviceInfo.getInstance(context).isSimulator());
        params.put("isroot", DeviceInfo.getInstance(context).isRoot());
        params.put("serial", DeviceInfo.getInstance(context).getSerial());
        params.put("serial_number", DeviceInfo.getInstance(context).getSerialNumber());
        params.put("imsi", DeviceInfo.getInstance(context).getImsi());
        params.put("android_id", DeviceInfo.getInstance(context).getAndroidId());
        //网络参数 网络类型
        params.put("net", DeviceInfo.getInstance(context).getNet());
        params.put("operators", DeviceInfo.getInstance(context).getOperators());
        params.put("location", DeviceInfo.getInstance(context).getLocation());
        //其他参数
        params.put("local_uuid", DeviceInfo.getInstance(context).getLocalUuid());
        params.put("package_name", ManifestUtil.getPackageName(context));
        params.put("", "" + AbiUtil.getAbiType());
        params.put("cpuinfo", DeviceUtils.getCpuInfo());
        // Flags are sent as "1"/"0" strings; has_lightsensor inverts lacksLightSensor, so a device
        // without a light sensor reports "0".
        params.put("has_x86", AbiUtil.isX86() ? "1" : "0");
        params.put("has_lightsensor", DeviceUtils.lacksLightSensor(context) ? "0" : "1");
        params.put("has_bin", AbiUtil.hasBin() ? "" : "0");
        params.put("abis", DeviceInfo.getInstance(context).getAbis());
        if (!hasLoggedDevice) {
            hasLoggedDevice = true;
            Log.e("f_sdk", "imei === :" + DeviceInfo.getInstance(context).getImei());
            Log.e("f_sdk", "oaid === :" + DeviceInfo.getInstance(context).getOaid());
            Log.e("f_sdk", "utma === :" + DeviceInfo.getInstance(context).getUtma());
        }
        // Picks which identifier unique_label reports. On Android 10 (API 29) and later it is OAID
        // when an OAID is present, else UUID; older versions check IMEI instead. For example, API
        // 28 with an empty IMEI gives UUID. Null and empty count the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(DeviceInfo.getInstance(context).getOaid() == null || DeviceInfo.getInstance(context).getOaid().equals("")){
                params.put("unique_label","UUID");
            }else {
                params.put("unique_label","OAID");
            }
        } else {
            if(DeviceInfo.getInstance(context).getImei() == null || DeviceInfo.getInstance(context).getImei().equals("")){
                params.put("unique_label","UUID");
            }else {
                params.put("unique_label","IMEI");
            }
        }
        params.put("phone","");//用户手机号
        params.put("is_bind_phone","0");//用户是否绑定手机，1表示绑定，0 表示未绑定
        params.put("is_realname","0");//用户是否认证，1 表示认证，0 表示未认证
        params.put("",extraParam);
        params.put("lnonstr", MD5Provider.sTimeRandomMd5);
        return params;
    }

    /**
     * 异步POST(加密)
     *
     * @param url
     * @param otherParams
     */
    public static void requestAsyncWithChannel(String url,
                                               Map<String, String> otherParams,
                                               SuccessCallback<String> successCallback,
                                               ErrorCallback errorCallback) {
        // The channel name comes from the module ModuleLoader resolves for the context and the
        // version from FusionCommonSdk, so callers need not pass them; the String-typed callback
        // receives the raw reply body.
        Context context = FusionCommonSdk.getInstance().getContext();
        String channelName = ModuleLoader.getInstance().getModule(context).getChannelName();
        String channelVersion = FusionCommonSdk.getInstance().getChannelVersion();
        Map<String, String> params = buildCommonParams(channelName, channelVersion);
        if (otherParams != null) {
            params.putAll(otherParams);
        }
        requestAsync(url, params, successCallback, errorCallback);
    }


    /**
     * 同步POST 有加密
     *
     * @param url         接口地址
     * @param otherParams 接口参数
     * @param tClass   返回的类型
     * @param <T>      自定义返回的实体类
     */

    public static <T extends IResponse> T requestObject(String url,
                                                        Map<String, String> otherParams,
                                                        Class<T> tClass) {
        // Sends otherParams encrypted but without the common parameters. A null map returns null
        // at once with no request; a failed request or parse is logged and also returns null, so
        // callers must null-check.
        T result = null;
        if (otherParams == null) {
            return result;
        }
        Map<String, Object> encryptedParams;
        try {
            //加密
            encryptedParams = encryptParams(otherParams);
            String serviceResult = HttpHelper.getInstance().requestSync(HttpHelper.HttpMethod.POST, url, encryptedParams);
            result = parseResult(serviceResult,tClass);
        } catch (Exception e) {
            FLogger.Ex("f_sdk", e);
        }
        return result;
    }

    /**
     * Like requestObject, but merges otherParams over buildCommonParams first. A null otherParams
     * is allowed here and sends the common map alone; any exception yields null.
     */
    public static <T extends IResponse> T requestObjectSigned(String channelName,
                                                              String channelVersion,
                                                              String url, Map<String, String> otherParams,
                                                              Class<T> tClass) {
        Map<String, String> params = buildCommonParams(channelName, channelVersion);
        if (otherParams != null) {
            params.putAll(otherParams);
        }

        T result = null;
        try {
            Map<String, Object> encryptedParams = encryptParams(params);
            String serviceResult = HttpHelper.getInstance().requestSync(HttpHelper.HttpMethod.POST, url, encryptedParams);
            result = parseResult(serviceResult,tClass);
        } catch (Exception e) {
            FLogger.Ex("f_sdk", e);
        }
        return result;
    }

    /**
     * Asynchronous counterpart of requestObjectSigned; in requestAsync, the callback's declared
     * type argument decides whether it gets the raw string or a parsed object.
     */
    public static <T extends IResponse> void requestAsyncSigned(String channelName,
                                                                String channelVersion,
                                                                String url, Map<String, String> otherParams,
                                                                SuccessCallback<T> successCallback,
                                                                ErrorCallback errorCallback) {
        Map<String, String> params = buildCommonParams(channelName, channelVersion);
        if (otherParams != null) {
            params.putAll(otherParams);
        }
        requestAsync(url, params, successCallback, errorCallback);
    }

    /**
     * A null map goes straight to errorCallback with a new Exception, and no request is made.
     */
    public static <T> void requestAsync(String url, Map<String, String> otherParams, SuccessCallback<T> successCallback, ErrorCallback errorCallback) {
        if (otherParams == null) {
            errorCallback.onError(new Exception(""));
            return;
        }
        HttpHelper.getInstance().request(HttpHelper.HttpMethod.POST, url, encryptParams(otherParams), new SuccessCallback<String>() {
            @Override
            public void onSuccess(String serviceResult) {
                try {
                    // 根据回调声明的泛型参数决定返回原始字符串还是解析后的实体
                    ParameterizedType pt = (ParameterizedType) successCallback.getClass().getGenericInterfaces()[0];
                    Class clazz = (Class) pt.getActualTypeArguments()[0];
                    if (clazz == String.class) {
                        successCallback.onSuccess((T) serviceResult);
                    } else {
                        successCallback.onSuccess((T) parseResult(serviceResult,clazz));
                    }
                } catch (Exception exception) {
                    errorCallback.onError(exception);
                }
            }
        }, errorCallback);

    }

    /**
     * Replaces the envelope's cipher text in place with its plaintext and returns the same object.
     * The object is returned undecrypted when the code is not DEFAULT_CODE or the data, cipher
     * text or timestamp is missing or empty; a null envelope returns null.
     */
    private static BaseResultInfo decryptResult(BaseResultInfo baseResultInfo) {
        if (baseResultInfo == null) {
            return null;
        }
        if (baseResultInfo.getCode() != DEFAULT_CODE) {
            return baseResultInfo;
        }
        if (baseResultInfo.getData() == null) {
            return baseResultInfo;
        }
        String data = baseResultInfo.getData().getCipherText();
        if (TextUtils.isEmpty(data)) {
            return baseResultInfo;
        }
        String key = baseResultInfo.getData().getTimestamp();
        if (TextUtils.isEmpty(key)) {
            return baseResultInfo;
        }
        String deData = decryptData(data, key);
        baseResultInfo.getData().setCipherText(deData);
        return baseResultInfo;
    }

    @SneakyThrows
    public static <T extends IResponse> T parseResult(String serviceResult,Class<T> tClass) {
        Gson gson = new Gson();
        // Gson returns null for a null or empty body; decryptResult passes that through, and the
        // check below replaces it with an empty envelope.
        BaseResultInfo baseResultInfo = gson.fromJson(serviceResult, BaseResultInfo.class);
        BaseResultInfo resultInfo = decryptResult(baseResultInfo);
        if (resultInfo == null) {
            resultInfo = new BaseResultInfo();
        }
        FLogger.d("f_sdk", "" + resultInfo);
        // With no payload, the result carries only code and message. For example, an error reply
        // with code 1 and no data gives a fresh T with code 1 and all other fields at their
        // defaults.
        if (resultInfo.getData() == null || resultInfo.getData().getCipherText() == null) {
            T t = tClass.newInstance();
            t.setCode(resultInfo.getCode());
            t.setMsg(resultInfo.getMsg());
            return t;
        } else {
            // The cipher text now holds decrypted JSON, trimmed before parsing; a null parse falls
            // back to a fresh instance, so code, msg and data are still set.
            T t = gson.fromJson(resultInfo.getData().getCipherText().trim(), tClass);
            if (t == null) {
                t = tClass.newInstance();
            }
            t.setCode(resultInfo.getCode());
            t.setMsg(resultInfo.getMsg());
            t.setData(resultInfo.getData());

            return t;
        }
    }


    /**
     * Same channel, game, version and account placeholder fields as buildCommonParams, but model,
     * brand and OS release come straight from Build and no DeviceInfo identifiers are included.
     */
    public static Map<String, String> buildBaseParams(Context context, String channelName, String channelVersion) {
        Map<String, String> params = new HashMap<>();
        //渠道参数 渠道信息
        params.put("channel", channelName);
        params.put("channel_id", channelName);
        params.put("platform_version", channelVersion);
        //游戏参数 游戏信息
        params.put("game_id", SdkConfig.getInstance().getGameId());
        params.put("game_name", SdkConfig.getInstance().getGameName());
        //渠道详情 渠道ID
        params.put("package_id", SdkConfig.getInstance().getPackageId());
        params.put("from_id", SdkConfig.getInstance().getPackageId());
        params.put("pf_game_id", SdkConfig.getInstance().getPfGameId());
        params.put("tf_planid",SdkConfig.getInstance().getTfPlanId());
        params.put("", SdkConfig.getInstance().getTfPfName());
        if (!TextUtils.isEmpty(SdkConfig.getInstance().getChannel()))
            params.put("tf_match", SdkConfig.getInstance().getChannel());
        //版本
        params.put("version", "2.3");
        params.put("version_int", "4");
        params.put("game_version", ManifestUtil.getVersionName(context));
        //手机参数 手机型号
        params.put("model", Build.MODEL);
        params.put("brand", Build.BRAND);
        params.put("","1");
        params.put("phone","");//用户手机号
        params.put("is_bind_phone","0");//用户是否绑定手机，1表示绑定，0 表示未绑定
        params.put("is_realname","0");//用户是否认证，1 表示认证，0 表示未认证
        params.put("os_version",Build.VERSION.RELEASE);
        return params;
    }

    /**
     * Ten digits 0-9 from Math.random, joined as text so leading zeros are kept, e.g.
     * "0372918465".
     */
    private static String randomDigits() {
        String digits = "";

        for (int i = 0; i < 10; ++i) {
            int value = (int) (Math.random() * 10.0D);
            digits = digits + value;
        }

        return digits;
    }

    /**
     * MD5 of three parts joined as text: the hash code of MD5(current millis), the millis string
     * and ten random digits. The random digits make two nonces in the same millisecond unlikely to
     * match.
     */
    private static String generateNonce() {
        String timeStamp = "" + System.currentTimeMillis();
        String nonce = MD5Provider.md5string(timeStamp);
        return MD5Provider.md5string(nonce.hashCode() + timeStamp + randomDigits());
    }

    /**
     * Mirrors encryptParams but starts from the reply's timestamp field. buildKey keeps the first
     * 16 characters of MD5(key) doubled and appends the 13-digit current millis, which substring
     * removes again. realKey is thus the first 16 characters of MD5(key), and the local clock has
     * no effect.
     */
    private static String decryptData(String data, String key) {
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(key)) {
            String md5Key = MD5Provider.md5string(key);
            String timeKey = md5Key + md5Key;
            timeKey = buildKey(timeKey, "" + System.currentTimeMillis());
            String realKey = timeKey.substring(0, timeKey.length() - 13);
            return AesUtil.decrypt(data, realKey);
        } else {
            return "";
        }
    }

    /**
     * Keeps at most the first 16 characters of md5, then appends timeStamp. For example, a
     * 64-character doubled hash and a 13-digit time give 16 + 13 = 29 characters, while a shorter
     * md5 is kept whole. A null md5 throws inside the try, is logged and yields an empty string.
     */
    public static String buildKey(String md5, String timeStamp) {
        try {
            String key = new String();
            int lastIndex = md5.length() - 1;

            // 取前16个字符后拼接第二个参数
            for (int j = 0; j <= lastIndex && key.length() < 16; ++j) {
                key = key + md5.charAt(j);
            }

            key = key + timeStamp;
            return key;
        } catch (Exception e) {
            FLogger.Ex("f_sdk", e);
            return "";
        }

    }
    /**
     * Builds a one-time AES key from a fresh nonce and encrypts the params JSON with AesUtil. The
     * key is the first 16 characters of MD5(nonce) doubled, because removing the last 13
     * characters strips the millis that buildKey appended. The cipher text and then the nonce are
     * put into the returned map.
     */
    public static Map<String,Object> encryptParams(Map<String, String> params) {
        String data = GsonUtil.GsonToString(params);
        String nonce = generateNonce();
        String md5Nonce = MD5Provider.md5string(nonce);
        String timeStamp = "" + System.currentTimeMillis();
        String key = buildKey(md5Nonce + md5Nonce, timeStamp);
        String realKey = key.substring(0, key.length() - 13);
        String encryptData = AesUtil.encrypt(data, realKey);
        Map<String, Object> result = new HashMap<>();
        result.put("", encryptData);
        result.put("", nonce);
        return result;
    }

    /**
     * With no '?' or no query parameters, the whole url is MD5-hashed. Otherwise the result is not
     * hashed: it is the part before '?' with query values read from the parsed URI appended.
     */
    public static String urlSignature(String url) {
        //问号之前的路径
        int queryStart = url.indexOf("?");
        String requestPath = queryStart < 0 ? "" : url.substring(0, queryStart);
        Set<String> queryNames = Uri.parse(url).getQueryParameterNames();
        if (TextUtils.isEmpty(requestPath) || queryNames.size() == 0) {
            return MD5Provider.md5string(url);
        } else {
            if (queryNames.contains("")) {
                String queryValue = Uri.parse(url).getQueryParameter("");
                requestPath += (requestPath.contains("?") ? "" : "") + queryValue;
            }
            if (queryNames.contains("")) {
                String queryValue = Uri.parse(url).getQueryParameter("");
                requestPath += (requestPath.contains("?") ? "" : "") + queryValue;
            }
            return requestPath;
        }
    }

}
