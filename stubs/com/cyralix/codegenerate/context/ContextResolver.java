/*
 * Stand-in for the host IDE's com.cyralix.codegenerate.context.ContextResolver: the project itself
 * is the default context, and each direct subfolder with a src folder of its own is another one,
 * secure when it is named Secure.
 */
package com.cyralix.codegenerate.context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContextResolver {
	private final String projectPath;
	private final String projectName;

	public ContextResolver(String projectPath, String projectName) {
		this.projectPath = projectPath;
		this.projectName = projectName;
	}

	public List<GenerateContext> resolveForGeneration() {
		List<GenerateContext> contexts = new ArrayList<>();
		contexts.add(new GenerateContext(projectPath, projectName, true, false));

		File[] subfolders = new File(projectPath).listFiles(File::isDirectory);
		if (subfolders != null) {
			Arrays.sort(subfolders);
			for (File subfolder : subfolders) {
				if (new File(subfolder, "src").isDirectory()) {
					String name = subfolder.getName();
					contexts.add(new GenerateContext(subfolder.getPath(), name, false, name.equalsIgnoreCase("Secure")));
				}
			}
		}
		return contexts;
	}
}
