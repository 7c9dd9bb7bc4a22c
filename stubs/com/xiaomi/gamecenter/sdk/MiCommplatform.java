// Stand-in for the Xiaomi game-center SDK (sign-in and billing service): a plain local object that
// answers sign-in, payment and exit at once, with no account, network or UI behind it.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Random;
import java.util.UUID;

public class MiCommplatform {
    private static final MiCommplatform INSTANCE = new MiCommplatform();
    /**
     * One account per process; each sign-in gets a new session.
     */
    private static final String UID = String.valueOf(1000000 + new Random().nextInt(9000000));
    private static volatile int payResultCode = -1;
    private static volatile int exitCode = 10001;
    private volatile boolean userAgreed;

    private MiCommplatform() {
    }

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    /**
     * For tests only: the code miUniPay answers with. 0 means paid; the default -1 means unpaid.
     */
    public static void setPayResultCode(int code) {
        payResultCode = code;
    }

    /**
     * For tests only: the code miAppExit answers with. 10001 (the default) means exit confirmed.
     */
    public static void setExitCode(int code) {
        exitCode = code;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    /**
     * Always signs in: code 0 with this process's uid and a fresh random session.
     */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        // The activity is ignored and the listener runs before miLogin returns, unlike the real
        // Xiaomi SDK, which opens its own sign-in screen and answers later.
        listener.finishLoginProcess(0, new MiAccountInfo(UID, UUID.randomUUID().toString()));
    }

    /**
     * Nothing is charged; answers the code set by setPayResultCode.
     */
    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(payResultCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(exitCode);
    }
}
