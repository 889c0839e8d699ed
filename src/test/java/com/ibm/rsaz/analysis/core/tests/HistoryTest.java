/*
 * Exercises analysis histories through the shared factory and provider manager: labels and busy
 * state, lookup by id, result removal with the notifications it sends, and per-history provider
 * properties. Each test removes every history it creates. Listeners added to the factory are taken
 * off in a finally block, because the factory outlives any single test.
 */
package com.ibm.rsaz.analysis.core.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryListener;
import com.ibm.rsaz.analysis.core.history.DetailedAnalysisHistoryListener;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

/** History labels and queries, removal of results and histories, provider properties. */
@RunWith(EquinoxRunner.class)
public class HistoryTest {

	private final AnalysisHistoryFactory factory = AnalysisHistoryFactory.instance();
	private final AnalysisProviderManager manager = AnalysisProviderManager.getInstance();

	@Test
	public void labelIsMarkedPendingWhileBusy() {
		// The second argument sets the time shown in the label; 86400000 ms is one day after the
		// epoch. The expectation is formatted with the same pattern, so it matches under any
		// default locale.
		AnalysisHistory history = factory.createAnalysisHistory("config", 86400000L);
		String label = "config (" + new SimpleDateFormat(CoreMessages.history_timestamp_format).format(new Date(86400000L)) + ")";
		assertEquals(label, history.getLabel());
		// Busy appends the pending suffix, and clearing it restores the plain label.
		history.setBusy(true);
		assertEquals(label + " - results pending", history.getLabel());
		history.setBusy(false);
		assertEquals(label, history.getLabel());
		// The factory hands back the same instance for the id.
		assertSame(history, factory.getHistory(history.getHistoryId()));
		factory.removeHistory(history);
	}

	@Test
	public void removalsReachTheListeners() throws Exception {
		// With MINLINES 2 the file rule reports a.txt (3 lines) and b.txt (2) but not c.txt (1).
		// The composite's leaf adds one more result, so the history holds three.
		AnalysisHistory history = TestElements.analyze(TestElements.selectAllBut(), TestElements.createProject("history", true));
		AbstractAnalysisRule rule = manager.getRuleInstance("test.rule.files");
		final List<Integer> events = new ArrayList<Integer>();
		final Set<AbstractAnalysisResult> removed = new HashSet<AbstractAnalysisResult>();
		AnalysisHistoryListener listener = new AnalysisHistoryListener() {
			public void historyEvent(AnalysisHistory eventHistory, int event) {
				events.add(event);
			}
		};
		DetailedAnalysisHistoryListener detailedListener = new DetailedAnalysisHistoryListener() {
			public void resultAdded(AnalysisHistory eventHistory, AbstractAnalysisResult result) {
			}

			public void resultRemoved(AnalysisHistory eventHistory, AbstractAnalysisResult result) {
				removed.add(result);
			}
		};
		factory.addHistoryListener(listener);
		factory.addDetailedHistoryListener(detailedListener);
		try {
			// Copies are taken because the history's own collections change as results are
			// removed.
			List<AbstractAnalysisResult> results = new ArrayList<AbstractAnalysisResult>(history.getResults(rule));
			Set<AbstractAnalysisResult> all = new HashSet<AbstractAnalysisResult>(history.getResults());
			history.removeResult(rule, results.get(0));
			// The detailed listener gets one call per removed result.
			assertEquals(Set.of(results.get(0)), removed);
			assertEquals(List.of(results.get(1)), history.getResults(rule));
			assertEquals(1, history.countHistoryResults(history.getHistoryElement(rule)).getResultCount());
			// Three results minus the removed one leaves two across the whole history.
			assertEquals(2, history.countHistoryResults().getResultCount());
			history.removeAllResults(rule);
			assertEquals(new HashSet<AbstractAnalysisResult>(results), removed);
			assertTrue(history.getResults(rule).isEmpty());
			// Removing the history also reports its remaining result, the leaf's, as removed, so
			// the set then holds every result. The only history event recorded is this removal,
			// none for the earlier result removals.
			factory.removeHistory(history);
			assertEquals(all, removed);
			assertEquals(List.of(AnalysisHistoryListener.HISTORY_ANALYSIS_REMOVED), events);
			assertNull(factory.getHistory(history.getHistoryId()));
		} finally {
			factory.removeHistoryListener(listener);
			factory.removeDetailedHistoryListener(detailedListener);
		}
	}

	@Test
	public void providerPropertiesLiveInTheHistory() {
		AnalysisHistory history = factory.createAnalysisHistory("properties");
		AbstractAnalysisProvider provider = (AbstractAnalysisProvider) manager.getAnalysisElement("test.provider");
		// The provider stores the property under the history id together with the key; after
		// removal the lookup gives null.
		provider.setProperty(history.getHistoryId(), "key", Integer.valueOf(7));
		assertEquals(7, provider.getProperty(history.getHistoryId(), "key"));
		provider.removeProperty(history.getHistoryId(), "key");
		assertNull(provider.getProperty(history.getHistoryId(), "key"));
		factory.removeHistory(history);
	}
}
