package fusion.mj.communal.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 总线注册标记注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {

    /**
     * 订阅它所保存的Method的线程模式
     */
     ThreadMode threadMode() default ThreadMode.MAIN;

    /**
     *  用于找到对应的事件类型
     */
     String key()  default "";
}
