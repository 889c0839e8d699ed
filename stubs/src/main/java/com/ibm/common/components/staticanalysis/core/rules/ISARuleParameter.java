/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.core.rules;

import com.ibm.common.components.staticanalysis.core.exceptions.SAInvalidRuleParameterTypeException;
import com.ibm.common.components.staticanalysis.core.results.ISABase;

public interface ISARuleParameter extends ISABase {

	String getName();

	/** @return 0 boolean, 1 integer, 2 float or 3 string */
	int getParameterType();

	boolean getBooleanValue() throws SAInvalidRuleParameterTypeException;

	int getIntValue() throws SAInvalidRuleParameterTypeException;

	double getDoubleValue() throws SAInvalidRuleParameterTypeException;

	String getStringValue() throws SAInvalidRuleParameterTypeException;
}
