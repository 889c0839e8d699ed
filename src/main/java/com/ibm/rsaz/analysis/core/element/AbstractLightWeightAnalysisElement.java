package com.ibm.rsaz.analysis.core.element;

import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;

/**
 * <p>
 * Implements basic behavior for any Analysis Element: a reference to its owner and an element type.
 * </p>
 * <p>
 * Subclasses provide an Icon name, a Label and an ID.
 * <p>
 *
 */
public abstract class AbstractLightWeightAnalysisElement {

	private AbstractAnalysisElement owner = null;
	private int elementType = 0;

	public static final String PLUGIN_PROP_SEVERITY      = "severity";    //$NON-NLS-1$
	public static final String PLUGIN_PROP_ICON		      = "icon";    //$NON-NLS-1$
	public static final String PLUGIN_PROP_QUICKFIX_ICON		= "quickFixIcon";    //$NON-NLS-1$
	public static final String PLUGIN_PROP_ID		     	= "id";    //$NON-NLS-1$
	public static final String PLUGIN_PROP_LABEL         = "label";    //$NON-NLS-1$
	public static final String PLUGIN_PROP_MANAGER       = "manager";    //$NON-NLS-1$
	public static final String PLUGIN_PROP_VIEWER        = "viewer";    //$NON-NLS-1$
	public static final String PLUGIN_PROP_CONFIGURATION = "configuration";    //$NON-NLS-1$
	public static final String PLUGIN_PROP_QUICKFIX= "quickfix";    //$NON-NLS-1$
	public static final String PLUGIN_PROP_RESULT_VIEW_ID = "resultViewId";   //$NON-NLS-1$


	public static final int PROVIDER_MANAGER_ELEMENT_TYPE = 0;
	public static final int PROVIDER_ELEMENT_TYPE = 1;
	public static final int CATEGORY_ELEMENT_TYPE = 2;
	public static final int RULE_ELEMENT_TYPE = 3;
	public static final int RESULT_ELEMENT_TYPE = 4;

	protected static final String STRING_LABEL_CLOSE = ")";    //$NON-NLS-1$
	protected static final String STRING_LABEL = "AnalysisElement(";    //$NON-NLS-1$


	protected AbstractLightWeightAnalysisElement(int newElementType) {
		elementType = newElementType;
	}

	/**
	 * Accesor
	 */
	public final AbstractAnalysisElement getOwner() {
		return owner;
	}

	/**
	 * Accesor
	 */
	public final void setOwner(AbstractAnalysisElement newOwner) {
		if(owner == null){
			owner = newOwner;
		}
	}


	public abstract String getIconName();

	/**
	 *
	 * @return owner ID, or an empty string if there is no owner
	 */
	public String getOwnerId() {
		String retVal = ""; //$NON-NLS-1$
		if (owner != null) {
			retVal = owner.getId();
		}
		return retVal;
	}



	/**
	 * Accessor
	 */
	public final int getElementType() {
		return elementType;
	}

	/**
	 * Accesor
	 */
	public final void setElementType(int newElementType) {
		elementType = newElementType;
	}

	public void dispose() {

	}



	/**
	 * @return
	 */
	public abstract String getLabel();

	/**
	 * Provides access to the local provider object if any.<BR>
	 * The method method will traverse all incoming links until it finds a valid Analysis Provider instance or returns null.
	 * @return IAnalysisProvider reference or null if none found.
	 */
	public final AbstractAnalysisProvider getProvider() {
		AbstractAnalysisElement parent = getOwner();
		while (parent != null) {
			if (parent.getElementType() == PROVIDER_ELEMENT_TYPE) {
				break;
			}
			parent = parent.getOwner();
		}
		return (AbstractAnalysisProvider)parent;
	}


	/**
	 * @return
	 */
	public String getId() {
		return ""; //$NON-NLS-1$
	}

}
