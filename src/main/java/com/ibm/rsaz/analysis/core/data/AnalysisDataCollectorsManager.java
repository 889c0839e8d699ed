package com.ibm.rsaz.analysis.core.data;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.progressMonitor.LocalizedSubProgressMonitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Makes and runs the data collectors that an analysis run requires, and hands their data to the rules by collector id.
 */
public final class AnalysisDataCollectorsManager {

	private static final int PROGRESS_SCALE = 10;

	private static final AnalysisDataCollectorsManager instance = new AnalysisDataCollectorsManager();

	private final Map<String, AbstractDataCollector> dataCollectors = new HashMap<String, AbstractDataCollector>();

	private AnalysisDataCollectorsManager() {
	}

	public static AnalysisDataCollectorsManager getInstance() {
		return instance;
	}

	/**
	 * @return the resources of the current analysis run
	 */
	public List<IResource> getAllArtifacts() {
		return AnalysisProviderManager.getInstance().getResources();
	}

	/**
	 * @return the collector of that id in the current run, or null
	 */
	public AbstractDataCollector getDataCollector(String id) {
		return dataCollectors.get(id);
	}

	/**
	 * Makes the collectors of the given ids and collects their data
	 */
	public void collectData(Set<String> ids, IProgressMonitor monitor) {
		monitor.beginTask("", ids.size() * PROGRESS_SCALE); //$NON-NLS-1$
		try {
			for (IConfigurationElement config : Platform.getExtensionRegistry().getConfigurationElementsFor(AnalysisCorePlugin.getPluginId(), "analysisDataCollector")) { //$NON-NLS-1$
				if (ids.contains(config.getAttribute("id"))) { //$NON-NLS-1$
					try {
						AbstractDataCollector collector = (AbstractDataCollector) config.createExecutableExtension("class"); //$NON-NLS-1$
						collector.setDataCollectorsManager(this);
						dataCollectors.put(collector.getId(), collector);
						collector.startCollectingData(new LocalizedSubProgressMonitor(monitor, PROGRESS_SCALE));
					} catch (CoreException e) {
						Log.severe(e.getMessage(), e);
					}
				}
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Releases the collectors of the run
	 */
	public void tearDown() {
		for (AbstractDataCollector collector : dataCollectors.values()) {
			collector.tearDown();
		}
		dataCollectors.clear();
	}
}
