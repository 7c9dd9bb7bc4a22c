/*
 * Reports a log event to the server. It puts type, log_type and desc into a parameter map, builds
 * the target URL through UrlConfig, and sends a signed async request tagged with the channel name
 * and version of the module that ModuleLoader returns for the SDK context. A single instance is
 * created when the class loads.
 */
package fusion.mj.communal.commonsdk;

import android.content.Context;

import fusion.mj.communal.bean.BaseResultInfo;
import fusion.mj.communal.http.ErrorCallback;
import fusion.mj.communal.http.SuccessCallback;
import fusion.mj.communal.api.ApiClient;
import fusion.mj.communal.api.UrlConfig;
import fusion.mj.means.module.ModuleLoader;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.util.HashMap;
import java.util.Map;

public class BuoyLogger {
    private String appName = "demoapp";
    private String appVersion  = "1.0";
    /**
     * Eager instance, so getInstance needs no locking.
     */
    static BuoyLogger INSTANCE= new BuoyLogger();

    public static BuoyLogger getInstance() {
        return INSTANCE;
    }

    public void setAppInfo(String appName,String appVersion){
        this.appName = appName;
        this.appVersion  = appVersion;
    }

    /**
     * Each call sends one request with exactly the three given values as parameters.
     */
    public void reportBuoyLog(String type,String log_type,String desc){
        Map<String,String> map = new HashMap<>();
        map.put("type",type);
        map.put("log_type",log_type);
        map.put("desc",desc);
        String url = UrlConfig.getInstance().buildUrlWithQuery(3,"log", "buoy_log");
        // The context comes from FusionCommonSdk, so that SDK must already hold one before
        // reporting.
        Context context = FusionCommonSdk.getInstance().getContext();
        // The module is looked up twice with the same context, once for the channel name and once
        // for the version.
        ApiClient.requestAsyncWithSign(ModuleLoader.getInstance().getModule(context).getChannelName(),
                ModuleLoader.getInstance().getModule(context).getChannelVersion(),url,map,new SuccessCallback<BaseResultInfo>() {
                    @Override
                    public void onSuccess(BaseResultInfo bodyInfo) {

                    }
                },new ErrorCallback() {
                    @Override
                    public void onError(Exception e) {

                    }
                });

    }
}
