/*
 * Moves one ground attacker at a steady speed along a fixed row and has it aim and fire once. The
 * factory builds a squadron that shares direction and speed, stacked in rows and staggered in
 * start time. Completion is flagged once 110% of the duration has passed after the member's delay.
 */
package com.zallaria.app.supersiegesurvival.entities.program;

import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.entities.EntityState;

//group ground attacker that goes in a straight line from left to right or vice versa
public class GroundHorizontal extends Program {
	boolean directionToTheRight;
	float yConst;
	float duration;
	float effectiveSpawnDelay;
	float shotTimeOffsetFromStart;
	boolean shotFired;

	public GroundHorizontal(boolean directionToTheRight,
			float y,
			float duration,
			float delay,
			float shotTimeOffsetFromStart) {
		this.directionToTheRight = directionToTheRight;
		this.yConst = y;
		this.duration = duration;
		this.effectiveSpawnDelay = delay;
		this.shotTimeOffsetFromStart = shotTimeOffsetFromStart;
		
		shotFired = false;
	}

	@Override
	protected float getInitialDistance(EntityState state, float localTime) {
		state.setPositionAreaPercentGround(localTime, 0, yConst);
		return state.getPosition3d().distance;
	}

	GroundHorizontal() {}
	
	@Override
	public Program[] createRandomProgramSeries(int nPrograms, float difficulty) {
		Program[] programs = new GroundHorizontal[nPrograms];

		boolean directionToTheRight = MathUtils.randomBoolean();
		float y = MathUtils.random(10.0f, 75.0f);

		// Higher difficulty shortens the crossing: difficulty 1 gives durations between 5 and 10
		// seconds.
		float minDuration = 7  - 2*difficulty;
		float maxDuration = 2*minDuration;
		float duration = MathUtils.random(minDuration, maxDuration);

		// Rows stack upward from y and stay below 100: for y=60 and 4 members, a factor of 0.5
		// gives dy=5 and rows 60, 65, 70, 75.
		float dy = ((100 - y)/ nPrograms) * MathUtils.random(0.3f, 0.95f);

		float dt = (duration / nPrograms) * MathUtils.random(0.05f, 0.5f);
		boolean bRampSquadron = MathUtils.randomBoolean();

		for(int i = 0; i < nPrograms; i++) {
			float delay;
			if (bRampSquadron) {
				delay = i * dt;
			} else {
				// For 5 members the delays are 2, 1, 0, 1, 2 times dt, so the centre enters first.
				delay = Math.abs(i - nPrograms/2) * dt;
			}

			programs[i] = new GroundHorizontal(directionToTheRight,
					y + i*dy,
					duration,
					delay,
					MathUtils.random(0.55f*duration, 0.9f*duration));

		}
		return programs;
	}

	@Override
	public void update(EntityState state, float localTime) {
		float dt = localTime - state.programStartTime - effectiveSpawnDelay;
		
		if (dt > duration*1.1f) {
			state.programCompleted = true;
		} else {
			state.directionToTheRight = directionToTheRight;

			float x;
			if (directionToTheRight) {
				// Over one duration x goes from -30 to 130, or back, so the entity enters and
				// leaves beyond both ends of 0..100.
				x = -30 + (dt) / duration * 160;
			} else {
				x = 130 - (dt) / duration * 160 ;
			}

			EntityState.Position3d position3d = state.getPosition3d();
			state.angleDegrees = 3.5f*(float)Math.sin(position3d.x/2)*(float)Math.sin(position3d.x/2.5f)*(float)Math.sin(position3d.x/5.5f);
			state.setPositionAreaPercentGround(localTime, x, yConst);
			
			state.isAiming = false;
			// Aiming is shown from 2 s before the shot time until 0.5 s after it.
			if (dt > shotTimeOffsetFromStart - 2.0f && dt < shotTimeOffsetFromStart + 0.5f) {
				state.isAiming = true;
			}
			if (dt > shotTimeOffsetFromStart && !shotFired) {
				state.shotRequestFlag = true;
				// shotFired limits the request to one per instance.
				shotFired = true;
			}
		}
	}

}
