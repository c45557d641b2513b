// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.core.resources;

public interface IProject extends IContainer {
    boolean isOpen();

    IFile getFile(String name);
}
