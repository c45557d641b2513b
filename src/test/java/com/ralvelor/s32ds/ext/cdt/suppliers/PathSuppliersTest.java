/*
 * Checks the PATH variable that is built from named build-environment variables, and the cross
 * toolchain supplier, against one Debug configuration that the in-memory managed build manager
 * creates for project Env.
 */
package com.ralvelor.s32ds.ext.cdt.suppliers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralvelor.s32ds.ext.cdt.core.TestHost;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.junit.jupiter.api.Test;

class PathSuppliersTest {
    private final ManagedBuildManager.Configuration configuration = ManagedBuildManager
            .createConfigurations(TestHost.start().getRoot().getProject("Env"), "Debug")[0];

    /**
     * Empty, but its throws clause lets the field initializer throw checked exceptions.
     */
    PathSuppliersTest() throws Exception {
    }

    @Test
    void pathComesFromTheNamedVariablesThatAreSet() {
        configuration.environment.put("A", "/opt/a");
        configuration.environment.put("B", "/opt/b");
        // A and B are both set, so their values are joined in the order named, separated by the
        // platform path separator, to be prepended to PATH.
        PathEnvironmentVariable path = PathEnvironmentVariable.create(configuration, new String[] { "A", "B" });
        assertEquals("PATH", path.getName());
        assertEquals(IBuildEnvironmentVariable.ENVVAR_PREPEND, path.getOperation());
        assertEquals("/opt/a" + File.pathSeparator + "/opt/b", path.getValue());

        configuration.environment.remove("B");
        // Once B is unset it is skipped, which leaves /opt/a with no trailing separator.
        assertEquals("/opt/a", PathEnvironmentVariable.create(configuration, new String[] { "A", "B" }).getValue());
    }

    @Test
    void crossSupplierPutsTheToolchainBinOnPath() throws Exception {
        File toolchain = Files.createTempDirectory("toolchain").toFile();
        new File(toolchain, "bin").mkdir();
        // The cross path option on the toolchain points at the temporary folder; the supplier's
        // first variable carries that folder's bin subfolder.
        configuration.toolChain.addOption("cdt.managedbuild.option.gnu.cross.path", toolchain.getPath());
        CrossEnvironmentVariableSupplier supplier = new CrossEnvironmentVariableSupplier();
        assertEquals(new File(toolchain, "bin").getPath(), supplier.getVariables(configuration, null)[0].getValue());
        // The supplier gives null for a variable name it does not handle.
        assertNull(supplier.getVariable("LIB", configuration, null));
    }
}
