// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.ui;

import org.eclipse.ui.internal.WorkingSetManager;

public final class PlatformUI {
    private static final IWorkingSetManager WORKING_SET_MANAGER = new WorkingSetManager();

    private PlatformUI() {
    }

    public static IWorkbench getWorkbench() {
        return () -> WORKING_SET_MANAGER;
    }
}
