/*
 * Emits smoke puffs of a configurable type, size and upward velocity from one point at a set
 * interval, keeping the live puffs in a list. An owner adjusts the settings through the setters
 * and calls updateAndDraw every frame. That call draws and prunes the existing puffs before
 * deciding whether to emit a new one.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.badlogic.gdx.math.Vector3;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.RemappedBatcher;

import java.util.ArrayList;

public class SmokeGenerator {
	private static final String TAG = SmokeGenerator.class.getName();

	protected Level level = null;
	protected ArrayList<Smoke> smokeList = null;
	protected float lastSmokeTime = 0F;
	protected float interval = 1F;
	protected Smoke.SMOKE_TYPE type = Smoke.SMOKE_TYPE.DUST;
	protected float size = 1F;
	protected float vy = 0F;
	protected Vector3 pos = null;
	
	public SmokeGenerator(Level level, float localTime, Smoke.SMOKE_TYPE type, float interval, float size, float vy, float x, float y, float z) {
		this.level = level;
		lastSmokeTime = localTime;
		this.type = type;
		this.interval = interval;
		this.size = size;
		this.vy = vy;
		pos = new Vector3(x, y, z);
		smokeList = new ArrayList<Smoke>();
	}
	
	public void setType(Smoke.SMOKE_TYPE newType) {
		type = newType;
	}
	
	public void setGenInterval(float newInterval) {
		interval = newInterval;
	}
	
	public void setSize(float newSize) {
		size = newSize;
	}
	
	public void setVerticalVelocity(float newVY) {
		vy = newVY;
	}
	
	public void setGenPointPosition(float x, float y, float z) {
		pos = new Vector3(x, y, z);
	}
	
	public void updateAndDraw(float localTime, RemappedBatcher currentBatcher) {
		// Update and remove passed away smoke clouds
		Smoke s;
		int n = smokeList.size();
		// The index advances only when a puff is kept; removing one shifts later entries down, so
		// n shrinks instead.
		for (int i = 0; i < n;) {
			s = smokeList.get(i);
			
			if (!s.passedAway(localTime)) {
				// This smoke is still valid
				s.updateAndDraw(localTime, currentBatcher);
				i++;
			}
			else {
				// This smoke has passed away; delete it
				smokeList.remove(s);
				n--;
			}
		}
		
		// Is it time to generate a smoke cloud?
		if (localTime >= lastSmokeTime + interval) {
			Smoke smoke = new Smoke(false, level, localTime, type, pos.x, pos.y, pos.z, size, 1F, vy);
			smokeList.add(smoke);
			lastSmokeTime = localTime;
		}
	}
}
