/*
 * Mirrors one analysis category as a tree node. The constructor wraps each owned rule in a
 * TabulatedAnalysisRule and each owned category in a recursively built TabulatedAnalysisCategory,
 * keeping their order. Each child is linked back to this node as its parent, and this node totals
 * their results.
 */
package com.ibm.rsaz.analysis.core.reporting.tabulatedmodel;

import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Category of rules for tabulated model
 *
 */
public class TabulatedAnalysisCategory {

	private TabulatedAnalysisCategory parentCategory;
	private List<TabulatedAnalysisCategory> subCategories;
	private List<TabulatedAnalysisRule> rules;
	private String name;
	/**
	 * Total results for the whole subtree: the node's own rules plus all subcategories, summed
	 * once in the constructor.
	 */
	private int resultCount;

	public TabulatedAnalysisCategory(AnalysisHistory history,
									 DefaultAnalysisCategory category,
			                         TabulatedAnalysisCategory parent) {

		this.name = category.getLabel();
		List<AbstractAnalysisElement> children = category.getOwnedElements();
		subCategories = new ArrayList<TabulatedAnalysisCategory>(3);
		rules = new ArrayList<TabulatedAnalysisRule>(10);

		resultCount = 0;
		TabulatedAnalysisCategory tempCategory = null;
		TabulatedAnalysisRule tempRule = null;
		parentCategory = parent;

		if (children != null) {
			AbstractAnalysisElement child = null;
			int childrenSize = children.size();
			// Elements that are neither rules nor categories are ignored and add nothing to the
			// count.
			for (int i = 0; i < childrenSize; i++) {
				child = children.get(i);
				if (child instanceof AbstractAnalysisRule) {
					tempRule = new TabulatedAnalysisRule(history, (AbstractAnalysisRule) child, this);
					resultCount += tempRule.getResultCount();
					rules.add(tempRule);
				} else if (child instanceof DefaultAnalysisCategory) {
					tempCategory = new TabulatedAnalysisCategory(history, (DefaultAnalysisCategory) child, this);
					resultCount += tempCategory.getResultCount();
					subCategories.add(tempCategory);
				}
			}
		}

	}

	/**
	 * Null for a top-level category; HistoryEnumerator follows this link to climb the tree.
	 */
	public TabulatedAnalysisCategory getParentCategory() {
		return parentCategory;
	}
	
	public int getResultCount() { return resultCount; }
	
	

	public List<TabulatedAnalysisCategory> getSubCategories() { return subCategories; }
	
	public List<TabulatedAnalysisRule> getRules() { return rules; }
	
	public String getName() { return name; }
}
