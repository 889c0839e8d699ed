package com.ibm.rsaz.analysis.core.util;

import org.eclipse.core.runtime.Platform;

/**
 * Operating System utility.
 */
public class OSUtil {
	
	private static boolean AIX = false;
	private static boolean WIN32 = false;
	
	static{
		// The flags are computed once at class load and never refreshed.
		updateOSFlags();
	}

	/**
	 * Update flags corresponding to the running OS.
	 */
	private static void updateOSFlags(){
		// Exact match against the platform's OS constants.
		AIX = Platform.OS_AIX.equals(Platform.getOS());
		WIN32 = Platform.OS_WIN32.equals(Platform.getOS());
	}

	/**
	 * True if the platform is AIX
	 * @return boolean
	 */
	public static boolean isAIX() {
		return AIX;
	}

	/**
	 * True if the platform is Windows
	 * @return boolean
	 */
	public static boolean isWin32() {
		return WIN32;
	}

}
