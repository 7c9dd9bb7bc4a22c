package fusion.mj.communal.bean;

/**
 * 实名认证检查参数，由游戏传给渠道
 */
public class CheckRealNameInfo {
}
