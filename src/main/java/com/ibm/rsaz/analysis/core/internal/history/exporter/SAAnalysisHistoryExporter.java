/*
 * Converts an analysis history into a static analysis result and writes it with the exporter
 * registered as "SARESULT". exportHistory builds an import result from the history's config name
 * and timestamp, then lets each provider's converter add its data. exportHistoryToFile writes one
 * history to a chosen file. exportAllHistories writes every history not yet marked as exported
 * into a directory, then marks it. Both writers log failures instead of throwing them.
 */
package com.ibm.rsaz.analysis.core.internal.history.exporter;

import com.ibm.common.components.staticanalysis.core.exceptions.SAImportException;
import com.ibm.common.components.staticanalysis.core.results.ISAResult;
import com.ibm.common.components.staticanalysis.core.results.exporters.ISAResultExporter;
import com.ibm.common.components.staticanalysis.core.results.exporters.SAExporterFactory;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportResult;
import com.ibm.common.components.staticanalysis.internal.core.results.importers.SAImportResult;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;

import java.io.File;

/**
 * Class for exporting a {@link AnalysisHistory} to an {@link ISAResult}.
 *
 */
public class SAAnalysisHistoryExporter {

	/**
	 * Volatile so the double-checked locking in getInstance() publishes a fully built object.
	 */
	private static volatile SAAnalysisHistoryExporter instance = null;

	private SAAnalysisHistoryExporter() {};
	
	public static SAAnalysisHistoryExporter getInstance() {
		if(instance == null) {
			synchronized(SAAnalysisHistoryExporter.class) {
				if(instance == null) {
					instance = new SAAnalysisHistoryExporter();
				}
			}
		}
		return instance;
	}
	
	public void exportHistoryToFile(AnalysisHistory history, File file) {
		ISAResultExporter exporter = SAExporterFactory.getInstance().getExporter("SARESULT");
		try {
			// The file is passed as a separate name and parent directory.
			exporter.exportResult(exportHistory(history), file.getName(), file.getParent(), true);
		} catch (Exception e) {
			AnalysisCorePlugin.log(e);
		}
	}
	
	
	
	/**
	 * Export a {@link AnalysisHistory} to SAResult.
	 * 
	 * @param history
	 * @return
	 * @throws SAImportException
	 */
	public ISAResult exportHistory(AnalysisHistory history) throws SAImportException {
		ISAImportResult result = new SAImportResult(history.getConfigName());
		result.setTimestamp(history.getTimestamp());
		for(AbstractAnalysisElement provElement : history.getProviders()) {
			// Assumes every provider element is an AbstractAnalysisProvider; any other type throws
			// ClassCastException to the caller.
			AbstractAnalysisProvider saProv = (AbstractAnalysisProvider)provElement;
			// Providers without a converter add nothing to the result.
			if(saProv.getSA2SAAPIConverter() != null) {
				saProv.getSA2SAAPIConverter().convertSAProvider(history, saProv, result);
			}
		}
		return result;
	}
	
	
	/**
	 * Exports all analysis history objects not yet exported to the specified path. 
	 * 
	 * @param savePath
	 */
	public void exportAllHistories(String savePath) {
		// Locks the class object, so two concurrent calls cannot export the same unexported
		// history twice.
		synchronized (getClass()) {	
			for(AnalysisHistory hist : AnalysisHistoryFactory.instance().getHistoryList()) {
				if (!hist.isExported()) {
					ISAResultExporter exporter = SAExporterFactory.getInstance().getExporter("SARESULT");
				
					try {
						ISAResult result = SAAnalysisHistoryExporter.getInstance().exportHistory(hist);
						// A null name leaves the file name to the exporter.
						exporter.exportResult(result, null, savePath, true);
						// Set only after a successful write, so a history that failed is tried
						// again on the next call.
						hist.setExported(true);
					} catch (Exception e) {
						AnalysisCorePlugin.log(e);
					}				
					
				}													
			}		
		}
	}
}
