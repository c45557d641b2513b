// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.cdt.managedbuilder.core;

public interface IHoldsOptions {
    IOption getOptionBySuperClassId(String id);
}
