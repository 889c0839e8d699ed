/*
 * Checked exception that carries only a message string, with no cause or extra state.
 */
package com.ibm.rsaz.analysis.core.internal.history.importer.exception;

public class SAAnalysisHistoryImporterException extends Exception {

	private static final long serialVersionUID = -8682610395670247958L;

	public SAAnalysisHistoryImporterException(String message) {
		super(message);
	}
}
