/*
 * Moves one ground attacker along a fixed row with a pulsing speed that makes it slow down
 * numberOfStops times per crossing, and has it aim and fire once. The factory picks a direction,
 * stop count, stop strength and duration shared by the whole squadron. It then gives each member a
 * higher row, a start delay and its own shot time between 45% and 80% of the duration.
 */
package com.zallaria.app.supersiegesurvival.entities.program;

import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.entities.EntityState;

//group ground attacker that goes in a straight line from left to right or vice versa
public class GroundHorizontalWithStops extends Program {
	boolean directionToTheRight;
	float yConst;
	float duration;
	float delay;
	int numberOfStops;
	float stopFullnes;
	float shotTimeOffsetFromStart;
	boolean shotFired;

	public GroundHorizontalWithStops(boolean directionToTheRight,
			float y,
			float duration,
			float delay,
			int numberOfStops,
			float stopFullnes,
			float shotTimeOffsetFromStart) {
		this.directionToTheRight = directionToTheRight;
		this.yConst = y;
		this.duration = duration;
		this.delay = delay;
		this.numberOfStops = numberOfStops;
		this.stopFullnes = stopFullnes;
		this.shotTimeOffsetFromStart = shotTimeOffsetFromStart;
		
		shotFired = false;
	}

	GroundHorizontalWithStops() {}

	@Override
	protected float getInitialDistance(EntityState state, float localTime) {
		// Places the entity at x=0 on its row only to read back the distance for that row.
		state.setPositionAreaPercentGround(localTime, 0, yConst);
		return state.getPosition3d().distance;
	}
	
	@Override
	public Program[] createRandomProgramSeries(int nPrograms, float difficulty) {
		Program[] programs = new GroundHorizontalWithStops[nPrograms];

		boolean directionToTheRight = MathUtils.randomBoolean();
		int numOfStops = MathUtils.random(1,4);
		float stopFullnes = MathUtils.random(0.0f, 0.7f);
		float y = MathUtils.random(10.0f, 75.0f);

		float minDuration = 7  - 2*difficulty;
		float maxDuration = 2*minDuration;
		float duration = MathUtils.random(minDuration, maxDuration);

		// Rows rise from y and stay below 100, because at most n-1 steps of less than (100-y)/n
		// are added.
		float dy = ((100 - y)/ nPrograms) * MathUtils.random(0.3f, 0.95f);

		float dt = (duration / nPrograms) * MathUtils.random(0.05f, 0.5f);
		boolean bRampSquadron = MathUtils.randomBoolean();

		for(int i = 0; i < nPrograms; i++) {
			float delay;
			if (bRampSquadron) {
				delay = i * dt;
			} else {
				// Centre-out stagger: with 4 members the delays are 2, 1, 0, 1 times dt.
				delay = Math.abs(i - nPrograms/2) * dt;
			}

			programs[i] = new GroundHorizontalWithStops(directionToTheRight,
					y + i*dy,
					duration,
					delay,
					numOfStops,
					stopFullnes,
					MathUtils.random(0.45f*duration, 0.8f*duration));

		}
		return programs;
	}

	@Override
	public void update(EntityState state, float localTime) {
		float dt = localTime - state.programStartTime - delay;

		if (dt > duration*1.1f) {
			state.programCompleted = true;
		} else {
			state.directionToTheRight = directionToTheRight;

			float t = dt / duration;
			// With stopFullnes 0.7 the speed swings between about 0.32 and 1.68 times the base
			// rate, with numberOfStops slow-downs per crossing; with stopFullnes 0 the motion is
			// linear.
			float d = t + (float)Math.sin(t*2*3.1417f*numberOfStops)*0.155f*stopFullnes/numberOfStops; //road distance  0 ...1
			float x;
			if (directionToTheRight) {
				// x runs from -20 at d=0 to 120 at d=1, starting and ending outside 0..100.
				x = -20 + 140*d ;
			} else {
				x = 120 - 140*d ;
			}

			EntityState.Position3d position3d = state.getPosition3d();
			// The tilt is a product of three sines of x, bounded by plus or minus 3.5 degrees, and
			// gives a small bumpy rocking while moving.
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
