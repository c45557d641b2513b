// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.core.resources;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Bundle;

public final class ResourcesPlugin {
    public static final String PI_RESOURCES = "org.eclipse.core.resources";
    private static final ResourcesPlugin PLUGIN = new ResourcesPlugin();
    private final List<ILogListener> listeners = new CopyOnWriteArrayList<>();

    /** Prints each status and hands it to the listeners. */
    private final ILog log = new ILog() {
        @Override
        public void log(IStatus status) {
            // Writes each status to standard error, where the platform would record it in the
            // workspace log file.
            System.err.println(status);
            listeners.forEach(listener -> listener.logging(status, PI_RESOURCES));
        }

        @Override
        public void addLogListener(ILogListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeLogListener(ILogListener listener) {
            listeners.remove(listener);
        }

        @Override
        public Bundle getBundle() {
            // Gives null here; the platform's log returns the bundle of its plug-in.
            return null;
        }
    };

    public static IWorkspace getWorkspace() {
        return Workspace.current();
    }

    public static ResourcesPlugin getPlugin() {
        return PLUGIN;
    }

    public ILog getLog() {
        return log;
    }
}
