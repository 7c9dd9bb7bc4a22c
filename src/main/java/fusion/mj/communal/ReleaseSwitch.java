package fusion.mj.communal;

/**
 * 全局开关
 */
public class ReleaseSwitch {

    /**
     * 是否输出日志，FLogger 每次输出前都读取它
     */
    public static boolean SHOW_LOG = false;

    /**
     * 是否线上环境，由 SdkFacade 按 meta-data "<key>_online" 设置
     */
    public static boolean ON_LINE;
}
