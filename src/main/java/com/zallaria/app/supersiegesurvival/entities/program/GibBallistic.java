/*
 * Moves a loose fragment along a falling ballistic arc in 3D, spinning and fading it. It stops
 * when it lands, when z rises above zero, or when it is two seconds old. Position and velocity are
 * held in the program instance and advanced by the real time between consecutive update calls.
 */
package com.zallaria.app.supersiegesurvival.entities.program;

import com.badlogic.gdx.math.Vector3;
import com.zallaria.app.supersiegesurvival.entities.EntityState;

public class GibBallistic extends Program {
	protected static final float G = 30.0f;
	protected static final float MAX_LIFE_TIME = 2.0f;
	
	protected Vector3 pos3d;
	protected Vector3 velocity;
	protected float omega;
	protected float lastUpdateTime;

	public GibBallistic(Vector3 startPosition3d, Vector3 velocity, float omega) {
		this.pos3d = new Vector3(startPosition3d);
		this.velocity = velocity;
		this.omega = omega;
		// The large start value makes the first frame tick negative, so the first update places
		// the fragment without moving it.
		this.lastUpdateTime = 1.0E9f;
	}

	@Override
	protected float getInitialDistance(EntityState state, float localTime) {
		state.setPosition3DAir(localTime, pos3d.x, pos3d.y, pos3d.z);
		return state.getPosition3d().distance;
	}

	GibBallistic() {}

	@Override
	public Program[] createRandomProgramSeries(int nPrograms, float difficulty) {
		//not implemented
		return null;
	}


	@Override
	public void update(EntityState state, float localTime) {
		float lifeDT = localTime - state.programStartTime;
		float frameTickDT = localTime - lastUpdateTime;

		if (lifeDT > MAX_LIFE_TIME || pos3d.y <= 0.0f || pos3d.z > 0.0f) {
			state.programCompleted = true;
		} else {
			if (frameTickDT > 0) {
				// Gravity is applied before the position step, so each step uses the already
				// updated velocity.
				velocity.y += -G*frameTickDT;

				Vector3 frameMovement = new Vector3(velocity).mul(frameTickDT);
				pos3d.add(frameMovement);

				// Alpha falls linearly from 1 at the start to 0.1 at MAX_LIFE_TIME.
				state.alpha = 1.0f - 0.9f * lifeDT / MAX_LIFE_TIME;
				state.angleDegrees += omega*frameTickDT;
			}
		}
		state.setPosition3DAir(localTime, pos3d.x, pos3d.y, pos3d.z);
		
		this.lastUpdateTime = localTime;
	}
}
