// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.cdt.core.templateengine.process;

public class ProcessFailureException extends Exception {
    private static final long serialVersionUID = 1L;

    public ProcessFailureException(String msg) {
        super(msg);
    }

    public ProcessFailureException(Throwable cause) {
        super(cause);
    }

    public ProcessFailureException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
