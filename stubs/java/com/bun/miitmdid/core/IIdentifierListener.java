/*
 * Stand-in for the MSA OAID SDK's result listener (a vendor library that no registry serves).
 */
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
