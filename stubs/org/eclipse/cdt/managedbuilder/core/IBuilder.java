// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.CoreException;

public interface IBuilder {
    void setBuildAttribute(String name, String value) throws CoreException;

    String getBuildAttribute(String name, String defaultValue);
}
