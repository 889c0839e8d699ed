package com.ibm.rsaz.analysis.core;

import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.internal.history.exporter.SAAnalysisHistoryExporter;
import com.ibm.rsaz.analysis.core.internal.history.importer.ImporterCacheUpdater;
import com.ibm.rsaz.analysis.core.internal.history.importer.SAAnalysisHistoryImporter;
import com.ibm.rsaz.analysis.core.internal.manager.AnalysisMarkerManager;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.net.URL;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the analysis core plug-in. At start it tracks the analysis markers and brings back
 * the histories saved in the state location; at stop it saves the histories not yet exported there.
 */
public class AnalysisCorePlugin extends Plugin {

	private static final String PLUGIN_ID = "com.ibm.rsaz.analysis.core"; //$NON-NLS-1$

	/**
	 * Set by the constructor, so it stays null until the framework creates the activator; a later
	 * instance replaces it.
	 */
	private static AnalysisCorePlugin plugin = null;

	private final IResourceChangeListener importerCacheUpdater = new ImporterCacheUpdater();

	public AnalysisCorePlugin() {
		plugin = this;
	}

	public static AnalysisCorePlugin getDefault() {
		return plugin;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Registered before the import and removed after the export, so the importer cache follows
		// every delete, close and change made to the workspace meanwhile.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(importerCacheUpdater,
				IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.POST_CHANGE);
		AnalysisMarkerManager.getInstance().startTracking();
		SAAnalysisHistoryImporter.getInstance().importAllHistory();
		// Set only once the import returns; if it throws, start fails and the flag keeps its old
		// value.
		AnalysisHistoryFactory.instance().setResultsLoaded(true);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Tracking stops and the listener goes even when the export throws, and super.stop always
		// runs last, after both.
		try {
			try {
				SAAnalysisHistoryExporter.getInstance().exportAllHistories(getStateLocation().toOSString());
			} finally {
				AnalysisMarkerManager.getInstance().stopTracking();
				ResourcesPlugin.getWorkspace().removeResourceChangeListener(importerCacheUpdater);
			}
		} finally {
			super.stop(context);
		}
	}

	public static void log(Throwable exception) {
		Log.severe(exception.getMessage(), exception);
	}

	public static void log(String message) {
		Log.severe(message);
	}

	/**
	 * @return the source with every occurrence of the pattern replaced
	 */
	public static String replace(String source, String pattern, String replacement) {
		// The pattern is matched as literal text, not as a regular expression.
		return source.replace(pattern, replacement);
	}

	/**
	 * @return the URL of the file at that path in the plug-in, or null
	 */
	public static URL getImageUrl(String pluginId, String icon) {
		return FileLocator.find(Platform.getBundle(pluginId), new Path(icon), null);
	}
}
