package com.zallaria.ke;

// Call outward to prevent and allow screen sleep
public interface ScreenSleepSettingInterface {
	/**
	 * True lets the screen sleep; false keeps it awake.
	 */
	public void setScreenSleepSetting(boolean bEnableSleeping);
}
