package com.ibm.rsaz.analysis.core.internal.history.importer;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;

/**
 * Implementation of {@link IResourceChangeListener}. Removes changed, closed or deleted resources
 * from the MD5 cache of the Static Analysis importer.
 *
 */
public class ImporterCacheUpdater implements IResourceChangeListener{
	
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		IResource res = event.getResource();
			switch (event.getType()) {
	        case IResourceChangeEvent.PRE_DELETE:
	        	SAAnalysisHistoryImporter.getInstance().removeResourceFromCache(res);
	            break;
	        case IResourceChangeEvent.POST_CHANGE:
	        	SAAnalysisHistoryImporter.getInstance().removeResourceFromCache(res);
	            break;
	        case IResourceChangeEvent.PRE_CLOSE:
	        	SAAnalysisHistoryImporter.getInstance().removeResourceFromCache(res);
	            break;
	        default:
	            return;
	        }		

	}

}
