/*
 * Builds a Swing code-preview panel for the folder named by CodePreviewUtil.GetNewFilePath, with a
 * FileTreePanel on the left and a tabbed pane of open files on the right. A file opens either in a
 * plain syntax-highlighted view or in a side-by-side view against its old copy at
 * CodePreviewUtil.getFileOldPath. The side-by-side view uses java-diff-utils to align both texts
 * row by row, highlight changed rows, count changes, jump between them, feed a DiffScrollViewPanel
 * and explain one clicked line character by character. After each tab change, the open tab titles
 * and the selected title go to user Preferences, and restoreLastSession reads them back.
 * reCreateCodePreview needs the host panel that createPartControl or updateCodePreview creates,
 * and the single object comes from getInstance.
 */
package com.cyralix.codepreview;

import com.cyralix.codepreview.util.CodePreviewUtil;
import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.Patch;
import com.github.difflib.text.DiffRow;
import com.github.difflib.text.DiffRowGenerator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * One shared object holds the host panel and the current tabbed pane, but most of the diff and
 * layout helpers are static and work only on the components passed to them.
 */
public class CodePreview {
	// Color definitions for diff highlighting in code preview
	public static final Color DIFFCOLOR_ADDED = new Color(0xFF, 0xFF, 0x00);    // Yellow background for added code
	public static final Color DIFFCOLOR_DELETED = new Color(0x00, 0x00, 0xFF);  // Blue background for deleted code
	public static final Color DIFFCOLOR_MODIFIED = new Color(0xFF, 0x00, 0x00); // Red background for modified code
	/**
	 * Light gray, turned into a "#RRGGBB" string (here "#C0C0C0") for the header block of the
	 * line-detail panel whenever the clicked line is added, deleted or modified.
	 */
	public static final Color GRAY_LIGHT = new Color(0xC0, 0xC0, 0xC0);

	/** 
	 * Reason for opening a file in normal view
	 */
	public enum NormalViewEnmu {
		/**
		 * Used by the unreadable-copy fallback, where the normal view shows no note. The values
		 * are passed as ordinals to openFileSideBySideDiffView_OpenNormalView and compared there
		 * as ints, so reordering the constants changes nothing as long as both sides use
		 * ordinal().
		 */
		NORMAL,
		/** Compared file does not exist */
		NOCOMPAREFILE,
		/** File has no differences compared to old file */
		NODIFF,
	}

	/**
	 * Host panel returned by createPartControl and rebuilt by updateCodePreview. The diff view
	 * method declares a local variable of the same name, so inside that method the name refers to
	 * the new-file panel, not this field.
	 */
	private JComponent codePreviewPanel;

	/**
	 * One preferences node per package, shared by every instance. It holds only the two keys
	 * below, and clearAllPreferences empties all of it.
	 */
	private static final Preferences prefs = Preferences.userNodeForPackage(CodePreview.class);
	/**
	 * Stores the trimmed, non-blank tab titles joined with ";", for example "A.java;B.java".
	 */
	private static final String OPENED_FILES_KEY = "openedFiles";
	/**
	 * Stores the title of the selected tab, or an empty string when none is selected.
	 */
	private static final String SELECTED_FILE_KEY = "selectedFile";

	// 右侧标签页面板
	private JTabbedPane currentTabbedPane;

	// 添加全局实例管理
	private static CodePreview instance;
	
	// 私有构造函数，确保单例模式
	private CodePreview() {
		// 构造函数现在不需要直接创建界面
	}
	
	// 获取单例实例的方法
	public static CodePreview getInstance() {
		// The second test inside the lock lets only one of two threads that both passed the first
		// test create the object.
		if (instance == null) {
			synchronized (CodePreview.class) {
				if (instance == null) {
					instance = new CodePreview();
				}
			}
		}
		return instance;
	}
	
	// 清理实例的方法
	public static synchronized void clearInstance() {
		// After this the next getInstance builds a new object with no host panel, so
		// createPartControl or updateCodePreview must run again before reCreateCodePreview.
		if (instance != null) {
			instance = null;
		}
	}
	
	/**
	 * Creates a new empty host panel and wipes every stored preference. A later restoreLastSession
	 * therefore finds only tabs saved after this call. No file content is built here;
	 * updateCodePreview or reCreateCodePreview fills the panel.
	 */
	public JComponent createPartControl() {
		codePreviewPanel = new JPanel(new BorderLayout());

		clearAllPreferences();
		return codePreviewPanel;
	}

