/*
 * Tests the utility that copies a project into an Old folder and builds a New folder from the
 * project's source folders plus templates rendered into each source context. Each test selects
 * group G for project "proj" with selectProject, writes files into a temporary install and project
 * folder, calls the utility, and reads the results back as UTF-8. Other tests cover mapping a file
 * in New to its Old path and finding a file by name in a folder tree.
 */
package com.cyralix.codepreview.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyralix.venustool.GlobalSelectInfo;
import com.cyralix.venustool.GlobalVariables;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Public, so CodePreviewTest can reuse write and selectProject.
 */
public class CodePreviewUtilTest {
	@TempDir
	Path tmp;

	Path project;

	/**
	 * Creates any missing parent folders and replaces an existing file.
	 */
	public static void write(Path root, String relativePath, String text) throws IOException {
		Path file = root.resolve(relativePath);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text, StandardCharsets.UTF_8);
	}

	static String read(String path) throws IOException {
		return Files.readString(Path.of(path), StandardCharsets.UTF_8);
	}

	/**
	 * Points the IDE's install folder into tmp and selects template group G for project "proj".
	 */
	public static Path selectProject(Path tmp) {
		// The property and both selections are global to the JVM, which is why setUp in each test
		// class sets them again.
		System.setProperty("eclipse.path", tmp.resolve("eclipse").toString());
		GlobalVariables.getInstance().ProjectName = "proj";
		GlobalSelectInfo.getInstance().getMcuSeletorInfo().setFirstPeriConfigAndCodePath("G");
		return tmp.resolve("proj");
	}

	@BeforeEach
	void setUp() {
		project = selectProject(tmp);
	}

	@Test
	void updateTemplateFileCopiesProjectToOldAndGeneratesEachContextIntoNew() throws IOException {
		write(project, "inc/a.h", "int a;\n");
		write(project, "src/main.c", "int main;\n");
		write(project, "Secure/src/s.c", "int s;\n");
		write(project, "docs/readme.txt", "no src here\n");
		Path templates = tmp.resolve("eclipse/templates");
		// Renders 1 to 3 with no separator, so the output is "123\n".
		write(templates, "G/src/gen.c.ftl", "<#list 1..3 as i>${i}</#list>\n");
		write(templates, "G/src/notes.txt", "not a template\n");
		write(templates, "H/src/other.c.ftl", "other group\n");
		// A leftover file in New that the update must remove.
		write(tmp, "eclipse/configuration/com.cyralix.config/New/stale.c", "left over\n");

		CodePreviewUtil.updateTemplateFile(project.toString());

		String oldPath = CodePreviewUtil.GetOldFilePath();
		String newPath = CodePreviewUtil.GetNewFilePath();
		// Old is a full copy, docs included. New takes inc, src and Secure/src from the project,
		// and gen.c is rendered into both src and Secure/src.
		assertEquals("int s;\n", read(oldPath + "/Secure/src/s.c"));
		assertEquals("no src here\n", read(oldPath + "/docs/readme.txt"));
		assertEquals("int a;\n", read(newPath + "/inc/a.h"));
		assertEquals("int main;\n", read(newPath + "/src/main.c"));
		assertEquals("123\n", read(newPath + "/src/gen.c"));
		assertEquals("int s;\n", read(newPath + "/Secure/src/s.c"));
		assertEquals("123\n", read(newPath + "/Secure/src/gen.c"));
		// Source type "0", another group, a folder that is no context, and a stale file are absent.
		assertEquals(Set.of("gen.c", "main.c"), Set.of(new File(newPath, "src").list()));
		assertFalse(new File(newPath + "/docs").exists());
		assertFalse(new File(newPath + "/stale.c").exists());

		// Removes both generated folders.
		CodePreviewUtil.DeleteDir();
		assertFalse(new File(oldPath).exists());
		assertFalse(new File(newPath).exists());
	}

	@Test
	void missingSourceFoldersLeaveEmptyFoldersInNewAndNoOld() throws IOException {
		write(project, "src/main.c", "int main;\n");

		CodePreviewUtil.updateTemplateFile(project.toString());

		File newInc = new File(CodePreviewUtil.GetNewFilePath(), "inc");
		// A project without inc still gets an empty inc folder in New, but no inc in Old.
		assertTrue(newInc.isDirectory());
		assertEquals(0, newInc.list().length);
		assertFalse(new File(CodePreviewUtil.GetOldFilePath(), "inc").exists());

		// A project path that does not exist leaves no Old folder at all.
		CodePreviewUtil.updateTemplateFile(tmp.resolve("absent").toString());
		assertFalse(new File(CodePreviewUtil.GetOldFilePath()).exists());
	}

	@Test
	void getFileOldPathMapsFilesUnderNewOnly() {
		String newPath = CodePreviewUtil.GetNewFilePath();
		String oldPath = CodePreviewUtil.GetOldFilePath();

		assertEquals(new File(oldPath, "Secure/src/x.c").getPath(), CodePreviewUtil.getFileOldPath(new File(newPath, "Secure/src/x.c")));
		// Null and files outside New both give the empty string.
		assertEquals("", CodePreviewUtil.getFileOldPath(null));
		assertEquals("", CodePreviewUtil.getFileOldPath(project.resolve("src/x.c").toFile()));
	}

	@Test
	void findFileInDirectorySearchesSubfolders() throws IOException {
		write(tmp, "tree/a/b/x.c", "x");
		write(tmp, "tree/y.c", "y");

		assertEquals(tmp.resolve("tree/a/b/x.c").toFile(), CodePreviewUtil.findFileInDirectory(tmp.resolve("tree").toFile(), "x.c"));
		// Only files match, so the folder name b finds nothing; a file passed as the search root
		// also gives null.
		assertNull(CodePreviewUtil.findFileInDirectory(tmp.resolve("tree").toFile(), "b"));
		assertNull(CodePreviewUtil.findFileInDirectory(tmp.resolve("tree/y.c").toFile(), "y.c"));
	}
}
