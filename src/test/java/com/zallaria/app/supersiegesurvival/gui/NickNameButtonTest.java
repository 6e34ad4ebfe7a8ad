/*
 * Clears the default nickname with the on-screen keyboard, types a new one and confirms it. The
 * name reaches the player's persistent data only on OK, and then also cfg.txt's second line and
 * the cloud's world table.
 */
package com.zallaria.app.supersiegesurvival.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallaria.app.PhoneTest;
import com.zallaria.app.supersiegesurvival.player.CloudSync;
import com.zallaria.app.supersiegesurvival.player.Player;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class NickNameButtonTest extends PhoneTest {

	/**
	 * Taps the centre of the first key whose label matches. Keys sit on a KEYBOARD_DX by
	 * KEYBOARD_DY grid over the expanded area, with key y counted down from its top edge. An
	 * unknown label taps nothing.
	 */
	private void press(NickNameButton button, String name) throws Exception {
		for (NickNameButton.Key key : NickNameButton.buttonsList) {
			if (key.name.equals(name)) {
				float keyDx = button.expandedSize.x / NickNameButton.KEYBOARD_DX;
				float keyDy = button.expandedSize.y / NickNameButton.KEYBOARD_DY;
				float x = button.expandedPos.x + (key.x + key.dx / 2f) * keyDx;
				float y = button.expandedPos.y + button.expandedSize.y - (key.y + key.dy / 2f) * keyDy;
				// Game y grows upward and touch y downward on a screen 720 pixels high, so a key
				// centre at y 100 is tapped at 620.
				phone.tap(Math.round(x), Math.round(720 - y));
				return;
			}
		}
	}

	@Test
	public void keyboardTypesANameThatIsStoredShownAndSynced() throws Exception {
		toMainMenu();
		NickNameButton nick = field(screen(), "guiNickNameButton");
		assertEquals("ANONYMOUS", nick.nickName);
		tap(nick);
		assertTrue(nick.isExpanded);
		phone.waitSeconds(1f);
		// One backspace per letter of ANONYMOUS empties the name.
		for (int i = 0; i < "ANONYMOUS".length(); i++) {
			press(nick, "<=");
		}
		for (String letter : new String[] { "Z", "O", "R", "K", "7" }) {
			press(nick, letter);
		}
		assertEquals("ZORK7", nick.nickName);
		assertEquals("ANONYMOUS", Player.getInstance().getPlayerSelfPersistentData().nickName);
		press(nick, "OK");

		assertFalse(nick.isExpanded);
		assertEquals("ZORK7", Player.getInstance().getPlayerSelfPersistentData().nickName);
		assertEquals("ZORK7", Files.readAllLines(new File(activity.getFilesDir(), "cfg.txt").toPath()).get(1));
		waitUntil("a sync of the name", 10f, () -> Player.getInstance().getCloudSyncState() == CloudSync.SYNC_STATE.IDLE
				&& "ZORK7".equals(Player.getInstance().getCloudData().playersWorldTopTable[0].nickName));
	}
}
