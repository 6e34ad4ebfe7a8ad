/*
 * Switches sound, vibration and sync off on the settings screen, checking the player's settings,
 * the muting, the sync state and cfg.txt. It then switches sound and sync back on and leaves by
 * the menu button, the back button and the BACK key.
 */
package com.zallaria.app.supersiegesurvival.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallaria.app.PhoneTest;
import com.zallaria.app.supersiegesurvival.player.CloudSync;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.Gui;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class SettingsScreenTest extends PhoneTest {

	/** The stored sound, vibration and sync settings, lines 7 to 9 of cfg.txt. */
	private List<String> storedSettings() throws Exception {
		return Files.readAllLines(new File(activity.getFilesDir(), "cfg.txt").toPath()).subList(6, 9);
	}

	@Test
	public void togglesAreStoredAndAppliedAndMenuAndBackLeave() throws Exception {
		toMainMenu();
		open(((LevelSelectionScreen) screen()).guiSettingsButton, "settingsScreen");
		SettingsScreen settings = (SettingsScreen) screen();

		tap(settings.guiSoundToggleButton);
		assertFalse(Player.getInstance().getPlayerSettingSoundOn());
		// Gui.muted gives two flags, both true with sound off and both false with it on.
		assertArrayEquals(new boolean[] { true, true }, Gui.muted());
		tap(settings.guiVibrationToggleButton);
		assertFalse(Player.getInstance().getPlayerSettingVibrationOn());
		tap(settings.guiSyncToggleButton);
		// Turning sync off sets ERROR at once, without waiting.
		assertEquals(CloudSync.SYNC_STATE.ERROR, Player.getInstance().getCloudSyncState());
		assertEquals(List.of("false", "false", "false"), storedSettings());

		tap(settings.guiSoundToggleButton);
		assertArrayEquals(new boolean[] { false, false }, Gui.muted());
		tap(settings.guiSyncToggleButton);
		// Turning sync on starts a sync, and the file is read once the state is IDLE.
		waitUntil("a sync", 10f, () -> Player.getInstance().getCloudSyncState() == CloudSync.SYNC_STATE.IDLE);
		assertEquals(List.of("true", "false", "true"), storedSettings());

		open(settings.guiMenuButton, "levelSelectionScreen");
		open(((LevelSelectionScreen) screen()).guiSettingsButton, "settingsScreen");
		open(((SettingsScreen) screen()).guiBackButton, "levelSelectionScreen");
		open(((LevelSelectionScreen) screen()).guiSettingsButton, "settingsScreen");
		// Sound stays on after leaving and reopening the screen twice.
		assertTrue(Player.getInstance().getPlayerSettingSoundOn());
		phone.key("BACK");
		waitForScreen("levelSelectionScreen");
	}
}
