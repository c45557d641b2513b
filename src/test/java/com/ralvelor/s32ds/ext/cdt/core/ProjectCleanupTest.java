/*
 * Restarts the plug-in in a new workspace under a temporary folder and creates three projects.
 * Grouped lies alone in a group folder; Shared lies in a folder that also holds notes.txt;
 * InWorkspace lies in the workspace folder. Working set Mine holds only Grouped, and Other
 * Projects holds both Grouped and Shared. Each project is deleted as the host does it. The test
 * expects only the group folder and Mine to be removed.
 */
package com.ralvelor.s32ds.ext.cdt.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvelor.s32ds.ext.cdt.core.example.Host;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/** CheckerService's clean-up after a deleted project. */
class ProjectCleanupTest {

    @Test
    void deletedProjectTakesItsEmptyFolderAndTheWorkingSetsItLeavesEmpty() throws Exception {
        // The plug-in restarts in a new workspace, whose folder holds no other project.
        TestHost.start();
        // The service is stopped first so the previous start's listeners are dropped. It is then
        // started again after the new workspace opens, and jobResults waits for the jobs that
        // start schedules.
        new Activator().stop(null);
        File tmp = Files.createTempDirectory("projects").toFile();
        Workspace workspace = Workspace.open(new File(tmp, "workspace"));
        new Activator().start(null);
        Host.jobResults();
        IProject grouped = workspace.createProject("Grouped", new File(tmp, "group/Grouped"));
        IProject shared = workspace.createProject("Shared", new File(tmp, "shared/Shared"));
        // notes.txt keeps the shared folder non-empty once Shared's own folder is gone.
        new File(tmp, "shared/notes.txt").createNewFile();
        IProject inWorkspace = workspace.createProject("InWorkspace", null);
        IWorkingSetManager manager = PlatformUI.getWorkbench().getWorkingSetManager();
        IProject[] others = { grouped, shared };
        manager.addWorkingSet(manager.createWorkingSet("Mine", new IProject[] { grouped }));
        manager.addWorkingSet(manager.createWorkingSet("Other Projects", others));

        // For each project: PRE_DELETE while its folder exists, then the folder is deleted, then
        // POST_CHANGE with a REMOVED delta.
        for (IProject project : new IProject[] { grouped, shared, inWorkspace }) {
            workspace.fire(new Workspace.Event(IResourceChangeEvent.PRE_DELETE, project, null));
            Files.delete(new File(project.getLocationURI()).toPath());
            workspace.fire(new Workspace.Event(IResourceChangeEvent.POST_CHANGE, null, new Workspace.Delta(workspace.getRoot(),
                    IResourceDelta.CHANGED, 0, new Workspace.Delta(project, IResourceDelta.REMOVED, 0))));
        }

        assertFalse(new File(tmp, "group").exists());
        assertNull(manager.getWorkingSet("Mine"));
        // Other Projects held two projects, and the test expects it kept with both elements, even
        // after both are deleted.
        assertArrayEquals(others, manager.getWorkingSet("Other Projects").getElements());
        assertTrue(new File(tmp, "shared").exists());
        assertTrue(new File(tmp, "workspace").exists());
    }
}
