/*
 * Builds a Swing panel that shows a folder's whole directory tree, with "expand all" and "collapse
 * all" buttons above a scrollable JTree. The full hierarchy is read from disk recursively when the
 * panel is created, with directories listed before files at each level. Several handlers also swap
 * a "Loading..." child for real contents whenever one is found under a folder. Selecting or
 * single-clicking a regular file passes it to CodePreview to open in the shared right-hand tabbed
 * pane; a click on a file that already has a tab selects that tab instead. A custom renderer picks
 * icons for .c and .h files from CodePreview's changed/new status, and a right-click menu on
 * folders expands or collapses them.
 */
package com.cyralix.codepreview;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class FileTreePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned once in initializePanel; the button handlers read it only when they are clicked.
	 */
	private JTree fileTree;
	/**
	 * Pane that receives opened files; the click handler scans its tabs to avoid opening a file
	 * twice.
	 */
	private JTabbedPane rightTabbedPane;
	private File rootFolder;

	/**
	 * rootFolder must not be null, because its contents are listed at once while the tree is
	 * built.
	 */
	public FileTreePanel(File rootFolder, JTabbedPane rightTabbedPane) {
		this.rootFolder = rootFolder;
		this.rightTabbedPane = rightTabbedPane;
		initializePanel();
	}

	private void initializePanel() {
		setLayout(new BorderLayout());

		// Must be assigned before addEventListeners runs, which registers listeners directly on
		// this field.
		fileTree = createFileTree(rootFolder);

		fileTree.setRowHeight(20);

		JPanel controlPanel = createControlPanel();

		JScrollPane scrollPane = new JScrollPane(fileTree);

		add(controlPanel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);

		addEventListeners();
	}

	private JTree createFileTree(File rootFolder) {
		// The root node's user object is the folder itself; the renderer shows only its last name
		// segment.
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(rootFolder);
		DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);

		loadDirectoryContents(rootNode, rootFolder);

		JTree tree = new JTree(treeModel);

		// Opens the root right away; the later call at the end of the event queue opens every
		// folder below it.
		tree.expandPath(new TreePath(rootNode.getPath()));

		tree.setCellRenderer(new FileTreeCellRenderer());

		// Runs after the current event finishes, so the tree first appears with every folder at
		// every depth expanded.
		SwingUtilities.invokeLater(() -> {
			expandAllNodes(tree, rootNode);
		});

		// Fills a folder lazily on expansion, but only if its first child is the "Loading..."
		// string.
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				TreePath path = event.getPath();
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

				Object userObject = node.getUserObject();
				if (userObject instanceof File) {
					File file = (File) userObject;
					if (file.isDirectory() && node.getChildCount() > 0) {
						DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode) node.getChildAt(0);

						// Replace a "Loading..." placeholder with the real directory contents
						if (firstChild.getUserObject() instanceof String
								&& ((String) firstChild.getUserObject()).equals("Loading...")) {
							node.removeAllChildren();

							loadDirectoryContents(node, file);

							DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
							// Tells JTree the children were rebuilt; without this it would keep
							// drawing the old placeholder row.
							model.nodeStructureChanged(node);

							SwingUtilities.invokeLater(() -> {
								expandAllNodes(tree, node);
							});
						}
					}
				}
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
			}
		});

		addFolderContextMenu(tree);

		return tree;
	}

	private JPanel createControlPanel() {
		JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton expandAllButton = new JButton(Messages.button_expandAll);
		JButton collapseAllButton = new JButton(Messages.button_collapseAll);

		expandAllButton.setToolTipText(Messages.tooltip_expandAll);
		collapseAllButton.setToolTipText(Messages.tooltip_collapseAll);

		expandAllButton.addActionListener(e -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) fileTree.getModel().getRoot();
			expandAllNodes(fileTree, root);
		});
		// collapseAllNodes never collapses the root, so the explicit expandPath keeps the root's
		// own children visible.
		collapseAllButton.addActionListener(e -> {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) fileTree.getModel().getRoot();

			collapseAllNodes(fileTree, root);
			fileTree.expandPath(new TreePath(root.getPath()));
		});
		
		controlPanel.add(expandAllButton);
		controlPanel.add(collapseAllButton);
		return controlPanel;
	}

	private void addEventListeners() {
		// Opens any file that becomes selected, whether by mouse or keyboard; folders and the
		// error-message node are ignored.
		fileTree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) fileTree.getLastSelectedPathComponent();
				// The selected node is null when the selection is cleared.
				if (node == null)
					return;

				Object userObject = node.getUserObject();
				if (userObject instanceof File) {
					File file = (File) userObject;
					if (file.isFile()) {
						CodePreview.getInstance().openFileSideBySideDiffView(file, rightTabbedPane);
					}
				}
			}
		});

		fileTree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only single clicks are handled here; double clicks, with a count of 2, fall
				// through with no action.
				if (e.getClickCount() == 1) {
					// Null when the click lands outside any row, such as empty space below the
					// last node.
					TreePath treePath = fileTree.getPathForLocation(e.getX(), e.getY());

					if (treePath != null) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();

						if (node != null) {
							Object userObject = node.getUserObject();

							if (userObject instanceof File) {
								File file = (File) userObject;

								if (file.isFile()) {
									String fileName = file.getName();
									boolean isAlreadyOpen = false;

									// An open tab is found by its title being equal to the bare
									// file name and its panel holding this file. A matching tab is
									// selected rather than opened a second time.
									for (int i = 0; i < rightTabbedPane.getTabCount(); i++) {
										String tabTitle = rightTabbedPane.getTitleAt(i);

										// The title alone is not enough: src/a.c and inc/a.c both
										// give the title "a.c", and only the File stored as the
										// tab component's client property under the File.class key
										// tells them apart.
										if (tabTitle.equals(fileName) && file.equals(((JComponent) rightTabbedPane.getComponentAt(i)).getClientProperty(File.class))) {
											rightTabbedPane.setSelectedIndex(i);
											isAlreadyOpen = true;

											// Called only when an existing tab is reselected here.
											CodePreview.getInstance().saveCurrentState();
											break;
										}
									}

									if (!isAlreadyOpen) {
										CodePreview.getInstance().openFileSideBySideDiffView(file, rightTabbedPane);
									}
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Sets each row's text to a localized name and its icon to one chosen from the file type and
	 * its CodePreview status.
	 */
	private static class FileTreeCellRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		private FileSystemView fileSystemView;

		/**
		 * Keyed by absolute path and rewritten on every render. Folders, .c files and .h files get
		 * a fresh icon each time, so their status icon tracks changes on repaint. The cached value
		 * is only reused for other files, and for paths that are now neither a file nor a
		 * directory.
		 */
		private Map<String, Icon> iconCache = new HashMap<>();

		/**
		 * Each icon is null if its resource is missing; every use then falls back to the
		 * platform's system icon.
		 */
		private Icon folderIcon;
		private Icon cFileIcon;
		private Icon hFileIcon;
		private Icon fileEditIcon;
		private Icon fileAddIcon;
		private Icon fileDeleteIcon;

		public FileTreeCellRenderer() {
			this.fileSystemView = FileSystemView.getFileSystemView();

			this.folderIcon = loadIcon("/icons/cprojects.gif");
			this.cFileIcon = loadIcon("/icons/c_file_obj.gif");
			this.hFileIcon = loadIcon("/icons/open_include.gif");
			this.fileEditIcon = loadIcon("/icons/edit.gif");
			this.fileAddIcon = loadIcon("/icons/add.gif");
			this.fileDeleteIcon = loadIcon("/icons/delete.gif");
		}

		/**
		 * Applied to every node's name, not only to folders, so a file named exactly "src" is
		 * relabelled too; any other name is shown unchanged.
		 */
		private String getLocalizedFolderName(String folderName) {
			switch (folderName) {
			case "src":
				return Messages.folder_src;
			case "New":
				return Messages.folder_New;
			case "inc":
				return Messages.folder_inc;
			default:
				return folderName;
			}
		}

		/**
		 * Returns null when the resource is not on the classpath or cannot be loaded, and never
		 * throws.
		 */
		private Icon loadIcon(String path) {
			try {
				URL url = getClass().getResource(path);
				if (url == null) {
					return null;
				}
				return new ImageIcon(url);
			} catch (Exception e) {
				return null;
			}
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {

			// DefaultTreeCellRenderer is itself a JLabel and returns itself, so the cast holds and
			// selection colours are already set.
			JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object userObject = node.getUserObject();

			// Nodes that do not hold a File, such as the directory-listing error text, keep the
			// default text and icon.
			if (userObject instanceof File) {
				File file = (File) userObject;
				String fileName = file.getName();

				String localizedName = getLocalizedFolderName(fileName);
				label.setText(localizedName);

				String path = file.getAbsolutePath();
				Icon icon = iconCache.get(path);
				
				if (file.isDirectory()) {
					icon = (folderIcon != null) ? folderIcon : fileSystemView.getSystemIcon(file);
				} else if (file.isFile()) {
					if (file.getName().endsWith(".c")) {
						// Changed status is tested before new status, so a file that is both shows
						// the edit icon.
						if (CodePreview.isFileDifferent(file)) {
							icon = (fileEditIcon != null) ? fileEditIcon : fileSystemView.getSystemIcon(file);
						} else if (CodePreview.isNewFile(file)) {
							icon = (fileAddIcon != null) ? fileAddIcon : fileSystemView.getSystemIcon(file);
						} else {
							icon = (cFileIcon != null) ? cFileIcon : fileSystemView.getSystemIcon(file);
						}
					} else if (file.getName().endsWith(".h")) {
						if (CodePreview.isFileDifferent(file)) {
							icon = (fileEditIcon != null) ? fileEditIcon : fileSystemView.getSystemIcon(file);
						} else if (CodePreview.isNewFile(file)) {
							icon = (fileAddIcon != null) ? fileAddIcon : fileSystemView.getSystemIcon(file);
						} else {
							icon = (hFileIcon != null) ? hFileIcon : fileSystemView.getSystemIcon(file);
						}
					}
				}

				// Reached by files other than .c and .h that have no cached icon yet.
				if (icon == null) {
					icon = fileSystemView.getSystemIcon(file);
				}

				iconCache.put(path, icon);
				label.setIcon(icon);
			}

			return label;
		}
	}

	/**
	 * Reads the whole subtree synchronously and recursively. An empty folder gets no children and
	 * so renders as a leaf, though it still gets the folder icon.
	 */
	private void loadDirectoryContents(DefaultMutableTreeNode parentNode, File directory) {

		File[] files = directory.listFiles();

		// listFiles returns null when the path is not a readable directory; the folder then gets a
		// single text child holding the error message.
		if (files == null) {
			parentNode.add(new DefaultMutableTreeNode(Messages.error_unableToListDirectory));
			return;
		}

		// Directories first, then files
		for (File file : files) {
			if (file.isDirectory()) {
				DefaultMutableTreeNode dirNode = new DefaultMutableTreeNode(file);
				parentNode.add(dirNode);

				loadDirectoryContents(dirNode, file);
			}
		}

		for (File file : files) {
			if (file.isFile()) {
				parentNode.add(new DefaultMutableTreeNode(file));
			}
		}
	}

	private void addFolderContextMenu(JTree tree) {
		JPopupMenu folderPopupMenu = new JPopupMenu();

		JMenuItem expandFolderItem = new JMenuItem(Messages.menu_expandCurrentFolder);
		JMenuItem collapseFolderItem = new JMenuItem(Messages.menu_collapseCurrentFolder);

		JMenuItem expandAllFolderItem = new JMenuItem(Messages.menu_expandAllSubfolders);
		JMenuItem collapseAllFolderItem = new JMenuItem(Messages.menu_collapseAllSubfolders);

		// showFolderContextMenu fetches components 0 and 1 as the expand and collapse items, so
		// these two must stay first and in this order.
		folderPopupMenu.add(expandFolderItem);
		folderPopupMenu.add(collapseFolderItem);
		folderPopupMenu.addSeparator();
		folderPopupMenu.add(expandAllFolderItem);
		folderPopupMenu.add(collapseAllFolderItem);

		// Acts on the current selection, which showFolderContextMenu sets to the right-clicked
		// folder before showing the menu.
		expandFolderItem.addActionListener(e -> {
			TreePath path = tree.getSelectionPath();

			if (path != null) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				Object userObject = node.getUserObject();

				if (userObject instanceof File && ((File) userObject).isDirectory()) {
					File dir = (File) userObject;

					if (node.getChildCount() > 0) {
						DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode) node.getChildAt(0);

						if (firstChild.getUserObject() instanceof String
								&& ((String) firstChild.getUserObject()).equals("Loading...")) {
							node.removeAllChildren();

							loadDirectoryContents(node, dir);

							DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
							model.nodeStructureChanged(node);
						}
					}
					// Expands the folder even when no placeholder was replaced.
					tree.expandPath(path);
				}
			}
		});

		collapseFolderItem.addActionListener(e -> {
			TreePath path = tree.getSelectionPath();

			if (path != null) {
				// The root, whose path count is 1, is never collapsed.
				if (path.getPathCount() > 1) {
					tree.collapsePath(path);
				}
			}
		});

		expandAllFolderItem.addActionListener(e -> {
			TreePath path = tree.getSelectionPath();

			if (path != null) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				Object userObject = node.getUserObject();

				if (userObject instanceof File && ((File) userObject).isDirectory()) {
					expandAllNodes(tree, node);
				}
			}
		});

		collapseAllFolderItem.addActionListener(e -> {
			TreePath path = tree.getSelectionPath();

			if (path != null) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				Object userObject = node.getUserObject();

				if (userObject instanceof File && ((File) userObject).isDirectory()) {
					collapseAllNodes(tree, node);

					// collapseAllNodes also collapses the chosen folder itself unless it is the
					// root. Re-expanding it leaves its direct children visible while all deeper
					// folders stay closed.
					if (path.getPathCount() > 1) {
						tree.expandPath(path);
					}
				}
			}
		});

		// The popup gesture is checked on both press and release, because platforms differ in
		// which event reports isPopupTrigger.
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showFolderContextMenu(e, tree, folderPopupMenu);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showFolderContextMenu(e, tree, folderPopupMenu);
				}
			}
		});
	}

	private void showFolderContextMenu(MouseEvent e, JTree tree, JPopupMenu folderPopupMenu) {
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());

		if (path != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			Object userObject = node.getUserObject();

			if (userObject instanceof File && ((File) userObject).isDirectory()) {
				// The row is selected first so that the menu actions, which read the selection,
				// act on the clicked folder.
				tree.setSelectionPath(path);

				boolean isExpanded = tree.isExpanded(path);

				boolean isRoot = (path.getPathCount() == 1);

				JMenuItem expandItem = (JMenuItem) folderPopupMenu.getComponent(0);
				JMenuItem collapseItem = (JMenuItem) folderPopupMenu.getComponent(1);

				expandItem.setEnabled(!isExpanded);
				// Collapse is disabled for the root to match the handler, which never collapses
				// it.
				collapseItem.setEnabled(isExpanded && !isRoot);
				
				folderPopupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Works depth-first. It expands a folder with children, replaces any "Loading..." child of a
	 * subfolder, then recurses into that subfolder; folders without children are skipped.
	 */
	private void expandAllNodes(JTree tree, DefaultMutableTreeNode node) {
		if (node.getChildCount() > 0) {
			tree.expandPath(new TreePath(node.getPath()));

			for (int i = 0; i < node.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
				Object userObject = child.getUserObject();

				if (userObject instanceof File) {
					File file = (File) userObject;
					if (file.isDirectory()) {
						if (child.getChildCount() > 0) {
							DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode) child.getChildAt(0);

							if (firstChild.getUserObject() instanceof String
									&& ((String) firstChild.getUserObject()).equals("Loading...")) {
								child.removeAllChildren();

								loadDirectoryContents(child, file);
							}
						}

						expandAllNodes(tree, child);
					}
				}
			}
		}
	}

	/**
	 * Works post-order: descendants are collapsed before the node itself, so re-expanding a folder
	 * later shows its subfolders closed.
	 */
	private void collapseAllNodes(JTree tree, DefaultMutableTreeNode node) {
		if (node.getChildCount() > 0) {
			for (int i = 0; i < node.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
				Object userObject = child.getUserObject();

				if (userObject instanceof File) {
					File file = (File) userObject;
					if (file.isDirectory()) {
						collapseAllNodes(tree, child);
					}
				}
			}

			TreePath path = new TreePath(node.getPath());

			// The root stays expanded
			if (path.getPathCount() > 1) {
				tree.collapsePath(path);
			}
		}
	}

	public JTree getFileTree() {
		return fileTree;
	}
}