	/**
	 * Removes the keys one at a time and then flushes. A failure is printed and swallowed, so keys
	 * removed before the failure stay removed.
	 */
	private static void clearAllPreferences() {
		try {
			// 遍历所有键并删除它们
			for (String key : prefs.keys()) {
				prefs.remove(key);
			}
			// 强制将更改写入存储
			prefs.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On the first call this only creates the panel. Later calls go through dispose, which empties
	 * the panel and drops currentTabbedPane, before rebuilding, so no state from the old tabs
	 * survives into the new view.
	 */
	public void updateCodePreview() {
		if (codePreviewPanel == null) {
			codePreviewPanel = new JPanel(new BorderLayout());
		}
		else {
			dispose();
			codePreviewPanel.removeAll();
		}

		reCreateCodePreview();

		// The children were replaced after the panel may already be on screen, so layout and
		// painting have to be requested explicitly.
		codePreviewPanel.revalidate();
		codePreviewPanel.repaint();
	}

	/**
	 * Setting currentTabbedPane to null makes saveCurrentState return early until
	 * reCreateCodePreview assigns a new pane. This keeps a discarded pane from overwriting the
	 * stored session.
	 */
	public void dispose() {
		if (codePreviewPanel == null) {
			return;
		}

		codePreviewPanel.removeAll();
		currentTabbedPane = null; // 清除引用
	}

	/**
	 * When the root path is not an existing directory, only a message label is added and
	 * currentTabbedPane keeps its previous value (null after dispose). Otherwise the tabbed pane
	 * is made current before the listener and tree are attached, and the old session is restored
	 * later on the event thread.
	 */
	public void reCreateCodePreview() {
		// 创建主分割面板
		String codePreviewFileRootPath = CodePreviewUtil.GetNewFilePath();
		File rootFolder = new File(codePreviewFileRootPath);
		if (!rootFolder.exists() || !rootFolder.isDirectory()) {
			JLabel errorLabel = new JLabel(Messages.status_noCodeAvailable);
			errorLabel.setHorizontalAlignment(SwingConstants.LEFT);
			codePreviewPanel.add(errorLabel, BorderLayout.NORTH);
			return;
		}

		// The layout is set again because this method can also run on a panel that was created
		// elsewhere.
		codePreviewPanel.setLayout(new BorderLayout());

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// Fixed width in pixels for the left component at creation time.
		splitPane.setDividerLocation(250); // 设置左侧文件树的宽度

		// 创建右侧标签页面板
		JTabbedPane rightTabbedPane = new JTabbedPane();
		rightTabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

		// 设置当前标签页引用
		currentTabbedPane = rightTabbedPane;

		// 标签页切换时保存状态
		rightTabbedPane.addChangeListener(e -> {
			// Fires whenever the selected tab changes, including selections caused by addTab and
			// remove, so every open, close and switch rewrites both preference keys.
			saveCurrentState();
		});

		// 创建并显示文件树面板
		FileTreePanel fileTreePanel = new FileTreePanel(rootFolder, rightTabbedPane);

		splitPane.setLeftComponent(fileTreePanel);
		splitPane.setRightComponent(rightTabbedPane);

		codePreviewPanel.add(splitPane, BorderLayout.CENTER);

		// 在面板创建完成后恢复上一次的会话状态
		SwingUtilities.invokeLater(() -> {
			// Deferred so that it runs after the split pane has been added and the current event
			// has finished. Each restored tab goes through the normal open path, which saves state
			// again as it goes.
			restoreLastSession(rootFolder, rightTabbedPane);
		});
	}

	/**
	 * 还原上一次打开的文件标签和选中状态
	 * @param rootFolder 根文件夹
	 * @param tabbedPane 标签页面板
	 */
	private void restoreLastSession(File rootFolder, JTabbedPane tabbedPane) {
		// Both keys are read into locals before any tab opens, because every tab opened below
		// triggers saveCurrentState and rewrites these keys.
		String openedFilesStr = prefs.get(OPENED_FILES_KEY, "");
		String selectedFileName = prefs.get(SELECTED_FILE_KEY, "");

		if (openedFilesStr.isEmpty()) {
			return;
		}

		// Entries are trimmed and blank ones skipped, so "A.java; ;B.java" restores A.java and
		// B.java.
		String[] fileNames = openedFilesStr.split(";");
		int selectedIndex = -1;

		for (int i = 0; i < fileNames.length; i++) {
			String fileName = fileNames[i].trim();
			if (fileName.isEmpty()) {
				continue;
			}

			// 在根目录下查找文件
			File file = findFileInDirectory(rootFolder, fileName);
			// Only the bare name is stored, so when several files share a name, the file that
			// findFileInDirectory reaches first is reopened. Names that match no file are skipped
			// without notice.
			if (file != null && file.exists() && file.isFile()) {
				// 打开文件（默认使用差异视图）
				openFileSideBySideDiffView(file, tabbedPane);

				// 记录需要选中的索引
				if (fileName.equals(selectedFileName)) {
					// The tab just added is the last one, so its index is the count minus one.
					selectedIndex = tabbedPane.getTabCount() - 1;
				}
			}
		}

		// 设置选中的标签
		if (selectedIndex >= 0 && selectedIndex < tabbedPane.getTabCount()) {
			// Stays at -1, and nothing is selected here, when the saved selected name was empty or
			// matched no file that could be reopened.
			tabbedPane.setSelectedIndex(selectedIndex);
		}
	}

	/**
	 * 在指定目录中查找文件
	 * @param directory 要查找的目录
	 * @param fileName 要查找的文件名
	 * @return 找到的文件,如果未找到则返回null
	 */
	private static File findFileInDirectory(File directory, String fileName) {
		// Searches depth-first, but checks the files of a folder before any of its subfolders.
		// With root/X.java and root/a/X.java the search returns root/X.java. Among siblings the
		// order comes from listFiles, which the platform does not fix.
		if (directory == null || !directory.isDirectory()) {
			return null;
		}

		File[] files = directory.listFiles();
		// listFiles returns null when the path cannot be listed, and the search treats that folder
		// as having no match.
		if (files == null) {
			return null;
		}

		// 首先遍历当前目录的文件
		for (File file : files) {
			if (file.isFile() && file.getName().equals(fileName)) {
				return file;
			}
		}

		// 如果当前目录没找到,再遍历子目录
		for (File file : files) {
			if (file.isDirectory()) {
				File found = findFileInDirectory(file, fileName);
				if (found != null) {
					return found;
				}
			}
		}

		return null;
	}

	/**
	 * Derives the session from the tab titles alone, not from the File stored on each tab. With
	 * tabs "A.java" and "B.java" and index 1 selected, it stores "A.java;B.java" and "B.java". A
	 * failed flush is printed but does not undo the put calls.
	 */
	public void saveCurrentState() {
		if (currentTabbedPane == null) {
			return;
		}

		StringJoiner openedFiles = new StringJoiner(";");

		// 收集所有打开的标签页文件名
		for (int i = 0; i < currentTabbedPane.getTabCount(); i++) {
			String tabTitle = currentTabbedPane.getTitleAt(i);
			if (tabTitle != null && !tabTitle.trim().isEmpty()) {
				openedFiles.add(tabTitle.trim());
			}
		}

		// 获取当前选中的标签页文件名
		String selectedFileName = "";
		int selectedIndex = currentTabbedPane.getSelectedIndex();
		if (selectedIndex >= 0 && selectedIndex < currentTabbedPane.getTabCount()) {
			// getTitleAt still returns the title given to addTab, even though a custom component
			// is shown in its place.
			selectedFileName = currentTabbedPane.getTitleAt(selectedIndex);
		}

		// 保存到Preferences
		prefs.put(OPENED_FILES_KEY, openedFiles.toString());
		// Guards against a null title so that put never receives null.
		prefs.put(SELECTED_FILE_KEY, selectedFileName != null ? selectedFileName : "");

		// 强制写入存储
		try {
			prefs.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Open file in normal view mode
	 * @param file The file to display
	 * @param tabbedPane The tabbed pane to add the file to
	 */
	private void openFileNormalView(File file, JTabbedPane tabbedPane) {
		// The plain view reached by unchecking the diff checkbox. Unlike the fallback view its
		// checkbox stays enabled, so checking it rebuilds the diff view. If the file is already
		// open, the existing tab is selected instead.
		String fileName = file.getName();

		// Check if file is already open
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			String title = tabbedPane.getTitleAt(i);
			// A tab matches only when the title and the File kept as a client property on its
			// content panel both match. Same-named files from different folders therefore get
			// separate tabs. The cast assumes the tab component is a JComponent, as the panels
			// added in this class are.
			if (title.equals(fileName) && file.equals(((JComponent) tabbedPane.getComponentAt(i)).getClientProperty(File.class))) {
				tabbedPane.setSelectedIndex(i);
				// 状态已经通过统一的状态保存机制处理
				saveCurrentState();
				return;
			}
		}

		// 创建RSyntaxTextArea用于显示文件内容
		RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setEditable(false);

		// 设置语法高亮和其他编辑器选项, 统一提到独立函数
		initRSyntaxTextArea(textArea, fileName);
		
		RTextScrollPane scrollPane = new RTextScrollPane(textArea);
		scrollPane.setLineNumbersEnabled(true);   // Enable line numbers
		scrollPane.setFoldIndicatorEnabled(true); // Enable code folding

		// 创建复选框来切换视图模式
		JCheckBox sideBySideDiffCheckBox = new JCheckBox(Messages.checkbox_sideBySideDiff);
		sideBySideDiffCheckBox.setToolTipText(Messages.tooltip_sideBySideDiff);
		sideBySideDiffCheckBox.addActionListener(e -> {
			boolean isSideBySideDiffChecked = sideBySideDiffCheckBox.isSelected();
			// Find current tab index
			int currentIndex = tabbedPane.indexOfComponent(sideBySideDiffCheckBox.getParent().getParent());
			if (currentIndex >= 0) {
				// Remove current tab
				tabbedPane.remove(currentIndex);
				// Open file in selected view mode
				if (isSideBySideDiffChecked) {
					// The rebuilt view is appended as a new tab, so switching mode moves the file
					// to the last tab position.
					openFileSideBySideDiffView(file, tabbedPane);
				}
				else {
					openFileNormalView(file, tabbedPane);
				}
			}
		});

		// Create content panel with checkbox and text area
		JPanel contentPanel = new JPanel(new BorderLayout());
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		topPanel.add(sideBySideDiffCheckBox);
		contentPanel.add(topPanel, BorderLayout.NORTH);
		contentPanel.add(scrollPane, BorderLayout.CENTER);

		// FileReader decodes with the platform default charset, while the diff view reads UTF-8.
		// Each line gets "\n" appended, so the text ends with a newline and any "\r\n" endings
		// become "\n".
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			StringBuilder content = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				content.append(line).append("\n");
			}
			textArea.setText(content.toString());
			// Keeps the view at the top instead of where setText left the caret.
			textArea.setCaretPosition(0);
		} catch (IOException e) {
			textArea.setText("Unable to read file: " + e.getMessage());
		}

		// Add new tab with content panel
		tabbedPane.addTab(fileName, null, contentPanel);
		// Set after addTab, whose selection event has already saved state. The duplicate check in
		// both open methods reads this property on later calls.
		contentPanel.putClientProperty(File.class, file);

		// 设置自定义标签标题面板
		int index = tabbedPane.getTabCount() - 1;
		JPanel titlePanel = createTabTitlePanel(fileName, tabbedPane);
		// The custom component with the close button and menu replaces the plain title, but
		// getTitleAt keeps returning fileName.
		tabbedPane.setTabComponentAt(index, titlePanel);
		tabbedPane.setSelectedIndex(index);

		// 状态保存已通过统一的saveCurrentState方法处理
		saveCurrentState();
	}

	// View content compare file to check if it is modified
	public void openFileSideBySideDiffView(File file, JTabbedPane tabbedPane) {
		// The checks run in a fixed order. An already open tab is reselected; a missing old copy
		// gives the normal view with the first-created note; an unreadable copy gives the normal
		// view without a note; identical contents give the normal view with the no-changes note.
		// Only when there is at least one delta is the full diff tab built, and both files are
		// then read a second time below.
		String fileName = file.getName();

		// Check if file is already open. Each tab's panel holds its file, so a same-named file in
		// another folder gets a tab of its own.
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			String title = tabbedPane.getTitleAt(i);
			if (title.equals(fileName) && file.equals(((JComponent) tabbedPane.getComponentAt(i)).getClientProperty(File.class))) {
				tabbedPane.setSelectedIndex(i);
				// 状态已经通过统一的状态保存机制处理
				saveCurrentState();
				return;
			}
		}

		// The old copy has to be a regular file; a directory at that path also leads to the
		// first-created fallback.
		File compareFileTemp = new File(CodePreviewUtil.getFileOldPath(file));
		if (!compareFileTemp.exists() || !compareFileTemp.isFile()) {
			// Compare file does not exist, fallback to normal view
			openFileSideBySideDiffView_OpenNormalView(file, tabbedPane, fileName, NormalViewEnmu.NOCOMPAREFILE.ordinal());
			return;
		}

		// Compare file exist, check file differet
		try {
			// Reads both files as UTF-8 and diffs them. Content that is not valid UTF-8 raises an
			// IOException, which leads to the catch below.
			if (!openFileSideBySideDiffView_CheckDiff(file, tabbedPane, fileName)) {
				// No differences, fallback to normal view
				openFileSideBySideDiffView_OpenNormalView(file, tabbedPane, fileName, NormalViewEnmu.NODIFF.ordinal());
				return;
			}
		} catch (IOException e) {
			// A copy that cannot be read (e.g. not UTF-8) cannot be compared: normal view, with no note
			openFileSideBySideDiffView_OpenNormalView(file, tabbedPane, fileName, NormalViewEnmu.NORMAL.ordinal());
			return;
		}
		
		// Create diff panel with two text areas
		JSplitPane diffPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// Gives each side half of any extra width when the split pane grows.
		diffPane.setResizeWeight(0.5);

		// 监听容器组件调整事件, 锁定相对位置
		diffPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Forces the divider back to the middle on every resize, so a divider the user has
				// dragged snaps back to 50/50 whenever the pane changes size.
				diffPane.setDividerLocation(0.5);
			}

