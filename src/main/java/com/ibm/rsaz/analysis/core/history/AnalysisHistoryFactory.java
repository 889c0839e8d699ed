/*
 * Keeps one process-wide, newest-first list of analysis histories and tells registered listeners
 * when histories are removed or updated, or when results are added to or removed from them.
 * Histories enter the list only through the createAnalysisHistory overloads. removeHistory and
 * updateHistory notify the plain listener set, while resultAdded and resultRemoved notify the
 * detailed set. Each listener set is guarded by its own monitor. The list is copy-on-write, so
 * readers can iterate it while other threads add or remove entries.
 */
package com.ibm.rsaz.analysis.core.history;

import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

import java.text.Collator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AnalysisHistoryFactory {
	
	/**
	 * Volatile so the double-checked locking in instance() never hands out a partly built object.
	 */
	private static volatile AnalysisHistoryFactory thisInstance = null;
	/**
	 * A set, so registering the same listener twice has no effect, and notification order is not
	 * defined.
	 */
	private Set<AnalysisHistoryListener> historyListeners = new HashSet<AnalysisHistoryListener>(10);
	private Set<DetailedAnalysisHistoryListener> detailedHistoryListeners = new HashSet<DetailedAnalysisHistoryListener>(1);

	private List<AnalysisHistory> historyList;
	/**
	 * Only the constructor and setResultsLoaded write this flag; this class never reads it itself.
	 */
	private boolean resultsLoaded = false;
	
	private AnalysisHistoryFactory() {
		historyList=new CopyOnWriteArrayList<AnalysisHistory>();
		this.setResultsLoaded(false);
	}
	
	public static AnalysisHistoryFactory instance()
	{
		// The outer check skips locking once the instance exists; the inner check stops a second
		// thread that waited on the lock from creating another one.
		if (thisInstance==null){
			synchronized(AnalysisHistoryFactory.class){
				if (thisInstance==null)
				{
					thisInstance = new AnalysisHistoryFactory();
				}
			}
		}
		return thisInstance;
	}
	
	
	public final void addHistoryListener(AnalysisHistoryListener listener) {
		synchronized (historyListeners) {
			historyListeners.add(listener);
		}
	}
	
	public final void addDetailedHistoryListener(DetailedAnalysisHistoryListener listener) {
		synchronized (detailedHistoryListeners) {
			detailedHistoryListeners.add(listener);
		}
	}
	
	public final void removeHistoryListener(AnalysisHistoryListener listener) {
		synchronized (historyListeners) {
			historyListeners.remove(listener);
		}
	}
	
	public final void removeDetailedHistoryListener(DetailedAnalysisHistoryListener listener) {
		synchronized (detailedHistoryListeners) {
			detailedHistoryListeners.remove(listener);
		}
	}
	
	/**
	 * Listeners run while the set's lock is held, so add and remove calls from other threads wait
	 * until notification ends; null entries are skipped.
	 */
	public final void fireListeners(AnalysisHistory history,int event){
		synchronized (historyListeners) {
			Iterator<AnalysisHistoryListener> ihistlist = historyListeners.iterator();
			while(ihistlist.hasNext()){
				AnalysisHistoryListener histListener = ihistlist.next();
				if (histListener!=null)
					histListener.historyEvent(history, event);
			}
		}
	}
	
	public final AnalysisHistory createAnalysisHistory(String config){
		AnalysisHistory analysisHistory = new AnalysisHistory(config);
		// Index 0 puts the newest history first, so getHistory returns the most recently created
		// one when ids repeat.
		historyList.add(0, analysisHistory);
		return analysisHistory;
	}
	
	public final AnalysisHistory createAnalysisHistory(String config,long timeStamp){
		AnalysisHistory analysisHistory = new AnalysisHistory(config,timeStamp);
		historyList.add(0, analysisHistory);
		return analysisHistory;
	}
	
	/**
	 * Creates a AnalysisHistory with the specified config name, historyId 
	 * and adds it to the historyList.
	 * 
	 * @param config - 
	 * @param historyId 
	 * @return analysisHistory
	 */
	public final AnalysisHistory createAnalysisHistory(String config,String historyId){
		AnalysisHistory analysisHistory = new AnalysisHistory(config,historyId);
		historyList.add(0, analysisHistory);
		return analysisHistory;
	}
	
	/**
	 * Returns the live list, not a copy, so callers see later additions and their own changes
	 * affect the registry.
	 */
	public final List<AnalysisHistory> getHistoryList(){
		return historyList;
	}
	
	public final AnalysisHistory getHistory(String historyId)
	{
		Iterator<AnalysisHistory> histIter = historyList.iterator();
		while(histIter.hasNext()){
			AnalysisHistory hist = histIter.next();
			// Ids are compared with the default-locale Collator rather than String.equals.
			if (Collator.getInstance().equals(hist.getHistoryId(), historyId))
				return hist;
		}
		return null;
	}
	
	/**
	 * The history is removed and disposed before listeners hear of it, so they already see it
	 * gone; a null argument does nothing.
	 */
	public final void removeHistory(AnalysisHistory history){
		if (history!=null)
		{
			historyList.remove(history);						
			history.dispose();
			fireListeners(history, AnalysisHistoryListener.HISTORY_ANALYSIS_REMOVED);
		}
	}
	
	public final void updateHistory(AnalysisHistory history)
	{
		// Only notifies listeners; nothing held here changes.
		fireListeners(history, AnalysisHistoryListener.HISTORY_ANALYSIS_UPDATED);
	}
	
	public final void resultAdded(AnalysisHistory history, AbstractAnalysisResult result){
		fireDetailedListeners(history, result,AnalysisHistoryListener.HISTORY_ANALYSIS_RESULT_ADDED);
	}
	
	public final void resultRemoved(AnalysisHistory history, AbstractAnalysisResult result){
		fireDetailedListeners(history, result,AnalysisHistoryListener.HISTORY_ANALYSIS_RESULT_REMOVED);
	}
	
	/**
	 * Any type other than result added or result removed reaches no listener.
	 */
	private void fireDetailedListeners(AnalysisHistory history, AbstractAnalysisResult result,int type) {
		synchronized (detailedHistoryListeners) {
			Iterator<DetailedAnalysisHistoryListener> ihistlist = detailedHistoryListeners.iterator();
			while(ihistlist.hasNext()){
				DetailedAnalysisHistoryListener histListener = ihistlist.next();
				if (histListener!=null){
					if (type==AnalysisHistoryListener.HISTORY_ANALYSIS_RESULT_ADDED)
						histListener.resultAdded(history, result);
				else if (type==AnalysisHistoryListener.HISTORY_ANALYSIS_RESULT_REMOVED)
					histListener.resultRemoved(history, result);
				}
			}
		}
	}
	
	/**
	 * Returns true as soon as one history reports busy, and false for an empty list.
	 */
	public final boolean isBusy() {
		List<AnalysisHistory> historyList = this.getHistoryList();
		Iterator<AnalysisHistory> histIter = historyList.iterator();
		while (histIter.hasNext()){
			AnalysisHistory hist = histIter.next();
			if (hist.isBusy())
				return true;
		}
		return false;
	}

	/**
	 * @return the resultsLoaded
	 */
	public boolean isResultsLoaded() {
		return resultsLoaded;
	}

	/**
	 * @param resultsLoaded the resultsLoaded to set
	 */
	public void setResultsLoaded(boolean resultsLoaded) {
		this.resultsLoaded = resultsLoaded;
	}
	
}
