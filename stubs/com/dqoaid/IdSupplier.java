// Stand-in for the device-identifier (OAID) SDK's id holder handed to OnSupport; the SDK's callers
// read getOAID/getVAID/getAAID/shutDown by reflection, declared on this class itself.
package com.dqoaid;

public final class IdSupplier {
    private final String oaid;

    IdSupplier(String oaid) {
        this.oaid = oaid;
    }

    public String getOAID() {
        return oaid;
    }

    /**
     * No vendor id here: empty.
     */
    public String getVAID() {
        return "";
    }

    /**
     * No app id here: empty.
     */
    public String getAAID() {
        return "";
    }

    public void shutDown() {
    }
}
