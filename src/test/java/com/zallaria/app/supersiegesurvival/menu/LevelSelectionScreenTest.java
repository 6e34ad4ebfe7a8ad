package com.zallaria.app.supersiegesurvival.menu;

import static org.junit.Assert.assertEquals;

import com.zallaria.app.PhoneTest;

import org.junit.Test;

public class LevelSelectionScreenTest extends PhoneTest {

	@Test
	public void buttonsOpenTheirScreensAndBackOpensQuit() throws Exception {
		toMainMenu();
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
