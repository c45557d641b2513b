package com.ralvelor.s32ds.ext.cdt.core.refactoring;

import com.ralvelor.s32ds.ext.ide.core.refactoring.RefactoringParticipant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class LibResourcesRefactoringParticipant implements RefactoringParticipant{

	/** Bundle id for error status object. */
	public static final String BUNDLE_ID = "com.ralvelor.s32ds.ext.ide.ui.refactoring";

	/** Part of the id of C tool Linker. */
	public static final String	C_LINKER_TOOL_NAME = ".tool.c.linker";

	/** Part of the id of CC tool Linker. */
	public static final String	CPP_LINKER_TOOL_NAME = ".tool.cpp.linker";

	/** Linker option - Path to source library. */
	public static final String	C_LINKER_OPTION_PATH_NAME = "gnu.c.link.option.paths";
	
	/** Linker option - Library to link. */
	public static final String	C_LINKER_OPTION_NAME = "gnu.c.link.option.libs";
	
	/** Linker option - Path to source library. */
	public static final String	CPP_LINKER_OPTION_PATH_NAME = "gnu.cpp.link.option.paths";
	
	/** Linker option - Library to link. */
	public static final String	CPP_LINKER_OPTION_NAME = "gnu.cpp.link.option.libs";
	
	/** Error message for setting of an option. */
	public static final String	SET_OPTION_ERROR = "Couldn't set %s option";
	
	/** Attribute for prefix of path to libraries.  */
	public static final String	PATH_PREFIX_ATTRIBUTE = "\"${workspace_loc:/%s";
	
	/** Attribute for prefix of libraries in project.  */
	public static final String	LIBS_ATTRIBUTE = ":lib%s";
	
	/**
	 * Entry point for the refactoring process.
	 *
	 * @param target
	 *            Cloned project.
	 * @param source
	 *            Source project of clone process.
	 * @param search
	 *            String value that is searched.
	 * @param replace
	 *            Replacement string.
	 * @param monitor
	 *            Progress monitor.
	 *
	 * @return The result status of change.
	 */
    public IStatus apply(final IProject target, final IProject source, final String search, final String replace,
            final IProgressMonitor monitor) {
        // An OK MultiStatus collects one child status per failed option write, so an error in one
        // tool does not stop the other tools.
        final MultiStatus mtStatus = new MultiStatus(BUNDLE_ID, IStatus.OK, "", null); //$NON-NLS-1$
        final IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(target);
        // A project without managed build info has no linker options to rewrite, so an empty OK
        // status is returned.
        if (buildInfo == null) {
            return mtStatus;
        }

        // With search "Old" and replace "New", the path prefix "\"${workspace_loc:/Old" becomes
        // "\"${workspace_loc:/New". The leading quote and slash limit matches to quoted workspace
        // paths that start with this project name.
        final String linkerPathSearchValue = String.format(PATH_PREFIX_ATTRIBUTE, search);
        final String linkerPathReplaceValue = String.format(PATH_PREFIX_ATTRIBUTE, replace);
        // With search "Old", ":libOld" becomes ":libNew", so only library entries written with the
        // ":lib" prefix change.
        final String linkerLibSearchValue = String.format(LIBS_ATTRIBUTE, search);
        final String linkerLibReplaceValue = String.format(LIBS_ATTRIBUTE, replace);

        // Parse all configurations and tools
        for (final IConfiguration conf : buildInfo.getManagedProject().getConfigurations()) {
            final IToolChain toolchain = conf.getToolChain();
            for (final ITool tool : toolchain.getTools()) {
                final String toolId = tool.getId();

                try {
                    // Tools are matched by a substring of their id, so any tool id containing
                    // ".tool.c.linker" qualifies; the C check comes first.
                    if (toolId.contains(C_LINKER_TOOL_NAME)) {
                        // if paths & libs are missing, do not log error
                        setOption(conf, linkerPathSearchValue, linkerPathReplaceValue, tool, C_LINKER_OPTION_PATH_NAME);

                        // If the path option fails, the exception skips this line, so this tool's
                        // library option is left unchanged.
                        setOption(conf, linkerLibSearchValue, linkerLibReplaceValue, tool, C_LINKER_OPTION_NAME);

                    } else if (toolId.contains(CPP_LINKER_TOOL_NAME)) {
                        // if paths & libs are missing, do not log error
                        setOption(conf, linkerPathSearchValue, linkerPathReplaceValue, tool, CPP_LINKER_OPTION_PATH_NAME);

                        setOption(conf, linkerLibSearchValue, linkerLibReplaceValue, tool, CPP_LINKER_OPTION_NAME);
                    }
                }
                catch (final CoreException e) {
                    mtStatus.add(e.getStatus());
                }
            }
        }

        return mtStatus;

    }
    
    /**
     * Converts Object into a list of option values.
     */
    @SuppressWarnings("unchecked")
    private static List<String> getOptionValues(final Object optionObject) {
        // A value that is not a List, such as null or a plain string, is treated as empty, so the
        // option is left untouched.
        if (optionObject instanceof List<?>) {
            return (List<String>) optionObject;
        }
        return Collections.emptyList();
    }
    
    /**
     * Modifies a tool option (eg. linker libraries)
     * @param config
     *            The configuration containing the tool.
     * @param oldValue
     *            The value to be replaced.
     * @param newValue
     *            New value to be set.
     * @param tool
     *            The tool object.
     * @param optionId
     *            called option id
     * @throws CoreException
     */
    private static void setOption(IConfiguration config, String oldValue, String newValue, ITool tool,
            String optionId) throws CoreException {

        final IOption option = tool.getOptionBySuperClassId(optionId);
        if (option == null) {
            return;
        }

        final List<String> optionValues = getOptionValues(option.getValue());
        // Returning early avoids writing an unchanged empty option back to the configuration.
        if (optionValues.isEmpty()) {
            return;
        }
        
        List<String> listModifiedOptions = new ArrayList<String>();

        for (String optionValue : optionValues) {
        	// Only entries that begin with oldValue followed by the end of the name (a path
        	// separator, the closing brace or the library's extension) are changed, so an entry of
        	// a project whose name only begins with the old name stays. replace() then swaps every
        	// occurrence of oldValue in that entry, not only the prefix. Other entries keep their
        	// original position.
        	if (optionValue.startsWith(oldValue) && (optionValue.length() == oldValue.length()
        			|| "/}.".indexOf(optionValue.charAt(oldValue.length())) >= 0)) {
            	String modValue = optionValue.replace(oldValue, newValue);
            	listModifiedOptions.add(modValue);
        	}
        	else {
        		listModifiedOptions.add(optionValue);
        	}
        }

        try {
			// All values are written back, including unchanged ones, because setOption replaces
			// the whole list.
			config.setOption(tool, option, listModifiedOptions.toArray(new String[listModifiedOptions.size()]));

        } catch (BuildException exc) {
            String excMsg = String.format(SET_OPTION_ERROR, optionId);
            // BuildException is wrapped in a CoreException so that apply can collect it in the
            // MultiStatus.
            throw new CoreException(new Status(IStatus.ERROR, BUNDLE_ID, excMsg, exc));
        }
    }
}
