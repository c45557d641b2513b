/*
 * Runs checkers contributed through extension points against workspace projects when resources or
 * CDT project descriptions change, and tidies up after deleted projects. init schedules a job that
 * holds the workspace root, instantiates each contributed checker and stores it in a map keyed by
 * id; the resource and description listeners are registered only once that job ends, so events are
 * handled after loading. Each relevant event schedules a job per project that runs either every
 * loaded checker or only the first added-resource checker, and gathers the results in one
 * MultiStatus. A project about to be deleted has its location and working sets recorded by name,
 * and a later post-change delta uses them to remove an emptied parent folder and prune working
 * sets.
 */
package com.ralvelor.s32ds.ext.cdt.core.checker;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;

public class CheckerService implements IResourceChangeListener, ICProjectDescriptionListener {

	/**
	 * Keyed by the extension's id attribute; null until loadCheckerExtensions runs, which then
	 * replaces it with a new map.
	 */
	private Map<String, IResourceChecker> checkers;

	/**
	 * Project name to location URI, filled at PRE_DELETE and emptied by unregisterProjectLocation
	 * during post-change handling.
	 */
	private Map<String, URI> projectLocationMap = new HashMap<>();

	/**
	 * Project name to the working sets (other than "Other Projects") that held the project when it
	 * was about to be deleted.
	 */
	private Map<String, List<IWorkingSet>> projectWorkingSetsMap = new HashMap<>();

	private static CheckerService instance;

	private static final String BUNDLE_ID = "com.ralvelor.s32ds.ext.cdt.core";
	private static final String CHECKER_EXTENSION_POINT_NAME = BUNDLE_ID + ".s32dsCheckers";
	private static final String CHECKER_ADDED_RESOURCE_EXTENSION_POINT_NAME = BUNDLE_ID + ".addedResourceCheckers";

	private static final String OTHER_PROJECTS_WORKING_SET_NAME = "Other Projects";

	private static final String SETTINGS_FOLDER = ".settings";

	private static final String ATTR_CHECKER = "checker";
	private static final String ATTR_ID = "id";

	private CheckerService() {
	}

	/**
	 * Lazily creates the single instance; the constructor does nothing, so init must still be
	 * called to load checkers and register listeners.
	 */
	public static synchronized CheckerService getInstance() {
		if (instance == null) {
			instance = new CheckerService();
		}
		return instance;
	}