			@Override
			public void componentShown(ComponentEvent e) {
				// 初始化时设置为50/50
				diffPane.setDividerLocation(0.5);
			}
		});

		// 在EventQueue完成后,延迟设置最终的分隔条位置
		SwingUtilities.invokeLater(() -> {
			// setDividerLocation(double) works from the current size, which is zero before layout,
			// so the call is repeated after the pending events have been handled.
			diffPane.setDividerLocation(0.5);
		});

		// 创建一个复选框来切换视图模式
		JCheckBox diffViewCheckBox = new JCheckBox(Messages.checkbox_sideBySideDiff);
		diffViewCheckBox.setToolTipText(Messages.tooltip_sideBySideDiff);
		// Starts checked. Unchecking it rebuilds the tab through openFileNormalView.
		diffViewCheckBox.setSelected(true);
		diffViewCheckBox.addActionListener(e -> {
			boolean isSideBySideDiffChecked = diffViewCheckBox.isSelected();
			// Find current tab index
			int currentIndex = tabbedPane.indexOfComponent(diffViewCheckBox.getParent().getParent());
			if (currentIndex >= 0) {
				// Remove current tab
				tabbedPane.remove(currentIndex);
				// Open file in selected view mode
				if (isSideBySideDiffChecked) {
					openFileSideBySideDiffView(file, tabbedPane);
				}
				else {
					openFileNormalView(file, tabbedPane);
				}
			}
		});

		// 复选框相同位置添加图例说明
		JPanel checkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));	
		checkBoxPanel.add(diffViewCheckBox);
		// A blank label serves as horizontal spacing between the checkbox and the legend.
		checkBoxPanel.add(new JLabel("      "));

		// 添加颜色图例
		JLabel addedLabel = new JLabel(createColorIcon(DIFFCOLOR_ADDED));
		addedLabel.setToolTipText(Messages.label_addedCode);
		checkBoxPanel.add(addedLabel);
		checkBoxPanel.add(new JLabel(Messages.label_addedCode + "    "));	

		JLabel removedLabel = new JLabel(createColorIcon(DIFFCOLOR_DELETED));
		removedLabel.setToolTipText(Messages.label_deletedCode);
		checkBoxPanel.add(removedLabel);
		checkBoxPanel.add(new JLabel(Messages.label_deletedCode + "    "));	

		JLabel modifiedLabel = new JLabel(createColorIcon(DIFFCOLOR_MODIFIED));
		modifiedLabel.setToolTipText(Messages.label_modifiedCode);
		checkBoxPanel.add(modifiedLabel);
		checkBoxPanel.add(new JLabel(Messages.label_modifiedCode));

		// 创建代码预览文本区域
		RSyntaxTextArea codePreviewTextArea = new RSyntaxTextArea();
		codePreviewTextArea.setEditable(false);

		// 设置语法高亮和其他编辑器选项, 统一提到独立函数
		initRSyntaxTextArea(codePreviewTextArea, fileName);
	
		RTextScrollPane codePreviewScrollPane = new RTextScrollPane(codePreviewTextArea);
		codePreviewScrollPane.setLineNumbersEnabled(true);
		codePreviewScrollPane.setFoldIndicatorEnabled(true);

		// Add labels for old and new file
		JPanel codePreviewPanel = new JPanel(new BorderLayout());
		JLabel codePreviewLabel = new JLabel(Messages.label_newFile);
		codePreviewPanel.add(codePreviewLabel, BorderLayout.NORTH);
		codePreviewPanel.add(codePreviewScrollPane, BorderLayout.CENTER);
		
		// Create old file(compare file) text area
		File compareFile = new File(CodePreviewUtil.getFileOldPath(file));

		// Create compare file view with new file view format
		RSyntaxTextArea compareTextArea = new RSyntaxTextArea();
		compareTextArea.setEditable(false);

		initRSyntaxTextArea(compareTextArea, fileName);
	
		RTextScrollPane compareScrollPane = new RTextScrollPane(compareTextArea);
		compareScrollPane.setLineNumbersEnabled(true);
		compareScrollPane.setFoldIndicatorEnabled(true);

		JPanel compareFilePanel = new JPanel(new BorderLayout());
		JLabel compareFileLabel = new JLabel(Messages.label_oldFile);
		compareFilePanel.add(compareFileLabel, BorderLayout.NORTH);
		compareFilePanel.add(compareScrollPane, BorderLayout.CENTER);
		
		// 保存原始行内容用于差异分析
		List<String> codePreviewLines = new ArrayList<>();
		List<String> compareFileLines = new ArrayList<>();

		// 读取新文件内容（右侧）
		try {
			// Lines are joined with "\n" and no trailing newline. highlightDifferences replaces
			// this text with the aligned version later.
			codePreviewLines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
			codePreviewTextArea.setText(String.join("\n", codePreviewLines));
			codePreviewTextArea.setCaretPosition(0);
		} catch (IOException e) {
			codePreviewTextArea.setText("Unable to read file: " + e.getMessage());
		}
		
		// Read old file content(compare file)（要检查是否存在, 上面已经检查, 这里保储风险）
		if (compareFile.exists() && compareFile.isFile()) {
			try {
				compareFileLines = Files.readAllLines(compareFile.toPath(), StandardCharsets.UTF_8);
				compareTextArea.setText(String.join("\n", compareFileLines));
				compareTextArea.setCaretPosition(0);
			} catch (IOException e) {
				compareTextArea.setText("Unable to read file: " + e.getMessage());
			}
		}
		else {
			// 这里应该不会走到了, 上面已经提前做好检查了
			compareTextArea.setText("Unable to read file");
		}


		// 计算并应用差异高亮
		try {
			// 获取差异结果
			Patch<String> patch = DiffUtils.diff(compareFileLines, codePreviewLines);

			// 创建并添加差异统计面板
			JPanel diffStatPanel = createDiffStatisticsPanel(patch);
			// The strut separates the legend from the statistics label.
			checkBoxPanel.add(Box.createHorizontalStrut(20));
			checkBoxPanel.add(diffStatPanel);

			// 修改差异跳转按钮的布局
			JButton prevDiffBtn = new JButton(Messages.button_previousDiff);
			JButton nextDiffBtn = new JButton(Messages.button_nextDiff);
			
			// 创建包含跳转按钮的面板
			JPanel diffPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			diffPanel.add(prevDiffBtn);
			diffPanel.add(nextDiffBtn);
			
			// 添加到checkBoxPanel，位于右侧
			checkBoxPanel.add(Box.createHorizontalGlue()); // 添加弹性空间
			checkBoxPanel.add(diffPanel);
			
			// 存储所有差异位置
			List<Integer> diffLines = new ArrayList<>();
			// Positions are zero-based line indexes in the aligned text: each earlier delta that
			// removes more lines than it adds leaves that many blank rows on the new side.
			int alignedShift = 0;
			for (AbstractDelta<String> delta : patch.getDeltas()) {
				diffLines.add(delta.getTarget().getPosition() + alignedShift);
				// Example: a first delta at new position 3 replaces 4 old lines with 1 and is
				// recorded as row 3, with the shift becoming 3; a second delta at new position 10
				// is recorded as row 13. Deltas that add more than they remove add nothing here,
				// because their blank rows go on the old side.
				alignedShift += Math.max(0, delta.getSource().getLines().size() - delta.getTarget().getLines().size());
			}
			// 对差异位置排序
			Collections.sort(diffLines);
			
			// 当前差异位置索引
			final int[] currentDiffIndex = {-1};
			
			// 上一个差异按钮动作
			prevDiffBtn.addActionListener(e -> {
				if (diffLines.isEmpty()) return;
				
				// With three entries, pressing "previous" from index 0 gives -1, which wraps to 2.
				currentDiffIndex[0]--;
				if (currentDiffIndex[0] < 0) {
					currentDiffIndex[0] = diffLines.size() - 1;
				}
				
				try {
					int line = diffLines.get(currentDiffIndex[0]);
					// These indexes are rows in the aligned text written by highlightDifferences
					// below, not lines of the file on disk. A row past the end throws
					// BadLocationException, which is printed, and neither caret moves.
					int offset = codePreviewTextArea.getLineStartOffset(line);
					// 设置两侧的光标
					codePreviewTextArea.setCaretPosition(offset);
					// After alignment both areas have the same number of lines, so the same row
					// index reaches the matching row on the left. The clamp keeps the index in
					// range if the left text was not rewritten. With synchronized scrolling,
					// moving one caret may also scroll the other side.
					compareTextArea.setCaretPosition(
						compareTextArea.getLineStartOffset(Math.min(line, compareTextArea.getLineCount() - 1))
					);
				} catch (BadLocationException ex) {
					ex.printStackTrace();
				}
			});
			
			// 下一个差异按钮动作
			nextDiffBtn.addActionListener(e -> {
				if (diffLines.isEmpty()) return;
				
				currentDiffIndex[0]++;
				if (currentDiffIndex[0] >= diffLines.size()) {
					currentDiffIndex[0] = 0;
				}
				
				try {
					int line = diffLines.get(currentDiffIndex[0]);
					int offset = codePreviewTextArea.getLineStartOffset(line);
					// 设置两侧的光标
					codePreviewTextArea.setCaretPosition(offset);
					compareTextArea.setCaretPosition(
						compareTextArea.getLineStartOffset(Math.min(line, compareTextArea.getLineCount() - 1))
					);
				} catch (BadLocationException ex) {
					ex.printStackTrace();
				}
			});
			
			// 应用差异高亮
			highlightDifferences(codePreviewTextArea, compareTextArea, codePreviewLines, compareFileLines);
		}
		catch (Exception e) {
			// Any failure is printed and the tab still opens, possibly without statistics, buttons
			// or highlights.
			e.printStackTrace();
		}
		
		// Add components to split pane
		diffPane.setLeftComponent(compareFilePanel);
		diffPane.setRightComponent(codePreviewPanel);

		// 设置同步滚动（只需要在创建时设置一次）
		setupSynchronizedScrolling(codePreviewScrollPane, compareScrollPane);

		JPanel diffMainPanel = new JPanel(new BorderLayout());
		// Receives the original, unaligned line lists and computes its own patch from them.
		DiffScrollViewPanel diffScrollViewPanel = createDiffScrollViewPanel(compareTextArea, codePreviewTextArea, compareScrollPane, codePreviewScrollPane, compareFileLines, codePreviewLines);

		diffMainPanel.add(diffScrollViewPanel, BorderLayout.WEST);
		diffMainPanel.add(diffPane, BorderLayout.CENTER);

		// Create content panel with checkbox and diff pane
		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(checkBoxPanel, BorderLayout.NORTH);
		contentPanel.add(diffMainPanel, BorderLayout.CENTER);

		// 在contentPanel中添加行差异详细信息面板
		JPanel lineDiffDetailPanel = creatLineDiffDetailPanel(compareTextArea, codePreviewTextArea);	
		// Added hidden; the click listener in creatLineDiffDetailPanel shows it only for
		// highlighted, non-blank lines.
		contentPanel.add(lineDiffDetailPanel, BorderLayout.SOUTH);
		
		// Add new tab with content panel
		tabbedPane.addTab(fileName, null, contentPanel);
		contentPanel.putClientProperty(File.class, file);
		// 设置自定义标签标题面板
		int index = tabbedPane.getTabCount() - 1;
		JPanel titlePanel = createTabTitlePanel(fileName, tabbedPane);
		tabbedPane.setTabComponentAt(index, titlePanel);
		tabbedPane.setSelectedIndex(index);

		// 状态保存已通过统一的saveCurrentState方法处理
		saveCurrentState();
	}

	/**
	 * One listener serves both areas. A click is turned into a line index, and the same index is
	 * read from the other area, which is only meaningful because both texts were aligned row for
	 * row. The detail panel is shown when the clicked line carries a highlight and is not blank;
	 * otherwise it is hidden.
	 */
	private static JPanel creatLineDiffDetailPanel(RSyntaxTextArea compareTextArea, RSyntaxTextArea codePreviewTextArea) {
		JPanel lineDiffDetailPanel = new JPanel(new BorderLayout());
		lineDiffDetailPanel.setBorder(BorderFactory.createTitledBorder(""));
	
		// 创建显示行差异详情的文本面板
		JTextPane detailTextPane = new JTextPane();
		detailTextPane.setEditable(false);
		detailTextPane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
	
		JScrollPane detailScrollPane = new JScrollPane(detailTextPane);
		detailScrollPane.setPreferredSize(new Dimension(0, 120)); // 设置固定高度
		lineDiffDetailPanel.add(detailScrollPane, BorderLayout.CENTER);
	
		// 默认情况下不显示详细信息面板
		lineDiffDetailPanel.setVisible(false);
	
		MouseAdapter lineClickListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				RSyntaxTextArea source = (RSyntaxTextArea)e.getSource();
				try {	
					// A click below the last line maps to the end of the document, so it resolves
					// to the last line.
					int clickedOffset = source.viewToModel(e.getPoint());
					int clickedLine = source.getLineOfOffset(clickedOffset);
					
					// 获取源和目标文本区域
					boolean isCompareArea = (source == compareTextArea);
					RSyntaxTextArea otherArea = isCompareArea ? codePreviewTextArea : compareTextArea;
					
					// 获取行内容
					String line = source.getText(
						source.getLineStartOffset(clickedLine),
						source.getLineEndOffset(clickedLine) - source.getLineStartOffset(clickedLine)
					);
					
					// 获取对应行内容
					String otherLine = "";
					// The fetched text runs to the line end offset, so it includes the line's
					// newline except on the last line. The other side stays empty when it has
					// fewer lines.
					if (clickedLine < otherArea.getLineCount()) {
						otherLine = otherArea.getText(
							otherArea.getLineStartOffset(clickedLine),
							otherArea.getLineEndOffset(clickedLine) - otherArea.getLineStartOffset(clickedLine)
						);
					}
					
					// 检查行是否有差异（高亮）
					boolean hasDifference = false;
					for (Highlighter.Highlight h : source.getHighlighter().getHighlights()) {
						// Every highlight in the area's highlighter counts here, not only the ones
						// applyDiffHighlight added.
						int startLine = source.getLineOfOffset(h.getStartOffset());
						int endLine = source.getLineOfOffset(h.getEndOffset());
						
						if (clickedLine >= startLine && clickedLine <= endLine) {
							hasDifference = true;
							break;
						}
					}
					// A blank placeholder row, even inside a highlighted range, hides the panel
					// instead of showing empty details.
					if (hasDifference && !line.trim().isEmpty()) {
						// 显示行差异详情
						showLineDifferenceDetails(detailTextPane, line, otherLine, isCompareArea, clickedLine + 1);
						lineDiffDetailPanel.setVisible(true);
					}
					else {
						lineDiffDetailPanel.setVisible(false);
					}
				} catch (BadLocationException ex) {
					ex.printStackTrace();
				}
			}
		};
	
		// 为两个文本区域添加监听器
		compareTextArea.addMouseListener(lineClickListener);
		codePreviewTextArea.addMouseListener(lineClickListener);

		return lineDiffDetailPanel;
	}
	
	/**
	 * 创建一个差异滚动视图面板, 显示左右两侧的差异位置
	 */
	private static DiffScrollViewPanel createDiffScrollViewPanel(RSyntaxTextArea compareTextArea, RSyntaxTextArea codePreviewTextArea, RTextScrollPane compareScrollPane, RTextScrollPane codePreviewScrollPane, List<String> compareFileLines, List<String> codePreviewLines) {
        // 创建差异滚动视图面板, 只需要传入已创建好的组件即可
        DiffScrollViewPanel diffScrollViewPanel = new DiffScrollViewPanel(compareTextArea, codePreviewTextArea, compareScrollPane, codePreviewScrollPane);
        
        List<DiffScrollViewPanel.DiffInfo> diffInfoList = new ArrayList<>();
        
        // 计算左右两侧的差异位置
        try {
            Patch<String> patch = DiffUtils.diff(compareFileLines, codePreviewLines);
            
            for (AbstractDelta<String> delta : patch.getDeltas()) {
                switch (delta.getType()) {
                    case CHANGE:
                        {
                            // 修改类型：右侧是修改, 左侧是修改
                            int rightModifyStartLine = delta.getTarget().getPosition();
                            int rightModifyEndLine = rightModifyStartLine + delta.getTarget().getLines().size();
                            diffInfoList.add(new DiffScrollViewPanel.DiffInfo(rightModifyStartLine, rightModifyEndLine, DiffScrollViewPanel.DiffType.MODIFIED, false));

                            int leftModifyStartLine = delta.getSource().getPosition();
                            int leftModifyEndLine = leftModifyStartLine + delta.getSource().getLines().size();
                            diffInfoList.add(new DiffScrollViewPanel.DiffInfo(leftModifyStartLine, leftModifyEndLine, DiffScrollViewPanel.DiffType.MODIFIED, true));
                        }
                        break;
                    case DELETE:
                        {
                            // 删除类型：左侧是删除
                            int deleteStartLine = delta.getSource().getPosition();
                            int deleteEndLine = deleteStartLine + delta.getSource().getLines().size();
                            diffInfoList.add(new DiffScrollViewPanel.DiffInfo(deleteStartLine, deleteEndLine, DiffScrollViewPanel.DiffType.DELETED, true));
                        }
                        break;
                    case INSERT:
                        {
                            // 插入类型：右侧是新增
                            int insertStartLine = delta.getTarget().getPosition();
                            int insertEndLine = insertStartLine + delta.getTarget().getLines().size();
                            diffInfoList.add(new DiffScrollViewPanel.DiffInfo(insertStartLine, insertEndLine, DiffScrollViewPanel.DiffType.ADDED, false));
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // If the diff fails partway, only the entries already collected are passed to the
            // panel.
            e.printStackTrace();
        }
        
        // 设置差异信息到面板
        diffScrollViewPanel.setDiffInfoList(diffInfoList);
        
        return diffScrollViewPanel;
	}
	
	/**
	 * Shows the plain view with a disabled checkbox, so this tab cannot be switched to the diff
	 * view. The tooltip is the same for every flag value. Only NOCOMPAREFILE and NODIFF add a blue
	 * note; any other value adds none.
	 */
	private void openFileSideBySideDiffView_OpenNormalView(File file, JTabbedPane tabbedPane, String fileName, int normalViewFlag) {
		// Compare file missing or unreadable, or no differences, show normal view
		RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setEditable(false);
		
		initRSyntaxTextArea(textArea, fileName);

		RTextScrollPane scrollPane = new RTextScrollPane(textArea);
		scrollPane.setLineNumbersEnabled(true);   // Enable line numbers
		scrollPane.setFoldIndicatorEnabled(true); // Enable code folding

		// 创建复选框来切换视图模式(这种情况下禁止使用, 因为两侧都需要)
		JCheckBox sideBySideDiffCheckBox = new JCheckBox(Messages.checkbox_sideBySideDiff);
		sideBySideDiffCheckBox.setToolTipText(Messages.status_comparedFileNotExist);
		sideBySideDiffCheckBox.setEnabled(false);

		// Create content panel with checkbox and text area
		JPanel contentPanel = new JPanel(new BorderLayout());
		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		topPanel.add(sideBySideDiffCheckBox);

		String tipsStr = "";
		if (normalViewFlag == NormalViewEnmu.NOCOMPAREFILE.ordinal()) {
			tipsStr = Messages.status_firstCreatedFile;
		}
		else if (normalViewFlag == NormalViewEnmu.NODIFF.ordinal()) {
			tipsStr = Messages.status_noChangesInFile;
		}
		// An empty string here means no note.
		if (!tipsStr.equals("")) {
			JLabel infoLabel = new JLabel(tipsStr);
			infoLabel.setForeground(Color.BLUE);
			topPanel.add(infoLabel);
		}

		contentPanel.add(topPanel, BorderLayout.NORTH);
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		
		// Uses the same default-charset read as openFileNormalView, so a file that failed UTF-8
		// decoding in the diff check can still be shown here.
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			StringBuilder content = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				content.append(line).append("\n");
			}
			textArea.setText(content.toString());
			textArea.setCaretPosition(0);
		} catch (IOException e) {
			textArea.setText("Unable to read file: " + e.getMessage());
		}
		
		// Add new tab with content panel
		tabbedPane.addTab(fileName, null, contentPanel);
		contentPanel.putClientProperty(File.class, file);

		// 设置自定义标签标题面板
		int index = tabbedPane.getTabCount() - 1;
		JPanel titlePanel = createTabTitlePanel(fileName, tabbedPane);
		tabbedPane.setTabComponentAt(index, titlePanel);
		tabbedPane.setSelectedIndex(index);

		// 状态保存已通过统一的saveCurrentState方法处理
		saveCurrentState();
	}

	/**
	 * Returns true only when both files read as UTF-8 and the diff has at least one delta. Any
	 * IOException is passed on to the caller.
	 */
	private static boolean openFileSideBySideDiffView_CheckDiff(File file, JTabbedPane tabbedPane, String fileName) throws IOException {
		File compareFileTemp = new File(CodePreviewUtil.getFileOldPath(file));
		try {
			List<String> codePreviewLines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
			List<String> compareFileLines = Files.readAllLines(compareFileTemp.toPath(), StandardCharsets.UTF_8);
			Patch<String> patch = DiffUtils.diff(compareFileLines, codePreviewLines);
			
			if (patch.getDeltas().isEmpty()) {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		 
		return true;
	}

	/**
	 * Applies the same editor options to every preview area. With a null popup menu,
	 * right-clicking shows no context menu. The extension is lowercased, so "Main.JAVA" gets Java
	 * highlighting.
	 */
	private static void initRSyntaxTextArea(RSyntaxTextArea textArea, String fileName) {
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
		textArea.setCodeFoldingEnabled(true);
		textArea.setAnimateBracketMatching(true);
		textArea.setAntiAliasingEnabled(true);
		textArea.setAutoIndentEnabled(true);
		textArea.setBracketMatchingEnabled(true);
		
		// 去除代码预览中的右键菜单
		textArea.setPopupMenu(null);
		
		String fileExtensionStr = getFileExtensionStr(fileName).toLowerCase();
		
		// 设置语法高亮
		setSyntaxHighlightStyle(textArea, fileExtensionStr);
	}

	/**
	 * 创建带有关闭按钮的标签标题面板
	 */
	private JPanel createTabTitlePanel(String title, JTabbedPane tabbedPane) {
		// 创建面板，使用FlowLayout来确保组件垂直居中
		JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		titlePanel.setOpaque(false);

		// 创建用于显示标题的标签组件
		JLabel titleLabel = new JLabel(title);
		titleLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 1) { // 单击事件
					// The label's own mouse listener receives the clicks that would otherwise
					// select the tab, so selection and saving are done here.
					int selectedIndex = tabbedPane.indexOfTabComponent(titlePanel);
					tabbedPane.setSelectedIndex(selectedIndex);
					saveCurrentState();
				}
			}
		});
		
		// 创建右键菜单
		JPopupMenu popupMenu = new JPopupMenu();
		
		JMenuItem closeItem = new JMenuItem(Messages.menu_close);
		JMenuItem closeOthers = new JMenuItem(Messages.menu_closeOthers);
		JMenuItem closeAll = new JMenuItem(Messages.menu_closeAll);

		closeItem.addActionListener(e -> {
			int index = tabbedPane.indexOfTabComponent(titlePanel);
			if (index != -1) {
				tabbedPane.remove(index);
				saveCurrentState();
			}
		});
		
		// Keeps this tab's content and title component, removes every tab, and adds the kept one
		// back at index 0. The File client property lives on the content panel and therefore
		// survives. The removals and the re-add fire selection events, which save state along the
		// way.
		closeOthers.addActionListener(e -> {
			int index = tabbedPane.indexOfTabComponent(titlePanel);
			if (index != -1) {
				Component selectedComponent = tabbedPane.getComponentAt(index);
				tabbedPane.removeAll();
				tabbedPane.addTab(title, null, selectedComponent);
				tabbedPane.setTabComponentAt(0, titlePanel);
				saveCurrentState();
			}
		});

		closeAll.addActionListener(e -> {
			tabbedPane.removeAll();
			// Clears the stored session completely instead of saving an empty tab list.
			clearAllPreferences();
		});
		
		// 添加菜单项到右键菜单
		popupMenu.add(closeItem);
		popupMenu.add(closeOthers);
		popupMenu.add(closeAll);
				
		// 为标签添加右键菜单监听器
		titleLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The check runs on both press and release because platforms differ in which of
				// the two events is the popup trigger.
				if (e.isPopupTrigger()) {
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
		
		// 创建关闭按钮组件，使用纯文本替代图标
		JButton closeButton = new JButton("X");
		closeButton.setFont(new Font("Arial", Font.BOLD, 10));
		closeButton.setPreferredSize(new Dimension(17, 17));
		closeButton.setMargin(new Insets(0, 0, 0, 0));
		// The button is drawn flat, and its border shows only while the mouse is over it.
		closeButton.setContentAreaFilled(false);
		closeButton.setBorderPainted(false);
		closeButton.setFocusable(false);
		closeButton.setToolTipText(Messages.tooltip_close);
		closeButton.addActionListener(e -> {
			int index = tabbedPane.indexOfTabComponent(titlePanel);
			if (index != -1) {
				tabbedPane.remove(index);
				saveCurrentState();
			}
		});
		
		// 添加按钮的悬停效果
		closeButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent evt) {
				closeButton.setBorderPainted(true);
			}

			@Override
			public void mouseExited(MouseEvent evt) {
				closeButton.setBorderPainted(false);
			}
		});
		
		// 将标签和关闭按钮添加到面板
		titlePanel.add(titleLabel);
		titlePanel.add(closeButton);
		
		return titlePanel;
	}

	/**
	 * Takes the text after the last dot: "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", and
	 * "Makefile" gives an empty string.
	 */
	private static String getFileExtensionStr(String fileName) {
		int index = fileName.lastIndexOf('.');
		if (index >= 0) {
			return fileName.substring(index + 1);
		}
		else {
			return "";
		}
	}

	/**
	 * Any extension not listed, including an empty one, falls back to no highlighting.
	 */
	private static void setSyntaxHighlightStyle(RSyntaxTextArea textArea, String fileExtensionStr) {
		switch (fileExtensionStr) {
			case "java":    textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JAVA);       break;
			case "c":       textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_C);          break;
			case "h":       textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_C);          break;
			case "cpp":     textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_CPLUSPLUS);  break;
			case "hpp":     textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_CPLUSPLUS);  break;
			case "py":      textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_PYTHON);     break;
			case "js":      textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JAVASCRIPT); break;
			case "html":    textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_HTML);       break;
			case "htm":     textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_HTML);       break;
			case "xml":     textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_XML);        break;
			case "css":     textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_CSS);        break;
			case "php":     textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_PHP);        break;
			case "rb":      textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_RUBY);       break;
			case "sql":     textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_SQL);        break;
			case "sh":      textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_UNIX_SHELL); break;
			case "bash":    textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_UNIX_SHELL); break;
			case "bat":     textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_WINDOWS_BATCH); break;
			case "properties": textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_PROPERTIES_FILE); break;
			case "markdown": textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_MARKDOWN); break;
			case "md":      textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_MARKDOWN);   break;
			case "json":    textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);       break;
			default:        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_NONE);       break;
		}
	}
	
	/**
	 * 高亮显示文件差异
	 */
	private static void highlightDifferences(RSyntaxTextArea codePreviewTextArea, RSyntaxTextArea compareTextArea, List<String> codePreviewLines, List<String> compareLines) {
		// 用于存储对齐后的行
		List<String> alignedCodePreviewLines = new ArrayList<>();
		List<String> alignedCompareLines = new ArrayList<>();
	
		// showInlineDiffs(false) keeps row text free of inline markup, and the line normalizer keeps
		// each line as written (no HTML escaping, tabs kept), so it can be written straight into the areas.
		DiffRowGenerator generator = DiffRowGenerator.create().showInlineDiffs(false).inlineDiffByWord(true).ignoreWhiteSpaces(false).lineNormalizer(line -> line).build();

		try {
			// 生成对齐的差异
			List<DiffRow> rows = generator.generateDiffRows(compareLines, codePreviewLines);
			// 构建对齐后的文本
			for (int i = 0; i < rows.size(); i++) {
				// INSERT puts a blank on the old side and DELETE puts a blank on the new side, so
				// both lists always grow by one entry per row.
				DiffRow row = rows.get(i);
				switch (row.getTag()) {
					case INSERT:
						// 新增行：右侧有内容，左侧空
						alignedCodePreviewLines.add(row.getNewLine());
						alignedCompareLines.add("");
						break;
					case DELETE:
						// 删除行：左侧有内容，右侧空
						alignedCodePreviewLines.add("");
						alignedCompareLines.add(row.getOldLine());
						break;
					case CHANGE:
						// 修改行：左右都有内容
						alignedCodePreviewLines.add(row.getNewLine());
						alignedCompareLines.add(row.getOldLine());
						break;
					case EQUAL:
						// 相同行：左右都有内容
						alignedCodePreviewLines.add(row.getNewLine());
						alignedCompareLines.add(row.getOldLine());
						break;
				}
			}

			// 更新文本区域内容
			codePreviewTextArea.setText(String.join("\n", alignedCodePreviewLines));
			// Both areas now have the same line count. This replaces the unaligned text set
			// earlier, and every later row index depends on it.
			compareTextArea.setText(String.join("\n", alignedCompareLines));
			
			// 调整光标位置到第一行
			codePreviewTextArea.setCaretPosition(0);
			compareTextArea.setCaretPosition(0);
			
			// 创建新的对齐后的DiffRow列表用于高亮显示
			List<DiffRow> alignedRows = new ArrayList<>();
			// Both lists received one entry per row, so they have equal length and both bounds are
			// reached together.
			for (int i = 0; i < alignedCodePreviewLines.size() && i < alignedCompareLines.size(); i++) {
				String rightLine = alignedCodePreviewLines.get(i);
				// The tag comes from the strings, not from the generator. A CHANGE row whose old
				// line is empty becomes INSERT; a row where both sides are empty, such as a
				// deleted blank line, becomes EQUAL and stays unhighlighted.
				String leftLine = alignedCompareLines.get(i);

				// 确定差异类型
				if (leftLine.isEmpty() && !rightLine.isEmpty()) {
					// 新增行：右侧有内容，左侧空
					alignedRows.add(new DiffRow(DiffRow.Tag.INSERT, leftLine, rightLine));
				} else if (!leftLine.isEmpty() && rightLine.isEmpty()) {
					// 删除行：左侧有内容，右侧空
					alignedRows.add(new DiffRow(DiffRow.Tag.DELETE, leftLine, rightLine));
				} else if (leftLine.equals(rightLine)) {
					// 相同行：左右都有内容
					alignedRows.add(new DiffRow(DiffRow.Tag.EQUAL, leftLine, rightLine));
				} else {
					// 修改行：左右都有内容
					alignedRows.add(new DiffRow(DiffRow.Tag.CHANGE, leftLine, rightLine));
				}
			}

			// 应用差异高亮
			applyDiffHighlight(codePreviewTextArea, compareTextArea, alignedRows);

		} catch (Exception e) {
			// On failure both areas get their original, unaligned text, so row indexes no longer
			// match across the two sides.
			e.printStackTrace();
			// 如果差异计算失败，显示原始内容
			codePreviewTextArea.setText(String.join("\n", codePreviewLines));
			compareTextArea.setText(String.join("\n", compareLines));
		}
	}

	/**
	 * 应用差异高亮显示
	 */
	private static void applyDiffHighlight(RSyntaxTextArea rightTextArea, RSyntaxTextArea leftTextArea, List<DiffRow> rows) {
		// 清除现有高亮
		rightTextArea.getHighlighter().removeAllHighlights();
		leftTextArea.getHighlighter().removeAllHighlights();

		DefaultHighlighter.DefaultHighlightPainter addedPainter = new DefaultHighlighter.DefaultHighlightPainter(DIFFCOLOR_ADDED);
		DefaultHighlighter.DefaultHighlightPainter deletedPainter = new DefaultHighlighter.DefaultHighlightPainter(DIFFCOLOR_DELETED);
		DefaultHighlighter.DefaultHighlightPainter modifiedPainter = new DefaultHighlighter.DefaultHighlightPainter(DIFFCOLOR_MODIFIED);
	
		// Both counters advance on every row, so row i always maps to line i in both areas. This
		// holds only because highlightDifferences first rewrote both areas with aligned text of
		// equal line count. Each line's element ends after its newline, the last line's after
		// the document's implicit one, so end - 1 leaves out just the newline on every line.
		int rightLine = 0; // rightTextArea 行号
		int leftLine = 0;  // leftTextArea 行号
	
		try {
			for (DiffRow row : rows) {
				switch (row.getTag()) {
					case INSERT:
						// 高亮右侧行（新增代码）
						if (rightLine < rightTextArea.getLineCount()) {
							// Example: a line "ab" starting at offset 10 has an element ending at
							// 13, after its newline. The width of 3 passes the check and offsets
							// 10–12 are highlighted. A blank placeholder line has a width of 1 and
							// is skipped.
							int startOffset = rightTextArea.getLineStartOffset(rightLine);
							int endOffset = rightTextArea.getDocument().getDefaultRootElement().getElement(rightLine).getEndOffset();
							// 只有当行不为空时才添加高亮
							if (endOffset - startOffset > 1) { // >1 to account for the element's newline
								rightTextArea.getHighlighter().addHighlight(startOffset, endOffset - 1, addedPainter);
							}
						}
						leftLine++;
						rightLine++;
						break;
					case DELETE:
						// 高亮左侧行（删除代码）
						if (leftLine < leftTextArea.getLineCount()) {
							int startOffset = leftTextArea.getLineStartOffset(leftLine);
							int endOffset = leftTextArea.getDocument().getDefaultRootElement().getElement(leftLine).getEndOffset();
							// 只有当行不为空时才添加高亮
							if (endOffset - startOffset > 1) { // >1 to account for the element's newline
								leftTextArea.getHighlighter().addHighlight(startOffset, endOffset - 1, deletedPainter);
							}
						}
						leftLine++;
						rightLine++;
						break;
					// A changed row is painted in the same color on both sides.
					case CHANGE:
						// 高亮左右两侧行（修改代码）
						if (rightLine < rightTextArea.getLineCount()) {
							int startOffset = rightTextArea.getLineStartOffset(rightLine);
							int endOffset = rightTextArea.getDocument().getDefaultRootElement().getElement(rightLine).getEndOffset();
							// 只有当行不为空时才添加高亮
							if (endOffset - startOffset > 1) { // >1 to account for the element's newline
								rightTextArea.getHighlighter().addHighlight(startOffset, endOffset - 1, modifiedPainter);
							}
						}
	
						if (leftLine < leftTextArea.getLineCount()) {
							int startOffset = leftTextArea.getLineStartOffset(leftLine);
							int endOffset = leftTextArea.getDocument().getDefaultRootElement().getElement(leftLine).getEndOffset();
							// 只有当行不为空时才添加高亮
							if (endOffset - startOffset > 1) { // >1 to account for the element's newline
								leftTextArea.getHighlighter().addHighlight(startOffset, endOffset - 1, modifiedPainter);
							}
						}
	
						leftLine++;
						rightLine++;
						break;
					case EQUAL:
						// 不需要高亮相同的行
						leftLine++;
						rightLine++;
						break;
				}
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建颜色指示图标
	 */
	private static ImageIcon createColorIcon(Color color) {
		// The black outline is drawn at width - 1 and height - 1 because drawRect covers one pixel
		// more than its given size.
		int width = 12;
		int height = 12;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, width - 1, height - 1);
		g.dispose();
		return new ImageIcon(image);
	}
	
	/**
	 * 创建差异统计面板
	 */
	private static JPanel createDiffStatisticsPanel(Patch<String> patch) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		// 统计各类型差异数量
		int insertNumb = 0;
		int deletNumb = 0;
		int modifyNumb = 0;
		int totalChangedNumb = 0;  // 总变更行数
		
		for (AbstractDelta<String> delta : patch.getDeltas()) {
			switch (delta.getType()) {
				case INSERT:
					insertNumb += delta.getTarget().getLines().size();
					totalChangedNumb += delta.getTarget().getLines().size();
					break;
				case DELETE:
					deletNumb += delta.getSource().getLines().size();
					totalChangedNumb += delta.getSource().getLines().size();
					break;
				case CHANGE:
					{
						int sourceSize = delta.getSource().getLines().size();
						int targetSize = delta.getTarget().getLines().size();
						modifyNumb += Math.max(sourceSize, targetSize);
						totalChangedNumb += Math.max(sourceSize, targetSize);  // 只计算最大行数
					}
					break;
			}
		}
		
		JLabel diffStatisticsLabel = new JLabel(MessageFormat.format(Messages.label_diffStatistics, totalChangedNumb,insertNumb,deletNumb, modifyNumb));
		diffStatisticsLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
		
		panel.add(diffStatisticsLabel);
		return panel;
	}
	
	/**
	 * Copies each scrollbar's value to the other. Before setting the other bar, each listener
	 * removes that bar's listener and adds it back afterwards; without this, the two listeners
	 * would keep calling each other. Values are copied unchanged, so scrolling one side to 400
	 * sets the other to 400, and setValue clamps a value outside the other bar's range.
	 */
	private static void setupSynchronizedScrolling(RTextScrollPane scrollPane1, RTextScrollPane scrollPane2) {
		// 垂直滚动条同步
		JScrollBar vJScrollBar1 = scrollPane1.getVerticalScrollBar();
		final JScrollBar vJScrollBar2 = scrollPane2.getVerticalScrollBar();

		final AdjustmentListener[] vListeners = new AdjustmentListener[2];
		vListeners[0] = new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				vJScrollBar2.removeAdjustmentListener(vListeners[1]);
				vJScrollBar2.setValue(e.getValue());
				vJScrollBar2.addAdjustmentListener(vListeners[1]);
			}
		};

		vListeners[1] = new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				vJScrollBar1.removeAdjustmentListener(vListeners[0]);
				vJScrollBar1.setValue(e.getValue());
				vJScrollBar1.addAdjustmentListener(vListeners[0]);
			}
		};

		vJScrollBar1.addAdjustmentListener(vListeners[0]);
		vJScrollBar2.addAdjustmentListener(vListeners[1]);

		// 水平滚动条同步
		JScrollBar hJScrollBar1 = scrollPane1.getHorizontalScrollBar();
		final JScrollBar hJScrollBar2 = scrollPane2.getHorizontalScrollBar();

		final AdjustmentListener[] hListeners = new AdjustmentListener[2];
		hListeners[0] = new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				hJScrollBar2.removeAdjustmentListener(hListeners[1]);
				hJScrollBar2.setValue(e.getValue());
				hJScrollBar2.addAdjustmentListener(hListeners[1]);
			}
		};

		hListeners[1] = new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				hJScrollBar1.removeAdjustmentListener(hListeners[0]);
				hJScrollBar1.setValue(e.getValue());
				hJScrollBar1.addAdjustmentListener(hListeners[0]);
			}
		};

		hJScrollBar1.addAdjustmentListener(hListeners[0]);
		hJScrollBar2.addAdjustmentListener(hListeners[1]);
	}

	/**
	 * 显示行差异详情
	 */
	private static void showLineDifferenceDetails(JTextPane detailTextPane, String line1, String line2, boolean isLeftSource, int lineNumber) {
		String oldLine = isLeftSource ? line1 : line2;
		String newLine = isLeftSource ? line2 : line1;
		
		// 检测新增或删除的情况
		String diffTypeHint = "";
		String diffTypeColor = "";
		boolean isDeleted = false;
		boolean isAdded = false;
		
		if (oldLine.trim().isEmpty() && !newLine.trim().isEmpty()) {
			// 旧行为空，新行有内容 - 新增行
			diffTypeHint = Messages.label_newFileAdded;
			diffTypeColor = String.format("#%02X%02X%02X", GRAY_LIGHT.getRed(), GRAY_LIGHT.getGreen(), GRAY_LIGHT.getBlue());
			isAdded = true;
		} else if (!oldLine.trim().isEmpty() && newLine.trim().isEmpty()) {
			// 旧行有内容，新行为空 - 删除行
			diffTypeHint = Messages.label_newFileDeleted;
			diffTypeColor = String.format("#%02X%02X%02X", GRAY_LIGHT.getRed(), GRAY_LIGHT.getGreen(), GRAY_LIGHT.getBlue());
			isDeleted = true;
		} else if (!oldLine.trim().isEmpty() && !newLine.trim().isEmpty() && !oldLine.equals(newLine)) {
			// 行存在修改
			diffTypeHint = Messages.label_newFileModified;
			diffTypeColor = String.format("#%02X%02X%02X", GRAY_LIGHT.getRed(), GRAY_LIGHT.getGreen(), GRAY_LIGHT.getBlue());
		}
	
		// 将字符串拆分为字符数组
		List<String> oldChars = new ArrayList<>();
		List<String> newChars = new ArrayList<>();

		// 注意：这里需要区分旧行和新行以生成正确的差异
		for (char c : oldLine.toCharArray()) {
			oldChars.add(String.valueOf(c));
		}
		for (char c : newLine.toCharArray()) {
			newChars.add(String.valueOf(c));
		}

		// 生成逐字符差异
		try {
			// Diffs single-character strings. For old "a=1;" and new "a=2;", one delta at position
			// 2 replaces "1" with "2", so each line is printed as "a=", a highlighted span, and
			// ";".
			Patch<String> patch = DiffUtils.diff(oldChars, newChars);

			StringBuilder htmlBuilder = new StringBuilder();
			htmlBuilder.append("<html><body style='font-family: monospace;'>");

			// 如果有差异提示，则显示同一行
			if (!diffTypeHint.isEmpty()) {
				htmlBuilder.append("<div style='margin-bottom: 5px; padding: 3px; background-color: ").append(diffTypeColor).append("; border-radius: 3px;'>");
				htmlBuilder.append("<b>").append(MessageFormat.format(Messages.label_lineNumber, lineNumber)).append(" - ").append(diffTypeHint).append("</b>");
				htmlBuilder.append("</div>");
				htmlBuilder.append("<div style='margin-bottom: 5px;'><b>").append(Messages.label_lineDiffDetails).append("</b></div>");
			} else {
				htmlBuilder.append("<div style='margin-bottom: 5px; padding: 3px; background-color: #E6F3FF; border-radius: 3px;'>");
				htmlBuilder.append("<b>").append(MessageFormat.format(Messages.label_lineNumber, lineNumber)).append("</b>");
				htmlBuilder.append("</div>");
				htmlBuilder.append("<div style='margin-bottom: 5px;'><b>").append(Messages.label_noDifference).append("</b></div>");
			}

			// 显示差异类型提示 - 特殊处理新增和删除情况
			if (isDeleted) {
				// For a whole-line addition or deletion, only the non-blank side is printed, with
				// no character highlighting.
				htmlBuilder.append("<div><b>&gt;&gt; ").append(Messages.label_newFileDeleted).append(":</b> ");
				for (String c : oldChars) {
					htmlBuilder.append(escapeHtml(c));
				}
				htmlBuilder.append("</div>");
			} else if (isAdded) {
				htmlBuilder.append("<div><b>&gt;&gt; ").append(Messages.label_newFileAdded).append(":</b> ");
				for (String c : newChars) {
					htmlBuilder.append(escapeHtml(c));
				}
				htmlBuilder.append("</div>");
			} else {
				// 对于修改的情况，逐字符显示旧行
				htmlBuilder.append("<div><b>").append(escapeHtml(Messages.label_oldFilePrefix)).append("</b> ");
				// Text before each delta is copied unchanged, the delta is wrapped in a
				// highlighted span, and oldIndex moves past it; whatever follows the last delta is
				// appended after the loop. Identical lines have no deltas and print as plain text.
				int oldIndex = 0;
				for (AbstractDelta<String> delta : patch.getDeltas()) {
					// 添加未改变的字符
					for (int i = oldIndex; i < delta.getSource().getPosition(); i++) {
						htmlBuilder.append(escapeHtml(oldChars.get(i)));
					}

					// 添加改变的字符（高亮显示）
					htmlBuilder.append("<span style='background-color: #FF0000;'>");
					for (String c : delta.getSource().getLines()) {
						htmlBuilder.append(escapeHtml(c));
					}
					htmlBuilder.append("</span>");

					oldIndex = delta.getSource().getPosition() + delta.getSource().getLines().size();
				}

				// 添加剩余的字符
				for (int i = oldIndex; i < oldChars.size(); i++) {
					htmlBuilder.append(escapeHtml(oldChars.get(i)));
				}
				htmlBuilder.append("</div>");

				// 对于修改的情况，逐字符显示新行
				htmlBuilder.append("<div><b>").append(escapeHtml(Messages.label_newFilePrefix)).append("</b> ");
				int newIndex = 0;
				for (AbstractDelta<String> delta : patch.getDeltas()) {
					// 添加未改变的字符
					for (int i = newIndex; i < delta.getTarget().getPosition(); i++) {
						htmlBuilder.append(escapeHtml(newChars.get(i)));
					}

					// 添加改变的字符（高亮显示）
					htmlBuilder.append("<span style='background-color: #FF0000;'>");
					for (String c : delta.getTarget().getLines()) {
						htmlBuilder.append(escapeHtml(c));
					}
					htmlBuilder.append("</span>");

					newIndex = delta.getTarget().getPosition() + delta.getTarget().getLines().size();
				}

				// 添加剩余的字符
				for (int i = newIndex; i < newChars.size(); i++) {
					htmlBuilder.append(escapeHtml(newChars.get(i)));
				}
				htmlBuilder.append("</div>");
			}

			htmlBuilder.append("</body></html>");

			// The content type is set before the text so the markup is parsed as HTML and not
			// shown literally.
			detailTextPane.setContentType("text/html");
			detailTextPane.setText(htmlBuilder.toString());

		} catch (Exception e) {
			// 如果差异计算失败，显示错误提示
			detailTextPane.setContentType("text/plain");
			// The detail pane is switched to plain text so the error message is not parsed as
			// markup.
			detailTextPane.setText(MessageFormat.format(Messages.error_failedToAnalyzeLineDiff, lineNumber));
			e.printStackTrace();
		}
	}
    
    /**
     * HTML转义
     */
    private static String escapeHtml(String s) {
		// "&" must be replaced first, otherwise the entities produced by the later replacements
		// would be escaped again. Spaces become &nbsp; so runs are not collapsed, and a tab
		// becomes four of them.
		return s.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace(" ", "&nbsp;")
				.replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
    }

	/**
	 * 检查指定文件是否与其 old 版本不同
	 * @param file 要检查的文件
	 * @return true 如果文件与 old 版本不同，false 如果文件相同、没有 old 版本或读取失败
	 */
	public static boolean isFileDifferent(File file) {
		// Performs the same UTF-8 read and diff as openFileSideBySideDiffView_CheckDiff, but a
		// read failure, including content that is not valid UTF-8, returns false instead of being
		// thrown. A missing file, a path that is not a regular file, or a missing old copy also
		// gives false.
		if (file == null || !file.exists() || !file.isFile()) {
			return false;
		}

		// 检查 old 版本是否存在
		File oldFile = new File(CodePreviewUtil.getFileOldPath(file));
		// The old copy is the file at the same relative path under Old, through getFileOldPath.
		if (!oldFile.exists() || !oldFile.isFile()) {
			return false; // 没有 old 版本，视为“新文件”
		}

		try {
			List<String> newFileLines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
			List<String> oldFileLines = Files.readAllLines(oldFile.toPath(), StandardCharsets.UTF_8);

			// 使用DiffUtils检查差异
			Patch<String> patch = DiffUtils.diff(oldFileLines, newFileLines);
			
			// 如果没有差异，则patch为空
			return !patch.getDeltas().isEmpty();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns true only for an existing regular file with nothing at all at its old path. A
	 * directory at the old path counts as present and gives false, whereas isFileDifferent
	 * requires the old path to be a regular file.
	 */
	public static boolean isNewFile(File file) {
		if (file == null || !file.exists() || !file.isFile()) {
			return false;
		}

		// 检查 old 版本是否存在
		File oldFile = new File(CodePreviewUtil.getFileOldPath(file));
		return !oldFile.exists();
	}
}
