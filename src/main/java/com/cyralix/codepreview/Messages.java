/*
 * Holds the user-interface strings as public static fields, which Eclipse NLS fills from the
 * "messages" resource bundle when the class is initialized. Each field name must match a key in
 * that bundle.
 */
package com.cyralix.codepreview;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties files; locale variants are looked up by suffix from this name.
	 */
	private static final String BUNDLE_NAME = "messages";

	/**
	 * The fields stay public, static and non-final, because NLS assigns their values reflectively
	 * by field name.
	 */
	public static String dialog_title;
	public static String dialog_message;

	public static String button_expandAll;
	public static String button_collapseAll;

	public static String tooltip_expandAll;
	public static String tooltip_collapseAll;

	public static String menu_close;
	public static String menu_closeOthers;
	public static String menu_closeAll;

	public static String tooltip_close;

	public static String menu_expandCurrentFolder;
	public static String menu_collapseCurrentFolder;
	public static String menu_expandAllSubfolders;
	public static String menu_collapseAllSubfolders;

	public static String checkbox_sideBySideDiff;
	public static String tooltip_sideBySideDiff;

	public static String label_newFile;
	public static String label_oldFile;

	public static String label_addedCode;
	public static String label_deletedCode;
	public static String label_modifiedCode;

	public static String button_previousDiff;
	public static String button_nextDiff;

	public static String status_noCodeAvailable;
	public static String status_unableToReadFile;
	public static String status_firstCreatedFile;
	public static String status_noChangesInFile;
	public static String status_comparedFileNotExist;

	public static String label_diffStatistics;
	public static String label_lineNumber;
	public static String label_newFileAdded;
	public static String label_newFileDeleted;
	public static String label_newFileModified;
	public static String label_lineDiffDetails;
	public static String label_noDifference;

	public static String label_oldFilePrefix;
	public static String label_newFilePrefix;

	public static String folder_New;
	public static String folder_inc;
	public static String folder_src;

	/**
	 * Shown as the text of a tree node when a folder's contents cannot be listed.
	 */
	public static String error_unableToListDirectory;
	public static String error_failedToAnalyzeLineDiff;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, because the class is used only through its static fields.
	 */
	private Messages() {
	}
}
