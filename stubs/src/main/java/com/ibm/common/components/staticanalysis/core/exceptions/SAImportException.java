/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.core.exceptions;

public class SAImportException extends Exception {

	private static final long serialVersionUID = 1L;

	public SAImportException(String message) {
		super(message);
	}
}
