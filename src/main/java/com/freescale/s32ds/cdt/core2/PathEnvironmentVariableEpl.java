package com.freescale.s32ds.cdt.core2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;

/**
 * PATH variable that puts its paths in front of the build's PATH.
 */
public class PathEnvironmentVariableEpl implements IBuildEnvironmentVariable {

	private static final String PATH = "PATH"; //$NON-NLS-1$

	private final List<String> paths;

	/**
	 * Protected, so classes in other packages must subclass to create one.
	 */
	protected PathEnvironmentVariableEpl(List<String> paths) {
		this.paths = paths;
	}

	/**
	 * The values of the named variables in the configuration's build environment, in order; a
	 * variable that isn't set gives no path.
	 */
	protected static List<String> getPaths(IConfiguration configuration, String[] variables) {
		IEnvironmentVariableProvider provider = ManagedBuildManager.getEnvironmentVariableProvider();
		List<String> paths = new ArrayList<>();
		for (String variable : variables) {
			IBuildEnvironmentVariable value = provider.getVariable(variable, configuration, true);
			if (value != null) {
				paths.add(value.getValue());
			}
		}
		return paths;
	}

	@Override
	public String getName() {
		return PATH;
	}

	@Override
	public String getValue() {
		// For ["/a", "/b"] on Unix this gives "/a:/b"; no paths give an empty string.
		return String.join(getDelimiter(), paths);
	}

	@Override
	public int getOperation() {
		// Prepending puts these folders ahead of the build's PATH, so their tools are found first.
		return ENVVAR_PREPEND;
	}

	@Override
	public String getDelimiter() {
		// The platform's path separator: ":" on Unix and ";" on Windows.
		return File.pathSeparator;
	}
}
