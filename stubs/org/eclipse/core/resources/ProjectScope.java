// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.core.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/** Project preferences, kept in memory: the same node for the same project and qualifier. */
public final class ProjectScope {
    private static final Map<String, IEclipsePreferences> NODES = new ConcurrentHashMap<>();
    private final IProject project;

    public ProjectScope(IProject project) {
        this.project = project;
    }

    public IEclipsePreferences getNode(String qualifier) {
        return NODES.computeIfAbsent(project.getName() + '/' + qualifier, key -> new EclipsePreferences());
    }
}
