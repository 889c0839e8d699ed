package com.ibm.rsaz.analysis.core.element;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.rule.RuleDetailProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.TextProcessor;

/**
 * <p>
 * Implements generic behavior for any Analysis Element. Every Analysis element requires an ID, a reference to its owner and to a unique IAnalysisProviderManager.<BR>
 * Analysis Elements also contain a pool of parameters used to control their behavior during analysis, list of detailed Providers, etc.
 * </p>
 * <p>
 * Additionally every analysis element will also have an optional Icon name, an associated Plugin Id, and optionally a Label.
 * <p>
 *
 */
public abstract class AbstractAnalysisElement extends AbstractLightWeightAnalysisElement {
	private List<AbstractAnalysisElement> ownedElements = null;
	private List<RuleDetailProvider> detailProviders = null;
	private String id = null;
	private String viewerID = null;
	private String helpID = null;

	private Map<String, AnalysisParameter> variableList = null;
	private Set<String> requiredDataCollectorsIDs = null;
	private String iconName = null;
	private String disabledIconName = null;
	private String pluginId = null;


	private String label = null;

	private static final String RULE_PARAMETER = "ruleParameter";    //$NON-NLS-1$
	private static final String ANALYSIS_PARAMETER = "analysisParameter";    //$NON-NLS-1$

	public static final String DETAIL_PROVIDER = "detailProvider";    //$NON-NLS-1$
	public static final String COMBO_VALUE = "comboValue";    //$NON-NLS-1$

	public static final String PLUGIN_PROP_HELP = "help";    //$NON-NLS-1$
	public static final String PLUGIN_PROP_DESCRIPTION = "description";    //$NON-NLS-1$
	public static final String PLUGIN_PROP_PROVIDER      = "provider";    //$NON-NLS-1$
	public static final String PLUGIN_PROP_CATEGORY      = "category";    //$NON-NLS-1$
	public static final String PLUGIN_PROP_VISIBLE       = "visible";    //$NON-NLS-1$
	public static final String PLUGIN_PROP_CLASS          = "class";    //$NON-NLS-1$

	protected AbstractAnalysisElement(int newElementType) {
		super(newElementType);
		setLabel(""); //$NON-NLS-1$
		requiredDataCollectorsIDs = getBasicRequiredDataCollectorsID();

	}



	/**
	 * Load Analysis Element properties
	 */
	public final void setInitializationData(IConfigurationElement config) {
		id = config.getAttribute(PLUGIN_PROP_ID);
		setLabel(config.getAttribute(PLUGIN_PROP_LABEL));
		String iconStr = config.getAttribute(PLUGIN_PROP_ICON);
		if(iconStr != null){
			setIconName(iconStr);
		}
		setPluginId(iconStr!=null?config.getNamespaceIdentifier():AnalysisCorePlugin.getPluginId());
		String helpStr = config.getAttribute(PLUGIN_PROP_HELP);
		if(helpStr != null){
			helpID = helpStr;
		}
		String viewerStr = config.getAttribute(PLUGIN_PROP_VIEWER);
		if(viewerStr != null){
			viewerID = viewerStr;
		}
	}

	/**
	 *
	 * @return owned Elements
	 */
	public List<AbstractAnalysisElement> getOwnedElements() {
		if (ownedElements == null) {
			return Collections.emptyList();
		}
		return ownedElements;
	}

	/**
	 * Add an Element List. Sets Owner as this object.
	 * @param element
	 */
	public final void addOwnedElement(AbstractAnalysisElement element) {
		if (ownedElements == null) {
			ownedElements = new ArrayList<AbstractAnalysisElement>(10);
		}
		ownedElements.add(element);
		element.setOwner(this);
	}

	/**
	 * Add an Element List. Sets Owner as this object.
	 * @param c
	 */
	public final void addOwnedElements(Collection<? extends AbstractAnalysisElement> c) {
		if (ownedElements == null) {
			ownedElements = new ArrayList<AbstractAnalysisElement>(10);
		}
		for (AbstractAnalysisElement element : c) {
			ownedElements.add(element);
			element.setOwner(this);
		}
	}

