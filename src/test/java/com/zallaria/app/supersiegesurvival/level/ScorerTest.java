/*
 * Starts the desert level before each test and scores kills straight through Scorer on the game
 * thread. Each gain is compared with a humvee's full health per kill plus the expected bonus.
 */
package com.zallaria.app.supersiegesurvival.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallaria.app.PhoneTest;
import com.zallaria.app.supersiegesurvival.Scorer;
import com.zallaria.app.supersiegesurvival.entities.Entity;
import com.zallaria.app.supersiegesurvival.entities.Humvee;
import com.zallaria.app.supersiegesurvival.entities.program.GroundHorizontal;
import com.zallaria.app.supersiegesurvival.player.Player;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/**
 * Scorer's rules in a running level: kills in one frame earn the dual or multi bonus, a kill
 * within a second of the one before the combo bonus, and passing the record marks it broken.
 */
public class ScorerTest extends PhoneTest {

	private Level level;
	private int humveeHealth;

	@Before
	public void startDesert() throws Exception {
		toMainMenu();
		level = (Level) startLevel(0, "levelDesert");
		// A throwaway humvee gives the full health that each kill is worth in points.
		humveeHealth = (int) humvee().getInternalState().fullHealth;
	}

	private Entity humvee() {
		return new Humvee(level, new GroundHorizontal(false, 60, 15f, 0f, 15f), level.getCurrentLocalTime());
	}

	/** Kills that many new humvees in one frame and returns what the score gained. */
	private int killInOneFrame(int kills) throws Exception {
		int[] gained = new int[1];
		runOnGameThread(() -> {
			// Reading the score before the kills and after update, in the same run, measures what
			// this frame's kills and update add.
			int before = Player.getInstance().getScore();
			for (int i = 0; i < kills; i++) {
				Scorer.getInstance().registerKill(level, humvee());
			}
			Scorer.getInstance().update(level.getCurrentLocalTime());
			gained[0] = Player.getInstance().getScore() - before;
		});
		return gained[0];
	}

	private int bubbles() throws Exception {
		return ((List<?>) field(level.getBubbles(), "bubblesList")).size();
	}

	@Test
	public void killsInOneFrameEarnTheDualAndMultiBonus() throws Exception {
		assertEquals(humveeHealth, killInOneFrame(1));
		// The 1.2 s wait keeps the next kill out of the one-second combo window, so only the frame
		// bonus adds: 2000 for two kills, 5000 for four.
		phone.waitSeconds(1.2f);
		int bubbles = bubbles();
		assertEquals(2 * humveeHealth + 2000, killInOneFrame(2));
		assertEquals(bubbles + 2, bubbles());
		phone.waitSeconds(1.2f);
		assertEquals(4 * humveeHealth + 5000, killInOneFrame(4));
	}

	@Test
	public void killWithinASecondOfTheLastEarnsTheComboBonus() throws Exception {
		assertEquals(humveeHealth, killInOneFrame(1));
		// 0.3 s after the last kill, a single kill earns 1000 on top; 1.3 s after, it earns none.
		phone.waitSeconds(0.3f);
		assertEquals(humveeHealth + 1000, killInOneFrame(1));
		phone.waitSeconds(1.3f);
		assertEquals(humveeHealth, killInOneFrame(1));
	}

	@Test
	public void passingTheRecordMarksItBroken() throws Exception {
		// With the record one above a humvee's health, the first kill stays just below it and the
		// second passes it.
		runOnGameThread(() -> Scorer.getInstance().setRecordValue(humveeHealth + 1));
		killInOneFrame(1);
		assertFalse(Player.getInstance().getRecordBrokenDuringLastLevelFlag());
		killInOneFrame(1);
		phone.waitSeconds(0.1f);
		assertTrue(Player.getInstance().getRecordBrokenDuringLastLevelFlag());
		assertTrue(Scorer.getInstance().getRecordBreakingTime() <= level.getCurrentLocalTime());
	}
}
