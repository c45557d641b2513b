/*
 * Writes the incremental build target into the managed builder of every configuration with a given
 * name in a given project, as a step of a CDT project template. checkArguments first requires
 * exactly three arguments named option, configName and projectName, in that order. process then
 * reads their values by position, resolves the project and sets the builder attribute on each
 * matching configuration. Problems are reported by logging error statuses, not by throwing, so the
 * template keeps running after a bad argument, an unknown project or a failed set.
 */
package com.ralvelor.s32ds.ext.cdt.core.processors;

import com.freescale.s32ds.cdt.core.EclipseUtils;
import com.ralvelor.s32ds.ext.cdt.internal.core.CoreMessages;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * {@link SetIncrementalBuildOpt} is an implementation of {@link ProcessRunner}
 * intended for setting the Build target for Incremental builder
 * in the configurations with the given name for given project.
 *
 * Arguments expected:
 * <li>option - makefile option to set</li>
 * <li>configName - name of configuration for which the option will be set</li>
 * <li>projectName - name of project for which the option will be set</li>
 *
 */
@SuppressWarnings("nls")
public class SetIncrementalBuildOpt extends ProcessRunner {

    /**
     * Expected argument names by position: option at index 0, configName at 1, projectName at 2;
     * the order of these fields has no effect.
     */
    private static final String ARG_OPTION = "option";
    private static final String ARG_PROJECT_NAME = "projectName";
    private static final String ARG_CONFIG_NAME = "configName";

    @Override
    public void process(final TemplateCore template, final ProcessArgument[] args, final String processId,
                        final IProgressMonitor monitor) throws ProcessFailureException {

        // Values below are read by index, which is only meaningful once checkArguments has
        // confirmed the name at each position.
        if (!checkArguments(args)) {
            return; // an error occurred
        }

        final String value = args[0].getSimpleValue();
        final String configName = args[1].getSimpleValue();
        final String projectName = args[2].getSimpleValue();

        final IProject projectHandle = EclipseUtils.getProjectByName(projectName);

        // A null handle and a handle to a project that does not exist are both treated as unknown:
        // the name is logged and nothing is changed.
        if ((projectHandle == null) || !projectHandle.exists()) {

            log(NLS.bind(CoreMessages.SetIncrementalBuildOpt_unknown_project, projectName));
            return;
        }


        // set the option in each configuration whose name matches
        for (IConfiguration config : ManagedBuildManager.getBuildInfo(projectHandle).getManagedProject().getConfigurations()) {

            // The comparison is exact and case-sensitive; every configuration with that name is
            // updated, and if none matches the step ends silently.
            if (!configName.equals(config.getName())) {

                continue;
            }
            final IBuilder builder = config.getToolChain().getBuilder();

            try {

                // The value is stored as given, with no trimming or validation, replacing the
                // builder's previous incremental target.
                builder.setBuildAttribute("org.eclipse.cdt.make.core.build.target.inc", value);

            } catch (CoreException ex) {
                // A failure in one configuration is logged with its exception, and the loop goes
                // on to the remaining configurations.
                log(createStatus(CoreMessages.SetIncrementalBuildOpt_failed_to_set_incremental_build_target_option, ex));
            }
        }
    }

    private static boolean checkArguments(
                                          final ProcessArgument[] args) {
        // A null array or any count other than three is rejected before any element is indexed.
        if ((args == null) || (args.length != 3)) {

            log(CoreMessages.SetIncrementalBuildOpt_incorrect_arguments_count);
            return false;
        }

        final String option = args[0].getName();
        // The first mismatched name is logged and ends the check, so later arguments are not
        // examined.
        if (!option.equals(ARG_OPTION)) {

            log(NLS.bind(CoreMessages.SetIncrementalBuildOpt_incorrect_argument, option));
            return false;
        }

        final String configName = args[1].getName();
        if (!configName.equals(ARG_CONFIG_NAME)) {

            log(NLS.bind(CoreMessages.SetIncrementalBuildOpt_incorrect_argument, configName));
            return false;
        }

        final String projectName = args[2].getName();
        if (!projectName.equals(ARG_PROJECT_NAME)) {

            log(NLS.bind(CoreMessages.SetIncrementalBuildOpt_incorrect_argument, projectName));
            return false;
        }

        return true;
    }

    private static IStatus createStatus(final String msg) {
        return createStatus(msg, null);
    }

    /**
     * Every status built here has ERROR severity under the fixed plugin id, so even an unknown
     * project is logged as an error.
     */
    private static IStatus createStatus(final String msg, final Throwable e) {
        return new Status(IStatus.ERROR, "com.ralvelor.s32ds.ext.cdt.core", msg, e); //$NON-NLS-1$
    }

    private static void log(final String msg) {
        log(createStatus(msg));
    }

    private static void log(final IStatus status) {
        // Statuses are written to the resources plugin's log.
        ResourcesPlugin.getPlugin().getLog().log(status);
    }
}
