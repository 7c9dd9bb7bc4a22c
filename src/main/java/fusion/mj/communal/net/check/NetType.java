/*
 * NONE, WIFI and MOBILE are the values NetworkBroadcastReceiver dispatches.
 */
package fusion.mj.communal.net.check;

/**
 * @desc ：网络类型，AUTO 表示订阅任意网络变化
 */
public enum NetType {
    WIFI,
    MOBILE,
    NONE,
    AUTO
}
