/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.internal.core.results.importers;

import com.ibm.common.components.staticanalysis.core.exceptions.SAInvalidRuleParameterTypeException;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportResult;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportRuleParameter;

/** A rule parameter of type 0 boolean, 1 integer, 2 float or 3 string, whose value is checked against its type. */
public class SAImportRuleParameter extends SAImportTreeItem implements ISAImportRuleParameter {

	private static final long serialVersionUID = 1L;

	private int parameterType = 3;
	private String value;

	public SAImportRuleParameter(String name, ISAImportResult result) {
		super(name);
	}

	public int getParameterType() {
		return parameterType;
	}

	public void setParameterType(int newParameterType) {
		parameterType = newParameterType;
	}

	public void setValue(String newValue) throws SAInvalidRuleParameterTypeException {
		try {
			if (parameterType == 0 && !"true".equals(newValue) && !"false".equals(newValue)) { //$NON-NLS-1$ //$NON-NLS-2$
				throw new NumberFormatException(newValue);
			} else if (parameterType == 1) {
				Integer.parseInt(newValue);
			} else if (parameterType == 2) {
				Double.parseDouble(newValue);
			}
		} catch (NumberFormatException | NullPointerException e) {
			throw new SAInvalidRuleParameterTypeException(getName() + '=' + newValue);
		}
		value = newValue;
	}

	public void setProperty(String key, Object newValue) {
		properties.put(key, newValue);
	}

	public boolean getBooleanValue() throws SAInvalidRuleParameterTypeException {
		checkType(0);
		return Boolean.parseBoolean(value);
	}

	public int getIntValue() throws SAInvalidRuleParameterTypeException {
		checkType(1);
		return Integer.parseInt(value);
	}

	public double getDoubleValue() throws SAInvalidRuleParameterTypeException {
		checkType(2);
		return Double.parseDouble(value);
	}

	public String getStringValue() throws SAInvalidRuleParameterTypeException {
		checkType(3);
		return value;
	}

	private void checkType(int expectedType) throws SAInvalidRuleParameterTypeException {
		if (parameterType != expectedType) {
			throw new SAInvalidRuleParameterTypeException(getName());
		}
	}
}
