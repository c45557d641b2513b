// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.ui;

import org.eclipse.core.runtime.IAdaptable;

public interface IWorkingSetManager {
    void addWorkingSet(IWorkingSet workingSet);

    IWorkingSet createWorkingSet(String name, IAdaptable[] elements);

    IWorkingSet getWorkingSet(String name);

    IWorkingSet[] getWorkingSets();

    void removeWorkingSet(IWorkingSet workingSet);
}
