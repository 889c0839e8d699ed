package com.ibm.rsaz.analysis.core.rule;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.progressMonitor.LocalizedSubProgressMonitor;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Rule Composite class, a composite rule that contains leaf rules.
 *
 */
public class RuleComposite extends AbstractAnalysisRule {
	
	/** the progress scale for the progress monitor and for its children **/
	private final static int PROGRESS_SCALE = 100;
	
	/** the set of children  **/
	private Set<AbstractLeafRule> children = new HashSet<AbstractLeafRule>(1); 
	
	/** 
	 * Runs the analysis of all the children
	 */
	public void analyze(AnalysisHistory history, IProgressMonitor monitor) {
		try { 
			//start the progress monitor
			monitor.beginTask(this.getLabel(), PROGRESS_SCALE*this.children.size());
			
			// run all the children
			for (AbstractLeafRule leaf : this.children){
				if (!monitor.isCanceled()) { // for clients that supports cancel
					leaf.analyze(history, new LocalizedSubProgressMonitor(monitor, PROGRESS_SCALE));
				}
			}		
		}
		finally {
			//end the progess monitor
			monitor.done();
		}
	}
	
	/**
	 * Add a children leaf to the composite rule
	 * @param leaf	A leaf to add
	 */
	public void addChild(AbstractLeafRule leaf){
		children.add(leaf);			
		leaf.setOwner(this);
	}
																			
	/**
	 * Add children to the composite rule
	 * @param leafs	The set of leafs to add
	 */
	public void addChildren(Set<AbstractLeafRule> leafs){
		for (AbstractLeafRule abstractLeafRule : leafs) {
			children.add(abstractLeafRule);
			abstractLeafRule.setOwner(this);
		}		
	}
	
	/** 
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history) {
		analyze(history, new NullProgressMonitor());
	}
	
	/**
	 * @return The children
	 */
	public Set<AbstractLeafRule> getChildren(){
		return children;
	}

	/**
	 * Return the union of analysis results, ie results of all children
	 * @param history	The List of previous/current analysis
	 * @return all the children analysis results.
	 */
	public Set<AbstractAnalysisResult> getResults(AnalysisHistory history) {
		Set<AbstractAnalysisResult> results = new HashSet<AbstractAnalysisResult>(1);
		Set<AbstractLeafRule> children = this.getChildren();
		for (AbstractLeafRule abstractLeafRule : children) {
			results.addAll(history.getResults(abstractLeafRule));
		}
		return results;
	}
}
