/*
 * Checks LocalStorageSync.calcPseudoCrc. checkValue builds one stored-settings record whose fields
 * are all fixed except points1 and the device id, which comes through Utils.uUIDGetter. The test
 * asserts that the value repeats for equal inputs, is not negative, and changes when either the
 * points or the device change.
 */
package com.zallaria.app.supersiegesurvival.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zallaria.ke.Utils;

import org.junit.Test;

/**
 * cfg.txt's check value binds the stored settings to their values and to the device.
 */
public class LocalStorageCheckValueTest {

	private static int checkValue(String deviceId, int points1) {
		// Replacing the static getter makes the device id the one the test chooses, and it stays
		// replaced after the call.
		Utils.uUIDGetter = () -> deviceId;
		// PlayerSelfPersistentData is an inner class, so it is created with the Player singleton
		// as its enclosing instance.
		Player.PlayerSelfPersistentData data = Player.getInstance().new PlayerSelfPersistentData();
		data.nickName = "ZORK";
		data.countryName = "Italy";
		data.points1 = points1;
		data.points2 = 250;
		return LocalStorageSync.calcPseudoCrc(data);
	}

	@Test
	public void checkValueChangesWithThePointsAndTheDevice() {
		int value = checkValue("device-a", 1200);
		assertEquals(value, checkValue("device-a", 1200));
		assertTrue(value >= 0);
		assertNotEquals(value, checkValue("device-a", 1201));
		assertNotEquals(value, checkValue("device-b", 1200));
	}
}
