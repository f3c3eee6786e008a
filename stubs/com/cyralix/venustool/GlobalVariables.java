/*
 * Stand-in for the host IDE's com.cyralix.venustool.GlobalVariables: the name of the open project,
 * which the host sets.
 */
package com.cyralix.venustool;

public class GlobalVariables {
	private static final GlobalVariables instance = new GlobalVariables();

	public String ProjectName;

	public static GlobalVariables getInstance() {
		return instance;
	}
}
