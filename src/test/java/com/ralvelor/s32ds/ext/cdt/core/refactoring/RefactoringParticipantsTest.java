/*
 * Tests the rename and clone participants on projects from Host.linkedProject. Those projects have
 * Debug and Release configurations, each with a C and a C++ linker whose paths and libs name a
 * linked project. assertLinkers then checks every configuration's two linkers against the name
 * expected after the change. The last test covers ActiveConfigurationKeeper on projects with and
 * without a project description.
 */
package com.ralvelor.s32ds.ext.cdt.core.refactoring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvelor.s32ds.ext.cdt.core.LibResourcesRefactoring;
import com.ralvelor.s32ds.ext.cdt.core.TestHost;
import com.ralvelor.s32ds.ext.cdt.core.example.Host;

import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

class RefactoringParticipantsTest {
    private final Workspace workspace = TestHost.start();

    RefactoringParticipantsTest() throws Exception {
    }

    /**
     * Old to New: "${workspace_loc:/Old/Debug}" and ":libOld.a" should become their New forms,
     * while the Lib path and "m" stay.
     */
    @Test
    void renameRewritesLinkerPathsAndLibsOfEveryConfiguration() {
        IProject project = Host.linkedProject("New", null, "Old");
        assertTrue(new LibResourcesRefactoring().renameProject(project, "Old", "New", null).isOK());
        assertLinkers(project, "New", "\"${workspace_loc:/Lib/Debug}\"");
    }

    @Test
    void cloneRewritesOnlyEntriesThatStartWithTheSourceName() {
        // The source is named Debug, so "${workspace_loc:/Lib/Debug}" holds its name but stays.
        IProject clone = Host.linkedProject("Copy", null, "Debug");
        // The source is passed as null, so the rewrite is expected to need only the search and
        // replace names.
        IStatus status = new LibResourcesRefactoringParticipant().apply(clone, null, "Debug", "Copy", null);
        assertTrue(status.isOK());
        assertLinkers(clone, "Copy", "\"${workspace_loc:/Lib/Debug}\"");
    }

    /**
     * "Old" begins with "Ol" but is not "Ol", so no entry may change. Both participants are run
     * and the entries are expected to still name Old.
     */
    @Test
    void renameAndCloneLeaveEntriesOfProjectsWhoseNameOnlyBeginsWithTheOldName() {
        IProject project = Host.linkedProject("Other", null, "Old");
        assertTrue(new LibResourcesRefactoring().renameProject(project, "Ol", "Other", null).isOK());
        assertTrue(new LibResourcesRefactoringParticipant().apply(project, null, "Ol", "Other", null).isOK());
        assertLinkers(project, "Old", "\"${workspace_loc:/Lib/Debug}\"");
    }

    /**
     * A project created without configurations has no build info. Both participants are expected
     * to return OK with no child statuses.
     */
    @Test
    void projectWithoutBuildInfoGivesEmptyOkStatus() {
        IProject plain = workspace.createProject("Plain", null);
        for (IStatus status : new IStatus[] { new LibResourcesRefactoring().renameProject(plain, "A", "Plain", null),
                new LibResourcesRefactoringParticipant().apply(plain, null, "A", "Plain", null) }) {
            assertTrue(status.isOK());
            assertEquals(0, status.getChildren().length);
        }
    }

    /**
     * Source is active in Release and the clone in Debug; after apply the clone should be active
     * in Release. A second apply, with nothing left to change, must also be OK.
     */
    @Test
    void cloneKeepsTheSourceActiveConfiguration() {
        IProject source = workspace.createProject("Source", null);
        IProject clone = workspace.createProject("Clone", null);
        CoreModel.getDefault().createProjectDescription(source, "Release", "Debug");
        CoreModel.getDefault().createProjectDescription(clone, "Debug", "Release");
        assertTrue(new ActiveConfigurationKeeper().apply(clone, source, "Source", "Clone", null).isOK());
        assertEquals("Release", CoreModel.getDefault().getProjectDescription(clone, false).getActiveConfiguration().getName());
        assertTrue(new ActiveConfigurationKeeper().apply(clone, source, "Source", "Clone", null).isOK());

        IProject plain = workspace.createProject("NoDescription", null);
        // A target with no project description gives OK and is left without a description.
        assertTrue(new ActiveConfigurationKeeper().apply(plain, source, "Source", "NoDescription", null).isOK());
        assertNull(CoreModel.getDefault().getProjectDescription(plain, false));
    }

    /**
     * Checks every configuration: exactly two tools, and each tool's paths and libs name the given
     * project. otherPath is the expected second path entry.
     */
    private static void assertLinkers(IProject project, String name, String otherPath) {
        for (IConfiguration configuration : ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations()) {
            ITool[] tools = configuration.getToolChain().getTools();
            assertEquals(2, tools.length);
            for (ITool tool : tools) {
                // "gnu.c.tool.c.linker" contains ".tool.c."; "gnu.cpp.tool.cpp.linker" does not,
                // so it is taken as cpp.
                String language = tool.getId().contains(".tool.c.") ? "c" : "cpp";
                assertEquals(List.of("\"${workspace_loc:/" + name + "/Debug}\"", otherPath),
                        tool.getOptionBySuperClassId("gnu." + language + ".link.option.paths").getValue());
                assertEquals(List.of(":lib" + name + ".a", "m"), tool.getOptionBySuperClassId("gnu." + language + ".link.option.libs").getValue());
            }
        }
    }
}
