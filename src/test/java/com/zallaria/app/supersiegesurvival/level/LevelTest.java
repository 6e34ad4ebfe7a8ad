/*
 * Plays levels through the simulated phone. The desert test hits an enemy with a held gatling and
 * a tapped mortar, kills it for score and checks healing after a hurt. It then kills the player
 * and follows the record screen back to the menu. The coast test also steps an air movement
 * program and walks the help, quit and settings screens before winter starts. The pause test
 * checks game time, music and the stored score. Game state is changed inside runOnGameThread,
 * while entity lists are read through copies taken under the level's lock.
 */
package com.zallaria.app.supersiegesurvival.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;
import android.view.MotionEvent;

import com.zallaria.app.PhoneTest;
import com.zallaria.app.supersiegesurvival.Battlefield;
import com.zallaria.app.supersiegesurvival.entities.EnemyEntity;
import com.zallaria.app.supersiegesurvival.entities.Entity;
import com.zallaria.app.supersiegesurvival.entities.EntityState;
import com.zallaria.app.supersiegesurvival.entities.Projectile;
import com.zallaria.app.supersiegesurvival.entities.program.AirRebbecaWithStops;
import com.zallaria.app.supersiegesurvival.entities.program.Program;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.Gui;
import com.zallaria.ke.KESprite;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LevelTest extends PhoneTest {

	/**
	 * Copies the live and the scheduled entities while holding the level's monitor, so the list
	 * can be walked off the game thread. An enemy or projectile still waiting in the schedule is
	 * seen as well.
	 */
	private static List<Entity> entities(Level level) {
		synchronized (level) {
			List<Entity> all = new ArrayList<Entity>(level.entities);
			all.addAll(level.scheduledEntities);
			return all;
		}
	}

	private static float lastHurtTime() throws Exception {
		return field(field(Player.getInstance(), "volatileData"), "lastHurtTime");
	}

	/** The first enemy the AI director sends that is well inside the screen. */
	private EnemyEntity waitForEnemy(Level level) throws Exception {
		// A one-element array lets the lambda hand out the enemy. The loop has no break, so the
		// last entity in the copy with x between 200 and 1000 wins.
		EnemyEntity[] found = new EnemyEntity[1];
		waitUntil("an enemy", 60f, () -> {
			for (Entity e : entities(level)) {
				float x = e.getInternalState().getPosition2d().x;
				if (e instanceof EnemyEntity && x > 200 && x < 1000) {
					found[0] = (EnemyEntity) e;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void desertIsPlayedToDeathItsRecordStoredThenTheMenuReturns() throws Exception {
		toMainMenu();
		Level level = (Level) startLevel(0, "levelDesert");
		assertEquals(Battlefield.BATTLEFIELD_NAME.DESERT, level.getBattleFieldName());
		assertTrue(level.guiSettingsButton.isVisible() && level.guiHelpButton.isVisible() && !level.guiMenuButton.isVisible());
		EnemyEntity enemy = waitForEnemy(level);
		float fullHealth = enemy.getInternalState().fullHealth;

		// Holding a touch on the enemy fires the gatling at it. The crosshair rides above the
		// touch as the barrel spins up, so the touch is lowered by as much.
		Object gatling = field(level.getWeapons(), "gatling");
		// Up to 50 steps of 0.1 s, ending as soon as the enemy has lost health. The first step
		// presses, and the rest move the held touch.
		for (int i = 0; i < 50 && enemy.getInternalState().health >= fullHealth; i++) {
			// raise is how far the corrected aim sits above the plain aim, so the touch goes that
			// much lower. 720 minus y turns game y into touch y.
			float raise = (float) field(gatling, "gatlingAimingYCorrected") - (float) field(gatling, "gatlingAimingY");
			phone.touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					(int) enemy.getInternalState().getPosition2d().x, 720 - (int) (enemy.getInternalState().getPosition2d().y - raise));
			phone.waitSeconds(0.1f);
		}
		phone.touch(MotionEvent.ACTION_UP, 600, 400);
		assertTrue(enemy.getInternalState().health < fullHealth);
		// Each gatling shot shakes the screen with a 10 ms vibration.
		assertEquals(10, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());

		// A tap fires the mortar: a projectile flies, and the screen shakes with a vibration.
		long projectiles = entities(level).stream().filter(e -> e instanceof Projectile).count();
		phone.waitSeconds(1f);
		KESprite mortar = field(field(level.getWeapons(), "mortar1"), "keSpriteMortar");
		float restY = mortar.sprite.getY(), lowestY = restY;
		phone.tap(600, 500);
		// Samples the sprite four times at 50 ms and keeps its lowest y, to catch the depth of the
		// recoil.
		for (int i = 0; i < 4; i++) {
			phone.waitSeconds(0.05f);
			lowestY = Math.min(lowestY, mortar.sprite.getY());
		}
		assertTrue(entities(level).stream().filter(e -> e instanceof Projectile).count() > projectiles);
		assertEquals(100, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
		// The recoil pulls the mortar back by a few percent of its height.
		assertTrue(restY - lowestY > 0f && restY - lowestY < 20f);

		// A kill scores the enemy's full health.
		int score = Player.getInstance().getScore();
		runOnGameThread(() -> level.doDamage2d(level.getCurrentLocalTime(), enemy.getInternalState().getPosition2d().x,
				enemy.getInternalState().getPosition2d().y, 1000000f, 100f));
		assertTrue(enemy.getInternalState().health <= 0);
		// >= leaves room for other score earned while the kill is counted.
		assertTrue(Player.getInstance().getScore() >= score + (int) fullHealth);

		// Hurt, then healed from 4 s after. An enemy's hit in between restarts the delay; the hurt
		// is then made again.
		float hurt = 0f, hurtTime = 0f;
		// The first pass always hurts. A further pass runs only when lastHurtTime moved during the
		// 5 s wait, meaning a hit restarted the healing delay, with at most three passes. hurt
		// keeps the health right after the last hurt.
		for (int i = 0; i < 3 && (i == 0 || lastHurtTime() != hurtTime); i++) {
			runOnGameThread(() -> level.hurtPlayer(20f, level.getCurrentLocalTime()));
			hurt = Player.getInstance().getHealth(level.getCurrentLocalTime());
			hurtTime = lastHurtTime();
			phone.waitSeconds(5f);
		}
		assertTrue(Player.getInstance().getHealth(level.getCurrentLocalTime()) > hurt);

		// Death: the record shower and the menu button; the new record is stored.
		runOnGameThread(() -> level.hurtPlayer(500f, level.getCurrentLocalTime()));
		phone.waitSeconds(2f);
		// Two seconds after the fatal hurt, the score, the stored points1 and the record shower
		// hold the same value. previousRecord 0 shows no record stood before.
		score = Player.getInstance().getScore();
		assertEquals(score, Player.getInstance().getPlayerSelfPersistentData().points1);
		assertEquals(score, (int) field(level.guiRecordShower, "score"));
		assertEquals(0, (int) field(level.guiRecordShower, "previousRecord"));
		assertTrue(level.guiMenuButton.isVisible() && !level.guiHelpButton.isVisible() && !level.guiSettingsButton.isVisible());
		// After 17 more seconds the level is still shown, and the level selection follows.
		phone.waitSeconds(17f);
		assertEquals("levelDesert", screen().getName());
		waitForScreen("levelSelectionScreen");
	}

	@Test
	public void coastAndWinterArePlayedAndTheLevelButtonsOpenTheirScreens() throws Exception {
		toMainMenu();
		Level coast = (Level) startLevel(1, "levelCoast");
		assertEquals(Battlefield.BATTLEFIELD_NAME.COAST, coast.getBattleFieldName());
		waitForEnemy(coast);
		// An air program weaves its distance by its own amplitude, phase and period; a random
		// series gives every unit a distance.
		float[] distances = new float[5];
		runOnGameThread(() -> {
			// A fresh EntityState gets one update of an AirRebbecaWithStops at time 0, whose fixed
			// arguments give a distance of 120. Then each program of a random series of four
			// updates the same state at time 1.
			EntityState state = new EntityState(coast.getBattlefield());
			new AirRebbecaWithStops(true, 50, 100, 10, 0, 1, 0, 0, 0, 1, 20, 1.5705f, 0.5f, 5).update(state, 0f);
			distances[0] = state.getPosition3d().distance;
			Program[] series = Program.airRebbecaWithStops.createRandomProgramSeries(4, 1f);
			for (int i = 0; i < 4; i++) {
				series[i].update(state, 1f);
				distances[i + 1] = state.getPosition3d().distance;
			}
		});
		assertEquals(120f, distances[0], 0.01f);
		// The random series is only checked for being a number, not for a value.
		for (float distance : distances) {
			assertFalse(Float.isNaN(distance));
		}

		tap(coast.guiHelpButton);
		waitForScreen("helpScreen");
		phone.key("BACK");
		waitForScreen("levelCoast");
		phone.key("BACK");
		waitForScreen("quitScreen");
		phone.waitSeconds(2.2f);
		tap(field(screen(), "guiNoButton"));
		waitForScreen("levelCoast");
		open(coast.guiSettingsButton, "settingsScreen");
		open(field(screen(), "guiMenuButton"), "levelSelectionScreen");

		Level winter = (Level) startLevel(2, "levelWinter");
		assertEquals(Battlefield.BATTLEFIELD_NAME.WINTER, winter.getBattleFieldName());
		assertFalse(winter.guiMenuButton.isVisible());
		waitForEnemy(winter);
	}

	@Test
	public void pauseStopsGameTimeAndMusicStoresTheRecordAndResumeGoesOn() throws Exception {
		toMainMenu();
		Level level = (Level) startLevel(0, "levelDesert");
		runOnGameThread(() -> Player.getInstance().addToScoreIfAlive(700));
		float before = level.getCurrentLocalTime();
		phone.pause();
		phone.waitSeconds(2f);
		assertFalse(Gui.musicPlaying());
		// Pausing alone writes the 700 points to the persistent data.
		assertEquals(700, Player.getInstance().getPlayerSelfPersistentData().points1);
		phone.resume();
		phone.waitSeconds(0.3f);
		float after = level.getCurrentLocalTime();
		// Across the 2 s pause plus 0.3 s after resuming, game time moves less than 1 s. A further
		// second of play must move it by more than 0.5 s.
		assertTrue(after - before < 1f);
		phone.waitSeconds(1f);
		assertTrue(level.getCurrentLocalTime() > after + 0.5f);
		assertTrue(Gui.musicPlaying());
	}
}
