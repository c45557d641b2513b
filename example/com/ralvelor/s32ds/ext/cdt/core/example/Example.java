/*
 * Runs each of the plug-in's jobs once, in a workspace folder given as the argument or a new
 * temporary one, and prints what each returns. The checker contribution goes into the registry
 * before Host.start, so it is among the checkers the plug-in loads. The steps run in this order: a
 * rename, then a clone with its active configuration, a pre-build check, two template processes,
 * two PATH suppliers and a project deletion. The rename and the clone both work on Blinky2's build
 * settings. The later steps all work on Blinky2's Debug configuration, found through its build
 * info.
 */
package com.ralvelor.s32ds.ext.cdt.core.example;

import com.ralvelor.s32ds.ext.cdt.core.LibResourcesRefactoring;
import com.ralvelor.s32ds.ext.cdt.core.checker.CheckerService;
import com.ralvelor.s32ds.ext.cdt.core.checker.CheckerStateStore;
import com.ralvelor.s32ds.ext.cdt.core.checker.IResourceChecker;
import com.ralvelor.s32ds.ext.cdt.core.refactoring.ActiveConfigurationKeeper;
import com.ralvelor.s32ds.ext.cdt.core.refactoring.LibResourcesRefactoringParticipant;
import com.ralvelor.s32ds.ext.cdt.suppliers.CrossEnvironmentVariableSupplier;
import com.ralvelor.s32ds.ext.cdt.suppliers.PathEnvironmentVariable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The start: plays the host once for each job of the plug-in on projects it makes, and prints what
 * came back. Argument: the workspace folder (a new temporary folder if none).
 */
public final class Example {
    /**
     * The checker's id is used both in the contribution and as the key of CheckerStateStore, so
     * the state read back at the end is the one the checker wrote.
     */
    public static final String CHECKER_ID = "example.markDone";
    /**
     * A plugin.xml fragment that adds one checker to the plug-in's s32dsCheckers extension point.
     * It names the checker class by its fully qualified name, so the registry can create it by
     * reflection.
     */
    private static final String CONTRIBUTION = "<plugin><extension point=\"" + Host.BUNDLE_ID + ".s32dsCheckers\">"
            + "<checker id=\"" + CHECKER_ID + "\" class=\"" + MarkDoneChecker.class.getName() + "\"/></extension></plugin>";

    /** The example's checker: marks itself done for the project it checks. */
    public static class MarkDoneChecker implements IResourceChecker {
        /**
         * Casts the resource to IProject, so it expects to be given a project. A flush that fails
         * becomes an error status carrying the exception's message. Otherwise it returns an info
         * status "checked <name>", which the tests match as "checked P".
         */
        @Override
        public IStatus check(IResource project, IProgressMonitor monitor) {
            CheckerStateStore state = CheckerStateStore.get(CHECKER_ID, (IProject) project);
            state.setDone(true);
            try {
                state.flush();
            } catch (BackingStoreException e) {
                return Status.error(e.getMessage(), e);
            }
            return Status.info("checked " + project.getName());
        }
    }

