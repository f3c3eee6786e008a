package com.cyralix.codepreview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Narrow overview strip beside the side-by-side view. Each difference is a bar at its place in
 * its file, old file in the left half and new file in the right half. A click scrolls the view to
 * the same proportion of the text.
 */
public class DiffScrollViewPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private static final int STRIP_WIDTH = 14;
	private static final int MIN_BAR_HEIGHT = 3;

	public enum DiffType {
		ADDED,
		DELETED,
		MODIFIED,
	}

	/**
	 * Lines are zero-based and endLine is exclusive. isLeft is true for positions in the compare
	 * (old) file.
	 */
	public static class DiffInfo {
		private final int startLine;
		private final int endLine;
		private final DiffType type;
		private final boolean isLeft;

		public DiffInfo(int startLine, int endLine, DiffType type, boolean isLeft) {
			this.startLine = startLine;
			this.endLine = endLine;
			this.type = type;
			this.isLeft = isLeft;
		}
	}

	private final RSyntaxTextArea compareTextArea;
	private final RSyntaxTextArea codePreviewTextArea;
	private final RTextScrollPane codePreviewScrollPane;

	private List<DiffInfo> diffInfoList = new ArrayList<>();

	public DiffScrollViewPanel(RSyntaxTextArea compareTextArea, RSyntaxTextArea codePreviewTextArea, RTextScrollPane compareScrollPane, RTextScrollPane codePreviewScrollPane) {
		this.compareTextArea = compareTextArea;
		this.codePreviewTextArea = codePreviewTextArea;
		// Only the new side is scrolled here; the synchronized scrolling carries the old side
		// (compareScrollPane) along.
		this.codePreviewScrollPane = codePreviewScrollPane;

		setPreferredSize(new Dimension(STRIP_WIDTH, 0));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				scrollToProportion((double) e.getY() / Math.max(getHeight(), 1));
			}
		});
	}

	public void setDiffInfoList(List<DiffInfo> diffInfoList) {
		this.diffInfoList = new ArrayList<>(diffInfoList);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		int halfWidth = getWidth() / 2;
		for (DiffInfo diffInfo : diffInfoList) {
			RSyntaxTextArea textArea = diffInfo.isLeft ? compareTextArea : codePreviewTextArea;
			double lineHeight = (double) getHeight() / Math.max(textArea.getLineCount(), 1);
			int y = (int) (diffInfo.startLine * lineHeight);
			int height = Math.max((int) ((diffInfo.endLine - diffInfo.startLine) * lineHeight), MIN_BAR_HEIGHT);

			g.setColor(getDiffColor(diffInfo.type));
			if (diffInfo.isLeft) {
				g.fillRect(0, y, halfWidth, height);
			} else {
				g.fillRect(halfWidth, y, getWidth() - halfWidth, height);
			}
		}
	}

	private static Color getDiffColor(DiffType type) {
		switch (type) {
			case ADDED:
				return CodePreview.DIFFCOLOR_ADDED;
			case DELETED:
				return CodePreview.DIFFCOLOR_DELETED;
			default:
				return CodePreview.DIFFCOLOR_MODIFIED;
		}
	}

	/**
	 * The clicked proportion of the text is brought to the middle of the visible area.
	 */
	private void scrollToProportion(double proportion) {
		JScrollBar scrollBar = codePreviewScrollPane.getVerticalScrollBar();
		int position = (int) (proportion * scrollBar.getMaximum());
		scrollBar.setValue(position - scrollBar.getVisibleAmount() / 2);
	}
}
