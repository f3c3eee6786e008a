/*
 * Stand-in for the host IDE's com.cyralix.codegenerate.codetemplate.TemplateInfoStruct: the
 * templates of one group, keyed by their path relative to the group folder.
 */
package com.cyralix.codegenerate.codetemplate;

import java.util.LinkedHashMap;

public class TemplateInfoStruct {
	private final LinkedHashMap<String, TemplateStruct> template = new LinkedHashMap<>();

	public LinkedHashMap<String, TemplateStruct> getTemplate() {
		return template;
	}
}
