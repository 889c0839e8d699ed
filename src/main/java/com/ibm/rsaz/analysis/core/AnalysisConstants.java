package com.ibm.rsaz.analysis.core;

import com.ibm.icu.text.NumberFormat;

import java.util.Locale;

/**
 * Constants shared by the analysis elements
 */
public final class AnalysisConstants {

	/** The format in which parameter values are written */
	public static final NumberFormat AMERICAN_FORMAT = NumberFormat.getInstance(Locale.US);

	/** The format in which parameter values are shown */
	public static final NumberFormat LOCALIZED_FORMAT = NumberFormat.getInstance();

	public static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$

	private AnalysisConstants() {
	}
}
