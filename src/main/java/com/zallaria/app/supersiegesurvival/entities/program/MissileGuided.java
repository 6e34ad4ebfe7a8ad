/*
 * Steers a missile from a start point toward an end point at a constant speed, turning its heading
 * by no more than a fixed rate in degrees per second. The constructor picks a random aim offset on
 * each axis, with its sign following the direction from start to end. calcTargetOffset shrinks
 * that offset as the missile closes in, so the missile curves in first and then homes straight.
 * The first update() call only arms the program. Each later call turns and moves pos3d by the time
 * since the previous call, sways the entity's angle, and writes the position into the EntityState.
 * The program completes when its life time runs out or the missile comes close enough to the end
 * point.
 */
package com.zallaria.app.supersiegesurvival.entities.program;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.zallaria.app.supersiegesurvival.entities.EntityState;

//------------------------------------------------------------------------------------------------
public class MissileGuided extends Program {
	
	protected static final float SPEED = 40.0f; // m/s
	protected static final float MAX_ANGLE_CHANGE_DEGS_PER_SECOND = 130.0f;
	/**
	 * The offset is applied in full at 200 m or more from the target, not at all at 20 m or less,
	 * and scaled linearly in between.
	 */
	protected static final float TARGET_MAX_OFFSET_DISTANCE = 200.0f;
	protected static final float TARGET_ZERO_OFFSET_DISTANCE = 20.0f;
	protected static final float TARGET_MAX_OFFSET_VALUE_RANGE = 50.0f; // meters of maximum offset
	protected static final float CRITICAL_PROXIMITY = 5.0f; // meters
	protected static final float MAX_LIFE_TIME = 20; // s
	
	protected Vector3 startPos3d;
	protected Vector3 endPos3d;
	protected Vector3 endPosMaxOffset3d;

	protected float lastUpdateTime;
	
	protected Vector3 pos3d;
	protected Vector3 velocity;
	
	protected boolean initialised;

	//--------------------------------------------------------------------------------------------
	public MissileGuided(Vector3 startPosition3d, Vector3 endPosition3d, Vector3 startDirection) {
		super();		
		pos3d = new Vector3(startPosition3d);
		velocity = new Vector3(startDirection);
		startPos3d = new Vector3(startPosition3d);
		endPos3d = new Vector3(endPosition3d);
		
		float x, y, z;
		// Each axis gets an offset with a magnitude drawn from 25 to 50 m. It is positive when the
		// target lies further along that axis than the start, otherwise negative, and equal
		// coordinates also count as negative.
		if (endPos3d.x > startPos3d.x)
			x = MathUtils.random(TARGET_MAX_OFFSET_VALUE_RANGE / 2,
					TARGET_MAX_OFFSET_VALUE_RANGE);
		else
			x = MathUtils.random(-TARGET_MAX_OFFSET_VALUE_RANGE,
					-TARGET_MAX_OFFSET_VALUE_RANGE / 2);
		
		if (endPos3d.y > startPos3d.y)
			y = MathUtils.random(TARGET_MAX_OFFSET_VALUE_RANGE / 2,
					TARGET_MAX_OFFSET_VALUE_RANGE);
		else
			y = MathUtils.random(-TARGET_MAX_OFFSET_VALUE_RANGE,
					-TARGET_MAX_OFFSET_VALUE_RANGE / 2);
		
		if (endPos3d.z > startPos3d.z)
			z = MathUtils.random(TARGET_MAX_OFFSET_VALUE_RANGE / 2,
					TARGET_MAX_OFFSET_VALUE_RANGE);
		else
			z = MathUtils.random(-TARGET_MAX_OFFSET_VALUE_RANGE,
					-TARGET_MAX_OFFSET_VALUE_RANGE / 2);

		endPosMaxOffset3d = new Vector3(x, y, z);
		
		lastUpdateTime = 0.0f;
		
		// The first update() only sets this flag and stamps lastUpdateTime, so the first real move
		// uses the time since that arming call rather than since zero.
		initialised = false;
	}
	
	//--------------------------------------------------------------------------------------------
	@Override
	protected float getInitialDistance(EntityState state, float localTime) {
		// Places the entity at the launch point and returns the distance that EntityState derives
		// for it.
		state.setPosition3DAir(localTime, pos3d.x, pos3d.y, pos3d.z);
		return state.getPosition3d().distance;
	}

