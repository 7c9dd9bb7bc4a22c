/*
 * Reports whether the server flags the running app as a restricted package. requestRestrictInfo
 * first calls buildSignatureInfo. That method reads the app's own PackageInfo and turns its
 * activity, provider, receiver and service class names, and the MD5 digests of its signing
 * certificates, into sorted JSON arrays. The JSON and a digest of it go out in one signed
 * asynchronous request. The nested result in the reply's cipher text goes to the RestrictListener
 * given at construction, which is not called when that result is absent or the request fails.
 */
package fusion.communal.primary;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import fusion.mj.communal.api.ApiClient;
import fusion.mj.communal.api.UrlConfig;
import fusion.mj.communal.http.ErrorCallback;
import fusion.mj.communal.http.SuccessCallback;
import fusion.mj.communal.bean.BaseResultInfo;
import fusion.mj.communal.utils.encode.MD5Provider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestrictPackageChecker {
    /**
     * Receives the parsed status and message; when null, a reply is still parsed but nothing is
     * reported.
     */
    RestrictListener listener;

    public RestrictPackageChecker(RestrictListener listener) {
        this.listener = listener;
    }

    /**
     * Returns without sending anything when the package info cannot be read, and reports nothing
     * on a transport error, so a caller waiting on the listener may never hear back.
     */
    public void requestRestrictInfo(Context context, String appId, String appKey) {

        JSONObject singInfoJSON = buildSignatureInfo(context);
        if (singInfoJSON == null) {
            return;
        }
        //需要获取包名的签名信息，并根据接口要求md5加密
        HashMap<String, String> params = new HashMap<>();
        // The data parameter is serialized before the signature array is removed below, so the
        // server receives the full JSON including signatures.
        params.put("data", singInfoJSON.toString());
        // The md value covers the same JSON minus signature, that is only the four component
        // arrays; swapping these two steps would also drop the signatures from data.
        singInfoJSON.remove("signature");
        String md = MD5Provider.md5string(singInfoJSON.toString());
            // A null digest is sent as an empty string so the parameter is always present.
            params.put("md", md != null ? md : "");
        //限制检测
        ApiClient.requestAsyncWithSign(appId, appKey, UrlConfig.getInstance().buildUrlWithQuery(3,
                "init", "restrict_package")
                , params, new SuccessCallback<BaseResultInfo>() {
                    @Override
                    public void onSuccess(BaseResultInfo result) {
                        if (result == null) {
                            return;
                        }

                        if (result.getData() == null) {
                            return;
                        }

                        // The payload is parsed directly as JSON, and its restrict_package field
                        // holds a JSON string that needs a second parse.
                        String data = result.getData().getCipherText();
                        if (data == null) {
                            return;
                        }

                        try {
                            JSONObject object = new JSONObject(data);
                            // For data {"restrict_package":"{\"res_status\":1,\"message\":\"x\"}"}
                            // the listener gets (1, "x"); a missing res_status gives 0 and a
                            // missing message an empty string.
                            String restrict_info = object.optString("restrict_package", "");
                            if (!TextUtils.isEmpty(restrict_info)) {
                                JSONObject result_object = new JSONObject(restrict_info);
                                int res_status = result_object.optInt("res_status", 0);
                                String message = result_object.optString("message", "");
                                if (listener != null) {
                                    listener.onRestrictResult(res_status, message);
                                }
                            }


                        } catch (JSONException e) {
                            // Malformed JSON at either level is only logged, and the listener is
                            // not called.
                            e.printStackTrace();
                        }
                    }

                }, new ErrorCallback() {
                    @Override
                    public void onError(Exception error) {

                    }
                });
    }

    /**
     * Returns null when the lookup for the app's own package name fails; any component or
     * signature list that is null becomes an empty array rather than a missing key.
     */
    private JSONObject buildSignatureInfo(Context context) {

        PackageManager pm = context.getPackageManager();

        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS | PackageManager.GET_META_DATA
                            | PackageManager.GET_ACTIVITIES
                            | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS
                            | PackageManager.GET_RECEIVERS | PackageManager.GET_SIGNATURES);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pi == null) {
            return null;
        }

        JSONObject info_item = new JSONObject();

        JSONArray signature_array = new JSONArray();

        if (pi.signatures != null) {
            String[] signKeyStrs = new String[pi.signatures.length];
            // Each index is written in place, so walking backwards has no effect on order; the
            // sort that follows gives an order that does not depend on how the platform listed the
            // certificates.
            for (int i = pi.signatures.length - 1; i >= 0; i--) {
                String key = digestSignature(pi.signatures[i], "MD5");
                signKeyStrs[i] = key;
            }

            Arrays.sort(signKeyStrs);

            for (String s : signKeyStrs) {
                signature_array.put(s);
            }
        }

        // The same copy, sort and append pattern follows for activities, services, providers and
        // receivers, using each component's class name.
        JSONArray ap_array = new JSONArray();
        if (pi.activities != null) {
            String[] aps = new String[pi.activities.length];

            for (int i = pi.activities.length - 1; i >= 0; i--) {
                aps[i] = pi.activities[i].name;
            }

            Arrays.sort(aps);

            for (String s : aps) {
                ap_array.put(s);
            }
        }

        JSONArray bs_array = new JSONArray();
        if (pi.services != null) {
            String[] bs = new String[pi.services.length];

            for (int i = pi.services.length - 1; i >= 0; i--) {
                bs[i] = pi.services[i].name;
            }

            Arrays.sort(bs);

            for (String s : bs) {
                bs_array.put(s);
            }
        }

        JSONArray cp_array = new JSONArray();
        if (pi.providers != null) {
            String[] pvs = new String[pi.providers.length];

            for (int i = pi.providers.length - 1; i >= 0; i--) {
                pvs[i] = pi.providers[i].name;
            }

            Arrays.sort(pvs);

            for (String s : pvs) {
                cp_array.put(s);
            }
        }


        JSONArray dr_array = new JSONArray();
        if (pi.receivers != null) {
            String[] rs = new String[pi.receivers.length];

            for (int i = pi.receivers.length - 1; i >= 0; i--) {
                rs[i] = pi.receivers[i].name;
            }

            Arrays.sort(rs);

            for (String s : rs) {
                dr_array.put(s);
            }
        }


        // The keys are put in a fixed order; a JSONException here is only logged, and the object
        // built so far is still returned.
        try {
            info_item.put("activities", ap_array);
            info_item.put("providers", cp_array);
            info_item.put("receivers", dr_array);
            info_item.put("services", bs_array);
            info_item.put("signature", signature_array);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return info_item;

    }


    /**
     * 计算签名的摘要值（十六进制字符串）
     */
    public static String digestSignature(Signature sig, String algorithm) {
        // Hashes the certificate's raw bytes and returns lowercase hex, two characters per byte;
        // an unknown algorithm name yields the literal "error!" instead of throwing.
        byte[] signature = sig.toByteArray();

        try {
            MessageDigest digester = MessageDigest.getInstance(algorithm);

            if (digester != null) {
                byte[] digest = digester.digest(signature);
                StringBuilder chars = new StringBuilder();
                for (byte b : digest) {
                    // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps a
                    // leading zero: byte 0x0A gives 0x10A, then "10a", then "0a"; byte 0xFF gives
                    // "1ff", then "ff".
                    chars.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
                }

                return chars.toString();
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "error!";
    }

    /**
     * Implemented by callers to receive res_status (0 when absent) and message (empty when
     * absent).
     */
    public interface RestrictListener {
        void onRestrictResult(int status, String retMsg);
    }

}
