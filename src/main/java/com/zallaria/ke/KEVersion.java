/*
 * Exposes the package's version as a single public string constant.
 */
package com.zallaria.ke;

public class KEVersion
{
	public static final String VERSION = "4099";
}
