package com.ibm.rsaz.analysis.core.factory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class GenericProjectFactory extends AbstractProjectFactory {
	
	/**
	 * The prefix of an analyzed project name.
	 */
	private static final String ANALYZED_GENERIC_PROJECT	= "genericProject_"; //$NON-NLS-1$
	/**
	 * The single factory instance.
	 */
	private static GenericProjectFactory instance;
	
	/**
	 * Create a new instance of the class.
	 */
	private GenericProjectFactory() {
		
	}
	
	/**
	 * 
	 * @return	The singleton instance
	 */
	public static GenericProjectFactory getInstance() {
		if(instance == null) {
			instance = new GenericProjectFactory();
		}
		return instance;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.factory.AbstractProjectFactory#createProject(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IProject createProject(String fullPath, IProgressMonitor monitor)	throws CoreException {
		
		StringBuilder builder = new StringBuilder(ANALYZED_GENERIC_PROJECT);
		builder.append(getProjectNameFromPath(fullPath));
		String projectName = builder.toString();
		
		return initializeGenericProject(projectName, fullPath, monitor, null);
	}
}
