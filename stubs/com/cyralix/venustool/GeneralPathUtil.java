/*
 * Stand-in for the host IDE's com.cyralix.venustool.GeneralPathUtil. The IDE's install folder is
 * read from the system property eclipse.path, default target/eclipse/ under the working folder.
 */
package com.cyralix.venustool;

import java.io.File;

public class GeneralPathUtil {
	/**
	 * Always ends with a file separator, because callers append folder names to it directly.
	 */
	public static String getEclipsePath() {
		String path = System.getProperty("eclipse.path", new File("target", "eclipse").getAbsolutePath());
		return path.endsWith(File.separator) ? path : path + File.separator;
	}
}
