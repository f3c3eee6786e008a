/*
 * Stand-in for the host IDE's view that embeds Code Preview: a short host example. It builds the
 * preview for a project folder and shows the panel in a window, with a Refresh button that builds
 * it again.
 */
package com.cyralix.venustool;

import com.cyralix.codepreview.CodePreview;
import com.cyralix.codepreview.util.CodePreviewUtil;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class CodePreviewHost {
	/**
	 * args: the project folder, then the selected MCU's template group.
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.err.println("usage: CodePreviewHost <project folder> [template group]");
			System.exit(2);
		}
		File project = new File(args[0]).getAbsoluteFile();
		String templateGroup = args.length > 1 ? args[1] : "";

		GlobalVariables.getInstance().ProjectName = project.getName();
		McuSeletorInfo mcu = GlobalSelectInfo.getInstance().getMcuSeletorInfo();
		mcu.setCodeGroup(templateGroup);
		mcu.setFirstPeriConfigAndCodePath(templateGroup);
		CodePreviewUtil.updateTemplateFile(project.getPath());

		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("Code Preview");
			JButton refreshButton = new JButton("Refresh");
			refreshButton.addActionListener(e -> {
				CodePreviewUtil.updateTemplateFile(project.getPath());
				CodePreview.getInstance().updateCodePreview();
			});
			frame.add(refreshButton, BorderLayout.NORTH);
			frame.add(CodePreview.getInstance().createPartControl(), BorderLayout.CENTER);
			CodePreview.getInstance().updateCodePreview();

			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					CodePreview.getInstance().dispose();
					CodePreview.clearInstance();
				}
			});
			frame.setSize(1500, 850);
			frame.setVisible(true);
		});
	}
}
