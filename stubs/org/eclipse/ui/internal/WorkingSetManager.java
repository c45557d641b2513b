// Stand-in for the Eclipse/CDT host: the workbench's working sets, in memory.
package org.eclipse.ui.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;

public class WorkingSetManager implements IWorkingSetManager {
    private final Map<String, IWorkingSet> workingSets = new ConcurrentHashMap<>();

    @Override
    public void addWorkingSet(IWorkingSet workingSet) {
        workingSets.put(workingSet.getName(), workingSet);
    }

    @Override
    public IWorkingSet createWorkingSet(String name, IAdaptable[] elements) {
        return new WorkingSet(name, elements);
    }

    @Override
    public IWorkingSet getWorkingSet(String name) {
        return workingSets.get(name);
    }

    @Override
    public IWorkingSet[] getWorkingSets() {
        // The order follows the hash map here, not sorted by name as in the workbench.
        return workingSets.values().toArray(new IWorkingSet[0]);
    }

    @Override
    public void removeWorkingSet(IWorkingSet workingSet) {
        workingSets.remove(workingSet.getName(), workingSet);
    }

    private static class WorkingSet implements IWorkingSet {
        private final String name;
        private IAdaptable[] elements;

        WorkingSet(String name, IAdaptable[] elements) {
            this.name = name;
            this.elements = elements;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public IAdaptable[] getElements() {
            return elements;
        }

        @Override
        public void setElements(IAdaptable[] elements) {
            // Stores the array as given and fires no change event, unlike the workbench.
            this.elements = elements;
        }
    }
}
