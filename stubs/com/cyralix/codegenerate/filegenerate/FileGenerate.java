/*
 * Plain stand-in for the host IDE's com.cyralix.codegenerate.filegenerate.FileGenerate, the IDE's
 * own code generator, which is not rebuilt here: it changes nothing.
 */
package com.cyralix.codegenerate.filegenerate;

import com.cyralix.codegenerate.codetemplate.TemplateGroupStruct;

public class FileGenerate {
	public FileGenerate(String targetRoot, String codeGroup, TemplateGroupStruct templates) {
	}

	public void GenerateCodeFile() {
	}
}
