// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.core.resources;

public interface IResourceChangeEvent {
    int POST_CHANGE = 1;
    int PRE_DELETE = 4;
    int PRE_BUILD = 8;

    int getType();

    IResource getResource();

    IResourceDelta getDelta();
}
