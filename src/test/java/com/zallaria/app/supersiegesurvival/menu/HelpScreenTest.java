/*
 * Opens the help screen from the main menu and checks where the remapped batcher places a sprite.
 * It then waits for the demo level's scripted mortar shot and for the demo to loop before BACK
 * returns to the menu.
 */
package com.zallaria.app.supersiegesurvival.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;
import com.zallaria.app.PhoneTest;
import com.zallaria.app.supersiegesurvival.entities.Entity;
import com.zallaria.app.supersiegesurvival.entities.Projectile;
import com.zallaria.app.supersiegesurvival.level.LevelHelp;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;
import com.zallaria.ke.TextureAtlasManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HelpScreenTest extends PhoneTest {

	/**
	 * Copies the demo's entities while holding its monitor, so they can be searched off the game
	 * thread.
	 */
	private List<Entity> demoEntities(LevelHelp demo) throws Exception {
		synchronized (demo) {
			return new ArrayList<Entity>(field(demo, "entities"));
		}
	}

	@Test
	public void demoPlaysAndLoopsAndBackReturns() throws Exception {
		toMainMenu();
		open(((LevelSelectionScreen) screen()).guiHelpButton, "helpScreen");
		HelpScreen help = (HelpScreen) screen();
		LevelHelp demo = help.levelHelp;
		// In an area remapped wider than high, as the demo's, a sprite's pivot lands on its point.
		float[] pivotY = new float[2];
		// A 1200 by 720 batcher is mapped onto a 600 by 200 area at 100, 100. The sprite drawn at
		// 600, 360 must have its pivot, y plus origin y, where translateY puts 360. Everything is
		// begun, ended and disposed in one game-thread run.
		runOnGameThread(() -> {
			RemappedBatcher batcher = new RemappedBatcher(1200, 720);
			KESprite sprite = TextureAtlasManager.createKESprite("TexturePacks/2d/pack", "mortar", 50, 0);
			batcher.begin();
			batcher.addRelativeMappingTo(new Rectangle(100, 100, 600, 200));
			sprite.draw(batcher, 600, 360, 1f, 0f, true);
			pivotY[0] = sprite.sprite.getY() + sprite.sprite.getOriginY();
			pivotY[1] = batcher.translateY(360);
			batcher.endLastMapping();
			batcher.end();
			batcher.dispose();
		});
		assertEquals(pivotY[1], pivotY[0], 0.01f);
		// The scripted pointer fires the mortar a few seconds in.
		waitUntil("the demo's mortar", 10f, () -> {
			// A failed read counts as no projectile yet.
			try {
				return demoEntities(demo).stream().anyMatch(e -> e instanceof Projectile);
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals(0f, help.simulatedLoopedTimeLoopOffset, 0f);
		// Within 55 s the loop offset grows past 0, and the looped time then starts again under 5
		// s.
		waitUntil("the demo's second loop", 55f, () -> help.simulatedLoopedTimeLoopOffset > 0f);
		assertTrue(help.simulatedLoopedTime < 5f);
		assertEquals("helpScreen", screen().getName());
		phone.key("BACK");
		waitForScreen("levelSelectionScreen");
	}
}
