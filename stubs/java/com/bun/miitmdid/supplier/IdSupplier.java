/*
 * Stand-in for the MSA OAID SDK's id supplier (a vendor library that no registry serves).
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
