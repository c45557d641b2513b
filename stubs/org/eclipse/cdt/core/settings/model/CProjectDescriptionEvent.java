// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

public final class CProjectDescriptionEvent {
    public static final int LOADED = 1;
    private final int type;
    private final IProject project;

    /** Host side: an event of the type for the project's description. */
    public CProjectDescriptionEvent(int type, IProject project) {
        this.type = type;
        this.project = project;
    }

    public int getEventType() {
        return type;
    }

    public IProject getProject() {
        return project;
    }
}
