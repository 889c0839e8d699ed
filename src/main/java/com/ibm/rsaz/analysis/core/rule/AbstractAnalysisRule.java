package com.ibm.rsaz.analysis.core.rule;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.RuleBasedCollator;
import com.ibm.icu.text.StringSearch;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.AnalysisUtil;
import com.ibm.rsaz.analysis.core.category.DefaultAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryFactory;
import com.ibm.rsaz.analysis.core.quickfix.IAnalysisQuickFix;
import com.ibm.rsaz.analysis.core.result.AbstractAnalysisResult;
import com.ibm.rsaz.analysis.core.viewer.IAnalysisViewer;

import java.io.File;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * An abstract analysis rule
 */
public  abstract  class AbstractAnalysisRule extends AbstractAnalysisElement implements IExecutableExtension {	
	/*The image extension*/
	private static final String IMAGE_EXTENSION = "_obj.gif";
	
	/*Quick fix image*/
	private static final String IMAGE_QUICK_FIX = "quickfix";	
	
	/*Severe icon constant*/
	private static final String IMAGE_SEVERE = "icons" + File.separator + "rulesevere";

	/*Warning icon constant*/
	private static final String IMAGE_WARNING = "icons" + File.separator + "rulewarn";
	
	/*Blocker icon constant*/
	private static final String IMAGE_BLOCKER = "icons" + File.separator + "ruleblocker";

	/*Critical icon constant*/
	private static final String IMAGE_CRITICAL = "icons" + File.separator + "rulecritical";

	/*Major icon constant*/
	private static final String IMAGE_MAJOR = "icons" + File.separator + "rulemajor";

	/*Info icon constant*/
	private static final String IMAGE_INFO = "icons" + File.separator + "ruleinfo";

	/*Minor icon constant*/
	private static final String IMAGE_MINOR = "icons" + File.separator + "ruleminor";

	/*Recommendation icon constant*/
	private static final String IMAGE_RECOMMENDATION = "icons" + File.separator + "rulercmdation";
	
	/*Style of combo box for parameters*/
	private static final String STYLE_COMBO = "combo";
	
	/**The progress scale*/
	private static final int PROGRESS_SCALE = 10;


	// If rule init process has already been done
	private boolean initialized = false;
	
	/** true if a custom rule */
	private boolean isCustomRule;
	
	/** True if we support Fix Everything */
	private boolean canQuickFixAll = false;

	/** set of filter qualifiers used by this rule **/
	private Set<String> filtersList = null;
	
	/**
	 * Map containing the availables quickfixes.<br>
	 * The quickfix key is a string qualifying the quickfix (string - IAnalysisQuickFix) 
	 */
	private HashMap<String, IAnalysisQuickFix> quickFixIds;
	
	/**
	 * Variable to keep the quickfix object while
	 * the configuration of the rule is read
	 */
	private IAnalysisQuickFix quickfix;
	
	/** the name of the quickfix icon (read from extension point) */
	private String quickfixIconName;
	
	
	/**
	 * Default constructor
	 */
	protected AbstractAnalysisRule() {
		super(RULE_ELEMENT_TYPE);
	}

	/**
	 * Constructor with a specified element type
	 * @param type	the specified type.
	 */
	protected AbstractAnalysisRule(int type) {
		super(type);
	}
	
	/**
	 * Run the analysis
	 * @param history	The history to search the models to analyze
	 * @see com.ibm.rsaz.analysis.core.history.AnalysisHistory
	 */
	public  abstract void analyze(AnalysisHistory history);
	
