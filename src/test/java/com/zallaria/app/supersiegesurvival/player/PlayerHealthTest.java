package com.zallaria.app.supersiegesurvival.player;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * Player's hurt and healing rules: healing starts 4 s after the last hurt at 15 points a second,
 * measured from the health left by that hurt, and stops at 100; at or below zero nothing heals.
 */
public class PlayerHealthTest {

	private Player player;

	@Before
	public void setUp() {
		player = Player.getInstance();
		player.setDefaults();
	}

	@Test
	public void healsFromTheLastHurtAfterTheDelayUpToFull() {
		player.hurt(60f, 10f);
		assertEquals(40f, player.getHealth(13.9f), 0.001f);
		assertEquals(70f, player.getHealth(16f), 0.001f);
		// A second hurt restarts the delay from the health it leaves.
		player.hurt(20f, 16f);
		assertEquals(50f, player.getHealth(19f), 0.001f);
		assertEquals(65f, player.getHealth(21f), 0.001f);
		assertEquals(100f, player.getHealth(60f), 0.001f);
	}

	@Test
	public void deadPlayerNeverHealsAndScoresNoMore() {
		player.addToScoreIfAlive(300);
		player.hurt(120f, 5f);
		assertEquals(-20f, player.getHealth(100f), 0.001f);
		player.addToScoreIfAlive(500);
		assertEquals(300, player.getScore());
	}
}
