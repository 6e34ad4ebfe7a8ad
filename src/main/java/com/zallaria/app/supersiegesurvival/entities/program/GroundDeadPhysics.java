/*
 * Lets a ground entity slide to rest: each update moves it by velocity times the state's frame
 * time, then shrinks the velocity.
 */
package com.zallaria.app.supersiegesurvival.entities.program;

import com.badlogic.gdx.math.Vector3;
import com.zallaria.app.supersiegesurvival.entities.EntityState;

public class GroundDeadPhysics extends Program {
	Vector3 velocity;
	float decelerationFactor;

	public GroundDeadPhysics(Vector3 velocity, float decelerationFactor) {
		this.velocity = velocity;
		this.decelerationFactor = decelerationFactor;
	}

	@Override
	protected float getInitialDistance(EntityState state, float localTime) {
		return state.getPosition3d().distance;
	}

	GroundDeadPhysics() {}

	@Override
	public Program[] createRandomProgramSeries(int nPrograms, float difficulty) {
		//not implemented
		return null;
	}

	@Override
	public void update(EntityState state, float localTime) {
        float dt = state.getdT();

		EntityState.Position3d pos = state.getPosition3d();
		pos.x += velocity.x*dt;
		pos.y += velocity.y*dt;
		pos.z += velocity.z*dt;
		
		// Raising the factor to the power dt makes the decay independent of frame rate: with
		// factor 0.5, two 0.5 s frames give 0.707*0.707 = 0.5, the same as one 1 s frame.
		float decc = (float)Math.pow(decelerationFactor, dt);
		velocity = velocity.mul(decc);
		
		state.setPosition3DGround(localTime, pos.x, pos.z);
	}
}
