/*
 * Reaches the quit screen by BACK from the main menu. No must return there with the credits off
 * and the activity still running, while Yes or a second BACK must end the app within 5 s.
 */
package com.zallaria.app.supersiegesurvival.menu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallaria.app.PhoneTest;
import com.zallaria.app.supersiegesurvival.MainApplication;

import org.junit.Test;

public class QuitScreenTest extends PhoneTest {

	private void toQuitScreen() throws Exception {
		toMainMenu();
		phone.key("BACK");
		waitForScreen("quitScreen");
		// Every test waits 2.2 s on the quit screen before any input.
		phone.waitSeconds(2.2f);
	}

	private void waitUntilExit() throws Exception {
		waitUntil("the app's exit", 5f, () -> {
			try {
				return phone.isFinished();
			} catch (Exception e) {
				// isFinished is declared to throw, which the lambda can't, so the exception is
				// rethrown unchecked.
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void creditsRollAndNoGoesBack() throws Exception {
		toQuitScreen();
		assertTrue((boolean) field(MainApplication.getRoom(), "bRenderCredits"));
		float started = field(field(MainApplication.getRoom(), "creditsRenderer"), "resettingTime");
		// A resettingTime below Float.MAX_VALUE counts as the credits having started.
		assertTrue(started < Float.MAX_VALUE);
		tap(((QuitScreen) screen()).guiNoButton);
		waitForScreen("levelSelectionScreen");
		assertFalse((boolean) field(MainApplication.getRoom(), "bRenderCredits"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void yesExits() throws Exception {
		toQuitScreen();
		tap(((QuitScreen) screen()).guiYesButton);
		waitUntilExit();
	}

	@Test
	public void backExits() throws Exception {
		toQuitScreen();
		phone.key("BACK");
		waitUntilExit();
	}
}
