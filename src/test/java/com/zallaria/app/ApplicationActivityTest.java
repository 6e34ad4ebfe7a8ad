/*
 * Tests how the Android activity starts the game and what it does to the device: the order of the
 * start-up steps, the created screens, the intro music, the device id, the ad banner and the
 * keep-screen-on flag. Each test runs after PhoneTest has booted the game and reached the intro
 * screen. The ad test sends its calls through runOnGameThread, so they run on the game's thread
 * before the banner is checked.
 */
package com.zallaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import com.zallaria.ke.Gui;
import com.zallaria.ke.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class ApplicationActivityTest extends PhoneTest {

	@Test
	public void startShowsTheSplashThenCreatesTheGameAndPlaysTheIntro() throws Exception {
		// Only the message text of each Robolectric log entry is kept, so the order checks compare
		// plain strings.
		List<String> log = ShadowLog.getLogs().stream().map(l -> l.msg).collect(Collectors.toList());
		// create() on the first frame shows the splash; createApp runs on the next one.
		assertTrue(log.indexOf("create()") < log.indexOf("createDeferred()"));
		assertTrue(log.indexOf("createDeferred()") < log.indexOf("createApp()"));
		// Each of these nine canvas names must be registered once start-up has finished.
		for (String name : new String[] { "levelDesert", "levelCoast", "levelWinter", "settingsScreen", "statisticsScreen",
				"introScreen", "levelSelectionScreen", "quitScreen", "helpScreen" }) {
			assertNotNull(name, game().getCanvas(name));
		}
		assertEquals("introScreen", screen().getName());
		assertTrue(Gui.musicPlaying());
	}

	@Test
	public void deviceIdIsStableAndHasUuidForm() {
		// Two separate getter instances must give the same lower-case 8-4-4-4-12 hex id, and
		// Utils.getUUID must agree with them.
		String id = activity.new UUIDGetterAndroid().getUUID();
		assertTrue(id, id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertEquals(id, activity.new UUIDGetterAndroid().getUUID());
		assertEquals(id, Utils.getUUID());
	}

	@Test
	public void adsAreShownAndHiddenThroughTheActivitysHandlerTestModeFirst() throws Exception {
		// The banner starts out GONE. Calling updateAds with both arguments true shows it with
		// three test devices, and a false second argument leaves none.
		assertEquals(View.GONE, banner().getVisibility());
		runOnGameThread(() -> Utils.updateAds(true, true));
		assertEquals(View.VISIBLE, banner().getVisibility());
		assertEquals(3, banner().request.testDevices.size());
		runOnGameThread(() -> Utils.updateAds(true, false));
		assertTrue(banner().request.testDevices.isEmpty());
		runOnGameThread(() -> Utils.updateAds(false, false));
		// Hiding the banner makes it INVISIBLE, not GONE, so it keeps its place in the layout.
		assertEquals(View.INVISIBLE, banner().getVisibility());
	}

	private boolean keptAwake() {
		// Masks the window flags to read only the keep-screen-on bit.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void screenIsKeptAwakeInTheIntroAndLevelsOnlyWhileMenusLetItSleep() throws Exception {
		// The intro keeps the screen awake, the main menu releases it, and a level started from
		// the menu sets it again.
		assertTrue(keptAwake());
		toMainMenu();
		assertTrue(!keptAwake());
		startLevel(2, "levelWinter");
		assertTrue(keptAwake());
	}
}
