// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.cdt.managedbuilder.core;

public interface IOption {
    /** A list option gives a List<String>, a string option a String. */
    Object getValue();
}
