package com.ibm.rsaz.analysis.example;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts Equinox with every jar of the class path as a bundle (the framework's own aside) and this plug-in as
 * its class directory, then runs the analyze application on the folder given, with a workspace under target.
 */
public final class Launcher {

	private Launcher() {
	}

	public static void main(String[] args) throws Exception {
		StringBuilder bundles = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			String name = new File(entry).getName();
			if (name.startsWith("org.eclipse.osgi-")) {
				continue;
			}
			bundles.append(bundles.length() == 0 ? "" : ",").append("reference:").append(new File(entry).getAbsoluteFile().toURI());
			if (name.startsWith("org.eclipse.equinox.common-") || name.startsWith("org.apache.felix.scr-")) {
				bundles.append("@2:start");
			} else if (name.startsWith("org.eclipse.core.runtime-")) {
				bundles.append("@3:start");
			}
		}
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("osgi.bundles", bundles.toString());
		properties.put("osgi.configuration.area", new File("target/configuration").getAbsolutePath());
		properties.put("osgi.clean", "true");
		EclipseStarter.setInitialProperties(properties);
		Object exitCode = EclipseStarter.run(new String[] {"-application", "com.ibm.rsaz.analysis.example.analyze",
				"-data", new File("target/workspace").getAbsolutePath(), "-consoleLog", args[0]}, null);
		System.exit(Integer.valueOf(0).equals(exitCode) ? 0 : 1);
	}
}
