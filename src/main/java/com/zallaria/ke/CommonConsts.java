/*
 * Shared settings: canvas size used before the screen is read, clock pace in percent, and frame
 * rate cap.
 */
package com.zallaria.ke;

public final class CommonConsts
{
	public static final int nInitialWidth = 1200;
	public static final int nInitialHeight = 720;
	public static final long TIME_PACE_PERCENT = 100;
	public static final int nCapOnMaxFPS = 100;

	//---------------------------------
	// Constructors
	//---------------------------------

	private CommonConsts()
	{
	}
}
