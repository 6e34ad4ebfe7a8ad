/*
 * Stand-in for the ad service's banner sizes (not served here): the one size the game asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	public final int width;
	public final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
