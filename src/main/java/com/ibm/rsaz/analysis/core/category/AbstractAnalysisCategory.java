package com.ibm.rsaz.analysis.core.category;

import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;

/**
 * Base class for the categories contributed through the com.ibm.rsaz.analysis.core.provider extension point.
 * A category is owned by a provider or by its parent category and owns sub-categories and rules.
 */
public abstract class AbstractAnalysisCategory extends AbstractAnalysisElement implements IExecutableExtension {

	protected AbstractAnalysisCategory() {
		super(CATEGORY_ELEMENT_TYPE);
	}

	/**
	 * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.Object)
	 */
	public final void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		super.setInitializationData(config);
	}
}
