/*
 * Stand-in for the phone: the device's part, nothing more. It starts ApplicationActivity the way
 * Android does (its manifest permissions granted at install), plays the GL thread's part on a
 * thread of its own (surface created, surface changed to a 1200 x 720 landscape screen, then one
 * frame after another), delivers touches and keys to the game view, lets the media player play
 * any asset, idles the main looper so that posted messages run, and pauses, resumes and destroys
 * the activity on command. Time on the phone's clock passes with real time.
 *
 * Script, one command a line: wait SECONDS, tap X Y, down X Y, move X Y, up X Y, key NAME (BACK,
 * ESCAPE, ...), pause, resume; X and Y are screen pixels from the top-left corner. Each command is
 * echoed, and the game's log is printed in order, on the given stream.
 */
package com.zallaria.phone;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.zallaria.app.ApplicationActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

public class Phone {

	public static final int WIDTH = 1200;
	public static final int HEIGHT = 720;

	/** How often the main looper is idled, in milliseconds of real and phone time. */
	private static final long TICK_MS = 10;

	private static final int MEDIA_DURATION_MS = 24 * 60 * 60 * 1000;

	private final PrintStream out;
	private ActivityController<ApplicationActivity> controller;
	private ApplicationActivity activity;
	private View gameView;
	private Thread glThread;
	private volatile boolean glRunning = false;
	private volatile Throwable glFailure = null;
	private boolean destroyed = false;
	private long downTime = 0;

	public Phone(PrintStream out) {
		this.out = out;
	}

	public ApplicationActivity start() throws Exception {
		ShadowLog.stream = out;
		// Every asset plays, and lasts a day: a shadowed player that loops a short clip posts two
		// events each time round, and the main looper fills up.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));

		PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
		}

		controller = Robolectric.buildActivity(ApplicationActivity.class).setup();
		activity = controller.get();
		gameView = ((AndroidGraphics) activity.getGraphics()).getView();

		final GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) activity.getGraphics();
		final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> defaultValue(method.getReturnType()));
		glRunning = true;
		glThread = new Thread(() -> {
			try {
				renderer.onSurfaceCreated(gl, null);
				renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
				while (glRunning) {
					renderer.onDrawFrame(gl);
					Thread.sleep(1);
				}
			} catch (Throwable t) {
				glFailure = t;
				t.printStackTrace(out);
			}
		}, "GLThread");
		glThread.start();
		return activity;
	}

	public ApplicationActivity getActivity() {
		return activity;
	}

	/** Plays a script; stops early when the game finishes its activity. */
	public void run(String script) throws Exception {
		for (String line : script.split("\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (isFinished()) {
				break;
			}
			out.println("> " + line);
			String[] w = line.split("\\s+");
			switch (w[0]) {
				case "wait": waitSeconds(Float.parseFloat(w[1])); break;
				case "tap": tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "down": touch(MotionEvent.ACTION_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "move": touch(MotionEvent.ACTION_MOVE, Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "up": touch(MotionEvent.ACTION_UP, Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "key": key(w[1]); break;
				case "pause": pause(); break;
				case "resume": resume(); break;
				default: throw new IllegalArgumentException("unknown command: " + line);
			}
		}
	}

	/** Lets the game run; posted messages run on the main looper meanwhile. */
	public void waitSeconds(float seconds) throws Exception {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		do {
			Thread.sleep(TICK_MS);
			idle(TICK_MS);
		} while (System.currentTimeMillis() < end && !isFinished());
	}

	public void tap(int x, int y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		waitSeconds(0.05f);
		touch(MotionEvent.ACTION_UP, x, y);
		waitSeconds(0.05f);
	}

	public void touch(int action, int x, int y) throws Exception {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		gameView.dispatchTouchEvent(event);
		event.recycle();
		idle(0);
	}

	public void key(String name) throws Exception {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(0);
	}

	public void pause() throws Exception {
		controller.pause();
		idle(0);
	}

	public void resume() throws Exception {
		controller.resume();
		idle(0);
	}

	/** True once the game has finished its activity (and the phone has closed it). */
	public boolean isFinished() throws Exception {
		if (!destroyed && activity.isFinishing()) {
			destroy();
		}
		return destroyed;
	}

	/** Closes the app as Android does: pause, stop and destroy; then the GL thread ends. */
	public void destroy() throws Exception {
		if (!destroyed) {
			destroyed = true;
			if (!activity.isFinishing()) {
				activity.finish();
			}
			controller.pause();
			// What the game posted before the pause runs while the activity still stands.
			idle(0);
			controller.stop().destroy();
			glRunning = false;
			glThread.join(5000);
			idle(0);
		}
	}

	private void idle(long ms) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		if (glFailure != null) {
			throw new IllegalStateException("the game stopped on the GL thread", glFailure);
		}
	}

	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == long.class) return 0L;
		if (type == float.class) return 0f;
		if (type == double.class) return 0d;
		if (type == short.class) return (short) 0;
		if (type == byte.class) return (byte) 0;
		if (type == char.class) return (char) 0;
		return null;
	}
}
