// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.ui;

public interface IWorkbench {
    IWorkingSetManager getWorkingSetManager();
}
