// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.core.resources;

public interface IResourceChangeListener {
    void resourceChanged(IResourceChangeEvent event);
}
