// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class WorkspaceJob extends Job {
    public WorkspaceJob(String name) {
        super(name);
    }

    public abstract IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException;

    @Override
    protected final IStatus run(IProgressMonitor monitor) {
        try {
            // Calls runInWorkspace directly, without Eclipse's workspace operation that batches
            // change events.
            return runInWorkspace(monitor);
        } catch (CoreException e) {
            return e.getStatus();
        }
    }
}
