/*
 * Runs analyses of the test provider through TestElements and checks what ends up in the returned
 * history: the results each rule and element holds, counts by severity level, the events listeners
 * hear, the effect of leaving elements unselected, and how elapsed times add up. The two projects
 * are made once for the class and shared by every test, and each test runs its own analysis. Rule
 * and element instances are looked up by id on the provider manager singleton, which also keeps
 * the resources of the last run.
 */
package com.ibm.rsaz.analysis.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryListener;
import com.ibm.rsaz.analysis.core.history.DetailedAnalysisHistoryListener;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Analysis runs of the test provider over a project with the test nature and one without. */
@RunWith(EquinoxRunner.class)
public class AnalysisRunTest {

	/**
	 * Made with the test nature, so the collector picks up its text files; the other project is
	 * made without it.
	 */
	private static IProject natured;
	private static IProject plain;

	private final AnalysisProviderManager manager = AnalysisProviderManager.getInstance();

	@BeforeClass
	public static void createProjects() throws Exception {
		// Made once in the class setup, so later tests must not change their files.
		natured = TestElements.createProject("run.natured", true);
		plain = TestElements.createProject("run.plain", false);
	}

	/**
	 * Gathers the resources of one rule's results as a set, so the order in which the rule added
	 * them does not matter; every result is cast to ResourceAnalysisResult.
	 */
	private Set<IResource> resourcesOf(AnalysisHistory history, String ruleId) {
		Set<IResource> resources = new HashSet<IResource>();
		for (AbstractAnalysisResult result : history.getResults(manager.getRuleInstance(ruleId))) {
			resources.add(((ResourceAnalysisResult) result).getResource());
		}
		return resources;
	}

	@Test
	public void resultsLandOnTheirRulesAndAreCounted() {
		// With no ids, selectAllBut selects every element of the provider.
		AnalysisHistory history = TestElements.analyze(TestElements.selectAllBut(), natured, plain);
		// collector: .txt files of projects with the test nature; rule: 2 lines or more
		assertEquals(Set.of(natured.getFile("a.txt"), natured.getFile("b.txt")), resourcesOf(history, "test.rule.files"));
		// the failing rule ran before the composite, whose leaf still reported
		assertEquals(Set.of(natured), resourcesOf(history, "test.rule.composite"));
		// The provider holds all 3 results, two from the file rule and one from the composite,
		// while the sub-category holds only the composite's one.
		assertEquals(3, history.getResults(manager.getAnalysisElement("test.provider")).size());
		assertEquals(1, history.getResults(manager.getAnalysisElement("test.subcategory")).size());
		assertEquals(3, history.countHistoryResults().getResultCount());
		// SEVERITY 2 counts up to level 2; the leaf has no SEVERITY and always counts
		assertEquals(3, history.countHistoryResults(2));
		// At level 3 the two file results, with SEVERITY 2, drop out, leaving only the leaf's
		// result.
		assertEquals(1, history.countHistoryResults(3));
		// The manager keeps the run's resources in the order given, including the project that
		// yielded no results.
		assertEquals(List.of(natured, plain), manager.getResources());
		// By the time analyze returns the run is over.
		assertFalse(history.isBusy());
	}

	@Test
	public void listenersHearBusyStatesAndEachResult() {
		final List<Integer> events = new ArrayList<Integer>();
		final List<AbstractAnalysisResult> added = new ArrayList<AbstractAnalysisResult>();
		AnalysisHistoryListener listener = new AnalysisHistoryListener() {
			public void historyEvent(AnalysisHistory history, int event) {
				events.add(event);
			}
		};
		DetailedAnalysisHistoryListener detailedListener = new DetailedAnalysisHistoryListener() {
			public void resultAdded(AnalysisHistory history, AbstractAnalysisResult result) {
				added.add(result);
			}

			public void resultRemoved(AnalysisHistory history, AbstractAnalysisResult result) {
			}
		};
		// Listeners go on the factory singleton, which lives as long as the framework, so they are
		// removed in the finally block to keep them out of later tests.
		AnalysisHistoryFactory.instance().addHistoryListener(listener);
		AnalysisHistoryFactory.instance().addDetailedHistoryListener(detailedListener);
		try {
			AnalysisHistory history = TestElements.analyze(TestElements.selectAllBut(), natured);
			// Exactly one start and one end event, with nothing in between from this kind of
			// listener.
			assertEquals(List.of(AnalysisHistoryListener.HISTORY_ANALYSIS_STARTED, AnalysisHistoryListener.HISTORY_ANALYSIS_ENDED), events);
			// Compared as sets, so the order of the events is free; the size check below catches a
			// result reported twice, which set equality would hide.
			assertEquals(new HashSet<AbstractAnalysisResult>(history.getResults()), new HashSet<AbstractAnalysisResult>(added));
			assertEquals(3, added.size());
		} finally {
			AnalysisHistoryFactory.instance().removeHistoryListener(listener);
			AnalysisHistoryFactory.instance().removeDetailedHistoryListener(detailedListener);
		}
	}

	@Test
	public void unselectedElementsDoNotRun() {
		AnalysisHistory history = TestElements.analyze(TestElements.selectAllBut("test.rule.files", "test.subcategory"), natured);
		AbstractAnalysisRule rule = manager.getRuleInstance("test.rule.files");
		assertFalse(history.containsAnalysisElement(rule));
		// the composite's owner is not selected, so it does not take part either
		assertFalse(history.containsAnalysisElement(manager.getRuleInstance("test.rule.composite")));
		// The category stays in the history even though its rule and sub-category are unselected,
		// and with no running rule the history has no results.
		assertTrue(history.containsAnalysisElement(manager.getAnalysisElement("test.category")));
		assertTrue(history.getResults().isEmpty());
	}

	@Test
	public void ruleElapsedTimeClimbsToCategoryAndProvider() {
		AnalysisHistory history = TestElements.analyze(TestElements.selectAllBut(), natured);
		long rule = history.getHistoryElement(manager.getRuleInstance("test.rule.files")).getElapsedTime();
		long subcategory = history.getHistoryElement(manager.getAnalysisElement("test.subcategory")).getElapsedTime();
		// The category's time is the exact sum of its rule's and sub-category's times, the
		// provider's equals the category's, and the history's execution time equals the
		// provider's: a rule at 5 ms and a sub-category at 3 ms give 8 ms at each level above.
		assertEquals(rule + subcategory, history.getHistoryElement(manager.getAnalysisElement("test.category")).getElapsedTime());
		assertEquals(history.getHistoryElement(manager.getAnalysisElement("test.category")).getElapsedTime(),
				history.getHistoryElement(manager.getAnalysisElement("test.provider")).getElapsedTime());
		assertEquals(history.countHistoryResults().getExecutionTime(),
				history.getHistoryElement(manager.getAnalysisElement("test.provider")).getElapsedTime());
	}
}
