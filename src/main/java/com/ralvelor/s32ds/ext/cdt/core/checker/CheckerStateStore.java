/*
 * Keeps a per-project, per-checker "done" flag in project-scoped preferences, under a fixed node
 * with a child node named by the checker id.
 */
package com.ralvelor.s32ds.ext.cdt.core.checker;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class CheckerStateStore {

	private final Preferences node;

	private static final String CHECKER_SYSTEM_PLUGIN_ID = "com.ralvelor.s32ds.ext.cdt.core.checker";
	private static final String ID_DONE_FLAG = "checkerDone";

	private CheckerStateStore(Preferences preferences) {
		this.node = preferences;
	}

	public static CheckerStateStore get(String checkId, IProject project) {
		return new CheckerStateStore(
				new ProjectScope(project).getNode(CHECKER_SYSTEM_PLUGIN_ID).node(checkId));
	}

	public void flush() throws BackingStoreException {
		getNode().flush();
	}

	public Preferences getNode() {
		return node;
	}

	/**
	 * The change stays in memory until flush is called.
	 */
	public void setDone(boolean done) {
		node.put(ID_DONE_FLAG, String.valueOf(done));
	}

	/**
	 * A missing key, or any value other than "true" ignoring case, reads as false.
	 */
	public boolean isDone() {
		return Boolean.parseBoolean(node.get(ID_DONE_FLAG, Boolean.FALSE.toString()));
	}
}
