// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;

public interface IResourceDelta {
    int NO_CHANGE = 0;
    int ADDED = 1;
    int REMOVED = 2;
    int CHANGED = 4;
    int CONTENT = 0x100;
    int OPEN = 0x4000;
    int MARKERS = 0x20000;

    /** Visits this delta, then, unless the visitor answers false, its children depth-first. */
    void accept(IResourceDeltaVisitor visitor) throws CoreException;

    IResourceDelta[] getAffectedChildren();

    int getKind();

    int getFlags();

    IResource getResource();
}
