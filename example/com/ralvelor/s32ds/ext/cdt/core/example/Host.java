package com.ralvelor.s32ds.ext.cdt.core.example;

import com.ralvelor.s32ds.ext.cdt.core.checker.CheckerService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Manifest;

import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.osgi.framework.BundleActivator;

/**
 * Does the host's part, as the IDE would: reads plugin.xml files into the extension registry,
 * opens a workspace, starts the plug-in's Bundle-Activator and reads the results of its jobs.
 */
public final class Host {
    /**
     * The plug-in's id, which also prefixes its extension point ids, such as .s32dsCheckers.
     */
    public static final String BUNDLE_ID = "com.ralvelor.s32ds.ext.cdt.core";
    /** The extension point that CDT core declares for template processes. */
    private static final String CDT_CORE_PLUGIN = "<plugin><extension-point id=\"templateProcessTypes\" name=\"Process Types\"/></plugin>";
    /**
     * The registry's master token; every addContribution must pass the same object.
     */
    private static final Object TOKEN = new Object();
    private static final List<IStatus> RESULTS = new ArrayList<>();
    private static IExtensionRegistry registry;
    /**
     * Guarded by RESULTS and counted from the moment a job is scheduled, so jobResults also waits
     * for jobs that have not begun to run.
     */
    private static int runningJobs;

    private Host() {
    }

    /** Reads a contributor's plugin.xml into the registry, which the first call makes. */
    public static synchronized void contribute(String contributor, InputStream pluginXml) throws Exception {
        // The first call makes the registry and sets it as the default, so
        // Platform.getExtensionRegistry(), used by process, returns it.
        if (registry == null) {
            registry = RegistryFactory.createRegistry(null, TOKEN, null);
            RegistryFactory.setDefaultRegistryProvider(() -> registry);
            // This recursive call skips this block because registry is already set. CDT core's
            // extension point must exist before plugin.xml contributes template processes to it.
            contribute("org.eclipse.cdt.core", new ByteArrayInputStream(CDT_CORE_PLUGIN.getBytes(StandardCharsets.UTF_8)));
            // Only jobs scheduled after this line are counted.
            watchJobs();
        }
        registry.addContribution(pluginXml, ContributorFactorySimple.createContributor(contributor), false,
                contributor, null, TOKEN);
    }

    /**
     * Opens the workspace, reads the plug-in's plugin.xml, starts the activator that its MANIFEST.MF
     * names and waits for the checkers to load. The plug-in starts once per JVM.
     */
    public static synchronized void start(File workspaceFolder) throws Exception {
        // Checkers that are already loaded mean the plug-in has started; a later call ignores its
        // folder.
        if (CheckerService.getInstance().getCheckers() != null) {
            return;
        }
        Workspace.open(workspaceFolder);
        contribute(BUNDLE_ID, bundleEntry("plugin.xml"));
        try (InputStream manifest = bundleEntry("META-INF/MANIFEST.MF")) {
            String activator = new Manifest(manifest).getMainAttributes().getValue("Bundle-Activator");
            ((BundleActivator) Class.forName(activator).getDeclaredConstructor().newInstance()).start(null);
        }
        // Waits for the jobs the activator scheduled and drops their results, so the first caller
        // sees only its own.
        jobResults();
    }

    /** The template process that plugin.xml registers under the name, as CDT's template engine finds it. */
    public static ProcessRunner process(String name) throws Exception {
        for (IConfigurationElement element : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.eclipse.cdt.core.templateProcessTypes")) {
            if (name.equals(element.getAttribute("name"))) {
                // Each call makes a new runner instance.
                return (ProcessRunner) element.createExecutableExtension("processRunner");
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * A project with configurations Debug and Release, each with a C and a C++ linker whose paths and
     * libs name the project {@code linked}.
     */
    public static IProject linkedProject(String name, File location, String linked) {
        IProject project = Workspace.current().createProject(name, location);
        for (ManagedBuildManager.Configuration configuration
                : ManagedBuildManager.createConfigurations(project, "Debug", "Release")) {
            for (String language : new String[] { "c", "cpp" }) {
                ManagedBuildManager.HoldsOptions linker = configuration.toolChain.addTool("gnu." + language + ".tool." + language + ".linker");
                linker.addOption("gnu." + language + ".link.option.paths",
                        List.of("\"${workspace_loc:/" + linked + "/Debug}\"", "\"${workspace_loc:/Lib/Debug}\""));
                linker.addOption("gnu." + language + ".link.option.libs", List.of(":lib" + linked + ".a", "m"));
            }
        }
        return project;
    }

    /** Waits for the jobs scheduled so far, and gives the results of those that ended since the last call. */
    public static List<IStatus> jobResults() throws InterruptedException {
        synchronized (RESULTS) {
            // A loop, because one notify can come while other jobs are still running.
            while (runningJobs > 0) {
                RESULTS.wait();
            }
            // A copy is taken before the clear, so the returned list is not emptied.
            List<IStatus> results = new ArrayList<>(RESULTS);
            RESULTS.clear();
            return results;
        }
    }

    /** Texts of a job result's entries. */
    public static List<String> messages(IStatus result) {
        // Only the children are read; a status without children gives an empty list.
        return Arrays.stream(result.getChildren()).map(IStatus::getMessage).toList();
    }

    /** Each job's own done listeners run before the one added here, when it is scheduled. */
    private static void watchJobs() {
        // A done listener added at scheduling time catches every job's end, even a job that
        // finishes at once.
        Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void scheduled(IJobChangeEvent event) {
                synchronized (RESULTS) {
                    runningJobs++;
                }
                event.getJob().addJobChangeListener(new JobChangeAdapter() {
                    @Override
                    public void done(IJobChangeEvent doneEvent) {
                        synchronized (RESULTS) {
                            RESULTS.add(doneEvent.getResult());
                            runningJobs--;
                            RESULTS.notifyAll();
                        }
                    }
                });
            }
        });
    }

    private static InputStream bundleEntry(String path) throws IOException {
        // Entries are read from the location that holds CheckerService, that is, the plug-in's own
        // classes.
        return new URL(CheckerService.class.getProtectionDomain().getCodeSource().getLocation(), path).openStream();
    }
}
