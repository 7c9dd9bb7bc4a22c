/*
 * Called after server login verification succeeds; the returned map, or null, decides what extra
 * entries are added.
 */
package fusion.mj.communal.primary.listenercallbacks;

import fusion.mj.communal.bean.ServerLoginResult;

import java.util.Map;

/**
 * 服务端登录验证成功后，渠道可返回要追加到cp登录信息里的键值，无需追加时返回null
 */
public interface IverifyListener {
    Map<String, String> onVerifySuccess(ServerLoginResult result);
}
