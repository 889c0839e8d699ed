package com.ibm.rsaz.analysis.core.reporting.tabulatedmodel;

/**
 * An instance of an AbstractTabulatedAnalysisResult which maps
 * to a single file and line in the users source code.
 *
 */
public class SingleFileTabulatedAnalysisResult extends AbstractTabulatedAnalysisResult {
	private String file;
	private int line;
	private int visibility;
	
	public SingleFileTabulatedAnalysisResult(String file, int line, boolean visible) {
		this.file = file;
		this.line = line;
		visibility = (visible? -1 : 0);
	}
	
	public int getVisibility() { return visibility; }
	
	public String getFile() { return file; }
	
	public int getLine() { return line; }
}
