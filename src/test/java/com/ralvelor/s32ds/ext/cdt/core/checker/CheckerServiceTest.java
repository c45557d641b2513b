/*
 * Tests the checker service through events fired on the workspace and the CDT model, and reads
 * each job's result with Host.jobResults. JUnit makes a new instance for each test method, so each
 * test gets the started plug-in and a project named P from the field initializers.
 */
package com.ralvelor.s32ds.ext.cdt.core.checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvelor.s32ds.ext.cdt.core.Activator;
import com.ralvelor.s32ds.ext.cdt.core.TestHost;
import com.ralvelor.s32ds.ext.cdt.core.example.Example;
import com.ralvelor.s32ds.ext.cdt.core.example.Host;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

class CheckerServiceTest {
    /**
     * The messages of the example's checker and the failing checker for project P.
     */
    private static final Set<String> BOTH_CHECKERS = Set.of("checked P", "broken P");

    private final Workspace workspace = TestHost.start();
    private final IProject project = workspace.createProject("P", null);

    CheckerServiceTest() throws Exception {
    }

    @Test
    void startedActivatorLoadsContributedCheckers() {
        assertEquals(Set.of(Example.CHECKER_ID, "test.failing"), CheckerService.getInstance().getCheckers().keySet());
    }

    @Test
    void preBuildChangeRunsEveryCheckerAndKeepsFailures() throws Exception {
        List<IStatus> results = preBuild(IResourceDelta.CONTENT);
        assertEquals(1, results.size());
        assertEquals(BOTH_CHECKERS, Set.copyOf(Host.messages(results.get(0))));
        assertEquals(IStatus.ERROR, results.get(0).getSeverity());
        assertTrue(CheckerStateStore.get(Example.CHECKER_ID, project).isDone());
        assertFalse(CheckerStateStore.get("test.failing", project).isDone());

        // A change with only MARKERS on main.c schedules no job, so the list is empty.
        assertEquals(List.of(), preBuild(IResourceDelta.MARKERS));
    }

    @Test
    void loadedDescriptionRunsCheckers() throws Exception {
        // A LOADED project description event also runs both checkers in one job.
        CoreModel.getDefault().fire(new CProjectDescriptionEvent(CProjectDescriptionEvent.LOADED, project));
        assertEquals(BOTH_CHECKERS, Set.copyOf(Host.messages(Host.jobResults().get(0))));
    }

    /**
     * .settings is created on disk so the folder named in the delta exists. The added project runs
     * only the added-resource checker, so the single result has only "checked P".
     */
    @Test
    void addedProjectWithSettingsRunsAddedResourceCheckerOnly() throws Exception {
        new File(new File(project.getLocationURI()), ".settings").mkdir();
        workspace.fire(new Workspace.Event(IResourceChangeEvent.POST_CHANGE, null, new Workspace.Delta(workspace.getRoot(),
                IResourceDelta.CHANGED, IResourceDelta.NO_CHANGE, new Workspace.Delta(project, IResourceDelta.ADDED, 0,
                        new Workspace.Delta(project.getFile(".project"), IResourceDelta.ADDED, 0),
                        new Workspace.Delta(project.getFolder(Path.fromPortableString(".settings")), IResourceDelta.ADDED, 0)))));
        List<IStatus> results = Host.jobResults();
        assertEquals(1, results.size());
        assertEquals(List.of("checked P"), Host.messages(results.get(0)));
    }

    @Test
    void stoppedServiceRunsNoChecks() throws Exception {
        // Restarts the service in finally so later tests run with it. jobResults then waits for
        // the jobs the restart schedules.
        new Activator().stop(null);
        try {
            assertEquals(List.of(), preBuild(IResourceDelta.CONTENT));
        } finally {
            new Activator().start(null);
            Host.jobResults();
        }
    }

    /**
     * Builds a root, P, main.c delta of CHANGED nodes, with fileFlags on the file, and returns the
     * results of the jobs it started.
     */
    private List<IStatus> preBuild(int fileFlags) throws Exception {
        workspace.fire(new Workspace.Event(IResourceChangeEvent.PRE_BUILD, null, new Workspace.Delta(workspace.getRoot(),
                IResourceDelta.CHANGED, 0, new Workspace.Delta(project, IResourceDelta.CHANGED, 0,
                        new Workspace.Delta(project.getFile("main.c"), IResourceDelta.CHANGED, fileFlags)))));
        return Host.jobResults();
    }
}
