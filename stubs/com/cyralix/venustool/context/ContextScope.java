/*
 * Stand-in for the host IDE's com.cyralix.venustool.context.ContextScope: holds the generation
 * context of the running thread while its generators run.
 */
package com.cyralix.venustool.context;

import com.cyralix.codegenerate.context.GenerateContext;

public class ContextScope {
	private static final ThreadLocal<GenerateContext> current = new ThreadLocal<>();

	public static void enter(GenerateContext ctx) {
		current.set(ctx);
	}

	public static void exit() {
		current.remove();
	}
}
