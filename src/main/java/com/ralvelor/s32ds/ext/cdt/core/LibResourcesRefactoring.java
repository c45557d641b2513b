/*
 * Rewrites a project's linker options after a rename, so that library search paths and library
 * names that point at the old project name point at the new one. renameProject builds the search
 * and replacement strings from both names and walks every tool of every configuration's tool
 * chain. For each tool whose id marks it as the C or C++ linker, it calls setOption for the path
 * option and then for the libs option. setOption reads the option's list, rewrites matching
 * entries and writes the whole list back, turning a BuildException into a CoreException that
 * renameProject collects into one MultiStatus.
 */
package com.ralvelor.s32ds.ext.cdt.core;

import com.ralvelor.s32ds.ext.ide.core.refactoring.IRenameParticipant;

import java.util.ArrayList;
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
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class LibResourcesRefactoring implements IRenameParticipant {
	public static final String BUNDLE_ID = "com.ralvelor.s32ds.ext.ide.ui.refactoring";
	public static final String C_LINKER_TOOL_NAME = ".tool.c.linker";
	public static final String CPP_LINKER_TOOL_NAME = ".tool.cpp.linker";
	public static final String C_LINKER_OPTION_PATH_NAME = "gnu.c.link.option.paths";
	public static final String C_LINKER_OPTION_NAME = "gnu.c.link.option.libs";
	public static final String CPP_LINKER_OPTION_PATH_NAME = "gnu.cpp.link.option.paths";
	public static final String CPP_LINKER_OPTION_NAME = "gnu.cpp.link.option.libs";
	public static final String SET_OPTION_ERROR = "Couldn't set %s option";
	public static final String PATH_PREFIX_ATTRIBUTE = "\"${workspace_loc:/%s";
	public static final String LIBS_ATTRIBUTE = ":lib%s";	
	

	public LibResourcesRefactoring() {
	}

	
	/**
	 * Updates the linker library path and library options of every configuration
	 * so that references to the renamed project use its new name.
	 */
	public IStatus renameProject(IProject project, String previousProjectName, String newProjectName,
			IProgressMonitor monitor) {
		   	   	    		
		if(monitor == null) {
			monitor = new NullProgressMonitor();				
		} 
		
		// An empty MultiStatus reports OK, so the caller sees success unless some setOption call
		// added an error.
		MultiStatus mtStatus = new MultiStatus(BUNDLE_ID, 0, "", null);

		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);		
		// A project without managed build info has no linker options to change, so it gets the OK
		// status untouched.
		if (buildInfo == null)
			return mtStatus;
		
		// With old name Foo this gives "\"${workspace_loc:/Foo" for paths and ":libFoo" for
		// libraries, matching entries like "\"${workspace_loc:/Foo/Debug}\"" and ":libFoo.a".
		String linkerPathSearchValue = String.format(PATH_PREFIX_ATTRIBUTE, previousProjectName);
		String linkerPathReplaceValue = String.format(PATH_PREFIX_ATTRIBUTE, newProjectName);	
		String linkerLibSearchValue = String.format(LIBS_ATTRIBUTE, previousProjectName);
		String linkerLibReplaceValue = String.format(LIBS_ATTRIBUTE, newProjectName);
		
		
		IConfiguration[] configurations = buildInfo.getManagedProject().getConfigurations();
		for (IConfiguration conf: configurations) {
			
			IToolChain toolchain = conf.getToolChain();
			for (ITool tool : toolchain.getTools()) {				
				String toolId = tool.getId();
				
				// The else-if means each tool is handled by at most one branch.
				if (toolId.contains(C_LINKER_TOOL_NAME)) {					
					try {																								
						setOption(conf, linkerPathSearchValue, linkerPathReplaceValue, tool, C_LINKER_OPTION_PATH_NAME);
						setOption(conf, linkerLibSearchValue, linkerLibReplaceValue, tool, C_LINKER_OPTION_NAME);			
					} catch(CoreException e) {					
						// The error is recorded and the loop goes on with other tools; the libs
						// option of this tool is skipped if its path option failed.
						mtStatus.add(e.getStatus());
					}
					
				} else if ((toolId.contains(CPP_LINKER_TOOL_NAME))) {
					try {						
						setOption(conf, linkerPathSearchValue, linkerPathReplaceValue, tool, CPP_LINKER_OPTION_PATH_NAME);
						setOption(conf, linkerLibSearchValue, linkerLibReplaceValue, tool, CPP_LINKER_OPTION_NAME);			
					} catch(CoreException e) {
						mtStatus.add(e.getStatus());
					}	
				} 		
			}						
		}
		
		return mtStatus;
	}
	/**
	 * Copies a list-valued option into a new list; any other value, including null, yields an
	 * empty list. Elements are assumed to be strings.
	 */
	private List<String> getOptionValues(Object optionObject) {
		List<String> optionsList = new ArrayList<>();
			
		if(optionObject instanceof List<?>) {			
			optionsList.addAll((List<String>)optionObject);		
		} 
		
		return optionsList;
	}
	
	 private void setOption(IConfiguration config, String oldValue, String newValue, ITool tool, String optionId) throws CoreException {
			
			// The option is found through its super-class id, so the generic gnu id matches the
			// tool's own option; a tool without it is left alone.
			IOption option = tool.getOptionBySuperClassId(optionId);
			if (option == null) {				
				return;
			}
			
			List<String> optionValues = getOptionValues(option.getValue());
			// Nothing to rewrite, so no write-back happens.
			if(optionValues.isEmpty()) {				
				return;
			}
			
			List<String> listModifiedOptions = new ArrayList<>();
			for (String optionValue : optionValues) {					
				// Only values that start with the old prefix, followed by the end of the name (a
				// path separator, the closing brace or the library's extension), are changed; an
				// entry of a project whose name only begins with the old name stays. replace() then
				// substitutes every occurrence in that value, not just the leading one.
				if(optionValue.startsWith(oldValue) && (optionValue.length() == oldValue.length()
						|| "/}.".indexOf(optionValue.charAt(oldValue.length())) >= 0)) {
					listModifiedOptions.add(optionValue.replace(oldValue, newValue));
				} else {
					listModifiedOptions.add(optionValue);
				}				
			}
						
			try {
				// The full list goes back in its original order, unchanged entries included,
				// because setting the option replaces all its values.
				config.setOption(tool, option, listModifiedOptions.toArray(new String[listModifiedOptions.size()]));
			} catch (BuildException e) {
				// For example: "Couldn't set gnu.c.link.option.libs option".
				String format = String.format(SET_OPTION_ERROR, optionId);
				throw new CoreException(new Status(Status.ERROR, BUNDLE_ID, format, e));										
			}			
	    }
}
