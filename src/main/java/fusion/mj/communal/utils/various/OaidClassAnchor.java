package fusion.mj.communal.utils.various;

/**
 * 只用它的 ClassLoader 去加载 OAID 组件
 */
public class OaidClassAnchor {
}
