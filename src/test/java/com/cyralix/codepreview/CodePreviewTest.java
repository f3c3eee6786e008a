/*
 * Tests the code preview panel end to end. Each test writes a project and its templates into a
 * temporary folder and generates the Old and New trees from them. It then builds the panel and
 * drives it: components are found by type or text, then poked with synthetic mouse events, button
 * clicks and reflection. The fields panel and newRoot are set in setUp and shared by every helper.
 * The preview instance, which getInstance returns and clearInstance resets, carries state between
 * calls, and so does the user preferences node that stores opened tabs. All component work goes
 * through onEdt, so listeners and anything they queue on the event thread finish before the
 * assertions run.
 */
package com.cyralix.codepreview;

import static com.cyralix.codepreview.util.CodePreviewUtilTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyralix.codepreview.util.CodePreviewUtil;
import com.cyralix.codepreview.util.CodePreviewUtilTest;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.IllegalComponentStateException;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the preview as the host does: updateTemplateFile, createPartControl, updateCodePreview,
 * then the panel's own listeners on the event thread.
 */
class CodePreviewTest {
	// Deletes two lines, changes one into three, and adds one at the end.
	static final String OLD_MAIN = "#include <stdio.h>\nint removed1;\nint removed2;\nint keep1;\n\tint value = 1;\nint keep2;\nint keep3;\n";
	/**
	 * Against OLD_MAIN the two files align into ten rows: old rows 1 and 2 are deleted, row 4 is
	 * modified on both sides, rows 5 and 6 on the new side are the extra lines of that change, and
	 * row 9 is the added line; the tests below assert these row numbers.
	 */
	static final String NEW_MAIN = "#include <stdio.h>\nint keep1;\n\tint value = 2;\n\tint extra1;\n\tint extra2;\nint keep2;\nint keep3;\nint added;\n";

	/**
	 * JUnit gives each test a fresh folder; selectProject points the install path here, so the Old
	 * and New trees are created under it.
	 */
	@TempDir
	Path tmp;

	/**
	 * Root returned by createPartControl; every lookup searches from it, so it must be reassigned
	 * whenever createPartControl is called again.
	 */
	JComponent panel;
	/**
	 * Generated New folder; tree nodes hold Files under it, and path() resolves relative paths
	 * against it.
	 */
	File newRoot;

	/**
	 * Like Runnable, but it may throw checked exceptions, so test bodies can call reflection and
	 * text-area methods without wrapping them.
	 */
	interface Action {
		void run() throws Exception;
	}

