package com.ibm.rsaz.analysis.core.provider.converter;

import com.ibm.common.components.staticanalysis.core.exceptions.SAInvalidRuleParameterTypeException;
import com.ibm.common.components.staticanalysis.core.results.ISABase;
import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.ISAResult;
import com.ibm.common.components.staticanalysis.core.results.ISATreeItem;
import com.ibm.common.components.staticanalysis.core.results.rules.ISARuleResult;
import com.ibm.common.components.staticanalysis.core.rules.ISARule;
import com.ibm.common.components.staticanalysis.core.rules.ISARuleCategory;
import com.ibm.common.components.staticanalysis.core.rules.ISARuleParameter;
import com.ibm.common.components.staticanalysis.core.rules.ISARuleProvider;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.CoreMessages;
import com.ibm.rsaz.analysis.core.category.AbstractAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Implementers should provide an implementation for 
 * {@link #addRuleResult(ISARuleResult, AnalysisHistory, Map, ISAResult)
 *                                       addRuleResult()}
 * if they want to view rule results in the framework's analysis viewers.  An
 * instance of this class needs to be supplied from an extension to the 
 * com.ibm.rsaz.analysis.core.provider extension point.
 * <p>
 * The convertAPIProvider method need not be overridden
 * 
 */
public abstract class AbstractAPIProviderConverter {

   // maps API parameter types (0 boolean, 1 integer, 2 float, 3 string) to analysis parameter types
   private static final Map<Integer, String> fParamTypes = new HashMap<Integer, String>();

   static {
      // Type 0 maps to the string type. Its value is written with String.valueOf on a boolean, so
      // it arrives as "true" or "false".
      fParamTypes.put(0, AnalysisParameter.TYPE_STRING);
      fParamTypes.put(2, AnalysisParameter.TYPE_FLOAT);
      fParamTypes.put(1, AnalysisParameter.TYPE_INTEGER);
      fParamTypes.put(3, AnalysisParameter.TYPE_STRING);
   }
   
   /**
    * To create the analysis history across different levels, this method uses two
    * stacks to correlate the history to the API result tree.
    * 
    * At each level it adds children that are of type ISARuleCategory and ISARule 
    * to the history and to the stacks.  Rule results are passed to
    * {@link #addRuleResult(ISARuleResult, AnalysisHistory, Map, ISAResult)}.
    * You can override this method, but this method
    * should provide sufficient coverage to adapt to most uses.
    * 
    * @param analysisHistory update with the result entries
    * @param apiProvider API provider
    * @param fileResourceMap maps API file entries to resources in the analysis
    * @param analysisAPIResult API analysis result
    */
   public void convertAPIProvider(AnalysisHistory analysisHistory,
         ISARuleProvider apiProvider, Map<ISAFile, IResource> fileResourceMap, ISAResult analysisAPIResult) {
      
      // create the history provider for the top of the tree
      AbstractAnalysisElement provider = AnalysisProviderManager.getInstance()
            .getAnalysisElement(apiProvider.getName());
      
      // the provider extension may have been removed.  Simply return
      // if analysis element is not present
      if (provider == null || !(provider instanceof AbstractAnalysisProvider)) {
         // If the provider name is not registered as an AbstractAnalysisProvider, the history is
         // left unchanged.
         return;
      }
      

      // The root history element has a null parent.
      AnalysisHistoryElement heProvider =  new AnalysisHistoryElement(
            analysisHistory, null, provider );
      
      // use the stacks to add a child to each analysis history element.  Move down the tree to add
      // categories as appropriate
      Stack<AnalysisHistoryElement> currHistories = new Stack<AnalysisHistoryElement>();
      // The two stacks are always pushed and popped together, so the top history element is always
      // the parent of the top API item.
      Stack<ISATreeItem> currAPIAnalysis =  new Stack<ISATreeItem>();
      
      // add the part under top provider here
      currHistories.push(heProvider);
      currAPIAnalysis.push(apiProvider);
      // This is a depth-first walk. Children pushed last are expanded first, so sibling subtrees
      // are converted in reverse order.
      while (!currHistories.empty()) {
         AnalysisHistoryElement heParent = currHistories.pop();
         ISATreeItem saParent = currAPIAnalysis.pop();
         // Children that are not a category, a rule or a rule result are skipped.
         for (ISATreeItem analysisChild : saParent.getChildren()) {
            if (analysisChild instanceof ISARuleCategory) {
               AbstractAnalysisElement category = 
                  AnalysisProviderManager.getInstance()
                     .getAnalysisElement(analysisChild.getName());
               
                // The category may no longer be on the extension point registry.
                // For these cases, do not add the category to the history
               if (category != null && category instanceof AbstractAnalysisCategory) {
                  // Children of an unregistered category are never pushed, so its whole subtree is
                  // dropped, including any rule results.
                  heProvider =  new AnalysisHistoryElement(
                        analysisHistory, heParent, category );
                  currHistories.push(heProvider);
                  currAPIAnalysis.push(analysisChild);
               }
            } else if (analysisChild instanceof ISARule) {
               
               // look up the analysis element associated with this id and add it to the 
               // history
               AbstractAnalysisElement rule = AnalysisProviderManager.getInstance()
                     .getAnalysisElement(analysisChild.getName());
               
               // same as above. if the item is not on the registry, do not add it to the 
               // history.
               if (rule != null && rule instanceof AbstractAnalysisRule) {
                  // Rules are pushed as well, because their rule results are children in the API
                  // tree and are reached only when the rule is popped.
                  heProvider = new AnalysisHistoryElement(
                        analysisHistory, heParent, rule );
                  
                  // pick up the parameters
                  ISARule childRule = (ISARule) analysisChild;
                  addRuleParameters(childRule, heProvider);
                  currHistories.push(heProvider);
                  currAPIAnalysis.push(analysisChild);
               }
            } else if (analysisChild instanceof ISARuleResult) {
               
               // since this is the end of the tree, simply add it to the results. 
               addRuleResult((ISARuleResult) analysisChild, 
                     analysisHistory, fileResourceMap, analysisAPIResult);
            }
         }
      }
         
   }

