package com.zallaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.zallaria.app.supersiegesurvival.MainApplication;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.Gui;
import com.zallaria.ke.KEGuiElement;
import com.zallaria.leaderboard.LeaderboardServer;
import com.zallaria.phone.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that play the game on the phone stand-in, from ApplicationActivity on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

	protected Phone phone;
	protected ApplicationActivity activity;
	protected LeaderboardServer leaderboard;

	@Before
	public void startGame() throws Exception {
		assumeTrue("libGDX 0.9.9's natives-desktop holds x86 libraries only; they don't load on " + System.getProperty("os.arch"),
				nativesLoad());
		// The cloud sync reaches the leaderboard stand-in through the proxy settings.
		leaderboard = new LeaderboardServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + leaderboard.getPort());
		beforeGameStarts();
		bootGame();
	}

	private void bootGame() throws Exception {
		phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));
		activity = phone.start();
		waitForScreen("introScreen");
	}

	@After
	public void closeGame() throws Exception {
		if (phone != null) {
			phone.destroy();
		}
		if (leaderboard != null) {
			leaderboard.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	protected void beforeGameStarts() throws Exception {
	}

	/** Closes the app and starts it again, as a player would; its stored files stay. */
	protected void restartGame() throws Exception {
		phone.destroy();
		bootGame();
	}

	/** Posts a player to the leaderboard stand-in, as the game of another player would. */
	protected void postScore(String id, int points, String country, String nick) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + leaderboard.getPort() + LeaderboardServer.PATH)
				.openConnection(Proxy.NO_PROXY);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(("ak=" + id + "&s=" + points + "&c=" + URLEncoder.encode(country, "UTF-8") + "&n=" + nick).getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	private static boolean nativesLoad() {
		try {
			new SharedLibraryLoader().load("gdx");
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	protected MainApplication game() {
		return (MainApplication) activity.getApplicationListener();
	}

	protected com.google.android.gms.ads.AdView banner() {
		return activity.adView;
	}

	protected Canvas screen() {
		return Gui.currentCanvas(game());
	}

	protected void waitUntil(String what, float maxSeconds, BooleanSupplier condition) throws Exception {
		for (float t = 0; !condition.getAsBoolean(); t += 0.1f) {
			assertEquals("waited " + maxSeconds + " s for " + what, true, t < maxSeconds);
			phone.waitSeconds(0.1f);
		}
	}

	/** Waits until the screen is current and has drawn its first frame. */
	protected void waitForScreen(String name) throws Exception {
		waitUntil(name, 10f, () -> screen() != null && name.equals(screen().getName()) && screen().getCurrentLocalTime() > 0f);
	}

	/** A field of a game object, where the test's package can't reach it. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	protected void tap(KEGuiElement element) throws Exception {
		int[] p = Gui.centre(element);
		phone.tap(p[0], p[1]);
	}

	/** By BACK to the main menu (from the intro or a menu screen), once it has settled. */
	protected void toMainMenu() throws Exception {
		phone.key("BACK");
		waitForScreen("levelSelectionScreen");
		phone.waitSeconds(2.2f);
	}

	/** From the main menu to the level of the given button, once it shows. */
	protected Canvas startLevel(int button, String name) throws Exception {
		KEGuiElement[] buttons = field(screen(), "levelButtonArray");
		tap(buttons[button]);
		waitForScreen(name);
		return screen();
	}

	/** Runs game code where the game runs it, on the GL thread, before the next frame. */
	protected void runOnGameThread(Runnable runnable) throws Exception {
		activity.postRunnable(runnable);
		phone.waitSeconds(0.1f);
	}

	/** From the main menu to a room screen by one of its elements, settled. */
	protected void open(KEGuiElement element, String name) throws Exception {
		tap(element);
		waitForScreen(name);
		phone.waitSeconds(2.2f);
	}
}
