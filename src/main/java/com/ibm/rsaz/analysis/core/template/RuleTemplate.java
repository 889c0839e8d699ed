package com.ibm.rsaz.analysis.core.template;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Describes a rule template : id, usr defined label, rule parameters values, rule class name,
 * contributor plug-in id, help id, quick fix id.
 */
public final class RuleTemplate{

	/** Plugin property name for simple label */
	public static final String PLUGIN_PROP_SIMPLE_LABEL = "simpleLabel"; //$NON-NLS-1$

	/** The time part of the last created rule id, raised by one when two rules are created in one millisecond */
	private static final AtomicLong LAST_ID_TIME = new AtomicLong();

	//Template -----------------------------------------------------------------
	private String pluginId;
	private String quickfixId;
	private String helpId;
	private String id;
	private String className;
	private String label;
	private String simpleLabel;

	//Template parameters ------------------------------------------------------
	private List<AnalysisParameter> parameters = new ArrayList<AnalysisParameter>(1);

	/**
	 * Gets the rule class name
	 * @return String
	 */
	public final String getClassName(){
		return this.className;
	}
	
	
	/**
	 * Sets the rule class name
	 * @param newClassName
	 */
	public final void setClassName(final String newClassName){
		this.className = newClassName;
	}

	
	/**
	 * Gets the rule template id
	 * @return String
	 */
	public final String getId(){
		return this.id;
	}
	
	/**
	 * Sets the rule template id
	 * @param newId
	 */
	public final void setId(final String newId){
		this.id = newId;
	}


	/**
	 * Gets the help id
	 * @return String
	 */
	public final String getHelpId(){
		// Returns an empty string, never null, when no help id was set, so created rules never get
		// a null help id.
		String result = ""; //$NON-NLS-1$
		if(this.helpId != null){
			result = this.helpId;
		}
		return result;
	}
	
	
	/**
	 * Sets the help id
	 * @param newId
	 */
	public final void setHelpId(final String newId){
		this.helpId = newId;
	}


	/**
	 * Gets the quick fix id
	 * @return String
	 */
	public final String getQuickfixId(){
		// Returns an empty string, never null, when unset.
		String result = ""; //$NON-NLS-1$
		if(this.quickfixId != null){
			result = this.quickfixId;
		}
		return result;
	}
	
	
	/**
	 * Sets the quick fix id
	 * @param newId
	 */
	public final void setQuickfixId(final String newId){
		this.quickfixId = newId;
	}
	
	
	/**
	 * Gets the parameters
	 * @return List<AnalysisParameter>
	 */
	public final List<AnalysisParameter> getParameters(){
		// This is the live list. Changes here affect every rule created afterwards.
		return this.parameters;
	}
	
	
	/**
	 * Adds a parameter
	 * @param parameter
	 */
	public final void addParameter(final AnalysisParameter parameter){
		this.parameters.add(parameter);
	}


	/**
	 * Gets the user defined name
	 * @return String
	 */
	public final String getSimpleLabel() {
		return simpleLabel;
	}

	
	/**
	 * Sets the user defined name
	 * @param newLabel
	 */
	public final void setSimpleLabel(final String newLabel) {
		this.simpleLabel = newLabel;
	}


	/**
	 * Gets the fully qualified name
	 * @return String
	 */
	public final String getLabel() {
		return label;
	}

	
	/**
	 * Sets the fully qualified name
	 * @param newLabel
	 */
	public final void setLabel(final String newLabel) {
		this.label = newLabel;
	}


	/**
	 * Gets the contributor plug-in id
	 * @return String
	 */
	public final String getPluginId() {
		return pluginId;
	}


	/**
	 * Sets the contributor plug-in id
	 * @param newPluginId
	 */
	public final void setPluginId(final String newPluginId) {
		this.pluginId = newPluginId;
	}


	/**
	 * Creates an analysis rule from this template, with copies of the
	 * template parameters and a unique id derived from the template id.
	 * 
	 * @return AbstractAnalysisRule, or null if the rule class cannot be instantiated
	 */
	public final AbstractAnalysisRule createRule(){
		AbstractAnalysisRule result = null;
		final Bundle bundle = Platform.getBundle(this.pluginId);
		try {
			// The contributor plug-in is used only to load the class. The rule itself is marked as
			// belonging to the core plug-in below.
			final AbstractAnalysisRule rule = (AbstractAnalysisRule)bundle.loadClass(this.className).newInstance();
			// Each rule gets its own parameter copies, so editing a rule's values never changes
			// the template or other rules.
			rule.addParameters(this.getCopyParameters());
			final StringBuffer sb = new StringBuffer("."); //$NON-NLS-1$
			// The suffix only ever grows, even within one millisecond or if the clock goes back.
			// For example, last 1000 and clock 1000 gives 1001, so two rules made at once get
			// distinct ids.
			sb.append(LAST_ID_TIME.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis())));
			rule.setElementType(AbstractAnalysisRule.RULE_ELEMENT_TYPE);
			// The rule id is the template id, a dot and that number, such as "tmpl.1001".
			rule.setId(this.id + sb.toString());
			rule.setLabel(this.getLabel());
			rule.setIconName("icons/analysisrule_obj.gif"); //$NON-NLS-1$
			rule.setPluginId(AnalysisCorePlugin.getPluginId());
			rule.setCustom(true);
			rule.setHelpID(this.getHelpId());
			rule.setQuickFixId(this.getQuickfixId());
			result = rule;
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e){
			// The exception is logged and the method returns null.
			AnalysisCorePlugin.log(e);
		}
		
		return result;
	}


	/**
	 * Creates a copy of the parameters list
	 */
	private List<AnalysisParameter> getCopyParameters(){
		// Sized to the exact parameter count.
		final List<AnalysisParameter> result = new ArrayList<AnalysisParameter>(this.parameters.size());
		for(final AnalysisParameter parameter: this.parameters){
			final AnalysisParameter resultParameter = parameter.copy();
			result.add(resultParameter);
		}

		return result;
	}
	
}
