/*
 * Plain stand-in for the host IDE's com.cyralix.periconfigview.ProjectManagerView, a view of the
 * IDE that is not rebuilt here: no project manager view is open, so it has no settings to give.
 */
package com.cyralix.periconfigview;

import java.util.LinkedHashMap;

public class ProjectManagerView {
	private static final ProjectManagerView instance = new ProjectManagerView();

	public static ProjectManagerView getInstance() {
		return instance;
	}

	public LinkedHashMap<String, String> getGDProjectManagerSetting() {
		return null;
	}
}
