/*
 * Keeps a ground object at a fixed spot given in 0..100 area coordinates. The factory places each
 * one independently at random within 10..90 on both axes, and update re-applies that same position
 * on every call.
 */
package com.zallaria.app.supersiegesurvival.entities.program;

import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.entities.EntityState;

//stationary ground object
public class GroundStationary extends Program {
	float x;
	float y;

	public GroundStationary(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	protected float getInitialDistance(EntityState state, float localTime) {
		state.setPositionAreaPercentGround(localTime, x, y);
		return state.getPosition3d().distance;
	}

	GroundStationary() {}

	@Override
	public Program[] createRandomProgramSeries(int nPrograms, float difficulty) {
		Program[] programs = new GroundStationary[nPrograms];
		
		
		for(int i = 0; i<programs.length; i++) {
			programs[i] = new GroundStationary(MathUtils.random(80.0f)+10, MathUtils.random(80.0f)+10);
		}
		
		return programs;
	}

	@Override
	public void update(EntityState state, float localTime) {
		float f = localTime - state.programStartTime;
			state.setPositionAreaPercentGround(localTime, x, y);
	}
}
