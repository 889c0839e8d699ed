package com.ibm.rsaz.analysis.core.result;

import com.ibm.rsaz.analysis.core.logging.Log;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * A result found in a workspace resource, shown by an analysis marker on it
 */
public class ResourceAnalysisResult extends AbstractAnalysisResult {

	public static final String MARKER_TYPE = "com.ibm.rsaz.analysis.core.analysisMarker"; //$NON-NLS-1$

	private IResource resource;
	private IMarker marker = null;

	public ResourceAnalysisResult(IResource resource, String label) {
		super(label);
		this.resource = resource;
	}

	public IResource getResource() {
		return resource;
	}

	/**
	 * Creates the marker of the result on its resource, or updates it if it exists
	 */
	public void createMarker() {
		try {
			if (marker == null || !marker.exists()) {
				marker = resource.createMarker(MARKER_TYPE);
			}
			marker.setAttribute(IMarker.MESSAGE, getLabel());
		} catch (CoreException e) {
			Log.severe(e.getMessage(), e);
		}
	}

	/**
	 * @param newResource the resource to which the result's resource moved
	 */
	public void updateResult(IResource newResource) {
		resource = newResource;
		if (marker != null) {
			marker = newResource.getMarker(marker.getId());
		}
	}

	@Override
	public void dispose() {
		try {
			if (marker != null) {
				marker.delete();
			}
		} catch (CoreException e) {
			Log.severe(e.getMessage(), e);
		}
		marker = null;
	}
}
