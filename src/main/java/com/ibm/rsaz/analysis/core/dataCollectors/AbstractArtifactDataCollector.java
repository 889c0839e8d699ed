package com.ibm.rsaz.analysis.core.dataCollectors;

import com.ibm.rsaz.analysis.core.AnalysisUtil;
import com.ibm.rsaz.analysis.core.data.AbstractDataCollector;
import com.ibm.rsaz.analysis.core.data.AnalysisData;
import com.ibm.rsaz.analysis.core.data.AnalysisDataCollectorsManager;
import com.ibm.rsaz.analysis.core.progressMonitor.LocalizedSubProgressMonitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/*
 * <p>This class filters resources based on a given set of extensions</p>
 */
@SuppressWarnings("nls")
public abstract class AbstractArtifactDataCollector extends AbstractDataCollector {

	private static final int PROGRESS_SCALE = 100;
	
	@SuppressWarnings("unchecked")
	protected void startCollectingData(IProgressMonitor progressMonitor) {
		try {
			progressMonitor.beginTask(getLabel(), 2*PROGRESS_SCALE);
			progressMonitor.subTask("");
			final AnalysisData data = getAnalysisData();
			if (data instanceof ResourcesList) {
				final AnalysisDataCollectorsManager manager = getDataCollectorsManager();
				final ResourcesList resources = (ResourcesList)data;
				
				final Set<String> natures = internalGetNatureIDs();
				
				final String filter = getExtensions();
				
				final List<IResource> filteredResources = AnalysisUtil.getFilteredResources(new LocalizedSubProgressMonitor(progressMonitor, PROGRESS_SCALE), manager.getAllArtifacts(), filter, natures);
				
				resources.addAll(getUniqueResources(filteredResources));
				progressMonitor.worked(PROGRESS_SCALE);
				
				postCollectionFiltering(progressMonitor, resources);
			}
		} finally {
			progressMonitor.done();
		}
	}
	
	
	// Keeps only one resource per location (raw location, or full path if there is none)
	private Set<IResource> getUniqueResources(Collection<IResource> resources) {
		final HashSet<IResource> uniqueResources = new HashSet<IResource>(resources.size());
		final HashSet<IPath> resourceLocations = new HashSet<IPath>(resources.size());
		IPath rawLocation = null;
		for (IResource resource : resources) {
			rawLocation = resource.getRawLocation() != null ? resource.getRawLocation() : resource.getFullPath();
			if (!resourceLocations.contains(rawLocation)) {
				resourceLocations.add(rawLocation);
				uniqueResources.add(resource);
			}
		}
		return uniqueResources;
	}

	public double getWeight() {
		return 0.2;
	}
	
	protected void postCollectionFiltering(IProgressMonitor progressMonitor, ResourcesList resources) {
		progressMonitor.worked(PROGRESS_SCALE);
	}
	
	/**
	 * Subclasses may return a single nature ID required by this data collector.
	 * If it returns null, it is ignored in the nature set.
	 * 
	 * @return String that identifies the nature required for the data collector, or null.
	 * 		However if more than one nature is needed for this data collector, please use the getNatureIDs.
	 */
	protected String getNatureID() {
		return null;
	}
	
	protected Set<String> getNatureIDs() {
 		return Collections.emptySet();
 	}
	
	private Set<String> internalGetNatureIDs() {
		final Set<String> natures = new HashSet<String>(1);
		if (getNatureID() != null) {
			natures.add(getNatureID());
		}
		natures.addAll(getNatureIDs());
		return natures;
	}
	
	
	protected abstract String getExtensions();
	
	/**
	 * Local class defining a ArrayList of IResources
	 */
	public final class ResourcesList extends ArrayList<IResource> implements AnalysisData {

		private static final long serialVersionUID = 1L;

		public ResourcesList(int initialCapacity) {
			super(initialCapacity);
		}
	}

	public AnalysisData createAnalysisData() {
		return new ResourcesList(10);
	}

	public void tearDown(){
		AnalysisData data = getAnalysisData();
		if (data instanceof ResourcesList) {
			((ResourcesList)data).clear();
		}
		super.tearDown();
	}
	
	protected int getProgressScale() {
		return PROGRESS_SCALE;
	}
}