	/**
	 * Executed prior to Analysis
	 */
	public void preAnalyze(AnalysisHistory history){
		try {
			if(getOwnedElements() != null){
				for (AbstractAnalysisElement element : getOwnedElements()) {
					if(history.containsAnalysisElement(element)){
						element.preAnalyze(history);
					}
				}
			}
		} catch (Exception e) {
			Log.severe(CoreMessages.invalid_analysis_element_error, e);
		}
	}

	/**
	 * Executed after analysis
	 */
	public void postAnalyze(AnalysisHistory history){
		try {
			if(getOwnedElements() != null){
				for (AbstractAnalysisElement element : getOwnedElements()) {
					if(history.containsAnalysisElement(element)){
						element.postAnalyze(history);
					}
				}
			}
		} catch (Exception e) {
			Log.severe(CoreMessages.invalid_analysis_element_error, e);
		}
	}
	/**
	 * Load IParameters from Configuration Element
	 * @param parentElement
	 * @param element
	 */
	protected  void loadOwnedVariables(IConfigurationElement parentElement, AbstractAnalysisElement element) {
		loadOwnedVariables(ANALYSIS_PARAMETER,parentElement,element);
		loadOwnedVariables(RULE_PARAMETER,parentElement,element);
	}

	/**
	 * Load references of a Specific Parameter type from Existing Children into the element passed.
	 *
	 * @param parameterType
	 * @param parentElement
	 * @param element
	 */
	protected  void loadOwnedVariables(String parameterType, IConfigurationElement parentElement, AbstractAnalysisElement element) {
		IConfigurationElement[] children  = parentElement.getChildren(parameterType);
		for(int kCtr =0; kCtr < children.length; ++kCtr) {
			AnalysisParameter variable = new AnalysisParameter();
			variable.setName(children[kCtr].getAttribute(AnalysisParameter.FIELD_NAME));
			variable.setValue(children[kCtr].getAttribute(AnalysisParameter.FIELD_VALUE));
			variable.setStyle(children[kCtr].getAttribute(AnalysisParameter.FIELD_STYLE));
			variable.setType(children[kCtr].getAttribute(AnalysisParameter.FIELD_TYPE));
			variable.setLabel(children[kCtr].getAttribute(AnalysisParameter.FIELD_LABEL));

			// combo values
			IConfigurationElement[] comboValues  = children[kCtr].getChildren(COMBO_VALUE);
			for(int lCtr =0; lCtr < comboValues.length; ++lCtr) {
				variable.addComboValue(comboValues[lCtr].getAttribute(AnalysisParameter.FIELD_LABEL));
			}
			element.addParameter(variable);
		}
	}

	/**
	 * Accesor
	 */
	public String getId() {
		return id;
	}

	/**
	 * Accesor
	 */
	public final void setId(String newId) {
		if(id == null){
			id = newId;
		}
	}

	/**
	 * Accesor
	 */
	public final String getHelpID() {
		return helpID;
	}

	/**
	 * Accesor
	 */
	public final void setHelpID(String newHelpID) {
		if(helpID == null){
			helpID = newHelpID;
		}
	}

	/**
	 * Accesor
	 */
	public final String getViewerID() {
		return viewerID;
	}


	public String toString() {
		StringBuffer sb = new StringBuffer(STRING_LABEL);
		sb.append(id);
		sb.append(STRING_LABEL_CLOSE);
		return sb.toString();
	}

	/**
	 * Adds a provider
	 */
	public final void addDetailProvider(RuleDetailProvider details) {
		if (detailProviders == null) {
			detailProviders = new ArrayList<RuleDetailProvider>(1);
		}
		detailProviders.add(details);
	}

	public final List<RuleDetailProvider> getDetailProviders() {
		if (detailProviders == null) {
			detailProviders = new ArrayList<RuleDetailProvider>(1);
		}
		return detailProviders;
	}


	/**
	 * Adds a parameter
	 * @param parameter
	 */
	public final void addParameter(AnalysisParameter parameter) {
		if(variableList == null) {
			variableList = new LinkedHashMap<String, AnalysisParameter>(10);
		}
		AnalysisParameter rv = getParameter(parameter.getName());
		if(rv != null){
			rv.setValue(parameter.getValue());
		}else{
			variableList.put(parameter.getName(),parameter);
		}
	}

