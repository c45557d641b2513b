// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;

public interface IResourceDeltaVisitor {
    boolean visit(IResourceDelta delta) throws CoreException;
}