	/** Runs the action on the event thread, then whatever it left for later. */
	static void onEdt(Action action) throws Throwable {
		// A one-element array, because the lambda can only capture effectively final locals; it
		// keeps the original throwable instead of the InvocationTargetException that invokeAndWait
		// would wrap it in.
		Throwable[] failure = { null };
		SwingUtilities.invokeAndWait(() -> {
			try {
				action.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		// Event-thread tasks run in order, so waiting on an empty task makes sure anything the
		// action queued has run before onEdt returns.
		SwingUtilities.invokeAndWait(() -> {
		});
		// The failure is rethrown only after the queue has drained, so the next step starts from a
		// settled panel.
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	@BeforeEach
	void setUp() throws Throwable {
		// Returns tmp/proj, with group G selected and the install path under tmp.
		Path project = CodePreviewUtilTest.selectProject(tmp);
		write(project, "inc/a.h", "int a;\n");
		write(project, "src/main.c", OLD_MAIN);
		// The template gives main.c the NEW_MAIN text, so it differs from the project copy and
		// shows as changed. gen.c exists only as a template, so it is new. a.h exists only in the
		// project, so it is unchanged. top.h sits at the group root and lands at the root of the
		// new tree.
		write(tmp, "eclipse/templates/G/src/main.c.ftl", NEW_MAIN);
		write(tmp, "eclipse/templates/G/src/gen.c.ftl", "int gen;\n");
		write(tmp, "eclipse/templates/G/top.h.ftl", "int top;\n");
		// Must run before GetNewFilePath is read, since it creates the folder that newRoot names.
		CodePreviewUtil.updateTemplateFile(project.toString());
		newRoot = new File(CodePreviewUtil.GetNewFilePath());

		// Without clearing, getInstance would return the previous test's preview with its tabs;
		// the panel is built first, then filled.
		CodePreview.clearInstance();
		onEdt(() -> {
			panel = CodePreview.getInstance().createPartControl();
			CodePreview.getInstance().updateCodePreview();
		});
	}

	/**
	 * Depth-first and root included, so results come in component order and first() returns the
	 * outermost, earliest match. Popup menus are not in the panel's hierarchy and must be passed
	 * as root.
	 */
	static <T extends Component> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/**
	 * Fails the test with IndexOutOfBoundsException when nothing matches.
	 */
	static <T extends Component> T first(Component root, Class<T> type) {
		return find(root, type).get(0);
	}

	/**
	 * Exact text match; menu items are AbstractButtons too, which lets item() reuse this. Throws
	 * NoSuchElementException if no button has the text.
	 */
	static AbstractButton button(Component root, String text) {
		return find(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/**
	 * Label texts in component order, used to check status and legend labels.
	 */
	static List<String> texts(Component root) {
		return find(root, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList());
	}

	/**
	 * The components are never shown on a screen, so after setSize the layout must be run by hand,
	 * parents before children, so that text areas and scroll bars get the bounds that modelToView
	 * and scrolling need.
	 */
	static void layoutTree(Component component) {
		if (component instanceof Container) {
			((Container) component).doLayout();
			for (Component child : ((Container) component).getComponents()) {
				layoutTree(child);
			}
		}
	}

	/**
	 * A popup trigger is sent as the right button with its down mask, anything else as the left
	 * button; the click count is 1 and the timestamp 0.
	 */
	static MouseEvent mouse(Component source, int id, int x, int y, boolean popupTrigger) {
		return new MouseEvent(source, id, 0L, popupTrigger ? InputEvent.BUTTON3_DOWN_MASK : 0, x, y, 1, popupTrigger,
				popupTrigger ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1);
	}

	/**
	 * dispatchEvent delivers the event synchronously to the component's listeners; no press or
	 * release is sent, so only listeners that react to MOUSE_CLICKED respond.
	 */
	static void click(Component source, int x, int y) {
		source.dispatchEvent(mouse(source, MouseEvent.MOUSE_CLICKED, x, y, false));
	}

	/** The menu that a component's mouse listener shows. */
	static JPopupMenu popupOf(Component component) throws IllegalAccessException {
		for (MouseListener listener : component.getMouseListeners()) {
			for (Field field : listener.getClass().getDeclaredFields()) {
				if (field.getType() == JPopupMenu.class) {
					field.setAccessible(true);
					return (JPopupMenu) field.get(listener);
				}
			}
		}
		return null;
	}

	/**
	 * The cast holds as long as the matching button is a menu item; any other button with that
	 * text gives a ClassCastException.
	 */
	static JMenuItem item(JPopupMenu menu, String text) {
		return (JMenuItem) button(menu, text);
	}

	JTree tree() {
		return first(panel, JTree.class);
	}

	JTabbedPane tabs() {
		return first(panel, JTabbedPane.class);
	}

	List<String> tabTitles() {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs().getTabCount(); i++) {
			titles.add(tabs().getTitleAt(i));
		}
		return titles;
	}

	/**
	 * Walks the whole model depth-first for the node whose user object equals the resolved File;
	 * the empty path matches the root node. An unknown path fails the test with the path as its
	 * message.
	 */
	TreePath path(String relativePath) {
		File file = new File(newRoot, relativePath);
		Enumeration<?> nodes = ((DefaultMutableTreeNode) tree().getModel().getRoot()).depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (file.equals(node.getUserObject())) {
				return new TreePath(node.getPath());
			}
		}
		throw new AssertionError(relativePath);
	}

	/**
	 * The row must be visible: getPathBounds returns null under a collapsed parent.
	 */
	void clickRow(String relativePath) {
		Rectangle bounds = tree().getPathBounds(path(relativePath));
		click(tree(), (int) bounds.getCenterX(), (int) bounds.getCenterY());
	}

	/** A right click on a folder: sets the menu up, then fails to show it, as there is no screen. */
	void popupTriggerOn(String relativePath) {
		// The pressed event is sent as a popup trigger. The selection and the menu item states are
		// set before the show fails, and swallowing the exception keeps them for the assertions.
		Rectangle bounds = tree().getPathBounds(path(relativePath));
		try {
			tree().dispatchEvent(mouse(tree(), MouseEvent.MOUSE_PRESSED, (int) bounds.getCenterX(), (int) bounds.getCenterY(), true));
		} catch (IllegalComponentStateException headless) {
		}
	}

	/**
	 * The click opens or selects the tab within the same event-thread task, so the selected
	 * component is already the file's content.
	 */
	Component openedTab(String relativePath) {
		clickRow(relativePath);
		return tabs().getSelectedComponent();
	}

	/**
	 * In the side-by-side view the left pane of the first split pane holds the old file and the
	 * right pane the new one.
	 */
	static RSyntaxTextArea area(Component diffContent, boolean left) {
		JSplitPane diffPane = first(diffContent, JSplitPane.class);
		return first(left ? diffPane.getLeftComponent() : diffPane.getRightComponent(), RSyntaxTextArea.class);
	}

	static JScrollBar verticalBar(Component diffContent, boolean left) {
		JSplitPane diffPane = first(diffContent, JSplitPane.class);
		return first(left ? diffPane.getLeftComponent() : diffPane.getRightComponent(), RTextScrollPane.class).getVerticalScrollBar();
	}

	/**
	 * Zero-based row in the aligned text, so both sides of one change give the same number.
	 */
	static int caretLine(RSyntaxTextArea area) throws Exception {
		return area.getLineOfOffset(area.getCaretPosition());
	}

	/**
	 * Each highlight is recorded once, under the line it starts on; of two highlights starting on
	 * one line the later wins. A painter that is not a DefaultHighlightPainter fails with
	 * ClassCastException.
	 */
	static Map<Integer, Color> highlightColors(RSyntaxTextArea area) throws Exception {
		Map<Integer, Color> colors = new HashMap<>();
		for (Highlighter.Highlight highlight : area.getHighlighter().getHighlights()) {
			Color color = ((DefaultHighlighter.DefaultHighlightPainter) highlight.getPainter()).getColor();
			colors.put(area.getLineOfOffset(highlight.getStartOffset()), color);
		}
		return colors;
	}

	/**
	 * modelToView needs a laid-out area of non-zero size; the click lands one pixel inside the
	 * line start, halfway down the line.
	 */
	static void clickLine(RSyntaxTextArea area, int line) throws Exception {
		Rectangle bounds = area.modelToView(area.getLineStartOffset(line));
		click(area, bounds.x + 1, bounds.y + bounds.height / 2);
	}

	/**
	 * User-level node where the preview stores the "openedFiles" key; it persists beyond a single
	 * test.
	 */
	static Preferences prefs() {
		return Preferences.userNodeForPackage(CodePreview.class);
	}

	@Test
	void previewShowsTreeOfNewWithNamesAndIcons() throws Throwable {
		onEdt(() -> {
			JTree tree = tree();
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
			assertEquals(newRoot, root.getUserObject());
			// Folders first: inc and src, then the file top.h.
			assertEquals(3, root.getChildCount());
			assertEquals("top.h", ((File) ((DefaultMutableTreeNode) root.getChildAt(2)).getUserObject()).getName());

			Map<String, String> labels = new HashMap<>();
			Map<String, Icon> icons = new HashMap<>();
			for (String relativePath : new String[] { "", "src", "inc", "src/main.c", "src/gen.c", "inc/a.h" }) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) (relativePath.isEmpty() ? root : path(relativePath).getLastPathComponent());
				// Calls the renderer as the tree would, so texts and icons are checked without
				// painting.
				JLabel label = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, node.isLeaf(), 0, false);
				labels.put(relativePath, label.getText());
				icons.put(relativePath, label.getIcon());
			}
			assertEquals(Messages.folder_New, labels.get(""));
			assertEquals(Messages.folder_src, labels.get("src"));
			assertEquals(Messages.folder_inc, labels.get("inc"));
			// Eclipse NLS puts a "NLS missing" text into fields that have no value, so this shows
			// that the message bundle was loaded.
			assertFalse(Messages.folder_New.startsWith("NLS missing"));
			assertEquals("main.c", labels.get("src/main.c"));
			// Changed, new and unchanged files each have an icon of their own.
			assertTrue(((ImageIcon) icons.get("src/main.c")).getDescription().endsWith("/icons/edit.gif"));
			assertTrue(((ImageIcon) icons.get("src/gen.c")).getDescription().endsWith("/icons/add.gif"));
			assertTrue(((ImageIcon) icons.get("inc/a.h")).getDescription().endsWith("/icons/open_include.gif"));

			// Each update builds a new tree instead of reusing the old one.
			CodePreview.getInstance().updateCodePreview();
			assertNotSame(tree, tree());

			CodePreview preview = CodePreview.getInstance();
			preview.dispose();
			assertEquals(0, panel.getComponentCount());
			CodePreview.clearInstance();
			assertNotSame(preview, CodePreview.getInstance());
		});
	}

	@Test
	void previewWithoutNewShowsNoCodeLabel() throws Throwable {
		// DeleteDir removes both Old and New, so the update finds no new tree and shows only the
		// status label.
		CodePreviewUtil.DeleteDir();
		onEdt(() -> {
			CodePreview.getInstance().updateCodePreview();
			assertEquals(List.of(Messages.status_noCodeAvailable), texts(panel));
		});
	}

	@Test
	void treeButtonsAndFolderMenuExpandAndCollapse() throws Throwable {
		onEdt(() -> {
			JTree tree = tree();
			TreePath root = path("");
			TreePath src = path("src");
			// After an update the folders start expanded.
			assertTrue(tree.isExpanded(src));

			// doClick(0) presses for zero milliseconds, so no timer delays the action.
			button(panel, Messages.button_collapseAll).doClick(0);
			assertTrue(tree.isExpanded(root));
			assertFalse(tree.isExpanded(src));
			button(panel, Messages.button_expandAll).doClick(0);
			assertTrue(tree.isExpanded(src));

			JPopupMenu menu = popupOf(tree);
			JMenuItem expand = item(menu, Messages.menu_expandCurrentFolder);
			JMenuItem collapse = item(menu, Messages.menu_collapseCurrentFolder);

			popupTriggerOn("src");
			assertEquals(src, tree.getSelectionPath());
			// On an expanded folder only Collapse is enabled; the right press has already selected
			// the folder.
			assertFalse(expand.isEnabled());
			assertTrue(collapse.isEnabled());
			collapse.doClick(0);
			assertFalse(tree.isExpanded(src));

			popupTriggerOn("src");
			assertTrue(expand.isEnabled());
			assertFalse(collapse.isEnabled());
			expand.doClick(0);
			assertTrue(tree.isExpanded(src));

			// The root is never collapsed, neither by its own item nor with its subfolders.
			popupTriggerOn("");
			assertFalse(expand.isEnabled());
			assertFalse(collapse.isEnabled());
			item(menu, Messages.menu_collapseAllSubfolders).doClick(0);
			assertTrue(tree.isExpanded(root));
			assertFalse(tree.isExpanded(src));
			item(menu, Messages.menu_expandAllSubfolders).doClick(0);
			assertTrue(tree.isExpanded(src));
		});
	}

	@Test
	void newAndUnchangedFilesOpenInPlainViewOnce() throws Throwable {
		// Adds a second gen.c under Secure and a b.h whose old copy, written next, is not valid
		// UTF-8.
		write(newRoot.toPath(), "Secure/src/gen.c", "int other;\n");
		write(newRoot.toPath(), "inc/b.h", "int b;\n");
		Files.write(Path.of(CodePreviewUtil.GetOldFilePath(), "inc", "b.h"), new byte[] { (byte) 0xff });
		// The rebuild runs in its own onEdt, so its queued work is done before the next step
		// selects a row.
		onEdt(() -> CodePreview.getInstance().updateCodePreview());
		// Selecting a path opens the tab just as a click does.
		onEdt(() -> tree().setSelectionPath(path("src/gen.c")));
		onEdt(() -> {
			Component genTab = tabs().getSelectedComponent();
			assertTrue(texts(genTab).contains(Messages.status_firstCreatedFile));
			// A file with no old copy has nothing to compare, so the side-by-side box is disabled.
			assertFalse(first(genTab, JCheckBox.class).isEnabled());

			Component unchangedTab = openedTab("inc/a.h");
			assertTrue(texts(unchangedTab).contains(Messages.status_noChangesInFile));
			assertFalse(first(unchangedTab, JCheckBox.class).isEnabled());
			assertEquals("int a;\n", first(unchangedTab, RSyntaxTextArea.class).getText());

			clickRow("src/gen.c");
			// Clicking a file that is already open selects its tab instead of adding one.
			assertEquals(List.of("gen.c", "a.h"), tabTitles());
			assertEquals(0, tabs().getSelectedIndex());

			// A same-named file in another folder has a tab of its own, found again by a click.
			tree().setSelectionPath(path("Secure/src/gen.c"));
			// Tabs are titled by file name only, while a tab belongs to a full path.
			assertEquals(List.of("gen.c", "a.h", "gen.c"), tabTitles());
			clickRow("src/gen.c");
			clickRow("Secure/src/gen.c");
			assertEquals(2, tabs().getSelectedIndex());
			assertEquals("int other;\n", first(tabs().getSelectedComponent(), RSyntaxTextArea.class).getText());

			// An old copy that is not UTF-8 is not reported as unchanged.
			assertFalse(texts(openedTab("inc/b.h")).contains(Messages.status_noChangesInFile));
		});
	}

	@Test
	void changedFileOpensSideBySideAlignedAndColoured() throws Throwable {
		onEdt(() -> {
			Component diff = openedTab("src/main.c");
			RSyntaxTextArea oldArea = area(diff, true);
			RSyntaxTextArea newArea = area(diff, false);

			// Lines are aligned and kept as written: no HTML escaping, tabs kept.
			assertEquals("#include <stdio.h>\nint removed1;\nint removed2;\nint keep1;\n\tint value = 1;\n\n\nint keep2;\nint keep3;\n", oldArea.getText());
			assertEquals("#include <stdio.h>\n\n\nint keep1;\n\tint value = 2;\n\tint extra1;\n\tint extra2;\nint keep2;\nint keep3;\nint added;", newArea.getText());
			// Colours go by aligned row: deletions only on the old side, the changed line on both
			// sides, the change's extra rows and the added line only on the new side.
			assertEquals(Map.of(1, CodePreview.DIFFCOLOR_DELETED, 2, CodePreview.DIFFCOLOR_DELETED, 4, CodePreview.DIFFCOLOR_MODIFIED), highlightColors(oldArea));
			assertEquals(Map.of(4, CodePreview.DIFFCOLOR_MODIFIED, 5, CodePreview.DIFFCOLOR_ADDED, 6, CodePreview.DIFFCOLOR_ADDED, 9, CodePreview.DIFFCOLOR_ADDED), highlightColors(newArea));
			// The C style follows from the .c extension.
			assertEquals(SyntaxConstants.SYNTAX_STYLE_C, newArea.getSyntaxEditingStyle());

			List<String> labels = texts(diff);
			// Matched with its four trailing spaces, as the label is built.
			assertTrue(labels.contains(Messages.label_addedCode + "    "));
			assertTrue(labels.contains(Messages.label_modifiedCode));
			// A change of one line into three counts three.
			assertTrue(labels.contains("6 lines changed: 1 added, 2 deleted, 3 modified"), labels.toString());
			// Changed files open side by side.
			assertTrue(first(diff, JCheckBox.class).isSelected());

			clickRow("src/main.c");
			// A second click on the open file adds no tab.
			assertEquals(1, tabs().getTabCount());
		});

		// A changed last line of one character, with no newline after it in the area, is
		// coloured in full on both sides, and a click on it shows its detail.
		write(newRoot.toPath(), "src/end.c", "int a;\n}\n");
		// The old copy differs only in its one-character last line.
		write(Path.of(CodePreviewUtil.GetOldFilePath()), "src/end.c", "int a;\n)\n");
		onEdt(() -> CodePreview.getInstance().updateCodePreview());
		onEdt(() -> {
			Component diff = openedTab("src/end.c");
			for (RSyntaxTextArea area : List.of(area(diff, true), area(diff, false))) {
				Highlighter.Highlight[] highlights = area.getHighlighter().getHighlights();
				assertEquals(1, highlights.length);
				// "int a;\n" is 7 characters, so offsets 7 to 8 cover exactly the last line's
				// character.
				assertEquals(7, highlights[0].getStartOffset());
				assertEquals(8, highlights[0].getEndOffset());
			}
			// Gives the content a size and lays it out, so modelToView can place the click.
			diff.setSize(700, 170);
			layoutTree(diff);
			clickLine(area(diff, false), 1);
			// The detail panel is the component in the SOUTH slot.
			assertTrue(((BorderLayout) ((Container) diff).getLayout()).getLayoutComponent(BorderLayout.SOUTH).isVisible());
		});
	}

	@Test
	void isFileDifferentComparesWithTheOldCopyAtTheSamePath() throws Throwable {
		write(newRoot.toPath(), "src/x.c", "same\n");
		write(newRoot.toPath(), "Secure/src/x.c", "changed\n");
		Path oldRoot = Path.of(CodePreviewUtil.GetOldFilePath());
		write(oldRoot, "src/x.c", "same\n");
		write(oldRoot, "Secure/src/x.c", "before\n");

		// The comparison uses the old file at the same relative path, not any file with the same
		// name, so the two x.c files give different answers.
		assertFalse(CodePreview.isFileDifferent(new File(newRoot, "src/x.c")));
		assertTrue(CodePreview.isFileDifferent(new File(newRoot, "Secure/src/x.c")));
		assertFalse(CodePreview.isNewFile(new File(newRoot, "Secure/src/x.c")));
		// A file is new only when Old has nothing at its path; gen.c comes from templates alone.
		assertTrue(CodePreview.isNewFile(new File(newRoot, "src/gen.c")));
	}

	@Test
	void diffViewNavigatesScrollsMarksAndShowsLineDetail() throws Throwable {
		onEdt(() -> {
			Component diff = openedTab("src/main.c");
			RSyntaxTextArea oldArea = area(diff, true);
			RSyntaxTextArea newArea = area(diff, false);

			// Each change's row in the aligned text, in turn, wrapping round both ways.
			AbstractButton next = button(diff, Messages.button_nextDiff);
			// Rows 1, 4 and 9 start the deleted block, the changed block and the added line; after
			// row 9, Next wraps round to row 1, and both carets move together.
			for (int expectedLine : new int[] { 1, 4, 9, 1 }) {
				next.doClick(0);
				assertEquals(expectedLine, caretLine(newArea));
				assertEquals(expectedLine, caretLine(oldArea));
			}
			button(diff, Messages.button_previousDiff).doClick(0);
			// From row 1, Previous wraps round to the last change.
			assertEquals(9, caretLine(newArea));

			diff.setSize(700, 170);
			layoutTree(diff);
			JScrollBar oldBar = verticalBar(diff, true);
			JScrollBar newBar = verticalBar(diff, false);
			// Moving the old bar moves the new one, which shows the scrolling is synchronized. It
			// is then reset to 0 so the strip click below starts from the top.
			oldBar.setValue(30);
			assertEquals(30, newBar.getValue());
			oldBar.setValue(0);

			DiffScrollViewPanel strip = first(diff, DiffScrollViewPanel.class);
			strip.setSize(14, 100);
			BufferedImage image = new BufferedImage(14, 100, BufferedImage.TYPE_INT_RGB);
			strip.paint(image.getGraphics());
			// Ten aligned lines over 100 pixels; old file in the left half, new in the right.
			assertEquals(CodePreview.DIFFCOLOR_DELETED.getRGB(), image.getRGB(2, 15));
			assertEquals(CodePreview.DIFFCOLOR_MODIFIED.getRGB(), image.getRGB(2, 45));
			assertEquals(CodePreview.DIFFCOLOR_MODIFIED.getRGB(), image.getRGB(10, 25));
			assertEquals(CodePreview.DIFFCOLOR_ADDED.getRGB(), image.getRGB(10, 75));
			assertNotEquals(CodePreview.DIFFCOLOR_ADDED.getRGB(), image.getRGB(10, 95));
			// y 95 of 100 is the proportion 0.95, which scrolls the new side well down; the old
			// bar follows through the synchronization.
			click(strip, 10, 95);
			assertTrue(newBar.getValue() > 0);
			assertEquals(newBar.getValue(), oldBar.getValue());

			Component detail = ((BorderLayout) ((Container) diff).getLayout()).getLayoutComponent(BorderLayout.SOUTH);
			// Aligned row 4 on the new side is the changed value line, so its detail is shown; old
			// row 3 is the unchanged keep1, and clicking it hides the detail.
			clickLine(newArea, 4);
			assertTrue(detail.isVisible());
			String html = first(detail, JTextPane.class).getText();
			assertTrue(html.contains(Messages.label_newFileModified) && html.contains("value"), html);
			clickLine(oldArea, 3);
			assertFalse(detail.isVisible());
		});
	}

	@Test
	void sideBySideBoxSwitchesToPlainViewAndBack() throws Throwable {
		// Unticking the box replaces the tab's content; a separate onEdt lets that finish before
		// it is inspected.
		onEdt(() -> first(openedTab("src/main.c"), JCheckBox.class).doClick(0));
		onEdt(() -> {
			Component plain = tabs().getSelectedComponent();
			assertEquals(List.of("main.c"), tabTitles());
			assertTrue(find(plain, DiffScrollViewPanel.class).isEmpty());
			// The plain view shows the new file exactly as written, trailing newline included.
			assertEquals(NEW_MAIN, first(plain, RSyntaxTextArea.class).getText());
			JCheckBox box = first(plain, JCheckBox.class);
			// The box stays enabled because an old copy exists, and ticking it again restores the
			// side-by-side view in the same tab.
			assertTrue(box.isEnabled());
			assertFalse(box.isSelected());

			box.doClick(0);
			assertEquals(1, find(tabs().getSelectedComponent(), DiffScrollViewPanel.class).size());
		});
	}

	@Test
	void tabsCloseBySelectAndCloseButtonAndMenu() throws Throwable {
		onEdt(() -> {
			openedTab("src/main.c");
			openedTab("src/gen.c");
			openedTab("inc/a.h");
			JLabel mainTitle = first(tabs().getTabComponentAt(0), JLabel.class);
			// Clicking a tab's title label selects that tab; a.h, the last one opened, was
			// selected before.
			click(mainTitle, 1, 1);
			assertEquals(0, tabs().getSelectedIndex());

			button(tabs().getTabComponentAt(0), "X").doClick(0);
			assertEquals(List.of("gen.c", "a.h"), tabTitles());

			// The menu comes from the a.h label, now tab 1; Close Others keeps only a.h.
			JPopupMenu menu = popupOf(first(tabs().getTabComponentAt(1), JLabel.class));
			item(menu, Messages.menu_closeOthers).doClick(0);
			assertEquals(List.of("a.h"), tabTitles());

			openedTab("src/gen.c");
			item(popupOf(first(tabs().getTabComponentAt(1), JLabel.class)), Messages.menu_close).doClick(0);
			assertEquals(List.of("a.h"), tabTitles());

			openedTab("src/gen.c");
			// This is the menu taken earlier from the a.h label, still in use since a.h stays
			// open; Close All clears every tab, not only its own.
			item(menu, Messages.menu_closeAll).doClick(0);
			assertEquals(0, tabs().getTabCount());
			// With no tabs left, the stored list is removed rather than kept empty.
			assertNull(prefs().get("openedFiles", null));
		});
	}

	@Test
	void sessionReopensTabsOnRebuildUntilCreatePartControl() throws Throwable {
		onEdt(() -> {
			openedTab("src/main.c");
			openedTab("src/gen.c");
			click(first(tabs().getTabComponentAt(0), JLabel.class), 1, 1);
			// Open files are stored by name, in tab order, joined by ";".
			assertEquals("main.c;gen.c", prefs().get("openedFiles", null));
			CodePreview.getInstance().updateCodePreview();
		});
		onEdt(() -> {
			// After the rebuild the tabs come back in the same order, with the same selection, and
			// main.c again side by side.
			assertEquals(List.of("main.c", "gen.c"), tabTitles());
			assertEquals(0, tabs().getSelectedIndex());
			assertEquals(1, find(tabs().getComponentAt(0), DiffScrollViewPanel.class).size());

			// A new panel from createPartControl does not reopen the stored tabs; the check runs
			// in a separate onEdt, so any reopen queued by the update would already have happened.
			panel = CodePreview.getInstance().createPartControl();
			CodePreview.getInstance().updateCodePreview();
		});
		onEdt(() -> assertEquals(0, tabs().getTabCount()));
	}
}
