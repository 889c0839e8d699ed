/*
 * Runs one analysis over a folder given on the command line, then checks that its history survives
 * a round trip through a .sar file. The folder becomes a project through the example provider's
 * project factory, and the project is analysed with a configuration that selects every element.
 * Each rule result is shown in that rule's viewer, and the result count is printed. The history is
 * then exported beside the workspace, removed from the factory, imported back, and fetched again
 * by the same id. Export must come before removal. Because the history is removed before the
 * import, the lookup by id afterwards can only find the imported copy.
 */
package com.ibm.rsaz.analysis.example;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.IAnalysisConfiguration;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.internal.history.exporter.SAAnalysisHistoryExporter;
import com.ibm.rsaz.analysis.core.internal.history.importer.SAAnalysisHistoryImporter;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.io.File;
import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * The analyze application: analyses the folder given with every element selected, shows the results,
 * exports the history into a .sar file beside the workspace and imports it back.
 */
public class AnalyzeApplication implements IApplication {

	/**
	 * Selects every id and every element, and answers each attribute request with the default
	 * value the caller passes.
	 */
	private static final IAnalysisConfiguration EVERYTHING = new IAnalysisConfiguration() {
		public boolean isSelected(String id) {
			return true;
		}

		public boolean isSelected(AbstractAnalysisElement element) {
			return true;
		}

		public String getAttribute(String name, String defaultValue) {
			return defaultValue;
		}
	};

	public Object start(IApplicationContext context) throws Exception {
		// The first application argument is taken as the folder; with no arguments the array
		// access throws.
		String folder = ((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS))[0];
		AnalysisHistoryFactory factory = AnalysisHistoryFactory.instance();
		// Counts only the histories the factory already holds before this run adds one.
		System.out.println("Histories brought back from earlier runs: " + factory.getHistoryList().size());

		AnalysisProviderManager manager = AnalysisProviderManager.getInstance();
		// If no element is registered under ExampleProvider.ID, the lookup gives null and the next
		// line throws.
		AbstractAnalysisProvider provider = (AbstractAnalysisProvider) manager.getAnalysisElement(ExampleProvider.ID);
		IProject project = provider.getProjectFactory().createProject(folder, new NullProgressMonitor());
		SAAnalysisHistoryImporter.getInstance().addResourceToCache(project);
		// Runs under the configuration name "example" with the project as the only resource.
		AnalysisHistory history = manager.analyze("example", EVERYTHING, Collections.<IResource>singletonList(project), new NullProgressMonitor());
		// Only rule elements get their results shown; selected categories and providers are passed
		// over.
		for (AbstractAnalysisElement element : history.getSelectAnalysisElements()) {
			if (element instanceof AbstractAnalysisRule) {
				for (AbstractAnalysisResult result : history.getResults(element)) {
					((AbstractAnalysisRule) element).getViewer().showView(result);
				}
			}
		}
		System.out.println(history.getLabel() + ": " + history.countHistoryResults().getResultCount() + " results");

		// The file goes into the parent of the workspace root's directory and is named after the
		// history id; with the launcher's target/workspace, a history id h gives target/h.sar.
		File file = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getParentFile(), history.getHistoryId() + ".sar");
		SAAnalysisHistoryExporter.getInstance().exportHistoryToFile(history, file);
		factory.removeHistory(history);
		// The imported history is expected to keep the exported id, so the next line can find it
		// by history.getHistoryId().
		SAAnalysisHistoryImporter.getInstance().importResultFile(file);
		AnalysisHistory imported = factory.getHistory(history.getHistoryId());
		System.out.println("Imported from " + file.getName() + ": " + imported.countHistoryResults().getResultCount() + " results");
		// EXIT_OK is the integer 0, which the launcher turns into process status 0.
		return IApplication.EXIT_OK;
	}

	/**
	 * Nothing to stop, because start does all of its work before it returns.
	 */
	public void stop() {
	}
}
