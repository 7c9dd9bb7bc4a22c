// Stand-in for the MIIT device-identifier listener that DirectOaidCaller looks up by name:
// OnSupport(isSupport, supplier) answers com.dqoaid.OaidUtil.InitSdk(Context, IIdentifierListener).
package com.bun.miitmdid.core;

import com.dqoaid.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
