package com.ibm.rsaz.analysis.core.element;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.core.AnalysisConstants;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.TextProcessor;

/**
 * This class contains setters and getters for elements  common to all Analysis Rules
 * Parameters of this type can be retrieved using the getParameter(name) method
 * of AbstractAnalysisElement.<BR>
 */
@SuppressWarnings("nls")
public final class AnalysisParameter {

	// Severity values (low, medium, high)
	public static final String SEVERITY = "SEVERITY";    //$NON-NLS-1$
	/**
	 * Severity levels are numeric strings that rise from "0" (low) to "4" (high).
	 */
	public static final String SEVERITY_LOW = "0";    //$NON-NLS-1$
	public static final String SEVERITY_MEDIUM_LOW = "1";    //$NON-NLS-1$
	public static final String SEVERITY_MEDIUM = "2";    //$NON-NLS-1$
	public static final String SEVERITY_MEDIUM_HIGH = "3";    //$NON-NLS-1$
	public static final String SEVERITY_HIGH = "4";    //$NON-NLS-1$

	// Full extension quick-fix values (enabled, disabled)
	public static final String QUICKFIXALL = "QUICKFIXALL";    //$NON-NLS-1$
	public static final String QUICKFIXALL_DISABLED = "NONE";    //$NON-NLS-1$


	// Field names of parameter attributes
	public static final String FIELD_NAME = "name";    //$NON-NLS-1$
	public static final String FIELD_VALUE = "value";    //$NON-NLS-1$
	public static final String FIELD_STYLE = "style";    //$NON-NLS-1$
	public static final String FIELD_TYPE = "type";    //$NON-NLS-1$
	public static final String FIELD_LABEL = "label";    //$NON-NLS-1$
	public static final String FIELD_NULLS_ALLOWED = "nulls_allowed";    //$NON-NLS-1$
	public static final String FIELD_DESCRIPTION = "description";    //$NON-NLS-1$
	public static final String FIELD_COMBO_VALUES = "combovalues";    //$NON-NLS-1$

	 // Types
	public static final String TYPE_FLOAT = "float";    //$NON-NLS-1$
	public static final String TYPE_INTEGER = "integer";    //$NON-NLS-1$
	public static final String TYPE_STRING = "string";    //$NON-NLS-1$


	 //Private Members
	private String name;
	private String value;
	private String type;
	private String label;
	private String style;
	private String description;
	private boolean nullsAllowed;
	private List<String> comboValues;

	/**
	 *  Constructor
	 */
	public AnalysisParameter() {
	}


	/**
	 * Constructor
	 * @param nameValue
	 * @param newValue
	 */
	public AnalysisParameter(String nameValue, String newValue) {
		name = nameValue;
		value = newValue;
		// nulls are not allowed for a parameter created manually
		nullsAllowed = false;
	}

	/**
	 * Creates new copy of this object
	 * @return new copy
	 */
	public final AnalysisParameter copy()
	{
		AnalysisParameter instance = new AnalysisParameter();

		instance.setLabel(label);
		instance.setName(name);
		instance.setStyle(style);
		instance.setType(type);
		instance.setValue(value);
		instance.setNullAllowed(nullsAllowed);
		// The copy shares the same combo list object, so adding a value through either parameter
		// shows up in both once the list exists.
		instance.setComboValues(comboValues);
		instance.setDescription(description);

		return instance;
	}

	/**
	 * @return String
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * @param newLabel
	 */
	public final void setLabel(String newLabel) {
		label = newLabel;
	}

	/**
	 * @return String
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @param newName
	 */
	public final void setName(String newName) {
		name = newName;
	}

	/**
	 * @return String
	 */
	public final String getValue() {
		return value;
	}

