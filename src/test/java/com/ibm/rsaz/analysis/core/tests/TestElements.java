/*
 * Supplies the project fixture, the analysis shortcut and the selection used by the tests, plus
 * the classes the test plug-in contributes. Those classes are a provider with both converters, a
 * file-length rule, a rule that always fails and a composite with one leaf. The rest are a txt
 * data collector tied to the test nature, a quick fix, a viewer and the nature itself. In an
 * analysis FileRule reads the collector's files and adds a LineResult for each long enough one,
 * and each LineResult becomes a row of the tabulated report. The two converters move a history's
 * resource results into and out of the imported result tree.
 */
package com.ibm.rsaz.analysis.core.tests;

import com.ibm.common.components.staticanalysis.core.exceptions.SAImportException;
import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.ISAResult;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportResult;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportRule;
import com.ibm.common.components.staticanalysis.core.results.rules.ISARuleResult;
import com.ibm.common.components.staticanalysis.internal.core.results.importers.SAImportRuleResult;
import com.ibm.rsaz.analysis.core.data.AnalysisDataCollectorsManager;
import com.ibm.rsaz.analysis.core.dataCollectors.AbstractArtifactDataCollector;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.IAnalysisConfiguration;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.provider.converter.AbstractAPIProviderConverter;
import com.ibm.rsaz.analysis.core.provider.converter.AbstractSAProviderConverter;
import com.ibm.rsaz.analysis.core.quickfix.IAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.reporting.tabulatedmodel.AbstractTabulatedAnalysisResult;
import com.ibm.rsaz.analysis.core.reporting.tabulatedmodel.ITabulatableResult;
import com.ibm.rsaz.analysis.core.reporting.tabulatedmodel.SingleFileTabulatedAnalysisResult;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.rule.AbstractLeafRule;
import com.ibm.rsaz.analysis.core.rule.RuleComposite;
import com.ibm.rsaz.analysis.core.viewer.IAnalysisViewer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/** The elements that the test plug-in contributes, as a client plug-in does. */
public final class TestElements {

	/**
	 * FileRule both declares and fetches its collector under this id.
	 */
	public static final String COLLECTOR = "test.collector";

	private TestElements() {
	}

