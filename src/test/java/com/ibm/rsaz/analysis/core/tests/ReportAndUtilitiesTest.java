/*
 * Checks the tabulated report built from an analysis history, and the generic project factory that
 * links a folder into a new project. It also checks reading the excluded domains file, the OS
 * flags and the core log. The tabulated test runs a full analysis of a project with the test
 * nature. The others touch only the file system, the platform or the log, and the log listener is
 * removed in a finally block.
 */
package com.ibm.rsaz.analysis.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.deepanalysis.DeepAnalysisUtil;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.reporting.tabulatedmodel.AbstractTabulatedAnalysisResult;
import com.ibm.rsaz.analysis.core.reporting.tabulatedmodel.SingleFileTabulatedAnalysisResult;
import com.ibm.rsaz.analysis.core.reporting.tabulatedmodel.TabulatedAnalysisCategory;
import com.ibm.rsaz.analysis.core.reporting.tabulatedmodel.TabulatedAnalysisProvider;
import com.ibm.rsaz.analysis.core.util.OSUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The tabulated model, the generic project factory, the excluded domains, the OS flags and the log. */
@RunWith(EquinoxRunner.class)
public class ReportAndUtilitiesTest {

	/**
	 * The contributed provider, whose name, categories and project factory are used below.
	 */
	private final AbstractAnalysisProvider provider = (AbstractAnalysisProvider) AnalysisProviderManager.getInstance().getAnalysisElement("test.provider");

	@Test
	public void tabulatedModelEnumeratesTheResultsOfEveryCategory() throws Exception {
		IProject project = TestElements.createProject("tabulated", true);
		AnalysisHistory history = TestElements.analyze(TestElements.selectAllBut(), project);
		TabulatedAnalysisProvider tabulated = new TabulatedAnalysisProvider(history, provider);
		assertEquals("Test provider", tabulated.getName());
		// Three results: a.txt and b.txt from the file rule, and one from the composite's leaf,
		// which reports the analysed project itself.
		assertEquals(3, tabulated.getResultCount());
		List<String> results = new ArrayList<String>();
		for (AbstractTabulatedAnalysisResult result : Collections.list(tabulated.enumerator())) {
			// Each row is written as its parent's name, the rule label, followed by the file path.
			results.add(result.getParent().getName() + ": " + ((SingleFileTabulatedAnalysisResult) result).getFile());
		}
		// the sub-category first, its rule without results skipped, then the category
		assertEquals("Composite rule: /tabulated", results.get(0));
		// The order of a.txt and b.txt is not fixed, so they are compared as a set.
		assertEquals(Set.of("Files of 2 lines or more, Severe: /tabulated/a.txt", "Files of 2 lines or more, Severe: /tabulated/b.txt"),
				Set.copyOf(results.subList(1, 3)));
		// There is no fourth row, so the failing rule contributes nothing.
		assertEquals(3, results.size());

		TabulatedAnalysisCategory category = tabulated.getCategories().get(0);
		// Icon names are absolute paths under the core plug-in's state location.
		File stateLocation = AnalysisCorePlugin.getDefault().getStateLocation().toFile();
		assertEquals(new File(stateLocation, "icons/ruleseverequickfix_obj.gif").getPath(), category.getRules().get(0).getIconName());
		assertEquals(new File(stateLocation, "icons/own.gif").getPath(), category.getSubCategories().get(0).getRules().get(0).getIconName());
		// The icon file is written there, not just named.
		assertTrue(new File(stateLocation, "icons/own.gif").isFile());
	}

	@Test
	public void genericProjectLinksTheFolder() throws Exception {
		// Relative to the working directory; mkdirs does nothing when the folder already exists.
		File folder = new File("target/generic/sample").getAbsoluteFile();
		folder.mkdirs();
		Files.writeString(new File(folder, "x.txt").toPath(), "content");
		IProject project = provider.getProjectFactory().createProject(folder.getPath(), null);
		// The project name is the folder name with the genericProject_ prefix.
		assertEquals("genericProject_sample", project.getName());
		assertTrue(project.getFolder("src").isLinked());
		IFile file = project.getFolder("src").getFile("x.txt");
		// The file is read through the linked src folder.
		assertEquals("content", new String(file.getContents().readAllBytes()));
	}

	@Test
	public void excludedDomainsAreReadFromTheStateLocation() throws Exception {
		File excluded = new File(DeepAnalysisUtil.EXCLUDED_FILENAME);
		excluded.getParentFile().mkdirs();
		// One pattern per line; the parent folder is created first because it may not exist yet.
		Files.writeString(excluded.toPath(), "org.example.*\ncom.example.*\n");
		// Read back as a set, so the order of the lines does not matter.
		assertEquals(Set.of("org.example.*", "com.example.*"), DeepAnalysisUtil.getExcludedSet());
	}

	@Test
	public void osFlagsFollowThePlatform() {
		// Each flag is compared with the OS string the platform reports, so the test holds on any
		// OS.
		assertEquals("win32".equals(Platform.getOS()), OSUtil.isWin32());
		assertEquals("aix".equals(Platform.getOS()), OSUtil.isAIX());
	}

	@Test
	public void logEntriesWithAnExceptionKeepTheirSeverity() {
		List<String> entries = new ArrayList<String>();
		// Records the severity and message of each logged status.
		ILogListener listener = (status, plugin) -> entries.add(status.getSeverity() + " " + status.getMessage());
		Platform.addLogListener(listener);
		try {
			Log.warning("w", getClass(), new Exception());
			Log.info("i", getClass(), new Exception());
		} finally {
			// Removed before the assertion so later log entries cannot reach the list.
			Platform.removeLogListener(listener);
		}
		// Each message gets the class name and a colon in front, and the attached exception leaves
		// the given severity as it was.
		assertEquals(List.of(IStatus.WARNING + " " + getClass().getName() + ":w", IStatus.INFO + " " + getClass().getName() + ":i"), entries);
	}
}
