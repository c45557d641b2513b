/*
 * A checker inspects one project and returns a status, or null when it has nothing to report.
 */
package com.ralvelor.s32ds.ext.cdt.core.checker;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IResourceChecker {
	IStatus check(IResource project, IProgressMonitor monitor);
}
