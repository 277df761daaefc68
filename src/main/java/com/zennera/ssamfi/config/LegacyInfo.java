/*
 * Marked deprecated; holds a single public string value and has no behavior.
 */
package com.zennera.ssamfi.config;

@Deprecated
public class LegacyInfo {

	public String value;
}
