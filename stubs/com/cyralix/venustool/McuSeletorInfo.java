/*
 * Stand-in for the host IDE's com.cyralix.venustool.McuSeletorInfo: the selected MCU's code group
 * and the key of its template group, both set by the host.
 */
package com.cyralix.venustool;

public class McuSeletorInfo {
	private String codeGroup;
	private String firstPeriConfigAndCodePath;

	public String getCodeGroup() {
		return codeGroup;
	}

	public void setCodeGroup(String codeGroup) {
		this.codeGroup = codeGroup;
	}

	public String getFirstPeriConfigAndCodePath() {
		return firstPeriConfigAndCodePath;
	}

	public void setFirstPeriConfigAndCodePath(String firstPeriConfigAndCodePath) {
		this.firstPeriConfigAndCodePath = firstPeriConfigAndCodePath;
	}
}
