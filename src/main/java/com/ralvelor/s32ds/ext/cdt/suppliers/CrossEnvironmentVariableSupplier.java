/*
 * Exposes the inherited cross-environment variable supplier under this plugin's package.
 */
package com.ralvelor.s32ds.ext.cdt.suppliers;

import com.freescale.s32ds.ext.cdt.utils.epl.CrossEnvironmentVariableSupplierEpl;

public class CrossEnvironmentVariableSupplier extends CrossEnvironmentVariableSupplierEpl {

}
