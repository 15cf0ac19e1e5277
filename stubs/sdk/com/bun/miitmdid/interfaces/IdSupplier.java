// Stand-in for the MSA OAID SDK (com.bun.miitmdid): interfaces.IdSupplier, the ids of a supported device.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
