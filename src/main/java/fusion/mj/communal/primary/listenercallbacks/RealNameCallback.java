package fusion.mj.communal.primary.listenercallbacks;

/**
 * 实名信息回调，由渠道决定如何回传
 */
public interface RealNameCallback {
}
