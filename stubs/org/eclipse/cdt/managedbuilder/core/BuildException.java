// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.cdt.managedbuilder.core;

public class BuildException extends Exception {
    private static final long serialVersionUID = 1L;
}
