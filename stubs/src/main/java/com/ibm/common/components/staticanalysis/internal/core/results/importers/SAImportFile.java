/* Stand-in for IBM's static-analysis common component, which no registry serves: written from its callers in com.ibm.rsaz.analysis.core. */
package com.ibm.common.components.staticanalysis.internal.core.results.importers;

import com.ibm.common.components.staticanalysis.core.results.importers.ISAImportFile;
import com.ibm.common.components.staticanalysis.internal.core.results.utilities.SACommonUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;

/** A file of a result: its content and MD5 signature are taken from the disk when the result is written. */
public class SAImportFile implements ISAImportFile, Serializable {

	private static final long serialVersionUID = 1L;

	private final String baseName;
	private final SAImportResult result;
	private String qualifiedName;
	private boolean directory;
	private transient File file;
	private byte[] content;
	private byte[] signature;

	SAImportFile(String baseName, SAImportResult result) {
		this.baseName = baseName;
		this.result = result;
	}

	public String getBaseName() {
		return baseName;
	}

	public String getQualifiedName() {
		return qualifiedName;
	}

	public void setQualifiedName(String newQualifiedName) {
		qualifiedName = newQualifiedName;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean newDirectory) {
		directory = newDirectory;
	}

	public void setFile(File newFile) {
		file = newFile;
	}

	public byte[] getSignature() {
		return signature;
	}

	public File getFile(boolean extract) {
		String unzipDirectory = result.getUnZipDirectory();
		if (!extract || unzipDirectory == null) {
			return file;
		}
		File target = new File(unzipDirectory, qualifiedName);
		try {
			if (directory) {
				target.mkdirs();
			} else if (content != null) {
				target.getParentFile().mkdirs();
				Files.write(target.toPath(), content);
			} else {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return target;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		if (file != null && file.isFile()) {
			content = Files.readAllBytes(file.toPath());
			try {
				signature = SACommonUtilities.generateSignature(new ByteArrayInputStream(content));
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
		}
		out.defaultWriteObject();
	}
}
