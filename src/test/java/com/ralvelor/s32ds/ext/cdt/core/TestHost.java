/*
 * Starts the plug-in once for all test classes, which share the JVM, and returns the current
 * workspace on every call. The first call contributes two checkers to s32dsCheckers and lists the
 * example's checker under addedResourceCheckers. The method is synchronized and keeps a started
 * flag, so calls that come later or at the same time do not contribute the same ids twice.
 */
package com.ralvelor.s32ds.ext.cdt.core;

import com.ralvelor.s32ds.ext.cdt.core.checker.IResourceChecker;
import com.ralvelor.s32ds.ext.cdt.core.example.Example;
import com.ralvelor.s32ds.ext.cdt.core.example.Host;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/** Starts the plug-in once for all tests, with the example's checker, one that fails, and the first as added-resource checker. */
public final class TestHost {
    private static final String CONTRIBUTION = "<plugin><extension point=\"" + Host.BUNDLE_ID + ".s32dsCheckers\">"
            + "<checker id=\"" + Example.CHECKER_ID + "\" class=\"" + Example.MarkDoneChecker.class.getName() + "\"/>"
            + "<checker id=\"test.failing\" class=\"" + FailingChecker.class.getName() + "\"/></extension>"
            + "<extension point=\"" + Host.BUNDLE_ID + ".addedResourceCheckers\"><checker id=\"" + Example.CHECKER_ID + "\"/></extension></plugin>";
    /**
     * Set only after Host.start returns, so a start that fails is tried again on the next call.
     */
    private static boolean started;

    public static synchronized Workspace start() throws Exception {
        if (!started) {
            Host.contribute("com.ralvelor.tests", new ByteArrayInputStream(CONTRIBUTION.getBytes(StandardCharsets.UTF_8)));
            Host.start(Files.createTempDirectory("workspace").toFile());
            started = true;
        }
        return Workspace.current();
    }

    /**
     * Throws instead of returning a status. The tests expect "broken P" among the job's messages
     * and an ERROR severity for the whole result.
     */
    public static class FailingChecker implements IResourceChecker {
        @Override
        public IStatus check(IResource project, IProgressMonitor monitor) {
            throw new IllegalStateException("broken " + project.getName());
        }
    }
}
