package com.ibm.rsaz.analysis.core.history;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.rule.RuleComposite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.osgi.util.NLS;

/**
 * The AnalysisHistory class consolidates a collection of AnalysisHistoryElements and
 * Analysis results in a single groups which represent the results
 * of the analysis for a configuration.
 *
 */
public final class AnalysisHistory {

	/**
	 * addResult calls updateHistory when totalResultCount % UI_RESULT_TRIGGER equals this value,
	 * so at 20, 320, 620 and so on.
	 */
	private static final int INITIAL_UPDATE_VALUE 	= 20;
	private static final int UI_RESULT_TRIGGER 		= 300;
	private static final String CLOSE_TAG = ")"; //$NON-NLS-1$
	private static final String ANALYSIS_HISTORY 	= "AnalysisHistory("; //$NON-NLS-1$
	/**
	 * A unique identifier for the analysis history
	 */
	private String historyId;
	/**
	 * The timestamp of the history element, equivalent of the historyId but numerical.
	 */
	private long historyTimestamp;
	/**
	 * The name of the configuration that was analyzed.
	 */
	private String configName;
	/**
	 * The resources that were analyzed.
	 */
	private Set<IResource> analyzedResources;
	/**
	 * The provider elements that executed for the history
	 */
	private List<AbstractAnalysisElement> providers;
	
	/**
	 * The counter for all analysis results
	 */
	private int totalResultCount = 0;
	
	/**
	 * Shared by every instance. Only the timestamp-based constructor holds it, and only while it
	 * derives the id.
	 */
	private static final Object	lock = new Object();
	
	/**
	 * The mapping of AnalysisHistoryElements to the corresponding in memory AbstractAnalysisElement
	 */
	private Map<AnalysisHistoryElement, AbstractAnalysisElement> analysisElements;
	/**
	 * The in-memory resources mapped to their corresponding graphical representation used to track averages and counts
	 */
	private Map<AbstractAnalysisElement, AnalysisHistoryElement> historyElements;
	/**
	 * The cached display label of the history
	 */
	private String label = null;
	/**
	 * The map of IAnalysisResult elements for each IAnalysisRule
	 */
	private Map<AbstractAnalysisRule, Set<AbstractAnalysisResult>> analysisResults;
	/**
	 * The provider specific property data.
	 */
	private HashMap<String, Object> providerPropertyHash;
	/**
	 * Set when the results are pending
	 */
	private boolean busy = false;
	
	/**
	 * Shared by all histories. It formats the timestamp shown in the label.
	 */
	private static final DateFormat	df = new SimpleDateFormat(CoreMessages.history_timestamp_format);
	/**
	 * <code>true</code> when the history is stored in the navigator
	 */
	private boolean persistent;
	private boolean exported;
	
	/*---------------------------------------------------------------------------*
	 *	constructor
	 *
	 *	configName			: of the configuration to create a new history for
	 *---------------------------------------------------------------------------*/
	public AnalysisHistory(String configName, String historyId) {	
		// The id comes from the caller and the timestamp is the creation time.
		this(configName, historyId, System.currentTimeMillis());
	}
	
	/*---------------------------------------------------------------------------*
	 *	constructor
	 *
	 *	configName			: of the configuration to create a new history for
	 *---------------------------------------------------------------------------*/
	public AnalysisHistory(String configName, String historyId, long alternateTimestamp) {
		this.historyTimestamp = alternateTimestamp;
		this.historyId = historyId;
		this.configName = configName;
		// Initial capacity 0 with load factor 20 means the table is sized 1 and resizes only after
		// about 20 entries per bucket.
		this.analysisResults = new HashMap<AbstractAnalysisRule, Set<AbstractAnalysisResult>>(0, 20);
		this.persistent = false;
		this.providers = new ArrayList<AbstractAnalysisElement>(10);
		this.analysisElements = new HashMap<AnalysisHistoryElement, AbstractAnalysisElement>(10);
		this.historyElements = new HashMap<AbstractAnalysisElement, AnalysisHistoryElement>(10);
		this.exported = false;
	}
	
