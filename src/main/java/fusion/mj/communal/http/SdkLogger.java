/*
 * Default Logger from HttpClient.Builder. It forwards each level to the matching FLogger method
 * under the fixed tag f_sdk, so all client log lines share one filterable tag.
 */
package fusion.mj.communal.http;

import fusion.mj.communal.utils.various.FLogger;

public class SdkLogger implements Logger {

    private final static String TAG="f_sdk";

    @Override
    public void info(String msg) {
        FLogger.i(TAG, msg);
    }

    @Override
    public void debug(String msg) {
        FLogger.d(TAG, msg);
    }

    @Override
    public void error(String msg) {
        FLogger.e(TAG, msg);
    }

    @Override
    public void warn(String msg) {
        FLogger.w(TAG, msg);
    }
}
