/*
 * Stand-in for the host IDE's com.cyralix.venustool.GlobalSelectInfo: holds the selected MCU.
 */
package com.cyralix.venustool;

public class GlobalSelectInfo {
	private static final GlobalSelectInfo instance = new GlobalSelectInfo();

	private final McuSeletorInfo mcuSeletorInfo = new McuSeletorInfo();

	public static GlobalSelectInfo getInstance() {
		return instance;
	}

	public McuSeletorInfo getMcuSeletorInfo() {
		return mcuSeletorInfo;
	}
}
