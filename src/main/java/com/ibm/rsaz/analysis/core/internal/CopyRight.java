package com.ibm.rsaz.analysis.core.internal;

public class CopyRight {
	public static final transient String IBMCopyRight = "\uFFFD Copyright Example Vendor 2005, 2017. All rights reserved.";
}
