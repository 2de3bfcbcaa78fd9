// Stand-in for the MSA device-id SDK (com.bun.miitmdid): not rebuilt; it answers "device not supported".
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
    String getVAID();
    String getAAID();
}
