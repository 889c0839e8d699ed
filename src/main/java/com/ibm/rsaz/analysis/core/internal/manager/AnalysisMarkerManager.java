/*
 * Keeps an index from workspace paths to resource-backed analysis results, and keeps their editor
 * markers and listeners up to date. Results arrive and leave through the history listener
 * callbacks, which also start and stop a workspace resource listener based on a running count.
 * Markers are created at once when the file already has an open text buffer, or later in
 * bufferCreated when the file is opened. On post-change resource events, results whose files
 * changed content or were moved are collected, re-keyed if moved, and sent to result listeners as
 * one RESULTS_CHANGED event. startTracking must run before results are reported, because the map
 * is only created there.
 */
package com.ibm.rsaz.analysis.core.internal.manager;

import com.ibm.rsaz.analysis.compatibility.TextFileBufferManagerUtility;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.history.DetailedAnalysisHistoryListener;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.IResultListener;
import com.ibm.rsaz.analysis.core.manager.ResultEvent;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.IFileBuffer;
import org.eclipse.core.filebuffers.IFileBufferListener;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class AnalysisMarkerManager implements IResourceChangeListener, DetailedAnalysisHistoryListener, IFileBufferListener {
	/**
	 * Keys are resource full paths. A key is removed once its list empties, so a lookup that
	 * returns null means no results for that file. The map is created in startTracking and kept
	 * across stop and start.
	 */
	Map<IPath, List<ResourceAnalysisResult>> locationToResult;
	private Set<IResultListener> listeners = null;
	/**
	 * Counts resource results added minus those removed. The workspace listener is registered on
	 * the 0 to 1 step and removed on the return to 0. For example, two adds and one remove leave
	 * 1, so the listener stays.
	 */
	private long resultsInWorkspace;
	private static AnalysisMarkerManager instance = null;
	private boolean isStarted = false;
	/**
	 * When false, resourceChanged drops events rather than queuing them. It is set true by the
	 * constructor and cleared only while markers are being created, so resource changes caused by
	 * new markers are not reported as result changes.
	 */
	private boolean listeningToChanges = false;

	/**
	 * Creates the single instance on the first call; later calls return that same object.
	 */
	public static AnalysisMarkerManager getInstance(){
		if (instance == null){
			instance = new AnalysisMarkerManager();
		}
		return instance;
	}
	
	public boolean isTrackingStarted(){
		return isStarted;
	}
	
	private AnalysisMarkerManager(){
		listeners = new HashSet<IResultListener>(10);
		startListeningToChanges();
	}
	
	/**
	 * Registers with the buffer manager and the history factory only once, because calls made
	 * while already started do nothing.
	 */
	public void startTracking(){
		if (!isTrackingStarted()){
			if (locationToResult == null){
				locationToResult = new HashMap<IPath, List<ResourceAnalysisResult>>(20);
			}
			FileBuffers.getTextFileBufferManager().addFileBufferListener(instance);
			AnalysisHistoryFactory.instance().addDetailedHistoryListener(instance);
			isStarted = true;
		}
	}
	
	/**
	 * Unregisters both listeners but leaves the map, counter and workspace listener as they are,
	 * so recorded results survive a stop and start.
	 */
	public void stopTracking(){
		if (isTrackingStarted()){
			FileBuffers.getTextFileBufferManager().removeFileBufferListener(instance);
			AnalysisHistoryFactory.instance().removeDetailedHistoryListener(instance);
			isStarted = false;
		}
	}
	
	/**
	 * Clients should call this during startup when they need to know about changes to results.
	 * Multiple calls with the same listener will have no effect.
	 */
	public void addResultListener(IResultListener listener) {
		listeners.add(listener);
	}
	
	/** 
	 * Clients should call this during shutdown to remove their listeners if they have previously been
	 * added as a listener. Calling this more than once or if they have not added themselves as a listener
	 * will have no effect. 
	 */
	public void removeResultListener(IResultListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Ignores results that are not ResourceAnalysisResult or have no resource; these neither
	 * change the counter nor enter the map.
	 */
	@Override
	public void resultAdded(AnalysisHistory history, AbstractAnalysisResult result) {
		if (result instanceof ResourceAnalysisResult){
			ResourceAnalysisResult resourceResult = (ResourceAnalysisResult)result;
			IResource resource = resourceResult.getResource();
			if (resource != null){
				IPath location = resource.getFullPath();
				if (resultsInWorkspace == 0){
					// The first result in the workspace, so start listening.
					resource.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
				}
				resultsInWorkspace ++;
				List<ResourceAnalysisResult> results = locationToResult.get(location);
				if (results == null){
					results = new ArrayList<ResourceAnalysisResult>(1);
					locationToResult.put(location, results);
				}
				results.add(resourceResult);
				
				// If no buffer is open yet, bufferCreated creates the marker when the file is
				// opened.
				handleMarkerIfNeeded(location, resourceResult);
			}
		}
	}

	/**
	 * Creates the marker only if a text file buffer already exists for the path. The listening
	 * flag is paused around createMarker so the resulting marker change is ignored.
	 */
	private void handleMarkerIfNeeded(IPath location, ResourceAnalysisResult resourceResult) {
		if (TextFileBufferManagerUtility.getTextFileBuffer(FileBuffers.getTextFileBufferManager(), location) != null){
			// A buffer exists (is open) so we can immediately show the marker.
			stopListeningToChanges();
			resourceResult.createMarker();
			startListeningToChanges();
		}
	}

	/**
	 * Reverses resultAdded. A result whose path has no list still decrements the counter, which
	 * can remove the workspace listener.
	 */
	@Override
	public void resultRemoved(AnalysisHistory history, AbstractAnalysisResult result) {
		if (result instanceof ResourceAnalysisResult){
			ResourceAnalysisResult resourceResult = (ResourceAnalysisResult)result;
			IResource resource = resourceResult.getResource();
			if (resource != null){
				IPath location = resource.getFullPath();
				resultsInWorkspace --; 
				if (resultsInWorkspace == 0){
					// The last result was removed from the workspace so we don't need to keep listening
					resource.getWorkspace().removeResourceChangeListener(this);
				}
				List<ResourceAnalysisResult> results = locationToResult.get(location);
				if (results != null){
					results.remove(resourceResult);
					if (results.isEmpty()){
						// We don't have any more results for this file/location.
						locationToResult.remove(location);
					}
				}
				
			}
		}
	}

	@Override
	public void bufferContentAboutToBeReplaced(IFileBuffer buffer) {}

	@Override
	public void bufferContentReplaced(IFileBuffer buffer) {}

	/**
	 * Creates markers for every result stored under the opened buffer's location. The location
	 * must equal a full-path key from resultAdded, or nothing happens.
	 */
	@Override
	public void bufferCreated(IFileBuffer buffer) {
		// Listener is added whenever we have a result, but avoid null pointer when changes are occurring
		try {
			IPath location = buffer.getLocation();
			List<ResourceAnalysisResult> results = locationToResult.get(location);
			if (results != null)
			{
				// Pause listening to resource changes when we are updating markers to prevent infinite loops
				stopListeningToChanges();
				for (ResourceAnalysisResult resourceAnalysisResult : results) {
					resourceAnalysisResult.createMarker();
				}
				startListeningToChanges();
			}
		} catch(Throwable t) {} // Always fail silently
		
	}

	
	
	/**
	 * Only flips the flag; the workspace listener stays registered throughout.
	 */
	private void stopListeningToChanges() {
		listeningToChanges = false;
	}
	
	private void startListeningToChanges() {
		listeningToChanges = true;
	}
	
	@Override
	public void bufferDisposed(IFileBuffer buffer) {}

	@Override
	public void dirtyStateChanged(IFileBuffer buffer, boolean isDirty) {}

	@Override
	public void stateChangeFailed(IFileBuffer buffer) {}

	@Override
	public void stateChanging(IFileBuffer buffer) {}

	@Override
	public void stateValidationChanged(IFileBuffer buffer, boolean isStateValidated) {}

	@Override
	public void underlyingFileDeleted(IFileBuffer buffer) {}

	@Override
	public void underlyingFileMoved(IFileBuffer buffer, IPath path) {}

	
	/**
	 * Runs only while listening and when at least one result listener exists. Otherwise the event
	 * is lost, and results touched by it are not reported later.
	 */
	@Override
	public void resourceChanged(IResourceChangeEvent event){
		if (listeningToChanges && !listeners.isEmpty()){
			// Iterate over the deltas to set line numbers
			IResourceDelta rootDelta = event.getDelta();
			// A set, so a result reached through several deltas is reported once.
			final Set<AbstractAnalysisResult> baseResults = new HashSet<AbstractAnalysisResult>(5);
			// Visit the IResourceDeltas that are returned
			IResourceDeltaVisitor visitor = new IResourceDeltaVisitor(){
				@Override
				public boolean visit(IResourceDelta delta)  {
					if (delta.getKind() == IResourceDelta.CHANGED){
						// CHANGED deltas without the CONTENT flag, such as marker-only changes,
						// are skipped. Returning true still visits their children.
						if ((delta.getFlags() & IResourceDelta.CONTENT) == 0){
							return true;
						}
						IResource resource = delta.getResource();
						if (resource.getType() == IResource.FILE){
							List<ResourceAnalysisResult> results = locationToResult.get(resource.getFullPath());
							if (results != null){
								baseResults.addAll(results);
							}
						}
					} else if (delta.getKind() == IResourceDelta.REMOVED){
						// Only removals that are moves are handled; a plain deletion leaves its
						// results indexed.
						if ((delta.getFlags() & IResourceDelta.MOVED_TO) == 0){
							return true;
						}
						IPath newPath = delta.getMovedToPath();
						IResource resource = delta.getResource();
						if (newPath == null || resource == null){
							return true;
						}
						if (resource.getType() == IResource.FILE){
							List<ResourceAnalysisResult> results = locationToResult.get(resource.getFullPath());
							if (results != null){
								// Update location map and results
								locationToResult.remove(resource.getFullPath());
								// findMember returns null when nothing exists at the new path, and
								// that value is passed to updateResult unchanged.
								IResource newResource = ResourcesPlugin.getWorkspace().getRoot().findMember(newPath);
								for (ResourceAnalysisResult result : results) {
									result.updateResult(newResource);
									baseResults.add(result);
									
								}
								// The same list object is re-keyed under the new path, so result
								// order is kept.
								locationToResult.put(newPath, results);
								return true;
							}
						}
					} 
					return true;
				}
			};
			
			try {
				rootDelta.accept(visitor);
				// No event is sent when none of the touched files had results.
				if (!baseResults.isEmpty()){
					ResultEvent resultEvent = new ResultEvent(baseResults, ResultEvent.RESULTS_CHANGED_TYPE);
					for (IResultListener listener : listeners) {
						listener.handleResultChange(resultEvent);
					}
				}
			} catch (CoreException e) {
				// On a CoreException from accept, only a warning is logged and no listener is
				// notified for this event.
				Log.warning(CoreMessages.could_not_update_line_numbers);
			}
		}
	}
}
