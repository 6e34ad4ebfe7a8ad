/*
 * Compile-time settings shared by the app: ad switches and the ad unit ID, a god-mode switch,
 * music volumes for menu, level and level help, the standard font color as RGB fractions, canvas
 * fade length and the splash image path.
 */
package com.zallaria.app.supersiegesurvival;

public final class AppConsts{
	public static final float LEVEL_DURATION_BEFORE_DISABLING_ADS = 59940f;
	public static final boolean ADS_FORCED_OFF = false;
	public static final boolean AD_TEST_MODE = false;
	public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	public static final boolean GOD_MODE = false;


	public static final float MUSIC_VOLUME_IN_LEVEL_HELP = 0.2f;
	public static final float MUSIC_VOLUME_IN_LEVEL = 0.7f;
	public static final float MUSIC_VOLUME_IN_MENU = 1.0f;

	public static final float STD_FONT_COLOR_R = 0.99f;
	public static final float STD_FONT_COLOR_G = 0.99f;
	public static final float STD_FONT_COLOR_B = 0.15f;

	public static final float CANVAS_FADE_DURATION = 2.5f;

	public static final String SPLASH_SCREEN_FILENAME = "SplashScreen/splash.png";

	/**
	 * A private constructor keeps this holder from being instantiated.
	 */
	private AppConsts() {}
}
