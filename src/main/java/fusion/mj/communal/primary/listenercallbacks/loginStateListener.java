/*
 * Login-state callbacks: two forms of success, logout with an account-switch flag, and failure
 * with an error text.
 */
package fusion.mj.communal.primary.listenercallbacks;

import fusion.mj.communal.bean.ServerLoginResult;

import java.util.Map;

public interface loginStateListener {
    void onLoginSuc(ServerLoginResult loginResult);

    void onLogout(boolean loginAccountSwitch);

    void onLoginFailed(String error_info);

    void onLoginSuc(Map<String, String> data, IverifyListener listener);
}
