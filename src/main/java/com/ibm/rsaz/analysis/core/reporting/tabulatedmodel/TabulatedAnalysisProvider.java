/*
 * Builds the top of the tabulated model from an analysis provider and its history, with one
 * top-level category per owned element. It totals their results so that HistoryEnumerator knows
 * when to stop.
 */
package com.ibm.rsaz.analysis.core.reporting.tabulatedmodel;

import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Provider for table model data representation
 *
 */
public class TabulatedAnalysisProvider implements ITabulatableProvider {

	private List<TabulatedAnalysisCategory> categories;
	private String name;
	/**
	 * Sum of every top-level category's subtree total, which is every result in the model.
	 */
	private int resultCount = 0;

	// flattens the category tree through a HistoryEnumerator
	public Enumeration<AbstractTabulatedAnalysisResult> enumerator() {
		// Each call gives a new enumerator with its own position, starting from the first result.
		return new HistoryEnumerator(this);
	}

	public TabulatedAnalysisProvider(AnalysisHistory history,
									 AbstractAnalysisProvider provider) {
		categories = new ArrayList<TabulatedAnalysisCategory>(5);
		name = provider.getLabel();
		List<AbstractAnalysisElement> providerElements = provider.getOwnedElements();
		TabulatedAnalysisCategory tempCategory = null;
		
		if (providerElements != null) {
			int providerSize = providerElements.size();
			for (int i = 0; i < providerSize; i++) {
				// Every owned element is cast to DefaultAnalysisCategory, so any other kind throws
				// ClassCastException; the null parent marks it as top-level.
				tempCategory = new TabulatedAnalysisCategory(history, (DefaultAnalysisCategory) providerElements.get(i), null);
				resultCount += tempCategory.getResultCount();
				categories.add(tempCategory);
			}
		}
	}
	
	public int getResultCount() { return resultCount; }
	
	public String getName() { return name; }
	
	public List<TabulatedAnalysisCategory> getCategories() { return categories; }

}