   /**
    * A missing property becomes "", so labels, descriptions and styles set from it are never null.
    */
   private String getProperty(ISABase entry, String key) {
      
      Object objVal = entry.getProperty(key);
      if (objVal != null) {
         return objVal.toString();
      }
      return "";
      
   }
   protected abstract void addRuleResult(ISARuleResult ruleResult, AnalysisHistory analysisHistory,
         Map<ISAFile, IResource> fileResourceMap, ISAResult analysisAPIResult);
   
   
   /**
    * Elapsed time is added before the parameters are read, so it is kept even when a parameter
    * type is invalid. An SAInvalidRuleParameterTypeException drops every parameter of the rule,
    * because setAnalysisVariables is then never called.
    */
   private void addRuleParameters(ISARule apiRule, AnalysisHistoryElement historyElement) {
      
      List<AnalysisParameter> params = new ArrayList<AnalysisParameter>();
      // add the rule elapsed time
      historyElement.increaseElapsedTime(apiRule.getElapsedTime());
      try {
         for (ISARuleParameter saParam : apiRule.getRuleParameters()) {
            String value = "";
            
            
            // A type outside 0 to 3 keeps the empty value and gets a null type from fParamTypes.
            switch (saParam.getParameterType()) {
               case 0:
                  value = String.valueOf(saParam.getBooleanValue());
                  break;
               case 1:
                  value = String.valueOf(saParam.getIntValue());
                  break;
               case 2:
                  value = String.valueOf(saParam.getDoubleValue());
                  break;
               case 3:
                  value = saParam.getStringValue();
                  break;
            }

            AnalysisParameter param = new AnalysisParameter(saParam.getName(), value);
            param.setLabel(getProperty(saParam, AnalysisParameter.FIELD_LABEL));
            param.setDescription(getProperty(saParam, AnalysisParameter.FIELD_DESCRIPTION));
            param.setStyle(getProperty(saParam, AnalysisParameter.FIELD_STYLE));
            param.setType(fParamTypes.get(saParam.getParameterType()));
            
            // set up for combo values if necessary
            if ("combo".equals(param.getStyle())) {
               // Combo values are read from the keys FIELD_COMBO_VALUES_0, FIELD_COMBO_VALUES_1
               // and so on, until the first missing index. A gap ends the list, and each value
               // must be a String.
               int comboValIndex = 0;
               while (true) {
                  String key = String.format("%s_%d", AnalysisParameter.FIELD_COMBO_VALUES, comboValIndex);
                  Object objVal = saParam.getProperty( key );
                  if (objVal == null) {
                     break;
                  }
                  param.addComboValue( (String) objVal );
                  comboValIndex++;
               }
            }
            params.add(param);
         }
         
         // A severity of -1 means the rule has none, so no severity parameter is added.
         if (apiRule.getSeverity()!= -1) {
            // add the parameter for the severity
            AnalysisParameter sevParam = new AnalysisParameter();
            sevParam.setName(AnalysisParameter.SEVERITY);
            // The value is the numeric severity, while the combo holds only the labels.
            sevParam.setValue(String.valueOf(apiRule.getSeverity()));
            sevParam.setStyle("combo");
            sevParam.setType(AnalysisParameter.getTypeString());
            sevParam.setLabel(CoreMessages.label_parameter_severity);
            sevParam.setDescription(CoreMessages.label_parameter_severity_description);
            
            // The preference defaults to false, which gives three severity labels; true gives
            // five.
            boolean fiveSeverityLevels = InstanceScope.INSTANCE.getNode(AnalysisCorePlugin.getPluginId()).getBoolean("com.ibm.rsaz.analysis.core.analysisSeverityLevels", false);
            if (fiveSeverityLevels) {
           	 
               sevParam.addComboValue(CoreMessages.label_parameter_severity_info);
               sevParam.addComboValue(CoreMessages.label_parameter_severity_minor);
               sevParam.addComboValue(CoreMessages.label_parameter_severity_major);
               sevParam.addComboValue(CoreMessages.label_parameter_severity_critical);
               sevParam.addComboValue(CoreMessages.label_parameter_severity_blocker);
            } else {
               sevParam.addComboValue(CoreMessages.label_parameter_severity_recommendation);
               sevParam.addComboValue(CoreMessages.label_parameter_severity_warning);
               sevParam.addComboValue(CoreMessages.label_parameter_severity_severe);
            }
            params.add(sevParam);
         }
      
         historyElement.setAnalysisVariables(params);
         
      } catch (SAInvalidRuleParameterTypeException e) {
         AnalysisCorePlugin.log(e);
      }
      
   }
}