	/*---------------------------------------------------------------------------*
	 *	constructor
	 *
	 *	configName			: of the configuration to create a new history for
	 *---------------------------------------------------------------------------*/
	public AnalysisHistory(String configName, long alternateTimestamp) {
		synchronized (lock) {
		
			this.historyTimestamp = alternateTimestamp;
			SimpleDateFormat localSDF = new SimpleDateFormat();
			// The id is the timestamp at millisecond resolution, so two histories created in the
			// same millisecond get equal ids.
			localSDF.applyLocalizedPattern("yyyyMMdd_HHmmssSSS"); //$NON-NLS-1$
			this.historyId = localSDF.format(new Date(historyTimestamp));
			this.configName = configName;
			this.analysisResults = new HashMap<AbstractAnalysisRule, Set<AbstractAnalysisResult>>(0, 20);
			this.persistent = false;
		}
		this.providers = new ArrayList<AbstractAnalysisElement>(10);
		this.analysisElements = new HashMap<AnalysisHistoryElement, AbstractAnalysisElement>(10);
		this.historyElements = new HashMap<AbstractAnalysisElement, AnalysisHistoryElement>(10);
		this.exported = false;
	}
	
	/*---------------------------------------------------------------------------*
	 *	constructor
	 *
	 *	configName			: of the configuration to create a new history for
	 *---------------------------------------------------------------------------*/
	public AnalysisHistory(String configName) {	
		this(configName, System.currentTimeMillis());
	}
	
	/**
	 * 
	 * @return	A collection of the providers for the history.
	 */
	public Collection<AbstractAnalysisElement> getProviders() {
		// This is a read-only view, so providers added later show through it.
		return Collections.unmodifiableCollection(providers);
	}
	/**
	 * 
	 * @return	The id of the history.
	 */
	public final String getHistoryId() {
		return this.historyId;
	}
	/**
	 * 
	 * @return	All selected history elements
	 */
	public final Collection<AnalysisHistoryElement> getSelectedElements() {
		// This is the live key set, so it changes with later adds and with dispose.
		return analysisElements.keySet();
	}
	
	/**
	 * 
	 * @return	A collection of in-memory analysis entities supporting the history.
	 */
	public final Collection<AbstractAnalysisElement> getSelectAnalysisElements() {
		return analysisElements.values();
	}
	/**
	 * 
	 * @param element	An in-memory analysis entity.
	 * @return			<code>true</code> if the history has a matching entity
	 */
	public final boolean containsAnalysisElement(AbstractAnalysisElement element) {
		return historyElements.containsKey(element);
	}
	/**
	 * Build a label based on the configuration name and timestamp
	 * @return	The configuration name plus the timestamp.
	 */
	public final String getLabel() {
		// The label is built once, since the name and timestamp never change. The busy wrapper is
		// applied per call and never cached.
		if(this.label == null) {
			this.label = buildLabel(this.configName);
		}
		String lbl = null;
		
		if(isBusy()) {
			lbl = NLS.bind(CoreMessages.history_resultsPending, label);
		}
		else {
			lbl = this.label;
		}
		return lbl;
	}
	
	private String buildLabel(String configurationName) {
		return NLS.bind(CoreMessages.history_item_label, new Object[]{configurationName,df.format(new Date(historyTimestamp))});
	}
	
	/**
	 * 
	 * @param aae		An in-memory analysis entity
	 * @param ahe		An analysis history entity
	 */
	public final void addAnalysisElement(AbstractAnalysisElement aae, AnalysisHistoryElement ahe) { 
		
		// Only provider-type elements are listed as providers. A null element is still stored in
		// both maps.
		if(aae != null) {
			if(aae.getElementType() == AbstractAnalysisElement.PROVIDER_ELEMENT_TYPE) {
				providers.add(aae);
			}
		}
		// Both maps are kept in step so lookups work either way. Pairing the same key again
		// replaces the earlier partner.
		analysisElements.put(ahe, aae);
		historyElements.put(aae, ahe);
	}
	
