/*
 * Resource listener that evicts workspace resources from the importer's MD5 cache before they are
 * deleted or closed, or after a file is removed or its content changes. Events of any other type
 * are ignored.
 */
package com.ibm.rsaz.analysis.core.internal.history.importer;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

/**
 * Implementation of {@link IResourceChangeListener}. Removes changed, closed or deleted resources
 * from the MD5 cache of the Static Analysis importer.
 *
 */
public class ImporterCacheUpdater implements IResourceChangeListener{
	
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// Only the pre-delete and pre-close cases use this resource, since post-change events
		// report their changes through a delta instead.
		IResource res = event.getResource();
			switch (event.getType()) {
	        case IResourceChangeEvent.PRE_DELETE:
	        	SAAnalysisHistoryImporter.getInstance().removeResourceFromCache(res);
	            break;
	        case IResourceChangeEvent.POST_CHANGE:
	        	try {
	        		// Visits the whole delta tree but evicts only file nodes that were removed or
	        		// whose content changed, so folder changes and changes without the content
	        		// flag leave the cache as it is.
	        		event.getDelta().accept(delta -> {
	        			if (delta.getResource() instanceof IFile
	        					&& (delta.getKind() == IResourceDelta.REMOVED || (delta.getFlags() & IResourceDelta.CONTENT) != 0)) {
	        				SAAnalysisHistoryImporter.getInstance().removeResourceFromCache(delta.getResource());
	        			}
	        			// Returning true lets the visitor reach files nested inside changed
	        			// folders.
	        			return true;
	        		});
	        	} catch (CoreException e) {
	        		AnalysisCorePlugin.log(e);
	        	}
	            break;
	        case IResourceChangeEvent.PRE_CLOSE:
	        	SAAnalysisHistoryImporter.getInstance().removeResourceFromCache(res);
	            break;
	        default:
	            return;
	        }		

	}

}
