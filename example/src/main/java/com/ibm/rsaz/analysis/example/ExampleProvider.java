/*
 * Supplies the two converters that move this provider's results between an analysis history and
 * the static-analysis result model. apiConverter reads results in: for each rule result it finds
 * the rule by the name stored with the result, finds the resource through the file map, and adds a
 * ResourceAnalysisResult labelled with the result's name. saConverter writes results out: for each
 * result the history holds for a rule, it creates one import rule result with the same label and
 * the file mapped from the result's resource. The two therefore expect rule names in the file to
 * equal rule ids, and every result of these rules to be a ResourceAnalysisResult.
 */
package com.ibm.rsaz.analysis.example;

import com.ibm.common.components.staticanalysis.core.exceptions.SAImportException;
import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.ISAResult;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportResult;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportRule;
import com.ibm.common.components.staticanalysis.core.results.rules.ISARuleResult;
import com.ibm.common.components.staticanalysis.internal.core.results.importers.SAImportRuleResult;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.provider.converter.AbstractAPIProviderConverter;
import com.ibm.rsaz.analysis.core.provider.converter.AbstractSAProviderConverter;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.result.ResourceAnalysisResult;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Map;

import org.eclipse.core.resources.IResource;

/**
 * The example provider; its converters put its resource results in and out of .sar files
 */
public class ExampleProvider extends AbstractAnalysisProvider {

	/**
	 * Must equal the provider id registered on the extension point, since AnalyzeApplication looks
	 * the provider up by it.
	 */
	public static final String ID = "com.ibm.rsaz.analysis.example.provider"; //$NON-NLS-1$

	public ExampleProvider() {
		apiConverter = new AbstractAPIProviderConverter() {
			@Override
			protected void addRuleResult(ISARuleResult ruleResult, AnalysisHistory history, Map<ISAFile, IResource> fileResourceMap, ISAResult result) {
				// getRuleInstance matches on element id, so the rule name stored in the file has
				// to be the rule's id.
				AbstractAnalysisRule rule = AnalysisProviderManager.getInstance().getRuleInstance(ruleResult.getRule().getName());
				history.addResult(rule, new ResourceAnalysisResult(fileResourceMap.get(ruleResult.getFile()), ruleResult.getName()));
			}
		};
		saConverter = new AbstractSAProviderConverter() {
			@Override
			protected void addRuleResult(AnalysisHistory history, ISAImportResult providerResult, AbstractAnalysisRule rule,
					ISAImportRule importRule, Map<IResource, ISAFile> rootResourceMap) throws SAImportException {
				// The cast below requires every result of the rule to be a ResourceAnalysisResult;
				// any other kind throws ClassCastException.
				for (AbstractAnalysisResult result : history.getResults(rule)) {
					SAImportRuleResult ruleResult = new SAImportRuleResult(result.getLabel(), providerResult);
					ruleResult.setFile(getSAFileFromResource(((ResourceAnalysisResult) result).getResource(), rootResourceMap, providerResult));
					importRule.addChild(ruleResult);
				}
			}
		};
	}
}
