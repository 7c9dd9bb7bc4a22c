/*
 * Holds one subscriber method found by NetworkMonitor's annotation scan: the class it came from,
 * the Method to invoke reflectively and the NetType filter taken from its NetSubscribe annotation.
 */
package fusion.mj.communal.net.check;

import java.lang.reflect.Method;

/**
 * @desc ：网络变化订阅者相关信息的封装类
 */
public class NetMethodInfo {
    private Class<?> targetClass;
    private Method method;
    private NetType netType;

    public NetMethodInfo(Class<?> targetClass, Method method, NetType netType) {
        this.targetClass = targetClass;
        this.method = method;
        this.netType = netType;
    }

    public Method getMethod() {
        return method;
    }

    public NetType getNetType() {
        return netType;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }
}