	/**
	 * @return String
	 */
	public final String getLocalizedValue() {
		try {
			if(isIntegerType()){
				// The value is stored in American number format and is reparsed here, then shown
				// in the current locale's integer format.
				return  NumberFormat.getIntegerInstance().format(AnalysisConstants.AMERICAN_FORMAT.parseObject(value));
			}else if(isFloatType()){
				// A float value is always shown with at least one decimal digit, so a whole value
				// such as "2" keeps a fractional part. This setting is made on the shared
				// LOCALIZED_FORMAT instance.
				AnalysisConstants.LOCALIZED_FORMAT.setMinimumFractionDigits(1);
				return AnalysisConstants.LOCALIZED_FORMAT.format(AnalysisConstants.AMERICAN_FORMAT.parseObject(value));
			}else{
				// A value that is neither integer nor float is not parsed. The "." delimiter lets
				// dotted text keep its segment order when shown in bidi locales.
				return TextProcessor.process(value,"."); //$NON-NLS-1$
			}
		}catch(Exception e){
			//Damaged digit Number. returning default value.
		}
		// A null value or one that fails to parse lands here, so it is returned as unparsed text.
		return TextProcessor.process(value,"."); //$NON-NLS-1$
	}

	/**
	 * @param newValue
	 */
	public final void setValue(String newValue) {
		value = newValue;
	}

	/**
	 * @return String
	 */
	public final String getType() {
		return type;
	}

	/**
	 * @param newType
	 */
	public final void setType(String newType) {
		type = newType;
	}

	/**
	 * Checks whether or not this parameter is of type String or not
	 * @return True or False
	 */
	public final boolean isStringType() {
		boolean isString = false;
		if (type != null) {
			// The type is compared with the default locale's collator, not String.equals. A null
			// type never matches.
			isString = Collator.getInstance().equals(TYPE_STRING, type);
		}
		return isString;
	}

	/**
	 * Checks whether or not this parameter is of type integer or not
	 * @return True or False
	 */
	public final boolean isIntegerType() {
		boolean isInteger = false;
		if (type != null) {
			isInteger = Collator.getInstance().equals(TYPE_INTEGER, type);
		}
		return isInteger;
	}

	/**
	 * Checks whether or not this parameter is of type float or not
	 * @return True or False
	 */
	public final boolean isFloatType() {
		boolean isFloat = false;
		if (type != null) {
			isFloat = Collator.getInstance().equals(TYPE_FLOAT, type);
		}
		return isFloat;
	}

	/**
	 * @return String
	 */
	public final String getStyle() {
		return style;
	}

	/**
	 * @param newStyle
	 */
	public final void setStyle(String newStyle) {
		style = newStyle;
	}

	/**
	 * Return all values of combo box
	 * @return list of values as strings
	 */
	public final List<String> getComboValues() {
		return comboValues;
	}

	/**
	 * Set combo values
	 * @param list - list of strings
	 */
	public final void setComboValues(List<String> list) {
		comboValues = list;
	}

	/**
	 * Add combo value
	 * @param comboValue - the value to add
	 */
	public final void addComboValue(String comboValue) {
		// The list is created on the first add, so getComboValues stays null until something is
		// added or set.
		if(comboValues == null)
		{
			comboValues = new ArrayList<String>(1);
		}
		comboValues.add(comboValue);
	}

	/**
	 * Accessor method of description text
	 * @return
	 */
	public final String getDescription() {
		String result = description;
		// This accessor never returns null, and an unset description reads as empty.
		if(result == null){
			result = ""; //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Initialization of Accessor
	 * @param newDescription
	 */
	public final void setDescription(String newDescription) {
		description = newDescription;
	}

	/**
	 * Accessor method of type
	 * @return
	 */
	public static String getTypeString() {
		return TYPE_STRING;
	}


	public boolean isNullAllowed() {
		return nullsAllowed;
	}

	/**
	 * Sets nulls allowed field
	 */
	public void setNullAllowed(boolean nullAllowedValue) {
		this.nullsAllowed = nullAllowedValue;
	}
}
