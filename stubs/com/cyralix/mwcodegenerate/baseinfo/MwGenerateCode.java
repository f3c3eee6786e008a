/*
 * Plain stand-in for the host IDE's com.cyralix.mwcodegenerate.baseinfo.MwGenerateCode, the IDE's
 * own middleware generator, which is not rebuilt here: it changes nothing.
 */
package com.cyralix.mwcodegenerate.baseinfo;

import freemarker.template.TemplateException;

import java.io.IOException;

public class MwGenerateCode {
	private static final MwGenerateCode instance = new MwGenerateCode();

	public static MwGenerateCode getInstance() {
		return instance;
	}

	public void generateProcess(String targetRoot, boolean overwrite) throws IOException, TemplateException {
	}
}
