/*
 * Ends the intro by its skip button, by BACK, or by waiting up to 40 s. Each time the main menu
 * must have replaced the intro music with other playing music and show an ad banner whose request
 * lists no test devices.
 */
package com.zallaria.app.supersiegesurvival.menu;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zallaria.app.PhoneTest;
import com.zallaria.ke.Gui;

import org.junit.Test;

public class IntroScreenTest extends PhoneTest {

	private void assertInMainMenuWithMenuMusicAndAds(Object introMusic) throws Exception {
		waitForScreen("levelSelectionScreen");
		phone.waitSeconds(1f);
		// assertNotSame compares objects, so the menu music must be a different instance from the
		// intro's.
		assertNotSame(introMusic, Gui.currentMusic());
		assertTrue(Gui.musicPlaying());
		assertTrue(banner().getVisibility() == View.VISIBLE);
		assertTrue(banner().request.testDevices.isEmpty());
	}

	@Test
	public void skipButtonEndsTheIntro() throws Exception {
		Object introMusic = Gui.currentMusic();
		phone.waitSeconds(1f);
		tap(((IntroScreen) screen()).guiSkipButton);
		assertInMainMenuWithMenuMusicAndAds(introMusic);
	}

	@Test
	public void backKeyEndsTheIntro() throws Exception {
		Object introMusic = Gui.currentMusic();
		phone.key("BACK");
		assertInMainMenuWithMenuMusicAndAds(introMusic);
	}

	@Test
	public void introEndsByItself() throws Exception {
		Object introMusic = Gui.currentMusic();
		// Until the intro ends, the banner has made no request.
		assertNull(banner().request);
		waitUntil("the intro's end", 40f, () -> !"introScreen".equals(screen().getName()));
		assertInMainMenuWithMenuMusicAndAds(introMusic);
	}
}
