// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.cdt.managedbuilder.envvar;

public interface IBuildEnvironmentVariable {
    int ENVVAR_REPLACE = 1;
    int ENVVAR_REMOVE = 2;
    int ENVVAR_PREPEND = 3;
    int ENVVAR_APPEND = 4;

    String getName();

    String getValue();

    int getOperation();

    String getDelimiter();
}
