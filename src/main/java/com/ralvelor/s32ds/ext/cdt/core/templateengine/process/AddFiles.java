package com.ralvelor.s32ds.ext.cdt.core.templateengine.process;

import com.ralvelor.s32ds.ext.cdt.internal.core.CoreMessages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessHelper;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Process to add files to the project.
 */
public class AddFiles extends ProcessRunner {

	private static final String PROJECT_TARGET = "projectName"; //$NON-NLS-1$
	private static final String FILES = "files"; //$NON-NLS-1$
	private static final String END_PATTERN = "endPattern"; //$NON-NLS-1$
	private static final String START_PATTERN = "startPattern"; //$NON-NLS-1$

	/**
	 * The field is set again by every process call, so the last template passed in is the one
	 * whose value store later expansions use.
	 */
	private TemplateCore template;

	/**
	 * Constructor
	 */
	public AddFiles() {
		// left empty intentionally
	}

	/**
	 * @param template
	 * @param processId
	 */
	public AddFiles(TemplateCore template, String processId) {
		this.template = template;
	}

	/**
	 * Entry point to the process
	 */
	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor)
			throws ProcessFailureException {

		this.template = template;

		IProject projectHandle = null;
		ProcessArgument[][] files = null;

		String startPattern = null;
		String endPattern = null;

		// Get files arguments
		for (ProcessArgument arg: args) {
			String argName = arg.getName();
			if (argName.equals(PROJECT_TARGET)) {
				// getProject only returns a handle and does not check that the project exists, so
				// accessibility is checked separately below.
				projectHandle = ResourcesPlugin.getWorkspace().getRoot().getProject(arg.getSimpleValue());
			} else if (argName.equals(FILES)) {
				files = arg.getComplexArrayValue();
			} else if (argName.equals(START_PATTERN)) {
				startPattern = arg.getSimpleValue();
			} else if (argName.equals(END_PATTERN)) {
				endPattern = arg.getSimpleValue();
			}
		}

		// Validate the project and files arguments
		if (projectHandle == null) {
			throw new ProcessFailureException(CoreMessages.Process_project_null);
		}

		if (!projectHandle.isAccessible()) {
			String msg = NLS.bind(CoreMessages.Process_project_not_accessible, projectHandle.getName());
			throw new ProcessFailureException(msg);
		}

		if (files == null) {
			throw new ProcessFailureException(CoreMessages.Process_file_null);
		}

		// Iterate through all files and apply the replacements if any
		for (ProcessArgument[] file: files) {
			// Each file entry must hold at least three values in this order: source URL,
			// project-relative target path and replaceable flag. Anything other than "true"
			// (ignoring case) counts as false.
			String fileSourceURI = file[0].getSimpleValue();
			String fileTargetPath = file[1].getSimpleValue();
			boolean replaceable = Boolean.valueOf(file[2].getSimpleValue());

			addFileByTemplateParams(projectHandle, fileSourceURI, fileTargetPath, startPattern, endPattern, replaceable);
		}

		try {
			// Refreshes the project once all files have been written, so the workspace sees every
			// new file.
			projectHandle.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			throw new ProcessFailureException(e);
		}
	}

	/**
	 * Adds replaceable/non-replaceable files into project
	 * @param projectHandle Project to add the file to
	 * @param fileSourceURI Source path of the file
	 * @param fileTargetPath Target path of the file
	 * @param startPattern Starting pattern
	 * @param endPattern Ending pattern
	 * @param replaceable <code>true</code> if the file is replaceable, <code>false</code> otherwise
	 * @throws ProcessFailureException
	 */
	public void addFileByTemplateParams(IProject projectHandle, String fileSourceURI, String fileTargetPath,
			String startPattern, String endPattern, boolean replaceable) throws ProcessFailureException {

		URL url;
		URL urlSourceFile = null;

		// Get source file by its name
		try {
			url = new URL(fileSourceURI);

			// Get source file
			urlSourceFile = FileLocator.toFileURL(url);

			// Check task response
			if (urlSourceFile == null) {
				final String msg = NLS.bind(CoreMessages.Process_resource_not_found, url);
				throw new ProcessFailureException(msg);
			}

		} catch (IOException e) {
			final String msg = NLS.bind(CoreMessages.Process_resource_could_not_parse, fileSourceURI);
			throw new ProcessFailureException(msg);
		}

		InputStream contentStream = null;

		// Only replaceable files get macro expansion; other files are copied byte for byte.
		if (replaceable) {
			// Replaceable file
			String fileContents;
			try {
				fileContents = ProcessHelper.readFromFile(urlSourceFile);
			} catch (IOException e) {
				String text = NLS.bind(CoreMessages.Process_source_resource_not_found, urlSourceFile);
				throw new ProcessFailureException(text);
			}
			// Custom delimiters are used only when both patterns are given; if only one is given,
			// ProcessHelper's default markers are used.
			if (startPattern != null && endPattern != null) {
				fileContents = ProcessHelper.getValueAfterExpandingMacros(fileContents,
						ProcessHelper.getReplaceKeys(fileContents, startPattern, endPattern),
						template.getValueStore(), startPattern, endPattern);
			} else {
				fileContents = ProcessHelper.getValueAfterExpandingMacros(fileContents,
						ProcessHelper.getReplaceKeys(fileContents), template.getValueStore());
			}
			// The expanded text is encoded in the platform's default charset, which may not be the
			// source file's encoding.
			contentStream = new ByteArrayInputStream(fileContents.getBytes(Charset.defaultCharset()));
		} else {
			// Non replaceable file
			try {
				contentStream = urlSourceFile.openStream();
			} catch (IOException e) {
				String text = NLS.bind(CoreMessages.Process_source_stream_not_open, urlSourceFile);
				throw new ProcessFailureException(text, e);
			}
		}

		// Add source file into project
		try {
			IFile iFile = projectHandle.getFile(fileTargetPath);

			// Create directories if not already present
			if (!iFile.getParent().exists()) {
				// Missing parent folders are created first, because IFile.create fails when the
				// parent does not exist.
				ProcessHelper.mkdirs(projectHandle, projectHandle.getFolder(iFile.getParent().getProjectRelativePath()));
			}

			if (iFile.exists()) {
				// An existing target is overwritten only when the entry is replaceable; otherwise
				// the whole process fails.
				if (!replaceable) {
					// File can not be overwritten, close the source and throw an exception
					try {
						contentStream.close();
					} catch (IOException e) {
						// nothing was read from it
					}
					String text = NLS.bind(CoreMessages.Process_target_replace_error, urlSourceFile);
					throw new ProcessFailureException(text);
				}

				// Replace the content of the file
				iFile.setContents(contentStream, true, true, null);
			}
			else {
				// Create new file
				iFile.create(contentStream, true, null);
				iFile.refreshLocal(IResource.DEPTH_ONE, null);
			}
		} catch (CoreException e) {
			throw new ProcessFailureException(e);
		}
	}
}
