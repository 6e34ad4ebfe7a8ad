package com.zallaria.app.supersiegesurvival.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallaria.app.PhoneTest;
import com.zallaria.app.supersiegesurvival.entities.Entity;
import com.zallaria.app.supersiegesurvival.entities.Projectile;
import com.zallaria.app.supersiegesurvival.level.LevelHelp;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HelpScreenTest extends PhoneTest {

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
		// The scripted pointer fires the mortar a few seconds in.
		waitUntil("the demo's mortar", 10f, () -> {
			try {
				return demoEntities(demo).stream().anyMatch(e -> e instanceof Projectile);
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals(0f, help.simulatedLoopedTimeLoopOffset, 0f);
		waitUntil("the demo's second loop", 55f, () -> help.simulatedLoopedTimeLoopOffset > 0f);
		assertTrue(help.simulatedLoopedTime < 5f);
		assertEquals("helpScreen", screen().getName());
		phone.key("BACK");
		waitForScreen("levelSelectionScreen");
	}
}