	public void init() {
		WorkspaceJob checkerInitJob = new WorkspaceJob("Initialize Resources Checkers") {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				return loadCheckerExtensions();
			}
		};
		// done runs however the job ends, so the listeners are registered after the checker map
		// has been built, or after the load failed.
		checkerInitJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				addResourceChangeListener();
				addCProjectDescriptionListener();
			}
		});
		// Holding the workspace root blocks other workspace-rule jobs while the extensions are
		// instantiated.
		checkerInitJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
		checkerInitJob.schedule();
	}

	/**
	 * With addedResource false every loaded checker runs; with true only the checker whose id
	 * comes first under the added-resource extension point runs. The job's rule is the project, so
	 * checks of one project run one after another, and the open state is tested again inside the
	 * job because the project may close before the job starts.
	 */
	private void check(IProject project, boolean addedResource) {

		String subTaskName = NLS.bind("Checking {0} ", project.getName());
		WorkspaceJob checkerJob = new WorkspaceJob(subTaskName) {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				MultiStatus ms = new MultiStatus(BUNDLE_ID, IStatus.OK, "", null);

				if (project.isOpen()) {

					if (!addedResource) {
						for (Map.Entry<String, IResourceChecker> checkerEntries : checkers.entrySet()) {
							addStatus(checkerEntries.getValue(), project, monitor, ms);
						}
					} else {
						List<String> epCheckers = getAddedResourceCheckers();
						if (epCheckers != null && !epCheckers.isEmpty()) {
							// Only the first listed id is used; any further ids are ignored.
							String checkerName = epCheckers.get(0);
							addStatus(checkers.get(checkerName), project, monitor, ms);
						}
					}
				}

				return ms;
			}
		};
		checkerJob.setRule(project);
		checkerJob.schedule();
	}

	/**
	 * Any exception from a checker becomes an ERROR status in ms, so one failing checker does not
	 * stop the loop over the others; null results add nothing.
	 */
	private void addStatus(IResourceChecker checker, IProject project, IProgressMonitor monitor, MultiStatus ms) {
		try {
			IStatus checkStatus = checker.check(project, monitor);
			if (checkStatus != null) {
				ms.add(checkStatus);
			}
		} catch (Exception e) {
			IStatus status = new Status(IStatus.ERROR, BUNDLE_ID, e.getMessage(), e);
			ms.add(status);
		}
	}

	/**
	 * Collects the id attribute of each "checker" element across all extensions of the
	 * added-resource point, in the order the registry returns them.
	 */
	private List<String> getAddedResourceCheckers() {
		IExtensionPoint ep = Platform.getExtensionRegistry()
				.getExtensionPoint(CHECKER_ADDED_RESOURCE_EXTENSION_POINT_NAME);

		return Arrays.stream(ep.getExtensions())
                .flatMap(ext -> Arrays.stream(ext.getConfigurationElements()))
                .filter(ce ->  ATTR_CHECKER.equals(ce.getName()))
                .map(ce -> ce.getAttribute(ATTR_ID))
                .collect(Collectors.toList());
	}

	/**
	 * A missing extension point yields a single error; no extensions yields OK_STATUS; an element
	 * whose class cannot be created is reported and skipped while the rest are still loaded.
	 */
	private IStatus loadCheckerExtensions() {

		MultiStatus mt = new MultiStatus(BUNDLE_ID, IStatus.OK, "", null);

		checkers = new HashMap<>();
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(CHECKER_EXTENSION_POINT_NAME);

		if (point == null) {
			String msg = NLS.bind("Could not find extension point id: {0}", CHECKER_EXTENSION_POINT_NAME);
			mt.add(new Status(IStatus.ERROR, BUNDLE_ID, msg));
			return mt;
		}

		IExtension[] extensions = point.getExtensions();
		if (extensions == null || extensions.length == 0) {
			return Status.OK_STATUS;
		}

		for (IExtension ext : extensions) {
			for (IConfigurationElement el : ext.getConfigurationElements()) {
				if (el.getName().equals(ATTR_CHECKER)) {
					try {
						String id = el.getAttribute(ATTR_ID);

						IResourceChecker checker = (IResourceChecker) el.createExecutableExtension("class");
						// A repeated id replaces the checker stored earlier under it.
						checkers.put(id, checker);

					} catch (CoreException e) {
						String msg = NLS.bind("Could not create executable extension id: {0}", el.getAttribute(ATTR_ID));
						mt.add(new Status(IStatus.ERROR, BUNDLE_ID, msg));
					}
				}
			}
		}

		return mt;
	}

	private void addResourceChangeListener() {
		// The default event mask holds no build events, so PRE_BUILD is asked for by name.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
				IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.PRE_BUILD);
	}

	private void addCProjectDescriptionListener() {
		CoreModel.getDefault().addCProjectDescriptionListener(this, CProjectDescriptionEvent.LOADED);
	}

	/**
	 * Returns the live map, which is null if the init job has not run yet.
	 */
	public Map<String, IResourceChecker> getCheckers() {
		return checkers;
	}

	// Unregisters the resource change and project description listeners
	public void clearRunner() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		CoreModel.getDefault().removeCProjectDescriptionListener(this);
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		switch (event.getType()) {
		case IResourceChangeEvent.POST_CHANGE:
			handlePostChangeEvent(event);
			break;
		case IResourceChangeEvent.PRE_DELETE:
			handlePreDeleteEvent(event);
			break;
		case IResourceChangeEvent.PRE_BUILD:
			handlePreBuildEvent(event);
			break;
		default:
			// Do nothing
		}
	}

	/**
	 * At the first project node whose subtree has changes worth checking, schedules a full check
	 * and returns false so the visitor does not walk further into that project; other nodes return
	 * true to keep descending.
	 */
	private void handlePreBuildEvent(IResourceChangeEvent event) {

		if (event.getDelta() == null) {
			return;
		}

		try {
			event.getDelta().accept(delta -> {
				if (delta.getResource() instanceof IProject && hasChangesToCheck(delta)) {
					IProject project = (IProject) delta.getResource();
					if (project.isOpen()) {
						check(project, false);
					}
					return false;
				} else {
					return true;
				}
			});
		} catch (CoreException e) {
			ResourcesPlugin.getPlugin().getLog().log(e.getStatus());
		}
	}

	/**
	 * Depth first: a node counts if any descendant counts or if its own flags are neither exactly
	 * MARKERS nor NO_CHANGE. The test is equality, not a bit test: a file delta with CONTENT
	 * returns true, one with only MARKERS returns false, and one with MARKERS plus CONTENT returns
	 * true.
	 */
	private boolean hasChangesToCheck(IResourceDelta delta) {
		for (IResourceDelta childrenDelta : delta.getAffectedChildren()) {
			if (hasChangesToCheck(childrenDelta)) {
				return true;
			}
		}

		// Skip markers related events
		if (delta.getFlags() == IResourceDelta.MARKERS) {
			return false;
		} else if (delta.getFlags() != IResourceDelta.NO_CHANGE) {
			return true;
		}

		return false;
	}

	/**
	 * PRE_DELETE carries the project as the event resource and has no delta; location and working
	 * sets are captured here for handleDeletedProject.
	 */
	private void handlePreDeleteEvent(IResourceChangeEvent event) {

		IResource resource = event.getResource();
		if (resource != null && resource.getType() == IResource.PROJECT) {
			registerProjectLocation(resource);
			registerProjectWorkingSets(resource);
		}
	}

	// registering location of project for further processing in handlePostChangeEvent()
	private void registerProjectLocation(IResource resource) {
		if (resource.getLocationURI() != null) {
			projectLocationMap.put(resource.getName(), resource.getLocationURI());
		}
	}

	// registering name and working sets of project for further processing in handlePostChangeEvent()
	private void registerProjectWorkingSets(IResource resource) {
		IWorkingSet[] workingSets = getWorkingSetManager().getWorkingSets();
		for (IWorkingSet workingSet : workingSets) {
			if (!OTHER_PROJECTS_WORKING_SET_NAME.equals(workingSet.getName()) && Arrays.asList(workingSet.getElements()).contains(resource)) {
				// The list for a project name is created the first time one of its working sets
				// matches.
				if (projectWorkingSetsMap.containsKey(resource.getName()) == false) {
					projectWorkingSetsMap.put(resource.getName(), new ArrayList<IWorkingSet>());
				}
				projectWorkingSetsMap.get(resource.getName()).add(workingSet);					
			}
		}	
	}
	
	private static IWorkingSetManager getWorkingSetManager() {
		return PlatformUI.getWorkbench().getWorkingSetManager();
	}

	/**
	 * Visits every node of the delta, since the visitor always returns true. An added project that
	 * has a .settings child gets the added-resource check; child deltas are then dispatched on
	 * their flags.
	 */
	private void handlePostChangeEvent(IResourceChangeEvent event) {

		if (event.getDelta() == null) {
			return;
		}

		try {
			event.getDelta().accept(delta -> {
				
				IResourceDelta[] childDeltas = delta.getAffectedChildren();

				// Run the added-resource checker for an added project that contains a .settings folder
				if (IResourceDelta.ADDED == delta.getKind() && delta.getResource() instanceof IProject
						&& hasSettingsFolder(childDeltas)) {
					IProject project = (IProject) delta.getResource();
					check(project, true);
				} 
				
				for (IResourceDelta childDelta : childDeltas) {
					int flags = childDelta.getFlags();

					// The whole flags value is compared, so a delta whose flags combine OPEN with
					// another bit falls to default.
					switch (flags) {
						case IResourceDelta.NO_CHANGE:
							// handleDeletedProject does nothing unless a location or working sets
							// were recorded at PRE_DELETE under this project's name.
							handleDeletedProject(childDelta); // always update file system
							break;
						case IResourceDelta.OPEN:
							if (childDelta.getResource() instanceof IProject) {
								IProject project = (IProject) childDelta.getResource();
								if (project.isOpen()) {
									check(project, false);
								}
							}
							break;
						case IResourceDelta.MARKERS:
							handleDeletedProject(childDelta); // always update file system
							break;
						default:
							break;
					}
				}
				return true;
			});
		} catch (CoreException e) {
			ResourcesPlugin.getPlugin().getLog().log(e.getStatus());
		}

	}

	// Checks whether one of the deltas is a .settings folder
	private boolean hasSettingsFolder(IResourceDelta[] childDeltas) {
		// True when any direct child resource is a folder named ".settings"; the instanceof test
		// already excludes null, so the anyMatch condition holds for every item that passes the
		// filter.
		return Arrays.stream(childDeltas)
				.map(IResourceDelta::getResource)
				.filter(c -> c instanceof IFolder && SETTINGS_FOLDER.equals(c.getName()))
				.anyMatch(c -> c != null);
	}
	
	private void handleDeletedProject(IResourceDelta resourceDelta) {

		IResource resource = resourceDelta.getResource();
		if (!(resource instanceof IProject)) {
			return;
		}

		// Removing the entry means this cleanup runs at most once for each recorded deletion.
		URI locationURI = unregisterProjectLocation(resource);
		if (locationURI != null) {
			URI workspaceLocationURI = ResourcesPlugin.getWorkspace().getRoot().getLocationURI();
			File workspaceFolder = new File(workspaceLocationURI.getPath());

			File file = new File(locationURI.getPath());
			File projectParentFolder = file.getParentFile();

			// list returns null when the path is not a readable directory, which skips the
			// deletion.
			String[] childfiles = projectParentFolder.list();

			// Delete the project's parent folder if it is empty and is not the workspace folder
			if (workspaceFolder.compareTo(projectParentFolder) != 0 && childfiles != null && childfiles.length == 0) {
				try {
					Files.delete(projectParentFolder.toPath());
				} catch (IOException e) {
					IStatus status = new Status(IStatus.ERROR, BUNDLE_ID, e.getMessage(), e);
					ResourcesPlugin.getPlugin().getLog().log(status);
				}
			}
		}

		// Remove the project from the working sets it was part of and delete
		// working sets that become empty
		List<IWorkingSet> workingSets = unregisterProjectWorkingSets(resource);
		// Null when no working sets were recorded for this project name.
		if (workingSets != null) {

			for (IWorkingSet workingSet : workingSets) {
				removeProjectFromWorkingSet(resource, workingSet);
	
				if (isEmpty(workingSet)) {
					getWorkingSetManager().removeWorkingSet(workingSet);
				}
			}
		}
	}

	private URI unregisterProjectLocation(IResource resource) {
		return projectLocationMap.remove(resource.getName());
	}

	private List<IWorkingSet> unregisterProjectWorkingSets(IResource resource) {
		return projectWorkingSetsMap.remove(resource.getName());
	}

	/**
	 * The elements are copied into an ArrayList because Arrays.asList has a fixed size; remove
	 * drops the first element equal to the resource.
	 */
	private static void removeProjectFromWorkingSet(IResource resource, IWorkingSet workingSet) {
		List<IAdaptable> projects = new ArrayList<>(Arrays.asList(workingSet.getElements()));
		projects.remove(resource);
		workingSet.setElements(projects.toArray(new IAdaptable[0]));
	
	}

	/**
	 * "Other Projects" is never reported empty. Otherwise a set is empty when it has no elements,
	 * or when every element is a project that no longer exists and the manager still has a set by
	 * that name; e.g. two elements, both deleted projects, gives deletedCount 2 >= 2, so true.
	 */
	private static boolean isEmpty(IWorkingSet workingSet) {
		if (OTHER_PROJECTS_WORKING_SET_NAME.equals(workingSet.getName())) {
			return false;
		}

		IAdaptable[] elements = workingSet.getElements();
		if (elements.length == 0) {
			return true;
		} else {
			int deletedCount = 0;
			for (IAdaptable element : elements) {
				if (element instanceof IProject && !((IProject) element).exists()) {
					deletedCount++;
				}
			}
			if (deletedCount >= elements.length && getWorkingSetManager().getWorkingSet(workingSet.getName()) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Registered only for LOADED events; each loaded description of an open project triggers a
	 * check of every loaded checker.
	 */
	@Override
	public void handleEvent(CProjectDescriptionEvent event) {
		if (event.getProject().isOpen()) {
			check(event.getProject(), false);
		}
	}
}
