// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.cdt.core.templateengine;

import java.util.HashMap;
import java.util.Map;

public class TemplateCore {
    private final Map<String, String> valueStore = new HashMap<>();

    public Map<String, String> getValueStore() {
        return valueStore;
    }
}
