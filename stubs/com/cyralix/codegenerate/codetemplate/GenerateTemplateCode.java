/*
 * Stand-in for the host IDE's com.cyralix.codegenerate.codetemplate.GenerateTemplateCode: renders a
 * .ftl template with FreeMarker to the target folder, at its relative path less ".ftl".
 */
package com.cyralix.codegenerate.codetemplate;

import com.cyralix.logging.ide.LogManager;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;

public class GenerateTemplateCode {
	private final LinkedHashMap<String, Object> model;

	public GenerateTemplateCode(TemplateStruct template, LinkedHashMap<String, Object> model) {
		this.model = model;
	}

	/**
	 * The output is rendered in full before it is written, so a failed template writes nothing.
	 */
	public void generateCode(String targetRoot, TemplateStruct template) {
		String relativePath = template.getRelativePath();
		File target = new File(targetRoot, relativePath.substring(0, relativePath.length() - ".ftl".length()));
		try {
			Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);
			configuration.setDefaultEncoding("UTF-8");
			configuration.setDirectoryForTemplateLoading(template.getTemplateFile().getParentFile());
			StringWriter output = new StringWriter();
			configuration.getTemplate(template.getTemplateFile().getName()).process(model, output);

			target.getParentFile().mkdirs();
			Files.writeString(target.toPath(), output.toString(), StandardCharsets.UTF_8);
		} catch (IOException | TemplateException e) {
			LogManager.getInstance().logThrowable("GDLogTest", e);
		}
	}
}
