/*
 * Abstract level on the DESERT battlefield. Its onCreate schedules five power-ups at times
 * measured from the canvas's current local time. Each frame it only updates and draws the
 * inherited entities.
 */
package com.zallaria.app.supersiegesurvival.level;

import com.zallaria.app.supersiegesurvival.Battlefield;
import com.zallaria.app.supersiegesurvival.entities.PowerUp;
import com.zallaria.ke.CanvasManager;
import com.zallaria.ke.RemappedBatcher;

public abstract class LevelExample extends Level {
	private static final String TAG = LevelExample.class.getName();

	protected static final Battlefield.BATTLEFIELD_NAME BATTLEFIELD = Battlefield.BATTLEFIELD_NAME.DESERT;

	public LevelExample(CanvasManager canvasManager, String canvasName) {
		super(canvasManager, canvasName);
	}

	@Override
	protected Battlefield.BATTLEFIELD_NAME getBattleFieldName() {
		return BATTLEFIELD;
	}

	@Override
	public void onCreate() {
		// Spawn times start 5 units after the current local time: with currentLocalTimeCanvas at
		// 0, the power-ups get 5, 7, 9, 15 and 17. Each PowerUp is handed this level and is not
		// kept here.
		float t = currentLocalTimeCanvas + 5;
		new PowerUp(this, 75, 120, 75, t,PowerUp.POWERUP_TYPE.DOUBLE_GATLING);
		new PowerUp(this, 45, 120, 40, t+ 2, PowerUp.POWERUP_TYPE.DOUBLE_MORTAR);
		new PowerUp(this, 25, 120, 180, t + 4, PowerUp.POWERUP_TYPE.TNT);
		new PowerUp(this, 35, 120, 65, t + 10, PowerUp.POWERUP_TYPE.TNT);
		new PowerUp(this, 60, 120, 45, t + 12, PowerUp.POWERUP_TYPE.TNT);
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void updateAndRender(RemappedBatcher batcher) {
		updateAndRenderEntities(batcher);
	}
}
