/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.core.results.importers;

import com.ibm.common.components.staticanalysis.core.exceptions.SAInvalidRuleParameterTypeException;
import com.ibm.common.components.staticanalysis.core.rules.ISARuleParameter;

public interface ISAImportRuleParameter extends ISARuleParameter {

	void setParameterType(int parameterType);

	/** @throws SAInvalidRuleParameterTypeException when the value is not of the parameter's type */
	void setValue(String value) throws SAInvalidRuleParameterTypeException;

	void setProperty(String key, Object value);
}
