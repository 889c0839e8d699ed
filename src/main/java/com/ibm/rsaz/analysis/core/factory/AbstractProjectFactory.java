package com.ibm.rsaz.analysis.core.factory;

import java.io.File;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Base for factories that create a workspace project whose "src" folder links to content outside
 * the workspace.
 */
public abstract class AbstractProjectFactory {
	
	/**
	 * Delimiters used to query project names in the input path.
	 */
	private static final String DELIMITERS			= "\\/"; //$NON-NLS-1$
	/**
	 * Name of the linked source folder name.
	 */
	protected static final String SOURCE_FOLDER 	= "src"; //$NON-NLS-1$
	
	/**
	 * Defines the interface for project creation.
	 * 
	 * @param fullPath		The absolute local file system path to the project contents
	 * @param monitor		The progress monitor
	 * 
	 * @return				The create project or <code>null</code>
	 * 
	 * @throws CoreException
	 */
	public abstract IProject createProject(String fullPath, IProgressMonitor monitor) throws CoreException;
	
	/**
	 * Parse the passed string and extract the project name.
	 * 
	 * @param fullPath		The entire input path
	 * 
	 * @return				The name of a project
	 */
	protected String getProjectNameFromPath(String fullPath) {
		
		// The delimiters are backslash and forward slash, and the last token wins. For example
		// "C:\work\demo/" gives "demo". If the path has no tokens (empty or only delimiters), the
		// path itself is returned.
		StringTokenizer st = new StringTokenizer(fullPath, DELIMITERS);
		String projectName = fullPath;
		
		while(st.hasMoreTokens()) {
			projectName = st.nextToken();
		}
		return projectName;
	}
	
	/**
	 * 
	 * @param projectName	The name of the project generate.
	 * @param fullPath		The absolute local file system path to the project contents
	 * @param monitor		The progress monitor
	 * @param natureIds		The unique identifiers associated with the project.
	 * 
	 * @return				The generated project
	 * 
	 * @throws CoreException
	 */
	protected IProject initializeGenericProject(String projectName, String fullPath, IProgressMonitor monitor, Set<String> natureIds) throws CoreException {
		
		IWorkspace workspace 		= ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root 		= workspace.getRoot();
		IProject project			= root.getProject(projectName);
		IProjectDescription desc 	= workspace.newProjectDescription(projectName);
		
		if(natureIds != null && natureIds.size() > 0) {
			String[] ids = new String[natureIds.size()];
			desc.setNatureIds(natureIds.toArray(ids));
		}
		
		desc.setName(projectName);
		
		// Project create fails if a project of that name already exists, so any existing one is
		// force-deleted first.
		if(project.exists()) {
			project.delete(true, monitor);
		}
		
		// The project must be created and then opened before folders can be created or linked
		// inside it.
		project.create(desc, monitor);
		project.open(monitor);
		
		File projectContents = new File(fullPath);
		// Only a directory gets a linked source folder. For a plain file the project stays empty.
		if(projectContents.isDirectory()) {

			StringBuffer sb = new StringBuffer(File.separator);
			sb.append(SOURCE_FOLDER);
			
			String linkLoc=sb.toString();
			// This builds "<project location><separator>src" on disk.
			sb=new StringBuffer(project.getLocation().toFile().getAbsolutePath());
			sb.append(linkLoc);
			File f = new File(sb.toString());
			/**
			 * Create the source folder
			 */
			f.mkdir();

			IPath targetPath = new Path(SOURCE_FOLDER);
			IFolder res = project.getFolder(targetPath);
			
			// Any existing "src" resource is deleted so that createLink does not fail on it.
			if(res.exists()) {
				res.delete(true, monitor);
			}
			
			/**
			 * Create link to entire input path
			 */
			res.createLink(Path.fromOSString(fullPath), IResource.ALLOW_MISSING_LOCAL, monitor);
		}
		
        // A full-depth refresh makes the workspace see the linked contents. It uses its own
        // monitor, not the caller's.
        project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		
		return project;
	}
}
