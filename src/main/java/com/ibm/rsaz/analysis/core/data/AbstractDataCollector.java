package com.ibm.rsaz.analysis.core.data;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Base class for the data collectors contributed through the com.ibm.rsaz.analysis.core.analysisDataCollector
 * extension point. A collector gathers its data before the providers of an analysis run; the rules that name its
 * id in their required data collectors read that data.
 */
public abstract class AbstractDataCollector implements IExecutableExtension {

	private String id = null;
	private String label = null;
	private AnalysisData analysisData = null;
	private AnalysisDataCollectorsManager dataCollectorsManager = null;

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		id = config.getAttribute("id"); //$NON-NLS-1$
		label = config.getAttribute("label"); //$NON-NLS-1$
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * @return the data of the collector, made by {@link #createAnalysisData()} on first use
	 */
	public AnalysisData getAnalysisData() {
		if (analysisData == null) {
			analysisData = createAnalysisData();
		}
		return analysisData;
	}

	public AnalysisDataCollectorsManager getDataCollectorsManager() {
		return dataCollectorsManager;
	}

	final void setDataCollectorsManager(AnalysisDataCollectorsManager manager) {
		dataCollectorsManager = manager;
	}

	/**
	 * Releases the data at the end of the analysis
	 */
	public void tearDown() {
		analysisData = null;
	}

	public abstract AnalysisData createAnalysisData();

	protected abstract void startCollectingData(IProgressMonitor progressMonitor);
}
