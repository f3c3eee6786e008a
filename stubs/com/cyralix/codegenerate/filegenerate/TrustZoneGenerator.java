/*
 * Plain stand-in for the host IDE's com.cyralix.codegenerate.filegenerate.TrustZoneGenerator, the
 * IDE's own generator for secure contexts, which is not rebuilt here: it changes nothing.
 */
package com.cyralix.codegenerate.filegenerate;

import com.cyralix.codegenerate.codetemplate.TemplateGroupStruct;
import com.cyralix.codegenerate.context.GenerateContext;

public class TrustZoneGenerator {
	public TrustZoneGenerator(String targetRoot, GenerateContext context, TemplateGroupStruct templates) {
	}

	public void generate() {
	}
}
