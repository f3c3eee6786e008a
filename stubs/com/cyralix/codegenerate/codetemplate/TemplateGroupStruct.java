/*
 * Stand-in for the host IDE's com.cyralix.codegenerate.codetemplate.TemplateGroupStruct: the
 * template groups, keyed by group name.
 */
package com.cyralix.codegenerate.codetemplate;

import java.util.LinkedHashMap;

public class TemplateGroupStruct {
	private final LinkedHashMap<String, TemplateInfoStruct> groups = new LinkedHashMap<>();

	public LinkedHashMap<String, TemplateInfoStruct> getGroups() {
		return groups;
	}
}
