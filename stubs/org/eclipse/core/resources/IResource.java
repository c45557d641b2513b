// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.core.resources;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public interface IResource extends IAdaptable, ISchedulingRule {
    int FILE = 1;
    int FOLDER = 2;
    int PROJECT = 4;
    int ROOT = 8;
    int DEPTH_ONE = 1;
    int DEPTH_INFINITE = 2;

    String getName();

    int getType();

    boolean exists();

    boolean isAccessible();

    IContainer getParent();

    IPath getProjectRelativePath();

    URI getLocationURI();

    void refreshLocal(int depth, IProgressMonitor monitor) throws CoreException;
}
