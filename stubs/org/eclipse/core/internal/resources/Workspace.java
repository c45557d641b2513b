// Stand-in for the Eclipse/CDT host: an in-memory workspace over the real file system.
package org.eclipse.core.internal.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * A workspace in a folder. Projects are open once created, at a location of their own or in the
 * workspace folder; handles are equal when their paths are and, as scheduling rules, contain what
 * lies under them.
 */
public class Workspace implements IWorkspace {
    private static Workspace current;
    private final File folder;
    private final Map<String, File> projectLocations = new ConcurrentHashMap<>();
    private final Map<IResourceChangeListener, Integer> listeners = new ConcurrentHashMap<>();

    private Workspace(File folder) {
        this.folder = folder;
    }

    /** Host side: opens the workspace that ResourcesPlugin gives from now on. */
    public static Workspace open(File folder) {
        folder.mkdirs();
        current = new Workspace(folder);
        return current;
    }

    public static Workspace current() {
        return current;
    }

    /** Host side: creates and opens a project at the location, or in the workspace folder if null. */
    public IProject createProject(String name, File location) {
        File projectFolder = location == null ? new File(folder, name) : location;
        projectFolder.mkdirs();
        projectLocations.put(name, projectFolder);
        return getRoot().getProject(name);
    }

    /** Host side: sends the event to the resource change listeners whose mask holds its type. */
    public void fire(IResourceChangeEvent event) {
        listeners.forEach((listener, mask) -> {
            if ((mask & event.getType()) != 0) {
                listener.resourceChanged(event);
            }
        });
    }

    @Override
    public IWorkspaceRoot getRoot() {
        return new Root(Path.ROOT);
    }

    @Override
    public void addResourceChangeListener(IResourceChangeListener listener, int eventMask) {
        listeners.put(listener, eventMask);
    }

    @Override
    public void removeResourceChangeListener(IResourceChangeListener listener) {
        listeners.remove(listener);
    }

    private File location(IPath path) {
        File projectFolder = path.segmentCount() == 0 ? null : projectLocations.get(path.segment(0));
        return projectFolder == null ? new File(folder, path.toString())
                : new File(projectFolder, path.removeFirstSegments(1).toString());
    }

    private abstract class Resource implements IResource {
        final IPath path;

        Resource(IPath path) {
            this.path = path;
        }

        File location() {
            return Workspace.this.location(path);
        }

        @Override
        public String getName() {
            return path.segmentCount() == 0 ? "" : path.lastSegment();
        }

        @Override
        public boolean exists() {
            // This stub reads existence from the disk on every call, so files made outside the API
            // count at once; Eclipse sees such files only after a refresh.
            return location().exists();
        }

        @Override
        public boolean isAccessible() {
            return exists();
        }

        @Override
        public IContainer getParent() {
            IPath parent = path.removeLastSegments(1);
            return parent.segmentCount() == 0 ? getRoot()
                    : parent.segmentCount() == 1 ? getRoot().getProject(parent.segment(0)) : new Folder(parent);
        }

        @Override
        public IPath getProjectRelativePath() {
            return path.removeFirstSegments(1);
        }

        @Override
        public URI getLocationURI() {
            return location().toURI();
        }

        @Override
        public void refreshLocal(int depth, IProgressMonitor monitor) {
            // the resources are the file system itself
        }

        /**
         * Every adapter type gives null in this stub, whereas Eclipse resources ask the platform's
         * adapter manager.
         */
        @Override
        public <T> T getAdapter(Class<T> adapter) {
            return null;
        }

        @Override
        public boolean contains(ISchedulingRule rule) {
            return rule instanceof Resource && path.isPrefixOf(((Resource) rule).path);
        }

        @Override
        public boolean isConflicting(ISchedulingRule rule) {
            return contains(rule) || rule.contains(this);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Resource && path.equals(((Resource) other).path);
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }
    }

    private abstract class Container extends Resource implements IContainer {
        Container(IPath path) {
            super(path);
        }

        @Override
        public IFolder getFolder(IPath relativePath) {
            return new Folder(path.append(relativePath));
        }
    }

    private class Root extends Container implements IWorkspaceRoot {
        Root(IPath path) {
            super(path);
        }

        @Override
        public int getType() {
            return ROOT;
        }

        @Override
        public IProject getProject(String name) {
            return new Project(path.append(name));
        }
    }

    private class Project extends Container implements IProject {
        Project(IPath path) {
            super(path);
        }

        @Override
        public int getType() {
            return PROJECT;
        }

        @Override
        public boolean exists() {
            return isOpen() && location().isDirectory();
        }

        @Override
        public boolean isOpen() {
            return projectLocations.containsKey(getName());
        }

        @Override
        public IFile getFile(String name) {
            return new ProjectFile(path.append(name));
        }
    }

    private class Folder extends Container implements IFolder {
        Folder(IPath path) {
            super(path);
        }

        @Override
        public int getType() {
            return FOLDER;
        }

        @Override
        public void create(boolean force, boolean local, IProgressMonitor monitor) throws CoreException {
            if (!location().mkdir()) {
                throw new CoreException(Status.error("Could not create folder " + path));
            }
        }
    }

    private class ProjectFile extends Resource implements IFile {
        ProjectFile(IPath path) {
            super(path);
        }

        @Override
        public int getType() {
            return FILE;
        }

        @Override
        public void create(InputStream source, boolean force, IProgressMonitor monitor) throws CoreException {
            write(source);
        }

        @Override
        public void setContents(InputStream source, boolean force, boolean keepHistory, IProgressMonitor monitor)
                throws CoreException {
            // This stub writes the file even when it does not exist yet, while Eclipse fails
            // setContents on a missing file; keepHistory is ignored.
            write(source, StandardCopyOption.REPLACE_EXISTING);
        }

        private void write(InputStream source, StandardCopyOption... options) throws CoreException {
            try (source) {
                Files.copy(source, location().toPath(), options);
            } catch (IOException e) {
                throw new CoreException(Status.error("Could not write " + path, e));
            }
        }
    }

    /** Host side: a resource change event. */
    public record Event(int getType, IResource getResource, IResourceDelta getDelta) implements IResourceChangeEvent {
    }

    /** Host side: a resource delta and its affected children. */
    public record Delta(IResource getResource, int getKind, int getFlags, IResourceDelta... getAffectedChildren)
            implements IResourceDelta {
        @Override
        public void accept(IResourceDeltaVisitor visitor) throws CoreException {
            if (visitor.visit(this)) {
                for (IResourceDelta child : getAffectedChildren) {
                    child.accept(visitor);
                }
            }
        }
    }
}
