package com.ibm.rsaz.analysis.core.manager;

import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

import java.util.HashSet;
import java.util.Set;

/**
 * A class that represents the event triggered by a change
 * to results. It can determine what changed aspect of an
 * AbstractAnalysisResult.
 *
 * Typed Event literals as static variables to be used by clients to 
 * understand the type of event they are dealing with.
 */
public class ResultEvent {
 
	public static final int RESULTS_CHANGED_TYPE = 0;
	
	protected Set<AbstractAnalysisResult> results;
	private int type;

	public ResultEvent(AbstractAnalysisResult result, int type){
		this.results = new HashSet<AbstractAnalysisResult>(1);
		results.add(result);
		this.type = type;
		
	}
	
	public ResultEvent(Set<AbstractAnalysisResult> results, int type){
		this.results = results;
		this.type = type;	
	}

	public Set<AbstractAnalysisResult> getAffectedResults() {
		return results;
	}
	
	public int getType(){
		return type;
	}
}
