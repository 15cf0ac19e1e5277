// Stand-in for the MSA OAID SDK (com.bun.miitmdid): interfaces.IIdentifierListener, told the ids once they are read.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