	/**
	 * 
	 * @param ahe	An analysis history entity
	 * @param aae	An in-memory analysis entity
	 */
	public final void addHistoryElement(AnalysisHistoryElement ahe, AbstractAnalysisElement aae) {
		// Same as addAnalysisElement with the arguments swapped.
		addAnalysisElement(aae, ahe);
	}
	
	/**
	 * 
	 * @param ahe	A history analysis entity
	 * @return		An in-memory analysis entity
	 */
	public final AbstractAnalysisElement getAnalysisElement(AnalysisHistoryElement ahe) {
		return analysisElements.get(ahe);
	}
	
	/**
	 * 
	 * @param aae	An in-memory analysis entity
	 * @return		an history analysis entity
	 */
	public final AnalysisHistoryElement getHistoryElement(AbstractAnalysisElement aae) {
		return historyElements.get(aae);
	}

	/**
	 * Calculates the total result count and total execution time of the AnalysisProvider
	 * AnalysisHistoryElements.
	 * @return	The total number of results created
	 */
	public AnalysisHistoryResultTracker countHistoryResults() {
		// Sums only provider elements. Providers enter only through addAnalysisElement, which also
		// maps them to a history element.
		AnalysisHistoryResultTracker ahrt = new AnalysisHistoryResultTracker(0, 0, 0);
		AbstractAnalysisElement aae = null;
		AnalysisHistoryElement ahe = null;
		
		for(Iterator<AbstractAnalysisElement> it = providers.iterator(); it.hasNext();) {
			aae = it.next();
			ahe = historyElements.get(aae);
			ahrt.addResultCount(ahe.getVisibleResults());
			ahrt.addInvisibleResultCount(ahe.getInvisibleResults());
			ahrt.addExecutionTime(ahe.getElapsedTime());
		}
		return ahrt;
	}
	
	/**
	 * Counts results whose rule severity is at least ruleSeverity. Medium low to high map to 1 to
	 * 4, and an unrecognised value maps to 0. For example, a medium rule (2) counts its visible
	 * results for ruleSeverity 2 but none for 3.
	 */
	public int countHistoryResults(int ruleSeverity){
		int retval = 0;
		
		AbstractAnalysisRule rule = null;
		AnalysisParameter severity = null;
		int ruleSeverityInt = 0;
		Set<AbstractAnalysisResult> resultList = null;
		for(Entry<AbstractAnalysisRule, Set<AbstractAnalysisResult>> entry : analysisResults.entrySet()){
			resultList = entry.getValue();
			rule = entry.getKey();
			// Rules with no results are skipped.
			if(resultList == null || resultList.size() < 1){
				continue;
			}
			else if(rule.getProvider().getId().equals("metrics.java.analysisProvider")){ //$NON-NLS-1$
				for(AbstractAnalysisResult result : resultList){
					if(result.getResultSeverity() != null){
						String metricsSeverity = result.getResultSeverity();
						if(metricsSeverity.equals("4")){retval++;} //$NON-NLS-1$
						if(metricsSeverity.equals("3")){retval++;} //$NON-NLS-1$
						if(metricsSeverity.equals("2")){retval++;} //$NON-NLS-1$
					}
				}
			}
			else{
				severity = rule.getParameter(AnalysisParameter.SEVERITY);
				// A rule without a severity parameter counts all of its results, visible or not.
				if(severity == null){
					retval += resultList.size();
					continue;
				}
				ruleSeverityInt = 0;
				if(AnalysisParameter.SEVERITY_MEDIUM_LOW.equals(severity.getValue())){
					ruleSeverityInt = 1;
				}
				else if(AnalysisParameter.SEVERITY_MEDIUM.equals(severity.getValue())){
					ruleSeverityInt = 2;
				}
				else if(AnalysisParameter.SEVERITY_MEDIUM_HIGH.equals(severity.getValue())){
					ruleSeverityInt = 3;
				}
				else if(AnalysisParameter.SEVERITY_HIGH.equals(severity.getValue())){
					ruleSeverityInt = 4;
				}
				for(AbstractAnalysisResult result : resultList){
					if(result.isVisible() && ruleSeverityInt >= ruleSeverity){
						retval++;
					}
				}
			}
		}
		return retval;
	}
	
