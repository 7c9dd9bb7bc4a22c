// Stand-in for the device-identifier (OAID) SDK's listener, as the SDK's reflective callers look it
// up by name: OnSupport(isSupport, supplier) answers InitSdk.
package com.dqoaid;

public interface IIdentifierListenerAAA {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
