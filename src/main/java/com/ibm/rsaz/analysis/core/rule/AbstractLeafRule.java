package com.ibm.rsaz.analysis.core.rule;

import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;

/**
 * Abstract Leaf Rule class, a rule that references another rule
 *
 */
public abstract class AbstractLeafRule extends AbstractAnalysisRule {

	/**
	 * Return Id for component rule
	 * @return the leaf component rule Id
	 */
	public abstract  String getComponentRuleId();	
	
	/**
	 * Returns if the leaf rule is visible in the Analysis table
	 * @return false
	 */
	@Override
	public boolean isVisible() {
		return false;
	}
    
	/**
	 * Returns the label of the leaf component rule
	 * @return the label of the leaf component rule
	 */
    public String getLabel(){
    	AbstractAnalysisRule rule = AnalysisProviderManager.getInstance().getRuleInstance(getComponentRuleId());
    	return rule.getLabel();
    }
	
	
}
