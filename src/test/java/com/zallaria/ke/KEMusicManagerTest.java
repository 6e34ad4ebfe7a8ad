/*
 * Drives KEMusicManager's static state against NoEngine's fake audio. setUp starts a first music
 * at once at volume 0 with a target of 1. Each tick(time, frame length) then moves the volume,
 * which the tests read back from the last setVolume the fake Music recorded.
 */
package com.zallaria.ke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/**
 * KEMusicManager's fading: towards the target volume, to silence when muted, and through a
 * switch of music.
 */
public class KEMusicManagerTest {

	@Before
	public void setUp() {
		NoEngine.install();
		KEMusicManager.initialise();
		KEMusicManager.setMusicInstantly(new FileHandle("first.ogg"));
		// Starting from silence gives the fade a known gap of 1.
		KEMusicManager.musicCurrentVolume = 0f;
		KEMusicManager.setTargetVolume(1f);
	}

	/**
	 * Parses x from the last recorded "setVolume[x]" by keeping only digits, points, E and minus
	 * signs; gives NaN if setVolume was never called.
	 */
	private static float lastVolume(Music music) {
		List<String> calls = NoEngine.calls(music);
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i).startsWith("setVolume")) {
				return Float.parseFloat(calls.get(i).replaceAll("[^0-9.E-]", ""));
			}
		}
		return Float.NaN;
	}

	@Test
	public void volumeClosesThreeQuartersOfTheGapPerSecondAndFadesOutWhenMuted() {
		Music music = NoEngine.musics.get(0);
		assertTrue(NoEngine.calls(music).contains("play"));
		// A 0.1 s frame closes 0.75 × 0.1 of the gap of 1, giving 0.075.
		KEMusicManager.tick(10f, 0.1f);
		assertEquals(0.075f, lastVolume(music), 0.0001f);
		KEMusicManager.tick(10.1f, 0.1f);
		// 0.075 + (1 − 0.075) × 0.075 = 0.144375.
		assertEquals(0.144375f, lastVolume(music), 0.0001f);
		// A long frame counts as one second.
		KEMusicManager.tick(15f, 5f);
		assertEquals(0.144375f + 0.855625f * 0.75f, lastVolume(music), 0.0001f);

		// Muting makes silence the target, so one second leaves a quarter of the volume.
		KEMusicManager.mute(true);
		float loud = lastVolume(music);
		KEMusicManager.tick(16f, 1f);
		assertEquals(loud * 0.25f, lastVolume(music), 0.0001f);
	}

	@Test
	public void switchDipsTheVolumeAndSwapsTheMusicHalfWayThroughTheFade() {
		Music first = NoEngine.musics.get(0);
		// Starts at full volume so that the dip is measurable.
		KEMusicManager.musicCurrentVolume = 1f;
		KEMusicManager.switchMusicFading(new FileHandle("second.ogg"));
		// The first tick of the switch loads the second music but doesn't play it yet.
		KEMusicManager.tick(20f, 0.001f);
		assertEquals(2, NoEngine.musics.size());
		Music second = NoEngine.musics.get(1);
		assertFalse(NoEngine.calls(second).contains("play"));

		KEMusicManager.tick(20.2f, 0.001f);
		// 0.2 s into the switch, the first music has dipped to about half.
		assertEquals(0.5f, lastVolume(first), 0.01f);

		// By 0.4 s the first music is disposed, and the second plays looping from silence, then
		// rises on later ticks.
		KEMusicManager.tick(20.4f, 0.001f);
		assertTrue(NoEngine.calls(first).contains("dispose"));
		assertTrue(NoEngine.calls(second).contains("play"));
		assertTrue(NoEngine.calls(second).contains("setLooping[true]"));
		assertEquals(0f, lastVolume(second), 0.001f);

		KEMusicManager.tick(21f, 0.5f);
		assertTrue(lastVolume(second) > 0.3f);
	}
}
