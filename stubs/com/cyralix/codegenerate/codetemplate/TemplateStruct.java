/*
 * Stand-in for the host IDE's com.cyralix.codegenerate.codetemplate.TemplateStruct: one template
 * file, its path relative to its group folder, and its source type ("1" for a FreeMarker template).
 */
package com.cyralix.codegenerate.codetemplate;

import java.io.File;

public class TemplateStruct {
	private final File templateFile;
	private final String relativePath;
	private final String sourceType;

	public TemplateStruct(File templateFile, String relativePath, String sourceType) {
		this.templateFile = templateFile;
		this.relativePath = relativePath;
		this.sourceType = sourceType;
	}

	public File getTemplateFile() {
		return templateFile;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public String getSourceType() {
		return sourceType;
	}
}
