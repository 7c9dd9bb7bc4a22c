package fusion.mj.means.module;

/**
* @Description: Module 类型定义
*/
public class ModuleType {
    /**
     * Same value as CommonInterface.MODULE_TYPE, currently 1, so loader keys and the interface
     * agree.
     */
    public static final int CHANNEL = CommonInterface.MODULE_TYPE; //渠道接口
}
