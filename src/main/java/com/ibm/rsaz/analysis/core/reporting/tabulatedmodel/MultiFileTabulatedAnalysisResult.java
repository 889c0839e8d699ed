package com.ibm.rsaz.analysis.core.reporting.tabulatedmodel;

import java.util.List;

/**
 * An AbstractTabulatedAnalysisResult for results that span multiple files.
 * 
 * This might be useful if the rule is about structural properties of the application,
 * architectural anti-patterns, etc.
 *
 */
public class MultiFileTabulatedAnalysisResult extends AbstractTabulatedAnalysisResult {

	private List<String> files;
	private String resultName;
	//this is a point to the rendered architecture analysis image.  This is for some architectural analysis rules
	//for which we have an associated image for graphical representation of resulting information/problems.
	private String archImage;
	
	public MultiFileTabulatedAnalysisResult(String resultName, List<String> files, String archImage) {
		this.resultName = resultName;
		this.files = files;
		this.archImage = archImage;
	}
	
	public String getResultName() { return resultName; }
	
	public String getArchitectureImage() { return archImage; }
	
	public List<String> getFiles() { return files; }
}
