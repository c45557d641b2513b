package com.ralvelor.s32ds.ext.cdt.core.refactoring;

import com.ralvelor.s32ds.ext.ide.core.refactoring.RefactoringParticipant;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The task of this participant is to keep the original active configuration of
 * new project.
 */
public class ActiveConfigurationKeeper implements RefactoringParticipant {

    @Override
    public IStatus apply(IProject target, IProject source, String search, String replace, IProgressMonitor monitor) {
        return updateActiveConfiguration(target, source);
    }

    /**
     * Adjusts active configuration in modified project.
     *
     * @param target
     *            Target project of the clone.
     * @param source
     *            Source project of the clone.
     * @return Status of the process.
     */
    private static IStatus updateActiveConfiguration(IProject target, IProject source) {
        // Both descriptions are read as writable (the second argument is true), so the target one
        // can be changed and stored back.
        ICProjectDescription sourceDescription = getProjectDescription(source);
        ICProjectDescription targetDescription = getProjectDescription(target);

        // A project without a C/C++ description is not an error for this participant.
        if ((sourceDescription == null) || (targetDescription == null)) {
            // Cannot get project description therefore there is nothing to do
            return Status.OK_STATUS;
        }

        // Active configurations are compared by name, because the clone's configurations are
        // separate objects from the source's.
        String sourceActiveCfgName = getActiveConfigurationName(sourceDescription);
        String currentActiveCfgName = getActiveConfigurationName(targetDescription);

        // If the active configuration is same as original one, do not change it
        if (sourceActiveCfgName.equals(currentActiveCfgName)) {
            // No update of active configuration is required
            return Status.OK_STATUS;
        }

        try {
            updateActiveConfiguration(target, targetDescription, sourceActiveCfgName);
        } catch (CoreException e) {
            // A failure to store the description is returned as the participant's status instead
            // of being thrown.
            return e.getStatus();
        }

        return Status.OK_STATUS;
    }

    /**
     * Gets and returns name of active configuration.
     *
     * @param projectDescription
     *            Project description where the active configuration is queried.
     * @return Name of active configuration.
     */
    private static String getActiveConfigurationName(ICProjectDescription projectDescription) {
        return projectDescription.getActiveConfiguration().getName();
    }

    /**
     * Reads current project description.
     *
     * @param project
     *            Project for which from the description is being read.
     * @return Read project description.
     */
    private static ICProjectDescription getProjectDescription(IProject project) {
        return CoreModel.getDefault().getProjectDescription(project, true);
    }

    /**
     * Updates active configuration of the given project description and sets
     * this description with new active configuration also to given target
     * project.
     *
     * @param tgtProject
     *            Project where updated description is set.
     * @param tgtProjectDescription
     *            Target project description.
     * @param cfgName
     *            Name of configuration which should be set as active one.
     * @throws CoreException
     */
    private static void updateActiveConfiguration(IProject tgtProject, ICProjectDescription tgtProjectDescription,
            String cfgName) throws CoreException {
        // Set new active configuration
        ICConfigurationDescription cfg = tgtProjectDescription.getConfigurationByName(cfgName);
        // If the clone has no configuration with the source's active name, cfg is whatever
        // getConfigurationByName returns for a missing name.
        tgtProjectDescription.setActiveConfiguration(cfg);

        // Update project description
        CoreModel.getDefault().setProjectDescription(tgtProject, tgtProjectDescription);
    }

}
