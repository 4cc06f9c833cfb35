// Stand-in for the MSA device-id service (com.bun.miitmdid): its answer callback.
package com.bun.miitmdid.interfaces;

/** Called once the device-id service has an answer. */
public interface IIdentifierListener {
    void onSupport(IdSupplier idSupplier);
}
