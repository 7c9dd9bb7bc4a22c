package fusion.mj.communal.net.check;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @desc ：网络变化自定义注解，用于标识网络由一个状态切换至另一个状态时调用方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface NetSubscribe {
    /**
     * 网络类型，默认为NONE类型
     */
    NetType netType() default NetType.NONE;
}
