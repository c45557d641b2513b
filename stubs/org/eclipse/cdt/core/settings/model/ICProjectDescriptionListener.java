// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.cdt.core.settings.model;

public interface ICProjectDescriptionListener {
    void handleEvent(CProjectDescriptionEvent event);
}
