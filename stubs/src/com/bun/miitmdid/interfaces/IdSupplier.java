// Stand-in for the MSA device-id service (com.bun.miitmdid): what the service hands back.
package com.bun.miitmdid.interfaces;

/** The ids the device-id service read; on this stand-in it never supplies any. */
public interface IdSupplier {
    /** Whether the device supports the service at all. */
    boolean isSupported();

    /** The open anonymous device id, or null when there is none. */
    String getOAID();
}
