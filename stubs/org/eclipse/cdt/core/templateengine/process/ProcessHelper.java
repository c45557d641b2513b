// Stand-in for the Eclipse/CDT host: the API that the plug-in calls, nothing more.
package org.eclipse.cdt.core.templateengine.process;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ProcessHelper {
    public static final String START_PATTERN = "$(";
    public static final String END_PATTERN = ")";

    public static Set<String> getReplaceKeys(String str) {
        return getReplaceKeys(str, START_PATTERN, END_PATTERN);
    }

    /** The names written between the start and end markers, in the order they first appear. */
    public static Set<String> getReplaceKeys(String str, String startPattern, String endPattern) {
        Set<String> keys = new LinkedHashSet<>();
        int start = str.indexOf(startPattern);
        while (start >= 0) {
            int end = str.indexOf(endPattern, start + startPattern.length());
            if (end < 0) {
                break;
            }
            keys.add(str.substring(start + startPattern.length(), end));
            start = str.indexOf(startPattern, end + endPattern.length());
        }
        return keys;
    }

    public static String getValueAfterExpandingMacros(String str, Set<String> macros, Map<String, String> valueStore) {
        return getValueAfterExpandingMacros(str, macros, valueStore, START_PATTERN, END_PATTERN);
    }

    /** Puts in the value of each macro that the store holds; the others stay as written. */
    public static String getValueAfterExpandingMacros(String str, Set<String> macros, Map<String, String> valueStore,
            String startPattern, String endPattern) {
        for (String macro : macros) {
            String value = valueStore.get(macro);
            if (value != null) {
                str = str.replace(startPattern + macro + endPattern, value);
            }
        }
        return str;
    }

    public static String readFromFile(URL source) throws IOException {
        try (InputStream in = source.openStream()) {
            return new String(in.readAllBytes(), Charset.defaultCharset());
        }
    }

    /** Creates the folder and its missing parents. */
    public static void mkdirs(IProject projectHandle, IFolder folder) throws CoreException {
        IContainer parent = folder.getParent();
        if (!parent.exists()) {
            mkdirs(projectHandle, (IFolder) parent);
        }
        folder.create(true, true, null);
    }
}
