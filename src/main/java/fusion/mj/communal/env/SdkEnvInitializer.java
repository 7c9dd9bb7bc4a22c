/*
 * Creates the device info singleton from the Application and logs the ABI findings once.
 */
package fusion.mj.communal.env;

import android.app.Application;
import android.util.Log;

import fusion.mj.communal.utils.various.DeviceInfo;

/**
 * 在 Application.onCreate 中准备运行环境。activity 跟踪、ApplicationHelper 和日志开关随后由
 * LifecycleProxy.onApplicationCreate 建立，这里不再重复。
 */
public class SdkEnvInitializer {

    public static void init(Application application) {
        // 设备信息用 Application 建立，之后各线程取到的都是它
        DeviceInfo.getInstance(application);
        // Logs, for example, abi: 64, x86: false on a 64-bit ARM device.
        Log.i("f_sdk", "abi: " + AbiUtil.getAbiType() + ", x86: " + AbiUtil.isX86());
    }
}
