/*
 * Checks that a history survives a trip through a .sar file: a project is analysed, the history
 * exported with SAAnalysisHistoryExporter, removed from the factory and imported with
 * SAAnalysisHistoryImporter, then compared with the original. Histories are compared as strings,
 * element ids with elapsed times and parameters and result labels with paths, because the imported
 * history is made of new objects. Further tests cover importing a history that is still present,
 * results whose file changed or whose project was deleted, and the saving of histories when the
 * core bundle stops and their return when it starts. All tests share the factory singleton and the
 * framework's workspace.
 */
package com.ibm.rsaz.analysis.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.common.components.staticanalysis.core.results.SAResultsFactory;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.internal.history.exporter.SAAnalysisHistoryExporter;
import com.ibm.rsaz.analysis.core.internal.history.importer.SAAnalysisHistoryImporter;
import com.ibm.rsaz.analysis.core.internal.history.importer.exception.SAAnalysisHistoryImporterException;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;

/** Histories exported to .sar files and imported back, and saved across sessions of the core plug-in. */
@RunWith(EquinoxRunner.class)
public class ExportImportTest {

	private final AnalysisHistoryFactory factory = AnalysisHistoryFactory.instance();

	/**
	 * Leaves out test.rule.composite, so the results are only the per-file ones the tests list.
	 */
	private AnalysisHistory analyze(IProject project) {
		return TestElements.analyze(TestElements.selectAllBut("test.rule.composite"), project);
	}

	private File export(AnalysisHistory history) {
		// Named after the history id under target, so exporting the same history again overwrites
		// the file.
		File file = new File("target", history.getHistoryId() + ".sar").getAbsoluteFile();
		SAAnalysisHistoryExporter.getInstance().exportHistoryToFile(history, file);
		return file;
	}

	private AnalysisHistory reimport(AnalysisHistory history, File file) {
		// The history is removed first, since importing one that is still in the factory fails, as
		// importingAnExistingHistoryFails shows.
		factory.removeHistory(history);
		assertNull(factory.getHistory(history.getHistoryId()));
		SAAnalysisHistoryImporter.getInstance().importResultFile(file);
		// Null if the import did not bring the history back.
		return factory.getHistory(history.getHistoryId());
	}

	/** The history elements by id, with their elapsed times and parameters. */
	private Map<String, String> elements(AnalysisHistory history) {
		Map<String, String> elements = new HashMap<String, String>();
		for (AnalysisHistoryElement element : history.getSelectedElements()) {
			// Each entry reads like "12 MINLINES=2 SEVERITY=2": the elapsed time in ms, then each
			// parameter name and value in the order the element gives them.
			StringBuilder description = new StringBuilder().append(element.getElapsedTime());
			for (AnalysisParameter parameter : element.getAnalysisVariables()) {
				description.append(' ').append(parameter.getName()).append('=').append(parameter.getValue());
			}
			elements.put(history.getAnalysisElement(element).getId(), description.toString());
		}
		return elements;
	}

	private Set<String> results(AnalysisHistory history) {
		Set<String> results = new HashSet<String>();
		for (AbstractAnalysisResult result : history.getResults()) {
			// Label plus full path, so the two data.txt files give different entries, such as
			// data.txt@/export.project/x/data.txt and data.txt@/export.project/y/data.txt.
			results.add(result.getLabel() + "@" + ((ResourceAnalysisResult) result).getResource().getFullPath());
		}
		return results;
	}

	@Test
	public void exportedHistoryImportsBackTheSame() throws Exception {
		IProject project = TestElements.createProject("export.project", true);
		// two files of one base name in different folders keep their own entries
		for (String folder : new String[] {"x", "y"}) {
			project.getFolder(folder).create(true, true, null);
			project.getFile(folder + "/data.txt").create(new ByteArrayInputStream((folder + "\n2\n").getBytes()), true, null);
		}
		// The project is added to the importer's cache before the run, as in each test here that
		// imports.
		SAAnalysisHistoryImporter.getInstance().addResourceToCache(project);
		AnalysisHistory history = analyze(project);
		Map<String, String> elements = elements(history);
		Set<String> results = results(history);
		List<String> providers = ids(history.getProviders());
		assertEquals(Set.of("a.txt@/export.project/a.txt", "b.txt@/export.project/b.txt",
				"data.txt@/export.project/x/data.txt", "data.txt@/export.project/y/data.txt"), results);
		// Only the end is checked, since the start is the elapsed time, which differs from run to
		// run.
		assertTrue(elements.get("test.rule.files").endsWith(" MINLINES=2 SEVERITY=2"));

		AnalysisHistory imported = reimport(history, export(history));
		assertEquals(history.getConfigName(), imported.getConfigName());
		assertEquals(providers, ids(imported.getProviders()));
		assertEquals(elements, elements(imported));
		assertEquals(results, results(imported));
		// The SEVERITY parameter comes back with its choices in their order.
		assertEquals(List.of("Recommendation", "Warning", "Severe"),
				imported.getHistoryElement(imported.getSelectAnalysisElements().stream()
						.filter(element -> "test.rule.files".equals(element.getId())).findFirst().get())
						.getAnalysisVariable("SEVERITY").getComboValues());
	}

