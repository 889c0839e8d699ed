package com.ibm.rsaz.analysis.core.provider.converter;

import com.ibm.common.components.staticanalysis.core.exceptions.SAFileExistsException;
import com.ibm.common.components.staticanalysis.core.exceptions.SAImportException;
import com.ibm.common.components.staticanalysis.core.exceptions.SAInvalidRuleParameterTypeException;
import com.ibm.common.components.staticanalysis.core.results.ISAFile;
import com.ibm.common.components.staticanalysis.core.results.ISATreeItem;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportFile;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportResult;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportRule;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportRuleCategory;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportRuleParameter;
import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportRuleProvider;
import com.ibm.common.components.staticanalysis.core.rules.ISARuleProvider;
import com.ibm.common.components.staticanalysis.internal.core.results.importers.SAImportRule;
import com.ibm.common.components.staticanalysis.internal.core.results.importers.SAImportRuleCategory;
import com.ibm.common.components.staticanalysis.internal.core.results.importers.SAImportRuleParameter;
import com.ibm.common.components.staticanalysis.internal.core.results.importers.SAImportRuleProvider;
import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.category.AbstractAnalysisCategory;
import com.ibm.rsaz.analysis.core.element.AbstractAnalysisElement;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.history.AnalysisHistoryElement;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.rsaz.analysis.core.rule.RuleComposite;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Converts the analysis history of a provider to static analysis framework results.
 * Subclasses implement
 * {@link #addRuleResult(AnalysisHistory, ISAImportResult, AbstractAnalysisRule, 
 *                                            ISAImportRule, Map) }
 * to add the results of each rule.
 * An instance of this class is obtained through
 * AbstractAnalysisProvider.getSA2SAAPIConverter
 */
public abstract class AbstractSAProviderConverter {

   // maps analysis parameter types to API parameter types (1 integer, 2 float, 3 string)
   private static final Map<String, Integer> fParamTypes = new HashMap<String, Integer>();

   static {
      // These codes match the ones read by AbstractAPIProviderConverter. A type string that is not
      // listed here maps to null.
      fParamTypes.put(AnalysisParameter.TYPE_FLOAT, 2);
      fParamTypes.put(AnalysisParameter.TYPE_INTEGER, 1);
      fParamTypes.put(AnalysisParameter.TYPE_STRING, 3);
      // default type is string
      fParamTypes.put(null, 3);
   }

   /** 
    * Convert the analysis history information contained in the provider to results
    * in the given import result.  
    * 
    * @param history history to transform input
    * @param provider the analysis provider
    * @param providerResult The analysis result to augment
    * @return the ISAImportRuleProvider for the new provider, or null if the provider
    *         is not in the history
    * @throws SAImportException
    */
   public ISARuleProvider convertSAProvider( AnalysisHistory history,
         AbstractAnalysisProvider provider, ISAImportResult providerResult ) throws SAImportException {
      
      // maps resources to the file entries created for the rule results
      Map<IResource, ISAFile> rootResourceMap = new HashMap<IResource, ISAFile>();
      // create the history provider for the top of the tree
      AnalysisHistoryElement hProv = 
         history.getHistoryElement(provider);
      
      // A provider with no history entry adds nothing to providerResult.
      if (hProv == null) {
         return null;
      }
      
      // add the provider as a top level element
      ISAImportRuleProvider importProvider = 
         new SAImportRuleProvider(provider.getId(), providerResult);
      
      // The PROVIDER_TYPE value is copied as is; it is -1 unless getProviderQualityType is
      // overridden.
      importProvider.setProviderType(provider.getProviderQualityType());
      importProvider.setDisplayName(provider.getLabel());
      importProvider.setElapsedTime(hProv.getElapsedTime());
      
      // The provider is added before its children are built, so an SAImportException thrown later
      // leaves a partial tree in providerResult.
      providerResult.addProvider(importProvider);
      
      // use the stacks to add a child to each analysis history element.  Move down the tree to add
      // categories as appropriate
      Stack<AnalysisHistoryElement> currHistories = new Stack<AnalysisHistoryElement>();
      // Both stacks are pushed and popped in pairs, so the top history element always matches the
      // top import item.
      Stack<ISATreeItem> currAPIAnalysis =  new Stack<ISATreeItem>();
      
      // add the part under top provider here
      currHistories.push(hProv);
      currAPIAnalysis.push(importProvider);
      while (!currHistories.empty()) {
         AnalysisHistoryElement heParent = currHistories.pop();
         AbstractAnalysisElement elemParent = history.getAnalysisElement(heParent );
         ISATreeItem saParent = currAPIAnalysis.pop();
         Collection<? extends AbstractAnalysisElement> children = 
            elemParent instanceof RuleComposite ? 
                  ((RuleComposite) elemParent).getChildren() : 
                     elemParent.getOwnedElements();
         // A RuleComposite contributes its child rules, and other elements contribute their owned
         // elements. Children that are neither categories nor rules are skipped.
         for (AbstractAnalysisElement analysisChild : children) {
            
            if (analysisChild.getElementType() == AbstractAnalysisElement.CATEGORY_ELEMENT_TYPE) {
               
               AbstractAnalysisCategory cat = (AbstractAnalysisCategory) analysisChild;
               
               // the category is only added if it has an entry in the history
               AnalysisHistoryElement hCat = history.getHistoryElement(cat);
               // A category without a history entry is skipped together with its whole subtree.
               if (hCat != null) {
                  ISAImportRuleCategory importCat = 
                     new SAImportRuleCategory(cat.getId(), providerResult );

                  importCat.setDisplayName(cat.getLabel());
                  importCat.setElapsedTime(hCat.getElapsedTime());
                  
                  saParent.addChild(importCat);
                  currHistories.push(hCat);
                  currAPIAnalysis.push(importCat);
               }
            } else if (analysisChild.getElementType() == AbstractAnalysisElement.RULE_ELEMENT_TYPE) {
               
               AbstractAnalysisRule rule = (AbstractAnalysisRule) analysisChild;
               
               ISAImportRule importRule = new SAImportRule(rule.getId(), providerResult);
               AnalysisHistoryElement hRule = history.getHistoryElement(rule);
               
               if (hRule != null) {
                  importRule.setElapsedTime(hRule.getElapsedTime());
                  importRule.setDisplayName(rule.getLabel());
                  // get the rule's severity
                  if (rule.getParameter(AnalysisParameter.SEVERITY) != null) {
                     // The stored value must parse as an integer, or NumberFormatException
                     // propagates. The -1 for a missing severity matches the check in
                     // AbstractAPIProviderConverter.
                     importRule.setSeverity(Integer.parseInt(
                           rule.getParameter(AnalysisParameter.SEVERITY).getValue()));
                  } else {
                     importRule.setSeverity(-1);
                  }
                  
                  // add the parameters
                  addRuleParameters(importRule, hRule, providerResult);
                  
                 // The rule is attached to its parent before its results are added.
                 saParent.addChild(importRule);
                  
                  addRuleResult(history, providerResult, rule, importRule , rootResourceMap);

                  // The rule is pushed so that the child rules of a RuleComposite are converted
                  // beneath it.
                  currHistories.push(hRule);
                  currAPIAnalysis.push(importRule);
               }
            }
         }
      }
      
      return importProvider;
   }
   
