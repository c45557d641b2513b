/*
 * Builds a path-list environment variable for a build configuration; both factories lead to the
 * array form, which passes the paths from the inherited getPaths to the superclass constructor.
 */
package com.ralvelor.s32ds.ext.cdt.suppliers;

import com.freescale.s32ds.cdt.core2.PathEnvironmentVariableEpl;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public class PathEnvironmentVariable extends
        PathEnvironmentVariableEpl {

    protected PathEnvironmentVariable(List<String> paths) {
        super(paths);
    }

    public static PathEnvironmentVariable create(IConfiguration configuration, String variable) {

        // Wraps the single name so it takes the array path.
        return create(configuration, new String[] { variable });
    }

    public static PathEnvironmentVariable create(IConfiguration configuration, String[] variables) {
        return new PathEnvironmentVariable(getPaths(configuration, variables));
    }
}
