// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.core.resources;

public interface IWorkspaceRoot extends IContainer {
    IProject getProject(String name);
}
