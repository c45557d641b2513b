// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.ui;

import org.eclipse.core.runtime.IAdaptable;

public interface IWorkingSet {
    String getName();

    IAdaptable[] getElements();

    void setElements(IAdaptable[] elements);
}
