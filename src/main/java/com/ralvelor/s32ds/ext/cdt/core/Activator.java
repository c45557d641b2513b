package com.ralvelor.s32ds.ext.cdt.core;

import com.ralvelor.s32ds.ext.cdt.core.checker.CheckerService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Starts the checker service with the bundle and stops its listeners with it.
 */
public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) {
		// This loads the contributed checkers and starts listening; a later start after stop
		// brings the checks back.
		CheckerService.getInstance().init();
	}

	@Override
	public void stop(BundleContext context) {
		// After this, events schedule no checks until start runs again.
		CheckerService.getInstance().clearRunner();
	}
}
