/*
 * Walks the category tree of a TabulatedAnalysisProvider and hands out every result of every rule,
 * one per call, in tree order. getNextCategory descends to the first category that has no
 * subcategories. After a parent's last subcategory it returns the parent itself, so a parent's own
 * rules come after its children's. getResultFromNextCategoryWithResults skips categories and rules
 * that have no results. nextElement steps through results, then rules, then categories, and keeps
 * its indexes in fields between calls, while hasMoreElements compares the number of calls with the
 * provider's total.
 */
package com.ibm.rsaz.analysis.core.reporting.tabulatedmodel;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 *
 * This enumerator linearizes the tabulated result tree into a simple
 * list of AbstractTabulatedAnalysisResults
 *
 */
public class HistoryEnumerator implements Enumeration<AbstractTabulatedAnalysisResult> {

	private TabulatedAnalysisProvider provider;

	// counter variables
	private int resultIndex;
	/**
	 * Position of currentRule in currentCategory's rule list, just as resultIndex is the position
	 * of currentResult in currentRule's results.
	 */
	private int ruleIndex;
	/**
	 * Number of nextElement calls so far, checked against totalResults, the provider's count read
	 * once in the constructor.
	 */
	private int visitedResults;
	private int totalResults;
	/**
	 * Sizes of the current rule's result list and the current category's rule list, refreshed by
	 * resetRuleCounters and resetCategoryCounters.
	 */
	private int localMaxResults;
	private int localMaxRules;
	/**
	 * Results returned since entering the current category; once it equals the category's result
	 * count, nextElement stops moving on to further rules.
	 */
	private int visitedResultsInCategory;
	/**
	 * False until the first nextElement call, which builds the breadcrumb path from scratch.
	 */
	private boolean hasBeenInitialized;

	/**
	 * Chain from a root-level crumb down to the crumb of currentCategory; each crumb holds an
	 * index into its parent's subcategory list, or into the provider's list at root.
	 */
	private CategoryBreadcrumb breadcrumbPath;
	private AbstractTabulatedAnalysisResult currentResult;
	private TabulatedAnalysisRule currentRule;
	private TabulatedAnalysisCategory currentCategory;

	public HistoryEnumerator(TabulatedAnalysisProvider provider) {
		this.provider = provider;
		totalResults = provider.getResultCount();
		resultIndex = 0;
		ruleIndex = 0;
		visitedResults = 0;
		localMaxResults = 0;
		localMaxRules = 0;
		visitedResultsInCategory = 0;
		currentResult = null;
		currentRule = null;
		currentCategory = null;
		breadcrumbPath = null;
		hasBeenInitialized = false;
	}


	/**
	 * Relies on the provider's total, so with zero results it returns false before any category
	 * list is read.
	 */
	public boolean hasMoreElements() {
		if (visitedResults < totalResults) {
			return true;
		}
		return false;
	}

