/*
 * Flies a projectile from a start point to an end point. Its x and z move linearly over a flight
 * time set by a constant forward speed, while its height follows a parabola in elapsed time under
 * constant gravity. The constructor works out the distance, flight time and parabola coefficients
 * once. Each update() evaluates them for the time since the program started.
 */
package com.zallaria.app.supersiegesurvival.entities.program;

import com.badlogic.gdx.math.Vector3;
import com.zallaria.app.supersiegesurvival.entities.EntityState;

//------------------------------------------------------------------------------------------------
public class ProjectileBallistic extends Program {
	
	protected static final float G = 60; // m/s^2
	protected static final float FORWARD_SPEED = 100; // m/s

	protected Vector3 startPos3d;
	protected Vector3 endPos3d;
	protected float horizontalDistance;
	protected float flightTime;
	protected float parabolaA;
	protected float parabolaB;
	protected float parabolaC;

	//--------------------------------------------------------------------------------------------
	public ProjectileBallistic(Vector3 startPosition3d, Vector3 endPosition3d) {
		super();
		startPos3d = new Vector3(startPosition3d);
		endPos3d = new Vector3(endPosition3d);
		horizontalDistance = (float) Math
				.sqrt((endPos3d.x - startPos3d.x) * (endPos3d.x - startPos3d.x) + (endPos3d.z - startPos3d.z)
						* (endPos3d.z - startPos3d.z));
		flightTime = horizontalDistance / FORWARD_SPEED;
		// The vertical launch term is chosen so that the height reaches exactly zero at
		// flightTime. Example: start height 10 and horizontal distance 100 give flightTime 1 s and
		// sinAlfa (30 - 10) / 100 = 0.2. Then parabolaB is 20, and y(1) = -30 + 20 + 10 = 0.
		float sinAlfa = (G * flightTime * flightTime / 2 - startPos3d.y) / (flightTime * FORWARD_SPEED);
		parabolaA = -G / 2;
		parabolaB = FORWARD_SPEED * sinAlfa;
		parabolaC = startPos3d.y;
	}

	//--------------------------------------------------------------------------------------------
	@Override
	protected float getInitialDistance(EntityState state, float localTime) {
		state.setPosition3DAir(localTime, startPos3d.x, startPos3d.y, startPos3d.z);
		return state.getPosition3d().distance;
	}

	//--------------------------------------------------------------------------------------------
	ProjectileBallistic() {
		// Shound not be used for now. only for initialisation of the program singleton
		// in Program class.
	}
	
	//--------------------------------------------------------------------------------------------
	@Override
	public Program[] createRandomProgramSeries(int nPrograms, float difficulty) {
		// Does not support produciing series of program instances
		return null;
	}

	//--------------------------------------------------------------------------------------------
	@Override
	public void update(EntityState state, float localTime) {
		float dt = localTime - state.programStartTime;
		
		// The height tested here is the position stored by the previous frame, so completion comes
		// one update after landing.
		if (dt > flightTime &&
				state.getPosition3d().y <= 0.0f)
			// Destruct the missile or bullet if reached the ground (only!)
			state.programCompleted = true;
		else {
			// Once dt passes flightTime, this blend carries x and z on past the end point until
			// the height check above ends the flight.
			float x3d = startPos3d.x * (flightTime - dt) / flightTime + endPos3d.x * dt / flightTime;
			float z3d = startPos3d.z * (flightTime - dt) / flightTime + endPos3d.z * dt / flightTime;
			float y3d = parabolaA * dt * dt + parabolaB * dt + parabolaC;
			
			state.setPosition3DAir(localTime, x3d, y3d, z3d);
		}
	}
	
}
