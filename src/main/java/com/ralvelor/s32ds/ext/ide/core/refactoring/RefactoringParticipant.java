package com.ralvelor.s32ds.ext.ide.core.refactoring;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Takes part in cloning a project.
 */
public interface RefactoringParticipant {

	/**
	 * Called on the clone (target) of the source project; search is the source's name and replace
	 * the clone's.
	 *
	 * @return The result status of the change.
	 */
	IStatus apply(IProject target, IProject source, String search, String replace, IProgressMonitor monitor);
}