	/**
	 * Sorted, so the order in which a history returns its providers does not matter.
	 */
	private List<String> ids(java.util.Collection<AbstractAnalysisElement> elements) {
		return elements.stream().map(AbstractAnalysisElement::getId).sorted().toList();
	}

	@Test
	public void importingAnExistingHistoryFails() throws Exception {
		AnalysisHistory history = analyze(TestElements.createProject("existing.project", true));
		File file = export(history);
		try {
			// The history is still in the factory here, so the import must throw, with the message
			// bound to the history's id.
			SAAnalysisHistoryImporter.getInstance().importHistory(SAResultsFactory.getInstance().createResult(List.of(file.getPath())));
			fail();
		} catch (SAAnalysisHistoryImporterException e) {
			assertEquals(NLS.bind(CoreMessages.history_exists_error_, history.getHistoryId()), e.getMessage());
		}
	}

	@Test
	public void fileChangedOrNoLongerInTheWorkspaceIsExtracted() throws Exception {
		IProject project = TestElements.createProject("deleted.project", true);
		SAAnalysisHistoryImporter.getInstance().addResourceToCache(project);
		AnalysisHistory history = analyze(project);
		File file = export(history);
		// the first import matches the workspace files and caches their MD5
		history = reimport(history, file);
		assertEquals(Set.of("a.txt@/deleted.project/a.txt", "b.txt@/deleted.project/b.txt"), results(history));
		project.getFile("a.txt").setContents(new ByteArrayInputStream("changed".getBytes()), true, false, null);
		history = reimport(history, file);
		// a.txt changed after its MD5 was cached: extracted, not matched
		Map<String, String> projects = new HashMap<String, String>();
		for (AbstractAnalysisResult result : history.getResults()) {
			projects.put(result.getLabel(), ((ResourceAnalysisResult) result).getResource().getProject().getName());
		}
		// b.txt is unchanged and still matches its file in deleted.project, while a.txt was
		// extracted into StaticAnalysisProject.
		assertEquals(Map.of("a.txt", "StaticAnalysisProject", "b.txt", "deleted.project"), projects);
		// With the project deleted, the next import finds none of the files in the workspace.
		project.delete(true, null);

		AnalysisHistory imported = reimport(history, file);
		assertEquals(2, imported.getResults().size());
		for (AbstractAnalysisResult result : imported.getResults()) {
			IResource resource = ((ResourceAnalysisResult) result).getResource();
			assertEquals("StaticAnalysisProject", resource.getProject().getName());
			// The first segment of the path is dropped, so a.txt must sit at a path ending in
			// deleted.project/a.txt within StaticAnalysisProject.
			assertEquals("deleted.project/" + result.getLabel(), resource.getProjectRelativePath().removeFirstSegments(1).toString());
			// The extracted content comes from the .sar file, not from the workspace: even a.txt,
			// whose workspace file was set to "changed", starts with the analysed text.
			assertTrue(new String(((IFile) resource).getContents().readAllBytes()).startsWith("deleted.project\n2\n"));
		}
	}

	@Test
	public void historiesAreSavedAtStopAndBroughtBackAtStart() throws Exception {
		IProject project = TestElements.createProject("saved.project", true);
		SAAnalysisHistoryImporter.getInstance().addResourceToCache(project);
		AnalysisHistory history = analyze(project);
		Set<String> results = results(history);
		File stateLocation = AnalysisCorePlugin.getDefault().getStateLocation().toFile();
		Bundle core = Platform.getBundle(AnalysisCorePlugin.getPluginId());
		// Stopping the core bundle exports every history into its state location, one .sar file
		// per history id.
		core.stop();
		assertTrue(new File(stateLocation, history.getHistoryId() + ".sar").isFile());
		// Removed so that the history found after the start can only come from the saved file.
		factory.removeHistory(history);
		// Starting the bundle imports all saved histories and then marks the results as loaded,
		// which the next assertion reads.
		core.start();
		assertTrue(factory.isResultsLoaded());
		AnalysisHistory restored = factory.getHistory(history.getHistoryId());
		assertNotNull(restored);
		assertEquals(results, results(restored));
	}
}
