// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.core.resources;

public interface IWorkspace {
    IWorkspaceRoot getRoot();

    void addResourceChangeListener(IResourceChangeListener listener, int eventMask);

    void removeResourceChangeListener(IResourceChangeListener listener);
}
