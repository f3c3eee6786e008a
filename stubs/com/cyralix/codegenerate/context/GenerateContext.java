/*
 * Stand-in for the host IDE's com.cyralix.codegenerate.context.GenerateContext: one place that code
 * is generated for, as ContextResolver finds it.
 */
package com.cyralix.codegenerate.context;

public class GenerateContext {
	private final String outputRoot;
	private final String dirName;
	private final boolean isDefault;
	private final boolean isSecure;

	public GenerateContext(String outputRoot, String dirName, boolean isDefault, boolean isSecure) {
		this.outputRoot = outputRoot;
		this.dirName = dirName;
		this.isDefault = isDefault;
		this.isSecure = isSecure;
	}

	public String getOutputRoot() {
		return outputRoot;
	}

	public String getDirName() {
		return dirName;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean isSecure() {
		return isSecure;
	}
}