	/**
	 * 
	 * @param ahe	An AnalysisHistoryElement
	 * @return		The total number of results created
	 */
	public AnalysisHistoryResultTracker countHistoryResults(AnalysisHistoryElement ahe) {
		// This covers the given element only. Its counts already include descendants, because the
		// counters propagate to parents.
		return new AnalysisHistoryResultTracker(ahe.getVisibleResults(), ahe.getInvisibleResults(), ahe.getElapsedTime());
	}
	
	/**
	 * The Result Count Tracker track totals across a single history
	 *
	 */
	public class AnalysisHistoryResultTracker {
		
		private int resultCount;
		private int invisibleResultCount;
		private long executionTime;
		
		public AnalysisHistoryResultTracker(int resultCount, int invisibleResultCount, long executionTime) {
			this.resultCount = resultCount;
			this.invisibleResultCount = invisibleResultCount;
			this.executionTime = executionTime;
		}
		
		/**
		 * @return the executionTime
		 */
		public long getExecutionTime() {
			return executionTime;
		}
		
		public void addExecutionTime(long time) {
			this.executionTime += time;
		}
		/**
		 * @return the resultCount
		 */
		public int getResultCount() {
			return resultCount;
		}
		
		public void addResultCount(int count) {
			this.resultCount += count;
		}

		/**
		 * @return the invisibleResultCount
		 */
		public int getInvisibleResultCount() {
			return invisibleResultCount;
		}

		/**
		 * @param invisibleCount the amount to add to the invisibleResultCount
		 */
		public void addInvisibleResultCount(int invisibleCount) {
			this.invisibleResultCount += invisibleCount;
		}
	}
	
	/**
	 * 
	 * @return	The provider specific property map of the analysis history
	 */
	public Map<String, Object> getProviderPropertyHash() {
		// The map is created on first request, so callers never receive null.
		if(providerPropertyHash == null) {
			providerPropertyHash = new HashMap<String, Object>();
		}
		return providerPropertyHash;
	}
	
	/*---------------------------------------------------------------------------*
	 *	toString
	 * @see java.lang.Object#toString()
	 *---------------------------------------------------------------------------*/
	public String toString() {
		StringBuffer sb = new StringBuffer(ANALYSIS_HISTORY).append(historyId).append(CLOSE_TAG);
		
		return sb.toString();
	}
	
	/*---------------------------------------------------------------------------*
	 *	isBusy
	 *
	 * return boolean busy set
	 *---------------------------------------------------------------------------*/
	public boolean isBusy() {
		return busy;
	}
	
	/*---------------------------------------------------------------------------*
	 *	setBusy
	 *
	 *	value			: setting value
	 *---------------------------------------------------------------------------*/
	public void setBusy(boolean value) {
		// Listeners fire on every call, even when the value does not change.
		busy = value;
		if(busy) {
			AnalysisHistoryFactory.instance().fireListeners(this, AnalysisHistoryListener.HISTORY_ANALYSIS_STARTED);
		}
		else {
			AnalysisHistoryFactory.instance().fireListeners(this, AnalysisHistoryListener.HISTORY_ANALYSIS_ENDED);
		}
	}
	
