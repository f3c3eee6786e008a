/*
 * Plain stand-in for the host IDE's com.cyralix.periconfigview.utils.PerisConfigUtil, which loads
 * the IDE's peripheral configuration and is not rebuilt here: it changes nothing.
 */
package com.cyralix.periconfigview.utils;

public class PerisConfigUtil {
	public static void InitGeneralandSysPeriCofigInfo() {
	}
}
