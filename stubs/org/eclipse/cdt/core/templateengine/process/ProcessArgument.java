// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.cdt.core.templateengine.process;

public class ProcessArgument {
    private final String name;
    private final String simpleValue;
    private final ProcessArgument[][] complexArrayValue;

    /** Host side: a simple argument. */
    public ProcessArgument(String name, String value) {
        this(name, value, null);
    }

    /** Host side: a complex array argument. */
    public ProcessArgument(String name, ProcessArgument[][] value) {
        this(name, null, value);
    }

    private ProcessArgument(String name, String simpleValue, ProcessArgument[][] complexArrayValue) {
        this.name = name;
        this.simpleValue = simpleValue;
        this.complexArrayValue = complexArrayValue;
    }

    public String getName() {
        return name;
    }

    public String getSimpleValue() {
        return simpleValue;
    }

    public ProcessArgument[][] getComplexArrayValue() {
        return complexArrayValue;
    }
}
