/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.core.results.exporters;

import com.ibm.common.components.staticanalysis.internal.core.results.exporters.SAResultExporter;

public final class SAExporterFactory {

	private static final SAExporterFactory INSTANCE = new SAExporterFactory();

	private SAExporterFactory() {
	}

	public static SAExporterFactory getInstance() {
		return INSTANCE;
	}

	/** @return the exporter of that type ("SARESULT"), or null */
	public ISAResultExporter getExporter(String type) {
		return "SARESULT".equals(type) ? new SAResultExporter() : null; //$NON-NLS-1$
	}
}
