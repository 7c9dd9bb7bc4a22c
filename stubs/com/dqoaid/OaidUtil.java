// Stand-in for the device-identifier (OAID) SDK: with no vendor service behind it, it makes one
// random id per process and answers every InitSdk form the SDK's reflective callers use through
// the listener's OnSupport(true, supplier) before returning 0.
package com.dqoaid;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;

import java.util.UUID;

public class OaidUtil {
    private static String oaid;

    public OaidUtil() {
    }

    public OaidUtil(boolean logOn) {
    }

    /**
     * Called once at application start; makes the id for this process.
     */
    public static void InitEntry(Context context) {
        processOaid();
    }

    private static synchronized String processOaid() {
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
        }
        return oaid;
    }

    public int InitSdk(Context context, IIdentifierListener listener) {
        listener.OnSupport(true, new IdSupplier(processOaid()));
        return 0;
    }

    public int InitSdk(Context context, IIdentifierListenerAAA listener) {
        listener.OnSupport(true, new IdSupplier(processOaid()));
        return 0;
    }

    public int InitSdk(Context context, boolean logOn, IIdentifierListenerAAA listener) {
        listener.OnSupport(true, new IdSupplier(processOaid()));
        return 0;
    }
}
