package com.ibm.rsaz.analysis.core.element;

/**
 * Generic interface for Analysis Configurations used by Batch processing and CA UI.
 */
public interface IAnalysisConfiguration
{

	public boolean isSelected(String id);
	public boolean isSelected(AbstractAnalysisElement element);
	public String getAttribute(String name, String defaultValue);

}
