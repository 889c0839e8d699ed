/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.internal.core.results.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class SACommonUtilities {

	private SACommonUtilities() {
	}

	/** @return the MD5 signature of the stream's content; the stream is closed */
	public static byte[] generateSignature(InputStream input) throws NoSuchAlgorithmException, IOException {
		MessageDigest digest = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
		try (InputStream in = input) {
			byte[] buffer = new byte[8192];
			for (int count = in.read(buffer); count >= 0; count = in.read(buffer)) {
				digest.update(buffer, 0, count);
			}
		}
		return digest.digest();
	}

	public static boolean compareSignatures(byte[] first, byte[] second) {
		return first != null && Arrays.equals(first, second);
	}
}
