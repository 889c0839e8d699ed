package com.ibm.rsaz.analysis.example;

import com.ibm.rsaz.analysis.core.dataCollectors.AbstractArtifactDataCollector;

/**
 * Gathers the java files of the analysed resources
 */
public class JavaFileCollector extends AbstractArtifactDataCollector {

	public static final String ID = "com.ibm.rsaz.analysis.example.javaFiles"; //$NON-NLS-1$

	@Override
	protected String getExtensions() {
		return "java"; //$NON-NLS-1$
	}
}
