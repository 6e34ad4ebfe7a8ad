package com.zallaria.app.supersiegesurvival.menu;

import static org.junit.Assert.assertEquals;

import com.zallaria.app.PhoneTest;
import com.zallaria.app.supersiegesurvival.MainApplication;

import org.junit.Test;

public class LevelSelectionScreenTest extends PhoneTest {

	@Test
	public void buttonsOpenTheirScreensAndBackOpensQuit() throws Exception {
		toMainMenu();
		// A camera move whose frames step past its end still ends on its destination.
		Object room = MainApplication.getRoom();
		runOnGameThread(() -> MainApplication.getRoom().moveCameraTo(0.03f, 2, 3, 13, 1.5f));
		phone.waitSeconds(0.2f);
		assertEquals(-3f, (float) field(room, "currX"), 0f);
		assertEquals(-13f, (float) field(room, "currY"), 0f);
		assertEquals(1.5f, (float) field(room, "currRoomZoom"), 0f);
		LevelSelectionScreen menu = (LevelSelectionScreen) screen();
		open(menu.guiSettingsButton, "settingsScreen");
		toMainMenu();
		open(((LevelSelectionScreen) screen()).guiHelpButton, "helpScreen");
		toMainMenu();
		open(((LevelSelectionScreen) screen()).guiStatsSummary, "statisticsScreen");
		phone.key("BACK");
		waitForScreen("levelSelectionScreen");
		phone.key("BACK");
		waitForScreen("quitScreen");
	}

	@Test
	public void levelButtonStartsItsLevelWithTheFade() throws Exception {
		toMainMenu();
		tap(((LevelSelectionScreen) screen()).levelButtonArray[1]);
		phone.waitSeconds(0.4f);
		// The fade covers the menu for the first half of its 2 s before the level shows.
		assertEquals("levelSelectionScreen", screen().getName());
		waitForScreen("levelCoast");
	}
}
