/*
 * Moves one ground attacker across the field with speed pulses that produce stops, while its row
 * drifts along a sine, and has it aim and fire once. The factory shares every path parameter
 * across the squadron and varies only the row offset, start delay and shot time. update derives x
 * from the stop-shaped progress d, but derives the y wave from the plain time fraction t, so
 * pauses in x do not pause the weave.
 */
package com.zallaria.app.supersiegesurvival.entities.program;

import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.entities.EntityState;

//group ground attacker that crosses from left to right or vice versa, weaving sinusoidally in y
public class GroundRebbecaWithStops extends Program {
	boolean directionToTheRight;
	float yConst;
	float duration;
	float delay;
	int numberOfStops;
	float stopFullnes;
	float ySinAmplitude;
	float ySinStart0_2PI;
	float ySinPeriods;
	float shotTimeOffsetFromStart;
	boolean shotFired;

	public GroundRebbecaWithStops(boolean directionToTheRight,
			float y,
			float duration,
			float delay,
			int numberOfStops,
			float stopFullnes,
			float ySinAmplitude,
			float ySinStart0_2PI,
			float ySinPeriods,
			float shotTimeOffsetFromStart) {
		this.directionToTheRight = directionToTheRight;
		this.yConst = y;
		this.duration = duration;
		this.delay = delay;
		this.numberOfStops = numberOfStops;
		this.stopFullnes = stopFullnes;
		this.ySinAmplitude = ySinAmplitude;
		this.ySinStart0_2PI = ySinStart0_2PI;
		this.ySinPeriods = ySinPeriods;
		this.shotTimeOffsetFromStart = shotTimeOffsetFromStart;
		
		shotFired = false;
	}

	GroundRebbecaWithStops() {}

	@Override
	protected float getInitialDistance(EntityState state, float localTime) {
		// Places the entity at x=0 on its base row only to read back the distance for that row.
		state.setPositionAreaPercentGround(localTime, 0, yConst);
		return state.getPosition3d().distance;
	}
	
	@Override
	public Program[] createRandomProgramSeries(int nPrograms, float difficulty) {
		Program[] programs = new GroundRebbecaWithStops[nPrograms];

		boolean directionToTheRight = MathUtils.randomBoolean();
		int numOfStops = MathUtils.random(1,4);
		// The stop strength is capped at 0.3 here, so the slow-downs are milder than in the
		// straight-row variant.
		float stopFullnes = MathUtils.random(0.0f, 0.3f);

		float ySinAmplitude = MathUtils.random(0.0f, 25.0f);
		// The base row is drawn between 10+A/2 and 75-A/2, where A is the sine amplitude: for A=20
		// that is 20 to 65.
		float y = 10 + MathUtils.random(ySinAmplitude/2, 65 - ySinAmplitude/2);
		float ySinStart0_2PI = MathUtils.random(0.0f, 6.282f);

		// ySinPeriods is the number of full waves over one crossing, here up to 1.4.
		float ySinPeriods = MathUtils.random(0.01f, 1.4f);

		float minDuration = 7  - 2*difficulty;
		float maxDuration = 2*minDuration;
		float duration = MathUtils.random(minDuration, maxDuration);

		// Rows stack upward from y and stay below 100: for y=40 and 3 members, a factor of 0.5
		// gives dy=10 and rows 40, 50, 60.
		float dy = ((100 - y)/ nPrograms) * MathUtils.random(0.3f, 0.95f);

		float dt = (duration / nPrograms) * MathUtils.random(0.05f, 0.5f);
		boolean bRampSquadron = MathUtils.randomBoolean();

		for(int i = 0; i < nPrograms; i++) {
			float delay;
			if (bRampSquadron) {
				delay = i * dt;
			} else {
				// Centre-out stagger: the middle index enters first and the others follow by their
				// distance from it.
				delay = Math.abs(i - nPrograms/2) * dt;
			}

			programs[i] = new GroundRebbecaWithStops(directionToTheRight,
					y + i*dy,
					duration,
					delay,
					numOfStops,
					stopFullnes,
					ySinAmplitude,
					ySinStart0_2PI,
					ySinPeriods,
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
			// With stopFullnes at most 0.3, the speed stays between about 0.71 and 1.29 times the
			// base rate, so the stops are gentle slow-downs.
			float d = t + (float)Math.sin(t*2*3.1417f*numberOfStops)*0.155f*stopFullnes/numberOfStops; //road distance  0 ...1
			float x;
			if (directionToTheRight) {
				x = -20 + 140*d ;
			} else {
				x = 120 - 140*d ;
			}

			EntityState.Position3d position3d = state.getPosition3d();
			state.angleDegrees = 3.5f*(float)Math.sin(position3d.x/2)*(float)Math.sin(position3d.x/2.5f)*(float)Math.sin(position3d.x/5.5f);
			// 6.282 is about 2π, so ySinPeriods counts full waves per duration, and the row offset
			// reaches plus or minus ySinAmplitude.
			state.setPositionAreaPercentGround(localTime, x, yConst + ySinAmplitude *(float)Math.sin(ySinStart0_2PI + 6.282f * t * ySinPeriods));

			state.isAiming = false;
			// Aiming is shown from 2 s before the shot time until 0.5 s after it.
			if (dt > shotTimeOffsetFromStart - 2.0f && dt < shotTimeOffsetFromStart + 0.5f) {
				state.isAiming = true;
			}
			
			// shotFired limits the request to one per instance.
			if (dt > shotTimeOffsetFromStart && !shotFired) {
				state.shotRequestFlag = true;
				shotFired = true;
			}
		}
	}

}
