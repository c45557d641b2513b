package com.ralvelor.s32ds.ext.ide.core.refactoring;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Takes part in renaming a project.
 */
public interface IRenameParticipant {

	/**
	 * Called after the project was renamed from previousProjectName to newProjectName.
	 *
	 * @return The result status of the change.
	 */
	IStatus renameProject(IProject project, String previousProjectName, String newProjectName,
			IProgressMonitor monitor);
}