	//--------------------------------------------------------------------------------------------
	MissileGuided() {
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
	public Vector3 calcTargetOffset(Vector3 maxOffset, float distance) {
		Vector3 offset = new Vector3(maxOffset);
		// Example: at 110 m the scale is (110 - 20) / (200 - 20) = 0.5, so the offset is halved;
		// at 200 m or more it is returned unscaled.
		if (distance < TARGET_MAX_OFFSET_DISTANCE) {
			if (distance > TARGET_ZERO_OFFSET_DISTANCE)
				offset.mul((distance - TARGET_ZERO_OFFSET_DISTANCE) / (TARGET_MAX_OFFSET_DISTANCE - TARGET_ZERO_OFFSET_DISTANCE));
			else
				// Target offset complete disappeared here
				offset.mul(0.0f);
		}
		return offset;
	}

	//--------------------------------------------------------------------------------------------
	@Override
	public void update(EntityState state, float localTime) {
		float lifeDT = localTime - state.programStartTime;
		float frameTickDT = localTime - lastUpdateTime;
    	
		if (initialised) {
			// The completion check runs before any move, so the completing frame leaves pos3d
			// where it was.
			if (lifeDT > MAX_LIFE_TIME || pos3d.dst(endPos3d) < CRITICAL_PROXIMITY) {
				// Destruct this missile, cause 'program completed'
				state.programCompleted = true;
			}
			else {
				// Move missile
				if (frameTickDT > 0.0f) {
					// Steps are skipped when time has not advanced, so a repeated localTime never
					// moves or turns the missile.
					Vector3 currentV = new Vector3(velocity);
					
					float tDx = endPos3d.x - pos3d.x;
					float tDy = endPos3d.y - pos3d.y;
					float tDz = endPos3d.z - pos3d.z;
					Vector3 targetV = new Vector3(tDx, tDy, tDz);
					
					// The distance is taken to the real target before the offset is added, so the
					// offset fades with true closeness.
					float distance = targetV.len();
					
					Vector3 offset = calcTargetOffset(endPosMaxOffset3d, distance);
					targetV.add(offset);
					
					Vector3 currentVNorm = new Vector3(currentV).nor();
					Vector3 targetVNorm = new Vector3(targetV).nor();
					
					float cosAlpha = new Vector3(currentVNorm).dot(targetVNorm);
					// Clamping keeps alpha above about 2.56 degrees, so the division into
					// morphFactor never divides by zero, and the direction is never exactly
					// reversed.
					if (cosAlpha < -.999f)
						cosAlpha = -.999f;
					if (cosAlpha > .999f)
						cosAlpha = .999f;
					float alpha = (float) Math.acos(cosAlpha);
					alpha = Math.abs(180.0f * alpha / 3.141f);
					
					// Example: with a 0.05 s frame the turn is capped at 6.5 degrees; with alpha
					// at 30 degrees, morphFactor is 6.5 / 30, about 0.22, so the heading rotates
					// 22% of the way toward the aim.
					float maxAngleChange = MAX_ANGLE_CHANGE_DEGS_PER_SECOND * frameTickDT;
					
					float angleToApply = alpha;
					if (angleToApply > maxAngleChange)
						angleToApply = maxAngleChange;
					
					float morphFactor = angleToApply / alpha;
					if (morphFactor > 1)
						morphFactor = 1;
					
					currentVNorm.slerp(targetVNorm, morphFactor);
					
					// velocity now shares this object, so the scaling below leaves it holding the
					// last step. The next frame normalises a copy of it, so only its direction
					// matters.
					velocity = currentVNorm;

					currentVNorm.mul(SPEED * frameTickDT);
					
					pos3d.add(currentVNorm);
					// Keeps the missile at least 2 m above the ground.
					if (pos3d.y < 2.0f)
						pos3d.y = 2.0f;
					
					// Add a sort of wobbling of entity's angle
					float phase = startPos3d.x - pos3d.x + startPos3d.y;
					float swayRate = 620.5f * (float) Math.sin(phase / 119.0f) *
							(float) Math.sin(phase / 17.0f) *
							(float) Math.sin(phase / 55.0f);
					state.angleDegrees += swayRate * frameTickDT;
					// Wraps the angle back into the range -180 to 180 degrees.
					if (state.angleDegrees > 180.0f)
						state.angleDegrees -= 360.0f;
					if (state.angleDegrees < -180.0f)
						state.angleDegrees += 360.0f;
				}
			}
			
			state.setPosition3DAir(localTime, pos3d.x, pos3d.y, pos3d.z);
		}
		else {
			initialised = true;
		}
		
		// Stamped on every call, including the arming call and frames that do not move.
		lastUpdateTime = localTime;
	}
	
}