	/**
	 * Makes a project with a.txt (3 lines), b.txt (2), c.txt (1) and d.java (3), with the test nature or not;
	 * the first line of each file is the project name, so that no two projects hold the same content.
	 */
	public static IProject createProject(String name, boolean withNature) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Deleting an existing project first, with force, lets a test rerun under the same name
		// and start from known files.
		if (project.exists()) {
			project.delete(true, null);
		}
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
		// The same nature id that TextFileCollector returns from getNatureID.
		description.setNatureIds(withNature ? new String[] {"com.ibm.rsaz.analysis.core.tests.nature"} : new String[0]);
		project.create(description, null);
		project.open(null);
		// Each content starts with a newline, so the project name put in front becomes the first
		// line: a.txt in project "history" holds history, 2 and 3 on three lines.
		String[][] files = {{"a.txt", "\n2\n3\n"}, {"b.txt", "\n2\n"}, {"c.txt", "\n"}, {"d.java", "\n2\n3\n"}};
		for (String[] file : files) {
			project.getFile(file[0]).create(new ByteArrayInputStream((name + file[1]).getBytes(StandardCharsets.UTF_8)), true, null);
		}
		return project;
	}

	public static AnalysisHistory analyze(IAnalysisConfiguration configuration, IResource... resources) {
		// Passes the resources in the given order without progress reporting; LeafRule reports the
		// first of them.
		return AnalysisProviderManager.getInstance().analyze("test", configuration, Arrays.asList(resources), new NullProgressMonitor());
	}

	/** Selects every element but the excluded ones. */
	public static IAnalysisConfiguration selectAllBut(String... excludedIds) {
		// Copied into a set once; with no arguments every element is selected.
		final Set<String> excluded = new HashSet<String>(Arrays.asList(excludedIds));
		return new IAnalysisConfiguration() {
			public boolean isSelected(String id) {
				return !excluded.contains(id);
			}

			public boolean isSelected(AbstractAnalysisElement element) {
				// Selection by element goes by its id alone.
				return isSelected(element.getId());
			}

			public String getAttribute(String name, String defaultValue) {
				// Every attribute falls back to the caller's default.
				return defaultValue;
			}
		};
	}

	public static class Provider extends AbstractAnalysisProvider {
		public Provider() {
			// Installs both converters in the inherited fields on construction.
			apiConverter = new APIConverter();
			saConverter = new SAConverter();
		}
	}

	/** A result on a line of a file. */
	public static class LineResult extends ResourceAnalysisResult implements ITabulatableResult {
		public LineResult(IResource resource, String label) {
			super(resource, label);
		}

		public AbstractTabulatedAnalysisResult tabulate() {
			return new SingleFileTabulatedAnalysisResult(getResource().getFullPath().toString(), 1, isVisible());
		}
	}

	/** Reports each collected file that has at least MINLINES lines. */
	public static class FileRule extends AbstractAnalysisRule {
		@Override
		public Set<String> getBasicRequiredDataCollectorsID() {
			return Collections.singleton(COLLECTOR);
		}

		@SuppressWarnings("unchecked")
		public void analyze(AnalysisHistory history) {
			// A MINLINES value that is not an integer makes parseInt throw NumberFormatException.
			int minLines = Integer.parseInt(getParameter("MINLINES").getValue());
			// The collector's data is cast to a list of resources, and each one to IFile below.
			for (IResource file : (List<IResource>) AnalysisDataCollectorsManager.getInstance().getDataCollector(COLLECTOR).getAnalysisData()) {
				try {
					String text = new String(((IFile) file).getContents().readAllBytes(), StandardCharsets.UTF_8);
					// split drops trailing empty strings, so a final newline adds no line. "p",
					// newline, "2", newline splits into 2 parts and meets MINLINES 2, while "p",
					// newline gives 1 and does not.
					if (text.split("\n").length >= minLines) {
						addHistoryResultSet(history.getHistoryId(), new LineResult(file, file.getName()));
					}
				} catch (CoreException | IOException e) {
					// Read failures become unchecked, since analyze declares no checked exception.
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public static class FailingRule extends AbstractAnalysisRule {
		public void analyze(AnalysisHistory history) {
			// Always throws; the tests show the model still loads this rule and the report holds
			// no row from it.
			throw new IllegalStateException("failing rule");
		}
	}

	/** Holds one leaf, which reports the first analysed resource. */
	public static class CompositeRule extends RuleComposite {
		public CompositeRule() {
			// The single child is added on construction, so every instance starts with its leaf.
			addChild(new LeafRule());
		}
	}

	public static class LeafRule extends AbstractLeafRule {
		public String getComponentRuleId() {
			// Names the rule this leaf stands for; the leaf shows that rule's label.
			return "test.rule.files";
		}

		public void analyze(AnalysisHistory history) {
			// Takes the first of the manager's current resources; with none, get(0) throws
			// IndexOutOfBoundsException.
			IResource resource = AnalysisProviderManager.getInstance().getResources().get(0);
			addHistoryResultSet(history.getHistoryId(), new LineResult(resource, "leaf"));
		}
	}

	public static class TextFileCollector extends AbstractArtifactDataCollector {
		protected String getExtensions() {
			return "txt";
		}

		@Override
		protected String getNatureID() {
			return "com.ibm.rsaz.analysis.core.tests.nature";
		}
	}

	public static class QuickFix implements IAnalysisQuickFix {
		public String getId() {
			return "test.quickfix";
		}
	}

	public static class Viewer implements IAnalysisViewer {
		public void showView(AbstractAnalysisResult result) {
		}
	}

	public static class Nature implements IProjectNature {
		/**
		 * Set by the platform through setProject; configure and deconfigure do nothing.
		 */
		private IProject project;

		public void configure() {
		}

		public void deconfigure() {
		}

		public IProject getProject() {
			return project;
		}

		public void setProject(IProject newProject) {
			project = newProject;
		}
	}

	/** Puts the resource results of a rule in the result tree. */
	public static class SAConverter extends AbstractSAProviderConverter {
		protected void addRuleResult(AnalysisHistory history, ISAImportResult providerResult, AbstractAnalysisRule rule,
				ISAImportRule importRule, Map<IResource, ISAFile> rootResourceMap) throws SAImportException {
			// One imported rule result per result of the rule in the history, each cast to
			// ResourceAnalysisResult to find its file.
			for (AbstractAnalysisResult result : history.getResults(rule)) {
				SAImportRuleResult ruleResult = new SAImportRuleResult(result.getLabel(), providerResult);
				// Maps the resource to its file in the imported tree through rootResourceMap.
				ruleResult.setFile(getSAFileFromResource(((ResourceAnalysisResult) result).getResource(), rootResourceMap, providerResult));
				importRule.addChild(ruleResult);
			}
		}
	}

	/** Brings the rule results of the result tree back as resource results. */
	public static class APIConverter extends AbstractAPIProviderConverter {
		protected void addRuleResult(ISARuleResult ruleResult, AnalysisHistory history, Map<ISAFile, IResource> fileResourceMap, ISAResult result) {
			// The imported rule's name is looked up as a rule id.
			AbstractAnalysisRule rule = AnalysisProviderManager.getInstance().getRuleInstance(ruleResult.getRule().getName());
			// The file is mapped back to its resource, and a file missing from the map gives a
			// null resource.
			history.addResult(rule, new LineResult(fileResourceMap.get(ruleResult.getFile()), ruleResult.getName()));
		}
	}
}
