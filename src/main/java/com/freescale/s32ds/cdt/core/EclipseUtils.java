package com.freescale.s32ds.cdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public final class EclipseUtils {

	private EclipseUtils() {
	}

	/**
	 * The workspace's project handle of that name; it need not exist.
	 */
	public static IProject getProjectByName(String projectName) {
		// This is only a handle; callers must check exists() before relying on the project.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	}
}