    public static void main(String[] args) throws Exception {
        // With no argument the workspace is a new temporary folder whose name starts with
        // "workspace".
        File folder = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("workspace").toFile();
        Host.contribute("com.ralvelor.example", new ByteArrayInputStream(CONTRIBUTION.getBytes(StandardCharsets.UTF_8)));
        // Host.start returns at once if the checkers are already loaded, so the plug-in starts
        // only once per JVM.
        Host.start(folder);
        System.out.println("Workspace: " + folder);
        System.out.println("Loaded checkers: " + CheckerService.getInstance().getCheckers().keySet());
        Workspace workspace = Workspace.current();

        // The host renamed Blinky to Blinky2, whose linker settings still name Blinky.
        IProject blinky = Host.linkedProject("Blinky2", null, "Blinky");
        // The arguments are the project, its previous name and its new name; the status returned
        // is printed as is.
        System.out.println("\nRename Blinky -> Blinky2: " + new LibResourcesRefactoring().renameProject(blinky, "Blinky", "Blinky2", null));
        printLinker(blinky);
        // The host cloned Blinky2 as Blinky3, settings and all; the clone's active configuration is Debug.
        IProject clone = Host.linkedProject("Blinky3", null, "Blinky2");
        // The second argument becomes the active configuration. Blinky2 is active in Release and
        // the clone in Debug, so the keeper below has something to change.
        CoreModel.getDefault().createProjectDescription(blinky, "Release", "Debug");
        CoreModel.getDefault().createProjectDescription(clone, "Debug", "Release");
        // Target is the clone and source is Blinky2, with search "Blinky2" and replace "Blinky3",
        // so the clone's linker entries that name Blinky2 are rewritten.
        System.out.println("\nClone Blinky2 -> Blinky3: " + new LibResourcesRefactoringParticipant().apply(clone, blinky, "Blinky2", "Blinky3", null));
        printLinker(clone);
        System.out.println("Clone's active configuration before: " + activeConfiguration(clone));
        // Gives the clone its source's active configuration: Debug before, Release after.
        new ActiveConfigurationKeeper().apply(clone, blinky, "Blinky2", "Blinky3", null);
        System.out.println("Clone's active configuration after:  " + activeConfiguration(clone));

        // A changed file of Blinky2 before a build.
        workspace.fire(new Workspace.Event(IResourceChangeEvent.PRE_BUILD, null, new Workspace.Delta(workspace.getRoot(),
                IResourceDelta.CHANGED, IResourceDelta.NO_CHANGE, new Workspace.Delta(blinky, IResourceDelta.CHANGED,
                        IResourceDelta.NO_CHANGE, new Workspace.Delta(blinky.getFile("main.c"), IResourceDelta.CHANGED, IResourceDelta.CONTENT)))));
        // jobResults waits until every scheduled job is done. Each result holds one child status
        // per checker.
        for (IStatus result : Host.jobResults()) {
            System.out.println("\nCheck job result: " + Host.messages(result));
        }
        // This prints true only if MarkDoneChecker ran on Blinky2 and its flush succeeded.
        System.out.println("Checker done flag for Blinky2: " + CheckerStateStore.get(CHECKER_ID, blinky).isDone());

        // A template adds a file to Blinky2 and sets Debug's incremental build target.
        File source = new File(folder.getParentFile(), folder.getName() + "-template.c");
        Files.writeString(source.toPath(), "/* $(projectName) */\nint main(void) { return 0; }\n");
        TemplateCore template = new TemplateCore();
        template.getValueStore().put("projectName", "Blinky2");
        // Host.process finds the runner by its name among the templateProcessTypes extensions.
        // "files" is an array of argument groups, one per file: source URI, target path in the
        // project, and replaceable.
        Host.process("AddFiles").process(template, new ProcessArgument[] {
                new ProcessArgument("projectName", "Blinky2"),
                new ProcessArgument("files", new ProcessArgument[][] { { new ProcessArgument("source", source.toURI().toString()),
                        new ProcessArgument("target", "src/main.c"), new ProcessArgument("replaceable", "true") } }) }, "addFiles", null);
        // Blinky2 was created with no location, so its files lie under the workspace folder.
        System.out.println("\nsrc/main.c added by AddFiles:\n" + Files.readString(new File(folder, "Blinky2/src/main.c").toPath()));
        Host.process("SetIncrementalBuildOpt").process(template, new ProcessArgument[] { new ProcessArgument("option", "all"),
                new ProcessArgument("configName", "Debug"), new ProcessArgument("projectName", "Blinky2") }, "setOpt", null);
        // linkedProject creates Debug first, so index 0 is Debug.
        IConfiguration debug = ManagedBuildManager.getBuildInfo(blinky).getManagedProject().getConfigurations()[0];
        System.out.println("Debug's incremental build target: "
                + debug.getToolChain().getBuilder().getBuildAttribute("org.eclipse.cdt.make.core.build.target.inc", "<none>"));

        // PATH of Debug, with a cross toolchain in a folder with bin.
        File toolchain = new File(folder.getParentFile(), folder.getName() + "-toolchain");
        // With bin present the cross supplier gives the bin folder, not the toolchain folder
        // itself.
        new File(toolchain, "bin").mkdirs();
        // The cast reaches the concrete toolChain and environment fields, which IConfiguration
        // does not expose.
        ManagedBuildManager.Configuration configuration = (ManagedBuildManager.Configuration) debug;
        configuration.toolChain.addOption("cdt.managedbuild.option.gnu.cross.path", toolchain.getPath());
        System.out.println("\nCross toolchain PATH: " + new CrossEnvironmentVariableSupplier().getVariable("PATH", debug, null).getValue());
        configuration.environment.put("SDK_BIN", "/opt/sdk/bin");
        configuration.environment.put("TOOLS_BIN", "/opt/tools/bin");
        System.out.println("PATH from SDK_BIN and TOOLS_BIN: "
                + PathEnvironmentVariable.create(debug, new String[] { "SDK_BIN", "TOOLS_BIN" }).getValue());

        // The host deletes project Old, made in a nested folder and alone in working set "Old work".
        File group = new File(folder.getParentFile(), folder.getName() + "-group");
        IProject old = workspace.createProject("Old", new File(group, "Old"));
        IWorkingSetManager workingSets = PlatformUI.getWorkbench().getWorkingSetManager();
        workingSets.addWorkingSet(workingSets.createWorkingSet("Old work", new IProject[] { old }));
        // PRE_DELETE is fired while the project folder still exists, and POST_CHANGE with a
        // REMOVED delta after it is gone. This is the order the host uses for a deletion.
        workspace.fire(new Workspace.Event(IResourceChangeEvent.PRE_DELETE, old, null));
        new File(group, "Old").delete();
        workspace.fire(new Workspace.Event(IResourceChangeEvent.POST_CHANGE, null, new Workspace.Delta(workspace.getRoot(),
                IResourceDelta.CHANGED, IResourceDelta.NO_CHANGE, new Workspace.Delta(old, IResourceDelta.REMOVED, IResourceDelta.NO_CHANGE))));
        // As in ProjectCleanupTest, both values are expected to be false: the empty group folder
        // and the working set that held only Old are removed.
        System.out.println("\nAfter deleting Old: folder " + group + " exists: " + group.exists()
                + "; working set \"Old work\" exists: " + (workingSets.getWorkingSet("Old work") != null));
        System.exit(0);
    }

    /**
     * Index 0 of the first configuration is the C linker, because linkedProject adds the c tool
     * before cpp. Options are looked up by superclass id.
     */
    private static void printLinker(IProject project) {
        ITool linker = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations()[0].getToolChain().getTools()[0];
        System.out.println("  C linker paths: " + linker.getOptionBySuperClassId("gnu.c.link.option.paths").getValue());
        System.out.println("  C linker libs:  " + linker.getOptionBySuperClassId("gnu.c.link.option.libs").getValue());
    }

    /**
     * getProjectDescription with false is not expected to give a description for a project that
     * has none; the tests find null for such a project. So this is only called on projects given
     * one with createProjectDescription.
     */
    private static String activeConfiguration(IProject project) {
        return CoreModel.getDefault().getProjectDescription(project, false).getActiveConfiguration().getName();
    }
}
