/*
 * Acts as the game side of the SDK contract: onCreate builds a pay button, an exit button and a
 * log view, then initialises the SDK with one listener. Control then runs through callbacks:
 * initSuc starts login, onLoginSuc submits the role, and the buttons start pay and exit. Every
 * lifecycle and system callback is forwarded to the SDK after the platform's own handling. The
 * fixed server and role values are shared by the role report and the pay order, so both describe
 * the same character.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fusion.mj.means.callback.FusionsdkListener;
import fusion.mj.means.proxy.FusionCommonSdk;
import fusion.mj.means.proxy.FusionPayParams;
import fusion.mj.means.proxy.FusionUserExtraData;

/**
 * The example game's entry activity (meta-data fusion_entryactivity): it hands its lifecycle to the
 * SDK, initialises it, logs in once init succeeds, reports its role once logged in, and pays and
 * exits from its two buttons. Every callback the game receives is shown and printed.
 */
public class GameActivity extends Activity {
    /**
     * Shared by submitRole and order, so changing one value here changes both requests alike.
     */
    static final String SERVER_ID = "1";
    static final String SERVER_NAME = "S1";
    static final String ROLE_ID = "r1001";
    static final String ROLE_NAME = "hero";
    public TextView log;
    public Button payButton;
    public Button exitButton;

    /**
     * Every callback goes through show, which appends to log, so log must exist before this
     * listener is handed to init.
     */
    private final FusionsdkListener listener = new FusionsdkListener() {
        @Override
        public void initSuc(String json) {
            show("initSuc", json);
            // Login is requested only after a successful init; on initFailed nothing further
            // happens.
            FusionCommonSdk.getInstance().FusionLogin(GameActivity.this);
        }

        @Override
        public void initFailed(String msg) {
            show("initFailed", msg);
        }

        @Override
        public void onLoginSuc(String json) {
            show("onLoginSuc", json);
            // The role is reported from this callback, so it never runs before login has
            // succeeded.
            submitRole(FusionUserExtraData.DATA_TYPE_3);
        }

        @Override
        public void onLoginFailed(String msg) {
            show("onLoginFailed", msg);
        }

        @Override
        public void onLogout(boolean switchAccount) {
            show("onLogout", String.valueOf(switchAccount));
        }

        @Override
        public void onExit() {
            show("onExit", "");
        }

        @Override
        public void onPaySuc(String json) {
            show("onPaySuc", json);
        }

        @Override
        public void onPayFail(String json) {
            show("onPayFail", json);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        payButton = new Button(this);
        payButton.setText("Pay 6.00");
        // order() is built anew on each click, so every pay carries a fresh order id.
        payButton.setOnClickListener(v -> FusionCommonSdk.getInstance().FusionPay(this, order()));
        exitButton = new Button(this);
        exitButton.setText("Exit");
        exitButton.setOnClickListener(v -> FusionCommonSdk.getInstance().FusionExit(this));
        log = new TextView(this);
        root.addView(payButton);
        root.addView(exitButton);
        root.addView(log);
        setContentView(root);
        // Init comes last so the buttons and log are in place before any callback can call show.
        FusionCommonSdk.getInstance().FusionInit(this, listener);
    }

    /**
     * Fills one role record from the shared constants; dataType says which kind of report it is
     * and is passed through unchanged.
     */
    public void submitRole(int dataType) {
        FusionUserExtraData role = new FusionUserExtraData();
        role.setDataType(dataType);
        role.setServerId(SERVER_ID);
        role.setServerName(SERVER_NAME);
        role.setRoleId(ROLE_ID);
        role.setRoleName(ROLE_NAME);
        FusionCommonSdk.getInstance().FusionSubmitData(this, role);
    }

    public FusionPayParams order() {
        FusionPayParams params = new FusionPayParams();
        params.setServerId(SERVER_ID);
        params.setServerName(SERVER_NAME);
        params.setRoleId(ROLE_ID);
        params.setRoleName(ROLE_NAME);
        params.setRoleLevel(1);
        // The cp prefix plus the current time in milliseconds makes each click's id differ from
        // the last, given a millisecond between clicks.
        params.setOrderId("cp" + System.currentTimeMillis());
        params.setCallBackUrl("http://127.0.0.1/game/notify");
        params.setProductId("gem60");
        params.setProductName("60 gems");
        params.setProductDesc("60 gems");
        params.setExtension("example");
        // 600 against the button's Pay 6.00 means the price is given in hundredths of the currency
        // unit.
        params.setTotalPrice(600);
        return params;
    }

    /**
     * Each line goes both to standard output, which the test run prints, and to the on-screen log;
     * for onPaySuc with body x it reads game <- onPaySuc: x.
     */
    private void show(String callback, String value) {
        String line = "game <- " + callback + ": " + value;
        System.out.println(line);
        log.append(line + "\n");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle hook below calls the platform first and then passes the same arguments to
        // the SDK, keeping the SDK in step with the activity's state.
        FusionCommonSdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FusionCommonSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FusionCommonSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FusionCommonSdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FusionCommonSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FusionCommonSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FusionCommonSdk.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FusionCommonSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed may already have finished the activity by the time the SDK is told.
        super.onBackPressed();
        FusionCommonSdk.getInstance().onBackPressed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FusionCommonSdk.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FusionCommonSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FusionCommonSdk.getInstance().onWindowFocusChanged(this, hasFocus);
    }
}
