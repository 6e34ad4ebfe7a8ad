/*
 * Drives one flying attacker across the play area, and builds matched squadrons of them.
 * createRandomProgramSeries draws one shared set of random path parameters and gives each member
 * its own row, start delay and shot time. From the time since that member's delayed start, update
 * computes an x position along the crossing, adds sine waves to height and distance, tilts the
 * sprite and raises one shot request. The program marks itself completed once 110% of its duration
 * has passed.
 */
package com.zallaria.app.supersiegesurvival.entities.program;

import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.entities.EntityState;

public class AirRebbecaWithStops extends Program {
	boolean directionToTheRight;
	float yConst;

	float distance;

	float duration;
	float delay;

	int numberOfStops;
	/**
	 * Scales how strongly the crossing slows down at each stop; 0 gives a steady speed.
	 */
	float stopFullnes;

	float ySinAmplitude;
	float ySinStart0_2PI;
	float ySinPeriods;

	float distSinAmplitude;
	float distSinStart0_2PI;
	float distSinPeriods;

	/**
	 * Seconds after the delayed start when the single shot is requested; update overwrites it with
	 * Float.MAX_VALUE once the shot is requested.
	 */
	float shotTimeOffsetFromStart;

	public AirRebbecaWithStops(boolean directionToTheRight,
			float y,
			float distance,
			float duration,
			float delay,
			int numberOfStops,
			float stopFullnes,
			float ySinAmplitude,
			float ySinStart0_2PI,
			float ySinPeriods,
			float distSinAmplitude,
			float distSinStart0_2PI,
			float distSinPeriods,
			float shotTimeOffsetFromStart
			) {
		this.directionToTheRight = directionToTheRight;
		this.yConst = y;

		this.distance = distance;

		this.duration = duration;
		this.delay = delay;

		this.numberOfStops = numberOfStops;
		this.stopFullnes = stopFullnes;

		this.ySinAmplitude = ySinAmplitude;
		this.ySinStart0_2PI = ySinStart0_2PI;
		this.ySinPeriods = ySinPeriods;

		this.distSinAmplitude = distSinAmplitude;
		this.distSinStart0_2PI = distSinStart0_2PI;
		this.distSinPeriods = distSinPeriods;

		this.shotTimeOffsetFromStart = shotTimeOffsetFromStart;
	}

	@Override
	protected float getInitialDistance(EntityState state, float localTime) {
		// Returns the constant base distance without setting any position on the state.
		return distance;
	}

	AirRebbecaWithStops() {}
	
	@Override
	public Program[] createRandomProgramSeries(int nPrograms, float difficulty) {
		Program[] programs = new AirRebbecaWithStops[nPrograms];


		boolean directionToTheRight = MathUtils.randomBoolean();

		int numOfStops = MathUtils.random(1,4);
		float stopFullnes = MathUtils.random(0.0f, 0.0f);


		float minDuration = 8.0f;
		float maxDuration = minDuration + MathUtils.random(6.0f) ;
		float duration = MathUtils.random(minDuration, maxDuration);
		
		float ySinAmplitude = MathUtils.random(0.0f, 30.0f);
		float baseY = 15 + MathUtils.random(ySinAmplitude/2, 50.0f - ySinAmplitude/2);
		// Rows climb from baseY toward 70 in equal steps, so the last member sits one step below
		// 70.
		float ystep = (70 - baseY) / programs.length;
		
		float ySinStart0_2PI = MathUtils.random(0.0f, 6.282f);

		float ySinPeriods = MathUtils.random(0.01f, 1.3f);


		float distSinAmplitude = MathUtils.random(0.0f, 59.0f);
		float baseDist = 50 + MathUtils.random(distSinAmplitude/2, 120.0f - distSinAmplitude/2);

		float distSinStart0_2PI = MathUtils.random(-1.5705F, 1.5705F);

		float distSinPeriods = MathUtils.random(0.01f, 0.4f);


		float dt = (duration / nPrograms) * MathUtils.random(0.05f, 0.5f);
		boolean bRampSquadron = MathUtils.randomBoolean();

		for(int i = 0; i < programs.length; i++) {
			float delay;
			if (bRampSquadron) {
				delay = i * dt;
			} else {
				// Centre-out stagger: for 5 members the delays are 2, 1, 0, 1, 2 times dt, so the
				// middle one enters first and the wings follow.
				delay = Math.abs(i - nPrograms/2) * dt;
			}

			programs[i] = new AirRebbecaWithStops(directionToTheRight,
					baseY + i*ystep,
					baseDist,
					duration,
					delay,
					numOfStops,
					stopFullnes,
					ySinAmplitude,
					ySinStart0_2PI,
					ySinPeriods,
					distSinAmplitude,
					distSinStart0_2PI,
					distSinPeriods,
					MathUtils.random(0.6f*duration, 0.75f*duration)
					);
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

			float t = (dt) / duration;
			// The added sine has numberOfStops periods per crossing, so the speed swings between
			// about 1-0.97*stopFullnes and 1+0.97*stopFullnes of the base rate; d still starts
			// near 0 and ends near 1 because the sine is close to zero at both ends.
			float d = t + (float)Math.sin(2*t*3.1417f*numberOfStops)*0.155f*stopFullnes/numberOfStops; //road distance  0 ...1
			float x;
			if (directionToTheRight) {
				// As d goes from 0 to 1, x runs from -20 to 120, so the entity enters and leaves
				// beyond both ends of 0..100.
				x = -20 + 140*d ;
			} else {
				x = 120 - 140*d ;
			}
			
			
			state.setPositionAreaPercentAir(localTime, x,
					yConst + ySinAmplitude *(float)Math.sin(ySinStart0_2PI + 6.282f * t * ySinPeriods),
					distance + distSinAmplitude *(float)Math.sin(distSinStart0_2PI + 6.282f * t * distSinPeriods)
					);
			
			EntityState.Position3d position3d = state.getPosition3d();
			// The product of three sines of x gives an irregular tilt, within plus or minus 12.5
			// degrees, that changes as the entity moves.
			state.angleDegrees = 12.5f*(float)Math.sin(position3d.x/19)*(float)Math.sin(position3d.x/77)*(float)Math.sin(position3d.x/35);

			
			if (dt > shotTimeOffsetFromStart) {
				state.shotRequestFlag = true;
				// Setting the offset to Float.MAX_VALUE keeps the test false afterwards, so each
				// instance requests one shot.
				shotTimeOffsetFromStart = Float.MAX_VALUE;
			}
		}
	}
}