	public final List<IResource> getAnalyzedResources() {
		return new ArrayList<IResource>(analyzedResources);
	}
	/**
	 * 
	 * @param analyzedResources	A collection of IResources
	 */
	public final void setAnalyzedResources(List<IResource> analyzedResources) {
		// Later calls merge into the existing set, and duplicate resources collapse.
		synchronized (this) {
			if(this.analyzedResources == null) {
				this.analyzedResources = new HashSet<IResource>(analyzedResources);
			}
			else {
				this.analyzedResources.addAll(analyzedResources);
			}
		}
	}
	
	/**
	 * 
	 * Dispose of the analysis history and it's resources.
	 * 
	 */
	public final void dispose() {
		
		if(analyzedResources != null) {
			analyzedResources.clear();
		}
		providers.clear();
		analysisElements.clear();
		historyElements.clear();
		
		if(providerPropertyHash != null) {
			providerPropertyHash.clear();
		}
		// Results are removed last. Listeners are still notified for each one even though the
		// element maps are already empty.
		removeAllResults();
	}
	
	/**
	 * 
	 * @param rule		An IAnalysisRule
	 * @param result	An IAnalysisResult
	 */
	public final void addResult(AbstractAnalysisRule rule, AbstractAnalysisResult result) {
		
		Set<AbstractAnalysisResult> resultList = null;
		/**
		 * Get the result list associated with the rule.
		 */
		synchronized (analysisResults) {
			resultList = analysisResults.get(rule);
			
			if(resultList == null) {
				resultList = new LinkedHashSet<AbstractAnalysisResult>(1);
				analysisResults.put(rule, resultList);
			}
		}

		// The rule must already be registered with a history element. The increment also
		// propagates to every ancestor element.
		AnalysisHistoryElement historyElement = historyElements.get(rule);
		
		if(result.isVisible()) {
			historyElement.incrementVisibleResults();
		}
		else {
			historyElement.incrementInvisibleResults();
		}
		
		// The result is stamped with this history's id before it is stored or announced.
		result.setHistoryId(historyId);
		
		synchronized (resultList) {
			resultList.add(result);				
		}
			
		// Removals never decrease this count, so the update trigger follows total adds.
		totalResultCount++;

		if(totalResultCount % UI_RESULT_TRIGGER == INITIAL_UPDATE_VALUE) {
			AnalysisHistoryFactory.instance().updateHistory(this);
		}
		
		AnalysisHistoryFactory.instance().resultAdded(this, result);
	}
	
	/**
	 *
	 * @param rule		The IAnalysisRule that created the result
	 * @param result	The IAnalysisResult to remove
	 */
	public final void removeResult(AbstractAnalysisRule rule, AbstractAnalysisResult result) {
		
		synchronized (analysisResults) {
			Set<AbstractAnalysisResult> resultList = analysisResults.get(rule);
			
			if(resultList != null) {
				AnalysisHistoryElement historyElement = historyElements.get(rule);
				// Subtracting its own elapsed time zeroes the rule element's time and removes the
				// same amount from every ancestor.
				historyElement.decreaseElapsedTime(historyElement.getElapsedTime());
				if(result.isVisible()) {
					historyElement.decrementVisibleResults();
				}
				else {
					historyElement.decrementInvisibleResults();
				}
				// The result is disposed before it leaves the set, and listeners then receive the
				// disposed result.
				result.dispose();
				synchronized (resultList) {
					resultList.remove(result);
				}
				
				// An emptied set is dropped so the rule no longer appears among the results.
				if(resultList.isEmpty()) {
					analysisResults.remove(rule);
				}
				
				AnalysisHistoryFactory.instance().resultRemoved(this, result);
			}
		}
	}
	