	/**
	 * Moves to the next category with at least one rule that has results, resets the counters and
	 * returns that rule's first result, or returns null once getNextCategory runs out.
	 */
	private AbstractTabulatedAnalysisResult getResultFromNextCategoryWithResults() {
		currentCategory = getNextCategory();
		if (currentCategory == null) {
			return null;
		}
		do {
			if ((currentCategory.getResultCount() == 0) ||
					(currentCategory.getRules().size() == 0) ||
					(! hasResults(currentCategory.getRules())) ) {
				currentCategory = getNextCategory();
				if (currentCategory == null) {
					return null;
				}
			} else {
				resetCategoryCounters();
				// The skip loop needs no bound check because hasResults has just shown that some
				// rule here has results.
				currentRule = currentCategory.getRules().get(ruleIndex);
				while (currentRule.getResultCount() == 0) {
					// skip rules without results
					ruleIndex++;
					currentRule = currentCategory.getRules().get(ruleIndex);
				}
				resetRuleCounters();
				currentResult = currentRule.getResults().get(resultIndex);
				return currentResult;
			}
		} while (currentCategory != null);
		return null;
	}

/**
 * Returns true if at least 1 of the rules has at least 1 result
 * @param tempRules
 * @return
 */
	private boolean hasResults(List<TabulatedAnalysisRule> tempRules) {
		if (tempRules != null) {
			for (TabulatedAnalysisRule rule : tempRules) {
				if (rule.getResultCount() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	private void resetRuleCounters() {
		resultIndex = 0;
		localMaxResults = currentRule.getResults().size();
	}

	private void resetCategoryCounters() {
		ruleIndex = 0;
		localMaxRules = currentCategory.getRules().size();
		visitedResultsInCategory = 0;
	}

	/**
	 * Example: rules A with 2 results, B with none, C with 1. The first call returns A[0]. Next,
	 * resultIndex 0 is below 2 - 1, so A[1] is returned. Next, resultIndex 1 reaches 1, so
	 * ruleIndex moves to 1, B is skipped, and C[0] is returned. After that the enumerator leaves
	 * the category.
	 */
	public AbstractTabulatedAnalysisResult nextElement() {
		visitedResults++;

		// The first call has no current position, so it starts from the first category with
		// results.
		if (! hasBeenInitialized) {
			// initialize state
			hasBeenInitialized = true;
			currentResult = getResultFromNextCategoryWithResults();
			return currentResult;
		}
		// Once categories have run out, currentCategory stays null and each later call returns
		// null.
		if (currentCategory == null) {
			currentResult = null;
		}
		else if (resultIndex >= (localMaxResults - 1)) {
			if ((ruleIndex < (localMaxRules - 1)) && (visitedResultsInCategory != currentCategory.getResultCount())) {
				// go to next rule in same category
				ruleIndex++;
				currentRule = currentCategory.getRules().get(ruleIndex);
				while (currentRule.getResultCount() == 0) {
					// skip rules without results
					ruleIndex++;
					// Ran past the last rule, so return directly; the category change resets
					// visitedResultsInCategory anyway.
					if (ruleIndex >= localMaxRules) {
						// no more rules with results here, so move to the next category
						return getResultFromNextCategoryWithResults();
					}
					currentRule = currentCategory.getRules().get(ruleIndex);
				}
				resetRuleCounters();
				currentResult = currentRule.getResults().get(resultIndex);
			} else {
				// go to next category
				currentResult = getResultFromNextCategoryWithResults();
			}
		} else {
			// go to next result in the same rule
			resultIndex++;
			currentResult = currentRule.getResults().get(resultIndex);
		}
		visitedResultsInCategory++;
		return currentResult;
	}


/**
 * Determines the path to this and the next category by
 * recording breadcrumb's along the way.
 * @return
 */
	private TabulatedAnalysisCategory getNextCategory() {
		// Relies on currentCategory being the category this method last returned, because the
		// parent is read from it.
		TabulatedAnalysisCategory category = null;
		if (breadcrumbPath == null) {

			// initialize the path
			breadcrumbPath = new CategoryBreadcrumb(0);
			// Assumes the provider has at least one category, since get(0) throws on an empty
			// list.
			category = provider.getCategories().get(0);
			List<TabulatedAnalysisCategory> subCategories = category.getSubCategories();
			CategoryBreadcrumb temp = breadcrumbPath;

			while ((subCategories != null) && (subCategories.size() != 0)) {
				temp.setChild(new CategoryBreadcrumb(0));
				temp = temp.getChild();
				category = subCategories.get(0);
				subCategories = category.getSubCategories();
			}

		} else {
			// we've done this before :) need to navigate to previous index
			CategoryBreadcrumb previous = breadcrumbPath;
			CategoryBreadcrumb path = breadcrumbPath.getChild();

			// Find the deepest crumb, which stands for currentCategory.
			while (path != null) {
				previous = path;
				path = path.getChild();
			}
			path = previous;

			int oldIndex = path.getIndex();
			path = path.getParent();

			// For a nested category, descend to the first leaf of its next sibling if there is
			// one. Otherwise return the parent, whose crumb is now deepest, so the parent's rules
			// follow its subcategories.
			if (path != null) {				
				category = currentCategory.getParentCategory();
				path.setChild(null);
				List<TabulatedAnalysisCategory> categories;
				categories = category.getSubCategories();
				if ((oldIndex + 1) < categories.size()) {
					// we've got another one
					path.setChild(new CategoryBreadcrumb(oldIndex + 1));
					category = categories.get(oldIndex + 1);
					List<TabulatedAnalysisCategory> subCategories = category.getSubCategories();
					CategoryBreadcrumb temp = path.getChild();
					while ((subCategories != null) && (subCategories.size() != 0)) {
						temp.setChild(new CategoryBreadcrumb(0));
						temp = temp.getChild();
						category = subCategories.get(0);
						subCategories = category.getSubCategories();						
					}
				}
			} else {
				// get next category at root level
				List<TabulatedAnalysisCategory> categories = provider.getCategories();
				if ((oldIndex + 1) < categories.size()) {
					breadcrumbPath = new CategoryBreadcrumb(oldIndex + 1);
					category = categories.get(oldIndex + 1);
					List<TabulatedAnalysisCategory> subCategories = category.getSubCategories();
					CategoryBreadcrumb temp = breadcrumbPath;
					while ((subCategories != null) && (subCategories.size() != 0)) {
						temp.setChild(new CategoryBreadcrumb(0));
						temp = temp.getChild();
						category = subCategories.get(0);
						subCategories = category.getSubCategories();
					}
				} else {
					category = null;
				}
			}
		}
		return category;
	}

	/**
	 * One level of the breadcrumb chain; setChild also sets the child's parent link, which
	 * getNextCategory uses to climb back up.
	 */
	private class CategoryBreadcrumb {
		private int categoryIndex;
		private CategoryBreadcrumb child;
		private CategoryBreadcrumb parent;

		public CategoryBreadcrumb(int index) {
			this.categoryIndex = index;
			child = null;
		}

		public CategoryBreadcrumb getChild() { return child; }

		private void setParent(CategoryBreadcrumb parent) { this.parent = parent; }
		
		public CategoryBreadcrumb getParent() { return parent; }
		
		public int getIndex() { return categoryIndex; }

		public void setChild(CategoryBreadcrumb child) {
			if (child != null) {
				child.setParent(this);
			}
			this.child = child;
		}

	}

}