   /** 
    * Analyze the history and add its results to the provider result using 
    * the source and import rule API entries
    * @param analysisHistory containing any included rule history
    * @param providerResult the result from the provider
    * @param rule the analysis rule whose results are added
    * @param importRule the import rule to augment 
    * @param rootResourceMap map between resources and API files
    * @throws SAImportException 
    */
   protected abstract void addRuleResult(
         AnalysisHistory analysisHistory,
         ISAImportResult providerResult,
         AbstractAnalysisRule rule,
         ISAImportRule importRule, 
         Map<IResource, ISAFile> rootResourceMap) throws SAImportException;

   /** 
    * Convenience method gets the API file for the datastore resource. 
    * If a file for the datastore resource
    * exists in the input map the corresponding ISAFile is returned.
    * Otherwise a file is created with the name and path from the datastore resource
    * and the ISAFile is added to the map
    * @param file a resource in the analysis datastore
    * @param rootResourceMap maps the given resource to an ISAFile item
    * @param providerResult the input result in which the file is created
    * @return the import file that has an association to the datastore resource 
    * @throws SAImportException 
    */
   protected ISAFile getSAFileFromResource(IResource file,
         Map<IResource, ISAFile> rootResourceMap, ISAImportResult providerResult) 
   throws SAImportException {
      
      // The same map is used for every rule in one conversion, so each resource gets exactly one
      // ISAFile.
      if (rootResourceMap.get(file) == null) {
         ISAImportFile importFile;
         try {
            // Files are created by name only. If a file of that name already exists in the result,
            // SAFileExistsException is thrown and the existing file is reused.
            importFile = providerResult.createFile(file.getName());
         } catch (SAFileExistsException fee) {
            
            // use the file that already exists in the result
            importFile = fee.getExistingFile();
         }
         // For example, /StaticAnalysisProject/p/src/A.java becomes src/A.java, while a path such
         // as /p/src/A.java is kept whole.
         if (file.getFullPath().segmentCount() > 0 && file.getFullPath().segment(0).equals( "StaticAnalysisProject" )) { //$NON-NLS-1$
            importFile.setQualifiedName(file.getFullPath().removeFirstSegments(2).toString());
         } else {
            importFile.setQualifiedName(file.getFullPath().toString());
         }
         // Any resource that is not an IFile, such as a folder or project, is marked as a
         // directory.
         importFile.setDirectory(!(file instanceof IFile));
         importFile.setFile(file.getLocation().toFile());
         rootResourceMap.put(file, importFile);
      }
      
      return rootResourceMap.get(file);
   }
   
   /**
    * Severity is skipped here because setSeverity already carries it on the import rule. A
    * parameter with an invalid type is logged and left out, and the other parameters are still
    * added.
    */
   private void addRuleParameters(ISAImportRule importRule, AnalysisHistoryElement historyElement, ISAImportResult result) {
      
      for (AnalysisParameter param : historyElement.getAnalysisVariables()) {
         if (!AnalysisParameter.SEVERITY.equals(param.getName())) {
            try {
               ISAImportRuleParameter importParam = new SAImportRuleParameter(param.getName(), result);
               importParam.setParameterType(fParamTypes.get(param.getType()));
               importParam.setValue(param.getValue());
               importParam.setProperty(AnalysisParameter.FIELD_LABEL, param.getLabel());
               importParam.setProperty(AnalysisParameter.FIELD_STYLE, param.getStyle());
               importParam.setProperty(AnalysisParameter.FIELD_DESCRIPTION, param.getDescription());
               
               if ("combo".equals(param.getStyle())) {
                  // This writes the keys FIELD_COMBO_VALUES_0, FIELD_COMBO_VALUES_1 and so on, in
                  // list order. That is the layout AbstractAPIProviderConverter reads back.
                  int index = 0;
                  for (String value : param.getComboValues()) {
                     importParam.setProperty(String.format("%s_%d", AnalysisParameter.FIELD_COMBO_VALUES, index), value);
                     index++;
                  }
               }
               
               
               importRule.addParameter(importParam);
               
            } catch (SAInvalidRuleParameterTypeException e) {
               AnalysisCorePlugin.log(e);
            }
         }
      }
      
   }
}