	/**
	 * Adds a group of parameters
	 * @param parameters
	 */
	public final void addParameters(Collection<AnalysisParameter> parameters) {
		for (AnalysisParameter rv : parameters) {
			addParameter(rv);
		}
	}

	/**
	 * Looks up a parameter using the name.<BR>
	 * If none match it returns null.
	 * @param name
	 * @return the parameter reference, or null if the parameter is not present
	 */
	public final AnalysisParameter getParameter(String name) {
		if(variableList != null)
			return variableList.get(name);
		return null;
	}


	/**
	 * Access all parameter Objects associated with this AnalysisElement
	 * @return the parameters; never null
	 */
	public final Collection<AnalysisParameter> getParameterList(){
		if(variableList == null) {
			variableList = new LinkedHashMap<String, AnalysisParameter>(10);
		}

		return variableList.values();
	}

	/**
	 *
	 * @return The total number of properties.
	 */
	public final int getParameterCount() {
		int result = 0;
		if (variableList != null) {
			result = variableList.size();
		}
		return result;
	}

	/**
	 * Clears the internal list of parameter objects.
	 */
	public void removeAllParameters() {
		if (variableList != null) {
			variableList.clear();
		}
	}



	/**
	 *
	 * @return The total number of visible properties.
	 */
	public final int getVisibleParameterCount() {
		int result = 0;
		if (variableList != null) {
			for (AnalysisParameter rv : variableList.values()){
				String labelStr = rv.getLabel();
				if(labelStr != null && labelStr.length() > 0){
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * Provides access to the local Provider Manager.<BR>
	 * The method method will traverse all incoming links until it finds a valid Analysis Provider Manager instance or returns null.
	 * @return IAnalysisProviderManager reference or null if none found.
	 */
	public final AnalysisProviderManager getProviderManager() {
		AbstractAnalysisElement parent = getOwner();
		while (parent != null) {
			if (parent.getElementType() == PROVIDER_MANAGER_ELEMENT_TYPE) {
				break;
			}
			parent = parent.getOwner();
		}
		return (AnalysisProviderManager)parent;
	}


	public Set<String> getRequiredDataCollectorsIDs() {
		Set<String> requiredIDs = Collections.emptySet();
		if (requiredDataCollectorsIDs != null) {
			requiredIDs = requiredDataCollectorsIDs;
		}
		return requiredIDs;
	}


	public Set<String> getBasicRequiredDataCollectorsID() {
		return Collections.emptySet();
	}

	public void addRequiredDataCollectorID(String ID) {
		if ((requiredDataCollectorsIDs == null) || (requiredDataCollectorsIDs == Collections.EMPTY_SET)) {
			requiredDataCollectorsIDs = new HashSet<String>(1);
		}
		requiredDataCollectorsIDs.add(ID);
	}

	protected void tearDown() {
		if (ownedElements != null) {
			ownedElements.clear();
		}

		if (detailProviders != null) {
			detailProviders.clear();
		}

		if (variableList != null) {
			variableList.clear();
		}
		if (requiredDataCollectorsIDs != null) {
			requiredDataCollectorsIDs.clear();
		}
	}


	/**
	 * @param newIconName
	 */
	public final void setIconName(String newIconName) {
		iconName = newIconName;
	}


	/**
	 * @param newIconName
	 */
	public final void setDisabledIconName(String newIconName) {
		disabledIconName = newIconName;
	}


	public String getIconName() {
		String activeIconName = iconName;

		if(!isEnabled()){
			activeIconName = disabledIconName;
		}

		return activeIconName;
	}

	/**
	 * @return the pluginId
	 */
	public final String getPluginId() {
		return pluginId;
	}

	/**
	 * @param newPluginId the pluginId to set
	 */
	public final void setPluginId(String newPluginId) {
		if (pluginId == null || getElementType() == RESULT_ELEMENT_TYPE) {
			pluginId = newPluginId;
		}
	}

	/**
	 * @param newLabel
	 */
	public final void setLabel(String newLabel) {
		// Process the label with "." as the delimiter for bidirectional text
		label = TextProcessor.process(newLabel,"."); //$NON-NLS-1$
	}

	/**
	 * @return
	 */
	public String getLabel() {
		return label;
	}

	public boolean isEnabled() {
		return true;
	}
}
