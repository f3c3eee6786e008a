/*
 * Stand-in for the host IDE's com.cyralix.periconfigview.utils.ProjectManagerSettingUtil: keeps the
 * project manager settings it is given.
 */
package com.cyralix.periconfigview.utils;

import java.util.LinkedHashMap;

public class ProjectManagerSettingUtil {
	private static LinkedHashMap<String, String> projectManagerSettingMap = new LinkedHashMap<>();

	public static void setProjectManagerSettingMap(LinkedHashMap<String, String> map) {
		projectManagerSettingMap = map;
	}
}
