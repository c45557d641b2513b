// Stand-in for the Eclipse/CDT host: project descriptions and their listeners, in memory.
package org.eclipse.cdt.core.model;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.core.resources.IProject;

public class CoreModel {
    private static final CoreModel DEFAULT = new CoreModel();
    private final Map<IProject, Description> descriptions = new ConcurrentHashMap<>();
    private final Map<ICProjectDescriptionListener, Integer> listeners = new ConcurrentHashMap<>();

    public static CoreModel getDefault() {
        return DEFAULT;
    }

    /** A copy of the stored description, which takes effect once set back; null if the project has none. */
    public ICProjectDescription getProjectDescription(IProject project, boolean write) {
        // The write flag is ignored in this stub, and every call gives a modifiable copy, unlike
        // CDT, where a description asked for with write false is read-only.
        Description description = descriptions.get(project);
        return description == null ? null : description.copy();
    }

    public void setProjectDescription(IProject project, ICProjectDescription description) {
        // Storing a description sends no event to the listeners in this stub, unlike CDT, which
        // notifies them when a description is applied.
        descriptions.put(project, ((Description) description).copy());
    }

    /** Host side: stores a description with configurations of these names, the first one active. */
    public void createProjectDescription(IProject project, String... configurationNames) {
        descriptions.put(project, new Description(List.of(configurationNames), configurationNames[0]));
    }

    public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes) {
        listeners.put(listener, eventTypes);
    }

    public void removeCProjectDescriptionListener(ICProjectDescriptionListener listener) {
        listeners.remove(listener);
    }

    /** Host side: sends the event to the listeners that asked for its type. */
    public void fire(CProjectDescriptionEvent event) {
        listeners.forEach((listener, types) -> {
            if ((types & event.getEventType()) != 0) {
                listener.handleEvent(event);
            }
        });
    }

    private static class Description implements ICProjectDescription {
        private final List<String> configurationNames;
        private String active;

        Description(List<String> configurationNames, String active) {
            this.configurationNames = configurationNames;
            this.active = active;
        }

        Description copy() {
            return new Description(configurationNames, active);
        }

        @Override
        public ICConfigurationDescription getActiveConfiguration() {
            return getConfigurationByName(active);
        }

        @Override
        public ICConfigurationDescription getConfigurationByName(String name) {
            return configurationNames.contains(name) ? () -> name : null;
        }

        @Override
        public void setActiveConfiguration(ICConfigurationDescription configuration) {
            active = configuration.getName();
        }
    }
}
