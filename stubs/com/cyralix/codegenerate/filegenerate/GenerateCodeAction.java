/*
 * Stand-in for the host IDE's com.cyralix.codegenerate.filegenerate.GenerateCodeAction: reads the
 * template definitions from <eclipse path>templates, one group for each direct subfolder.
 */
package com.cyralix.codegenerate.filegenerate;

import com.cyralix.codegenerate.codetemplate.TemplateGroupStruct;
import com.cyralix.codegenerate.codetemplate.TemplateInfoStruct;
import com.cyralix.codegenerate.codetemplate.TemplateStruct;
import com.cyralix.logging.ide.LogManager;
import com.cyralix.venustool.GeneralPathUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.Stream;

public class GenerateCodeAction {
	private static final GenerateCodeAction instance = new GenerateCodeAction();

	public static GenerateCodeAction getInstance() {
		return instance;
	}

	/**
	 * Every file below a group folder, at any depth, is a template keyed by its path relative to
	 * that folder. A file ending in .ftl has source type "1", any other "0".
	 */
	public TemplateGroupStruct parseCodeTemplate() {
		TemplateGroupStruct templateGroups = new TemplateGroupStruct();
		File[] groupDirs = new File(GeneralPathUtil.getEclipsePath() + "templates").listFiles(File::isDirectory);
		if (groupDirs == null) {
			return templateGroups;
		}

		Arrays.sort(groupDirs);
		for (File groupDir : groupDirs) {
			TemplateInfoStruct templateInfo = new TemplateInfoStruct();
			try (Stream<Path> paths = Files.walk(groupDir.toPath())) {
				Iterator<Path> files = paths.filter(Files::isRegularFile).sorted().iterator();
				while (files.hasNext()) {
					Path file = files.next();
					String relativePath = groupDir.toPath().relativize(file).toString();
					String sourceType = relativePath.endsWith(".ftl") ? "1" : "0";
					templateInfo.getTemplate().put(relativePath, new TemplateStruct(file.toFile(), relativePath, sourceType));
				}
			} catch (IOException e) {
				LogManager.getInstance().logThrowable("GDLogTest", e);
			}
			templateGroups.getGroups().put(groupDir.getName(), templateInfo);
		}
		return templateGroups;
	}
}
