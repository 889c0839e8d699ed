/*
 * Holds the localized messages of the analysis core. When the class loads, NLS.initializeMessages
 * fills each public static String field from the properties bundle, matching each field to the key
 * of the same name. Renaming a field without renaming its key leaves that field holding the
 * platform's missing-message text.
 */
package com.ibm.rsaz.analysis.core;

import org.eclipse.osgi.util.NLS;

/**
 * The messages of the analysis core plug-in
 */
public final class CoreMessages extends NLS {

	/**
	 * Base name of the properties bundle, resolved through this class's class loader.
	 */
	private static final String BUNDLE_NAME = "com.ibm.rsaz.analysis.core.messages"; //$NON-NLS-1$

	public static String analysis_processing;
	public static String could_not_update_line_numbers;
	public static String execute_analyzeCategory_failure;
	public static String execute_analyzeRule_failure;
	public static String extracting_file_error;
	public static String history_exists_error_;
	public static String history_item_label;
	public static String history_resultsPending;
	public static String history_timestamp_format;
	public static String invalid_analysis_element_error;
	public static String label_parameter_severity;
	public static String label_parameter_severity_blocker;
	public static String label_parameter_severity_critical;
	public static String label_parameter_severity_description;
	public static String label_parameter_severity_info;
	public static String label_parameter_severity_major;
	public static String label_parameter_severity_minor;
	public static String label_parameter_severity_recommendation;
	public static String label_parameter_severity_severe;
	public static String label_parameter_severity_warning;
	public static String unknown_owner_warning;

	static {
		// Must run in the static initializer so the fields are filled before any code reads them.
		NLS.initializeMessages(BUNDLE_NAME, CoreMessages.class);
	}

	private CoreMessages() {
	}
}
