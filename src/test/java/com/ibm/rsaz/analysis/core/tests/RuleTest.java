/*
 * Checks how a rule shows its parameters: in its label, as localized parameter values, and through
 * the icon chosen from SEVERITY and the quick fixes. Rules come from the shared manager or fresh
 * from the first template. The severity-levels preference is set only inside a try block and
 * removed in finally.
 */
package com.ibm.rsaz.analysis.core.tests;

import static org.junit.Assert.assertEquals;

import com.ibm.rsaz.analysis.core.AnalysisCorePlugin;
import com.ibm.rsaz.analysis.core.element.AnalysisParameter;
import com.ibm.rsaz.analysis.core.manager.AnalysisProviderManager;
import com.ibm.rsaz.analysis.core.provider.AbstractAnalysisProvider;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Rule labels with their parameters, parameter values and rule icons. */
@RunWith(EquinoxRunner.class)
public class RuleTest {

	private final AnalysisProviderManager manager = AnalysisProviderManager.getInstance();

	private AbstractAnalysisRule customRule() {
		// A fresh custom rule on each call, so one test's changes do not reach another.
		return ((AbstractAnalysisProvider) manager.getAnalysisElement("test.provider")).getRuleTemplates().get(0).createRule();
	}

	@Test
	public void labelShowsParameterValuesAndComboLabels() {
		// MINLINES shows as 2 and SEVERITY as its combo label.
		assertEquals("Files of 2 lines or more, Severe", manager.getRuleInstance("test.rule.files").getLabelWithParameters());
		AbstractAnalysisRule rule = customRule();
		rule.getParameter("MINLINES").setValue("1200");
		// The integer value gets a thousands separator, and the custom rule has no SEVERITY, so
		// nothing follows the line count.
		assertEquals("Files of 1,200 lines", rule.getLabelWithParameters());
	}

	@Test
	public void localizedValueFollowsTheParameterType() {
		AnalysisParameter parameter = new AnalysisParameter("P", "1234.5");
		parameter.setType("float");
		// A float value is grouped, and a whole number gains .0.
		assertEquals("1,234.5", parameter.getLocalizedValue());
		parameter.setValue("2");
		assertEquals("2.0", parameter.getLocalizedValue());
		parameter.setType("integer");
		// As an integer, 2 stays 2, and a value that does not parse is returned unchanged.
		assertEquals("2", parameter.getLocalizedValue());
		parameter.setValue("many");
		assertEquals("many", parameter.getLocalizedValue());
		parameter.setType("string");
		parameter.setValue("a.b");
		// A string value is not reformatted.
		assertEquals("a.b", parameter.getLocalizedValue());
	}

	@Test
	public void iconFollowsSeverityLevelsAndQuickFixes() {
		AbstractAnalysisRule rule = customRule();
		// Without a SEVERITY parameter the rule gets the generic rule icon.
		assertEquals("icons/analysisrule_obj.gif", rule.getIconName());
		// Adding a parameter with an existing name replaces its value, as the changing icons show.
		// Here 3 maps to severe, 1 to warning and 0 to recommendation, each with the quick-fix
		// variant.
		rule.addParameter(new AnalysisParameter("SEVERITY", "3"));
		assertEquals("icons/ruleseverequickfix_obj.gif", rule.getIconName());
		rule.addParameter(new AnalysisParameter("SEVERITY", "1"));
		assertEquals("icons/rulewarnquickfix_obj.gif", rule.getIconName());
		rule.addParameter(new AnalysisParameter("SEVERITY", "0"));
		assertEquals("icons/rulercmdationquickfix_obj.gif", rule.getIconName());

		AbstractAnalysisRule withoutQuickFix = new TestElements.FileRule();
		// Set to the core plug-in so the rule takes the core icons.
		withoutQuickFix.setPluginId(AnalysisCorePlugin.getPluginId());
		withoutQuickFix.addParameter(new AnalysisParameter("SEVERITY", "2"));
		assertEquals("icons/rulesevere_obj.gif", withoutQuickFix.getIconName());

		IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(AnalysisCorePlugin.getPluginId());
		// This preference switches to five-level icon names: 2 becomes major, 4 blocker and 0
		// info.
		preferences.putBoolean("com.ibm.rsaz.analysis.core.analysisSeverityLevels", true);
		try {
			assertEquals("icons/rulemajor_obj.gif", withoutQuickFix.getIconName());
			rule.addParameter(new AnalysisParameter("SEVERITY", "4"));
			assertEquals("icons/ruleblockerquickfix_obj.gif", rule.getIconName());
			rule.addParameter(new AnalysisParameter("SEVERITY", "0"));
			assertEquals("icons/ruleinfoquickfix_obj.gif", rule.getIconName());
		} finally {
			// Removed so later tests see the three-level icons again.
			preferences.remove("com.ibm.rsaz.analysis.core.analysisSeverityLevels");
		}
		// a rule of another plug-in keeps its own icon
		assertEquals("icons/own.gif", manager.getRuleInstance("test.rule.failing").getIconName());
	}
}
