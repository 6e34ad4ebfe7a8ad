/*
 * Replaces Gdx.app, Gdx.input and Gdx.audio with dynamic proxies that log each call per object and
 * remember the last input processor. Each newMusic call hands out a fresh fake Music, which logs
 * its calls the same way. install resets the logs, the music list and the input processor, so a
 * test that calls it starts from nothing.
 */
package com.zallaria.ke;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: stands in recording fakes for Gdx's application, input and audio, so that the
 * engine's rules run without a running engine.
 */
public final class NoEngine {

	/** The musics that Gdx.audio.newMusic handed out, oldest first. */
	public static final List<Music> musics = new ArrayList<Music>();
	/**
	 * The argument last passed to setInputProcessor on the fake input, or null since install.
	 */
	public static Object inputProcessor = null;
	/**
	 * Keyed by identity, so each fake keeps its own log.
	 */
	private static final Map<Object, List<String>> calls = new IdentityHashMap<Object, List<String>>();

	private NoEngine() {}

	public static void install() {
		musics.clear();
		calls.clear();
		inputProcessor = null;
		Gdx.app = fake(Application.class);
		Gdx.input = fake(Input.class);
		Gdx.audio = fake(Audio.class);
	}

	/** The calls a fake has had, as "name[arguments]". */
	public static List<String> calls(Object fake) {
		// Makes an empty log on first request, so a fake that was never called gives an empty list
		// rather than null.
		return calls.computeIfAbsent(fake, key -> new ArrayList<String>());
	}

	private static <T> T fake(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			// hashCode, equals and toString are answered directly and never logged, so map lookups
			// and printing leave the call logs untouched.
			switch (method.getName()) {
				case "hashCode": return System.identityHashCode(proxy);
				case "equals": return proxy == args[0];
				case "toString": return type.getSimpleName();
				default: break;
			}
			// Arguments are rendered by Arrays.toString, for example "setLooping[true]".
			calls(proxy).add(method.getName() + (args == null ? "" : Arrays.toString(args)));
			if (method.getName().equals("setInputProcessor")) {
				inputProcessor = args[0];
			}
			// Each fake Music is kept in musics and logs its own play, setVolume and dispose
			// calls.
			if (method.getName().equals("newMusic")) {
				Music music = fake(Music.class);
				musics.add(music);
				return music;
			}
			// Other calls return false or zero for boolean, float, int and long results, and null
			// for everything else.
			return defaultValue(method.getReturnType());
		}));
	}

	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class) return false;
		if (type == float.class) return 0f;
		if (type == int.class) return 0;
		if (type == long.class) return 0L;
		return null;
	}
}