	/**
	 *
	 * @param rule	The IAnalysisRule to remove all results from
	 */
	public final void removeAllResults(AbstractAnalysisRule rule) {
		
		// getResults returns a copy, so disposing while iterating is unaffected. Visible and
		// invisible counters are left unchanged here.
		Collection<AbstractAnalysisResult> resultList = getResults(rule);
		
		for(AbstractAnalysisResult element : resultList) {
			AnalysisHistoryFactory.instance().resultRemoved(this, element);
			element.dispose();
		}
		
		synchronized (analysisResults) {
			analysisResults.remove(rule);
		}
	}
	/**
	 * Removes all results associated to the caller.
	 */
	public final void removeAllResults() {

		// This iterates a copy of all results. As above, the element counters are not adjusted.
		Collection<AbstractAnalysisResult> resultList = getResults();

		for(AbstractAnalysisResult element : resultList) {
			AnalysisHistoryFactory.instance().resultRemoved(this, element);
			element.dispose();
		}
		
		synchronized (analysisResults) {
			analysisResults.clear();
		}
	}
	
	/**
	 * 
	 * @param aae	An AbstractAnalysisElement
	 * @return		A collection of analysis results for a given element
	 */
	public final Collection<AbstractAnalysisResult> getResults(AbstractAnalysisElement aae) {

		Set<AbstractAnalysisResult> resultSet = new HashSet<AbstractAnalysisResult>(10);
		
		// A composite supplies its own results. Other non-rule elements gather their owned
		// elements' results into one set, which drops duplicates.
		if(aae instanceof RuleComposite){
			resultSet = ((RuleComposite)aae).getResults(this);
		} else if(aae.getElementType() != AbstractAnalysisElement.RULE_ELEMENT_TYPE) {
			// not a rule: collect the results of the owned elements
			Collection<AbstractAnalysisElement> ownedList = aae.getOwnedElements();

			for(AbstractAnalysisElement element : ownedList) {
				resultSet.addAll(getResults(element));
			}
		}
		else {
			synchronized (analysisResults) {
				
				AbstractAnalysisRule rule = (AbstractAnalysisRule) aae;
				resultSet = analysisResults.get(rule);
			}
			
			if(resultSet != null) {
				
				List<AbstractAnalysisResult> list;
				// The copy is taken under the set's lock so concurrent adds cannot disturb it.
				synchronized (resultSet) {
					list = Collections.unmodifiableList(
							new ArrayList<AbstractAnalysisResult>(resultSet));
				}
					
				return list;
			}
			// A rule with no stored results yields an empty list.
			resultSet = Collections.emptySet();
		}		
		return Collections.unmodifiableList(new ArrayList<AbstractAnalysisResult>(resultSet));
	}
	
	public final Collection<AbstractAnalysisResult> getResults() {
		
		Set<AbstractAnalysisResult> resultList = new HashSet<AbstractAnalysisResult>();
		List<AbstractAnalysisResult> list;
		
		// Locks are taken as the map first, then each rule's set, matching removeResult. Keeping
		// that order avoids deadlock.
		synchronized (analysisResults) {
			Collection<Set<AbstractAnalysisResult>> entries = analysisResults.values();
			
			Set<AbstractAnalysisResult> entry;
			
			for(Iterator<Set<AbstractAnalysisResult>> it = entries.iterator(); it.hasNext();) {
				entry = it.next();
				synchronized (entry) {
					resultList.addAll(entry);
				}
			}
		}		
		synchronized (resultList) {
			list = Collections.unmodifiableList(
					new ArrayList<AbstractAnalysisResult>(resultList));
		}
		
		return list;
	}
	
	/**
	 * 
	 * @return	The unparsed configuration name
	 */
	public String getConfigName() {
		return this.configName;
	}
	/**
	 * 
	 * @return	The time in milliseconds representing the history
	 */
	public long getTimestamp() {
		
		return this.historyTimestamp;
	}
	/**
	 * Used to display the title node in the navigator
	 * 
	 * @return	<code>true</code> If the analysis dumped to the navigator
	 */
	public boolean isPersistent() {
		return this.persistent;
	}
	/**
	 * 
	 * @param persistent <code>true</code> If the analysis dumped to the navigator
	 */
	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}
	
	public boolean isExported() {
		return exported;
	}
	public void setExported(boolean exported) {
		this.exported = exported;
	}
}