	/**
	 * Run the analysis
	 * @param history		The history to search the models to analyze
	 * @param monitor		The progress monitor
	 * @see com.ibm.rsaz.analysis.core.history.AnalysisHistory
	 */
	public void analyze(AnalysisHistory history, IProgressMonitor monitor) {
		// The finally block reports the full PROGRESS_SCALE and calls done() even when
		// analyze(history) throws, so the monitor is always closed. Progress moves in one step of
		// 10 units, never in parts.
		try {	        	        	        		
			if (monitor!=null) {
				monitor.beginTask("",PROGRESS_SCALE);
			}						
	        this.analyze(history);				
		}
		finally {
			if (monitor!=null) {
				monitor.worked(PROGRESS_SCALE);		
				monitor.done();
			}			
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.Object)
	 */
	final public void setInitializationData(IConfigurationElement config,String propertyName, Object data) {
		super.setInitializationData(config);
		
		// read out optionnal quickfix icon/decorator
		String quickFixIconStr = config.getAttribute("quickFixIcon");
		if (quickFixIconStr != null) {
			quickfixIconName = quickFixIconStr;
		}

		// If icon name is not specified set default value
		if (getIconName() == null) {
			super.setIconName("icons/analysisrule" + IMAGE_EXTENSION); //$NON-NLS-1$
		}
        
       
	}
	
	/**
	 * Enrich the rule label with the current values of parameters
	 * @return	The label with actual parameter(s) values.
	 */
	final public String getLabelWithParameters() {
		
		/*Labels variables*/
		String label = getLabel();
		
		/*Copy of label*/
		String copyOfLabel = label;
		
		/*If something to resolve*/
		if (label.length() > 0){
			
			/*Collator object*/
			RuleBasedCollator collator = (RuleBasedCollator)Collator.getInstance();
			// PRIMARY strength makes the search ignore case and accent differences.
			collator.setStrength(Collator.PRIMARY);
			
			/*Character iterator*/
			CharacterIterator i = new StringCharacterIterator(label);
			
			/*Open searching and closing searching*/
			StringSearch searchOpen = new StringSearch("<",i,collator);
			StringSearch searchClose = new StringSearch(">",i,collator);
			
			/*Open index, close index*/
			int openIndex = searchOpen.next();
			// Each "<" is paired with the next ">" found by its own search, so the nth "<" matches
			// the nth ">". Once the ">" characters run out, any remaining placeholders stay
			// unresolved.
			boolean moreVariables = openIndex != -1;
			int closeIndex = -1;
			
			/*Parse all variables*/
			while (moreVariables) {
				closeIndex = searchClose.next();
				
				/*If no close index*/
				if (closeIndex == -1) {
					moreVariables = false;
				}
				else {
			
					/*Copy variable*/
					String variable = label.substring(openIndex+1,closeIndex);
					
					/*Get parameter*/
					AnalysisParameter parameter = this.getParameter(variable);
					
					/*If parameter found*/
					if (parameter != null){
						
						/*Localized value*/
						String value = parameter.getLocalizedValue();
						
						// A parameter with no localized value, or a name that matches no
						// parameter, leaves its "<name>" text in the label.
						if (value != null){
					
							/*Resolve this value*/
							StringBuffer sb = new StringBuffer("<").append(variable).append(">");
							
							/*If combo*/
							if (STYLE_COMBO.equals(parameter.getStyle())){
								// For a combo the stored value is an index into getComboValues().
								// For example, value "1" with values [low, high] gives "high". A
								// value that is not numeric makes parseInt throw.
								copyOfLabel =	AnalysisCorePlugin.replace(copyOfLabel,sb.toString(),parameter.getComboValues().get(Integer.parseInt(value)));
							}
							else {
								copyOfLabel =	AnalysisCorePlugin.replace(copyOfLabel,sb.toString(),value);							
							}
						}
					}
										
					/*Next open index*/
					openIndex = searchOpen.next();
					moreVariables = openIndex != -1;
				}
			}
			
			// Offsets always come from the unchanged label and replacements go into the copy. This
			// means substituted text that contains angle brackets is never parsed again.
			label = copyOfLabel;
		}
	    
	    // An empty label is returned as is.
	    return label;
	}	
	
	/**
	 * Return an appropriate icon for the rule.
	 * <br><br>There is 2 sets of icons/severities:
	 * <tt>1/ recommendation / warning / severe </tt> <br>
	 * <tt>2/ info / minor / major / critical / blocker </tt>  <br>
	 * Depending on the user preference the set will be different
	 */
	final public String getIconName() {
    	  
    	String iconName = null;
    	/*
    	 * Collator : used to compare Strings.
    	 */
    	Collator collator = Collator.getInstance();
    	
    	/*If rule from core plugin, add the severity icons*/
    	if (collator.equals(AnalysisCorePlugin.getPluginId(), this.getPluginId())) {
        	
        	// When the rule has quick fixes, "quickfix" goes between the base name and the
        	// extension. For example, "icons/rulewarn" becomes "icons/rulewarnquickfix_obj.gif",
        	// with the platform file separator after "icons".
        	String quickFixImage = "";
        	if (hasQuickFixes())
        		quickFixImage = IMAGE_QUICK_FIX;
    		/* 
    		 * Get current rule parameter as defined for the rule
    		 * (in this case we're looking for the parameter that 
    		 *  defines the SEVERITY.)
    		 */
    		AnalysisParameter parameter = getParameter(AnalysisParameter.SEVERITY);
    		
    		/*If severity has been found*/
    		if (parameter != null){
    			
    			/*Unlocalized value*/
    			String value = parameter.getValue();
    			
    			/*If value found*/
    			if (value != null){
    				// This preference is read on every call and defaults to false, which selects
    				// the three-icon set.
    				boolean fiveSeverityLevels = InstanceScope.INSTANCE.
	    					getNode(AnalysisCorePlugin.getPluginId()).
	    					getBoolean("com.ibm.rsaz.analysis.core.analysisSeverityLevels", false); 

    				// Five levels map one to one: HIGH blocker, MEDIUM_HIGH critical, MEDIUM
    				// major, MEDIUM_LOW minor, LOW info. A value outside these leaves iconName
    				// null.
    				if(fiveSeverityLevels){
	    				
	    				/*If 4 blocker*/
	    				if (AnalysisParameter.SEVERITY_HIGH.equals(value)){
	        				StringBuffer sb = new StringBuffer(IMAGE_BLOCKER).append(quickFixImage).append(IMAGE_EXTENSION);
	    					iconName = sb.toString();
	    				}
	    				/*If 3 critical*/
	    				else if (AnalysisParameter.SEVERITY_MEDIUM_HIGH.equals(value)){
	    					StringBuffer sb = new StringBuffer(IMAGE_CRITICAL).append(quickFixImage).append(IMAGE_EXTENSION);
	     					iconName = sb.toString();
	    				}
	    				/*If 2 major*/
	    				else if (AnalysisParameter.SEVERITY_MEDIUM.equals(value)){
	    					StringBuffer sb = new StringBuffer(IMAGE_MAJOR).append(quickFixImage).append(IMAGE_EXTENSION);
	    					iconName = sb.toString();				
	    				}
	    				/*If 1 minor*/
	    				else if (AnalysisParameter.SEVERITY_MEDIUM_LOW.equals(value)){
	    					StringBuffer sb = new StringBuffer(IMAGE_MINOR).append(quickFixImage).append(IMAGE_EXTENSION);
	    					iconName = sb.toString();				
	    				}    			
	    				/*If 0 info*/
	    				else if (AnalysisParameter.SEVERITY_LOW.equals(value)){
	    					StringBuffer sb = new StringBuffer(IMAGE_INFO).append(quickFixImage).append(IMAGE_EXTENSION);
	    					iconName = sb.toString();				
	    				}
    				}else{    				
		    			/*If 4 or 3 or 2, we are critical or severe*/
		    			if (AnalysisParameter.SEVERITY_HIGH.equals(value) || AnalysisParameter.SEVERITY_MEDIUM_HIGH.equals(value) || AnalysisParameter.SEVERITY_MEDIUM.equals(value)){
		    				StringBuffer sb = new StringBuffer(IMAGE_SEVERE).append(quickFixImage).append(IMAGE_EXTENSION);
		    				iconName = sb.toString();
		    			}
		    			/*If 1 warning*/
		    			else if (AnalysisParameter.SEVERITY_MEDIUM_LOW.equals(value)){
		    				StringBuffer sb = new StringBuffer(IMAGE_WARNING).append(quickFixImage).append(IMAGE_EXTENSION);
		    				iconName = sb.toString();
		    			}		
		    			/*If 0 recommendation*/
		    			else if (AnalysisParameter.SEVERITY_LOW.equals(value)){
		    				StringBuffer sb = new StringBuffer(IMAGE_RECOMMENDATION).append(quickFixImage).append(IMAGE_EXTENSION);
		    				iconName = sb.toString();
		    			}
    				}
    			}
    		}	
    	}else{ // rule from extenders
    		// The extension's quickFixIcon is used only while at least one quick fix is
    		// registered.
    		if (hasQuickFixes()) {
	    		if (quickfixIconName != null) {
	    			iconName = quickfixIconName;
	    		}
    		}
    	}
    
    	// Fallback to the inherited icon name when no severity or quick-fix icon applies.
    	if (iconName == null) {
			iconName = super.getIconName();
		}
    	
		return iconName;
	}

	/**
	 * Returns true if the rule has quick fixes
	 * @return true if the rule has quick fixes otherwise returns false.
	 */
	final public boolean hasQuickFixes() {
		boolean result = false;
		
		// An empty map counts the same as no map.
		if (quickFixIds != null && quickFixIds.size() > 0) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Set the rule quick fix for the rule.
	 * @param newId the quickfix Id.
	 */
	final public void setQuickFixId(String newId) {
		// A null id is ignored. The map is created before the lookup, so if no extension matches,
		// the map stays empty and hasQuickFixes() stays false.
		if (newId !=null) {
			if (quickFixIds== null) {
				quickFixIds = new HashMap<String, IAnalysisQuickFix>();
			}

			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.rsaz.analysis.core.analysisRuleQuickFix");
			IExtension[] extensions = extensionPoint.getExtensions();
			for (int iCtr=0; iCtr<extensions.length; iCtr++) {
				try {
					IConfigurationElement[] elements = extensions[iCtr].getConfigurationElements();
					for (int jCtr=0; jCtr<elements.length; jCtr=jCtr+1) {
						// Every element whose id matches creates a new instance. A later match
						// with the same id replaces the earlier one in the map.
						if (Collator.getInstance().equals(elements[jCtr].getAttribute("id"), newId)) {
							quickfix = (IAnalysisQuickFix)elements[jCtr].createExecutableExtension("class");
							quickFixIds.put(newId, quickfix);
						}
					}
				} catch (CoreException e) {
					// A CoreException skips only the rest of this extension; the remaining
					// extensions are still scanned.
					AnalysisCorePlugin.log(e);
				}
			}			
		}
	}
	
	/**
	 * Add a quick fix to the rule.
	 * @param quickfix	the quick fix to add to the rule.
	 */
	final public void addQuickFix(IAnalysisQuickFix quickfix) {
		if (quickfix != null) {
			if (quickFixIds == null) {
				quickFixIds = new HashMap<String, IAnalysisQuickFix>();
			}
			// Quick fixes are keyed by getId(), so adding one with an existing id replaces the
			// previous one.
			quickFixIds.put(quickfix.getId(), quickfix);
		}
	}

	/**
	 * Returns a reference to the {@link Iterator} of QuickFix Ids.
	 * @return the reference to the {@link Iterator} of QuickFix Ids or an
	 * 	empty {@link Iterator}.
	 */
	final public Iterator<String>  getQuickFixIterator() {
		Iterator<String> iterator = null;
		
		if (hasQuickFixes()) {
			// This iterates over the live key set; adding quick fixes while iterating breaks the
			// iteration.
			iterator = quickFixIds.keySet().iterator();
		}else
		{
			iterator = Collections.EMPTY_LIST.iterator();
		}
		
		return iterator;		
	}
	
	/**
	 * Get a reference to the <a href="IAnalysisQuickFix.html">IAnalysisQuickFix</a> corresponding to the
	 * specified qualifier
	 * @param newId The quickfix qualifier
	 * @return the reference to the quickfix with the specified qualifier
	 * or null if none
	 */
	final public IAnalysisQuickFix getQuickFix(String newId) {
		IAnalysisQuickFix result = null;
		
		if (hasQuickFixes()) {
			result = quickFixIds.get(newId);
		}
		
		return result;
	}
	
	/**
	 * Get the number of quick fix supported by the rule (0 if none)
	 * @return the number of quick fix supported by the rule (0 if none)
	 */
	final public int getQuickFixCount() {
		int result = 0;
		
		if (quickFixIds != null) {
			result = quickFixIds.size();
		}
		
		return result;
	}
	
	/**
	 * Returns The viewer that should be used to display the results
	 * @return	The viewer that should be used to display the results
	 */
	final public IAnalysisViewer getViewer() {
		
		IAnalysisViewer result = null;
		
		// A viewer id that resolves to no viewer falls through to the category lookup below.
		if (getViewerID()!=null){
			
			/*Viewer object*/
			IAnalysisViewer viewer = AnalysisUtil.getAnalysisViewer(getViewerID());
			if (viewer!=null) {
				result = viewer;
			}
		}
		
		if (result==null) {

			/*Default category*/
			AbstractAnalysisElement owner = this.getOwner();
			// Walk up the owner chain to the nearest DefaultAnalysisCategory. With none, the
			// result stays null.
			while((owner!=null) && (!(owner instanceof DefaultAnalysisCategory))){
				owner = owner.getOwner();
			}
			
			/*If a category has been found*/
			if (owner!=null){
				result = ((DefaultAnalysisCategory)owner).getViewer();
			}
		}
		
		return result;
	}
	
	/**
	 * @return The elements owned by the rule
	 */
	final public List<AbstractAnalysisElement> getOwnedElements() {
		return super.getOwnedElements();
	}
	
	//// getters/setters

	/**
	 * @return true if the rule is custom otherwise return false.
	 */
	final public boolean isCustom() {
		return this.isCustomRule;
	}
	
	/**
	 * Set the value of True if the rule is a custom rule
	 * @param value True if the rule is a custom rule otherwise false
	 */
	final public void setCustom(boolean value) {
		this.isCustomRule = value;
	}
	
	/** 
	 * @return True if quick fix supports Fix Everything otherwise false
	 */
	public boolean canQuickFixAll() {
		return this.canQuickFixAll;
	}

	/**
	 * Set Quick Fix Supports Fix Everything value
	 * @param canQuickFixAll True if quick fix supports Fix Everything otherwise false
	 * 
	 */
	public void setQuickFixAll(boolean canQuickFixAll) {
		this.canQuickFixAll = canQuickFixAll;
	}

	/**
	 * Add a new history result set to the rule
	 * @param historyId	The Id of the history to add results to.
	 * @param result	The result to add to the history
	 */
	final public void addHistoryResultSet(String historyId, AbstractAnalysisResult result) {
		AnalysisHistory history = AnalysisHistoryFactory.instance().getHistory(historyId);
		history.addResult(this, result);
	}	
	
	/**
	 * Add a domain qualifier to be filtered
	 * @param attribute The domain qualifier
	 */
	public void addFilteredDomain(String attribute) {
		if (filtersList == null) {
			filtersList = new HashSet<String>(5);
		}
		StringBuilder sb = new StringBuilder(attribute);
		// A domain that does not already end in "*" gets ".*" appended. For example, "com.x"
		// becomes "com.x.*" and "com.x.*" is kept as is. A null attribute throws.
		if (!attribute.endsWith("*")) {			
			sb.append(".").append("*");
		}
		// The set removes duplicate qualifiers.
		filtersList.add(sb.toString().intern());
	}

	/**
	 * Add a type qualifier to be filtered
	 * @param attribute The type qualifier
	 */
	public void addFilteredType(String attribute) {
		if (filtersList == null) {
			filtersList = new HashSet<String>(5);
		}
		// Type qualifiers are stored verbatim, with no wildcard added.
		filtersList.add(attribute.intern());
	}

	/**
	 * Returns filters list of this rule
	 * @return the filters list
	 */
	public Set<String> getFiltersSet(){
		// When filters exist, the live set is returned. Otherwise an immutable empty set is
		// returned, which callers cannot add to.
		Set<String> retVal = Collections.emptySet();
		if (filtersList != null) {
			retVal = filtersList;
		}
		return retVal;
	}

	
	/**
	 * The init method is called once before running some element 
	 * of this rule model 
	 */
	final public void init() {
		if (! initialized) {
			initImpl();
			// The flag is set only after initImpl() returns, so an init that throws is retried on
			// the next call.
			initialized = true;
		}
	}
	
	/**
	 * The init method is called once before running some element 
	 * of this rule model (interface to be overriden by extenders)
	 */
	public void initImpl() {
	}
	
	/**
	 * The rule can be hidden in AnalysisRulesTable when it's not mandatory to
	 * configure it in case of recursive call to rules of that type
	 * @return true if the rule is visible otherwise false
	 */
	public boolean isVisible() {
		return true;
	}
	
}
