/*
 * Supplies a PATH variable only, from the tool chain's cross path option. If that option holds a
 * non-empty string, the variable has one entry: the folder's bin subfolder when it is a directory,
 * else the folder itself. Its operation is prepend. getVariables wraps the same lookup in an array
 * of zero or one element.
 */
package com.freescale.s32ds.ext.cdt.utils.epl;

import com.freescale.s32ds.cdt.core2.PathEnvironmentVariableEpl;

import java.io.File;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;

/**
 * Supplies a cross toolchain's PATH: the folder that the tool chain's cross path option names, or
 * its bin subfolder where that exists.
 */
public class CrossEnvironmentVariableSupplierEpl implements IConfigurationEnvironmentVariableSupplier {

	private static final String PATH = "PATH"; //$NON-NLS-1$
	private static final String CROSS_PATH_OPTION = "cdt.managedbuild.option.gnu.cross.path"; //$NON-NLS-1$
	private static final String BIN_FOLDER = "bin"; //$NON-NLS-1$

	@Override
	public IBuildEnvironmentVariable getVariable(String variableName, IConfiguration configuration,
			IEnvironmentVariableProvider provider) {
		if (!PATH.equals(variableName)) {
			return null;
		}
		IOption option = configuration.getToolChain().getOptionBySuperClassId(CROSS_PATH_OPTION);
		Object value = (option == null) ? null : option.getValue();
		// A missing option, a value that is not a string, or an empty string gives no variable at
		// all.
		if (!(value instanceof String) || ((String) value).isEmpty()) {
			return null;
		}
		File folder = new File((String) value);
		File bin = new File(folder, BIN_FOLDER);
		// Gives an anonymous subclass because PathEnvironmentVariableEpl's constructor is
		// protected and in another package. For example, "/opt/gcc" gives "/opt/gcc/bin" if that
		// exists, else "/opt/gcc".
		return new PathEnvironmentVariableEpl(List.of((bin.isDirectory() ? bin : folder).getPath())) {
		};
	}

	@Override
	public IBuildEnvironmentVariable[] getVariables(IConfiguration configuration,
			IEnvironmentVariableProvider provider) {
		IBuildEnvironmentVariable path = getVariable(PATH, configuration, provider);
		return (path == null) ? new IBuildEnvironmentVariable[0] : new IBuildEnvironmentVariable[] { path };
	}
}
