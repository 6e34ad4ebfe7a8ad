/*
 * Shared per-frame behaviour for ground enemy vehicles: running the movement program, switching to
 * a death program when death time is reached, drawing the normal, aiming or dead sprite, and
 * firing requested shots. Two SmokeGenerators trail the vehicle, dust at a rate tied to speed and
 * damage smoke that turns from white to black as health drops. Both follow the current position
 * and are shut off with huge intervals once the vehicle is dead. Subclasses supply the sprites,
 * health and createInstance.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.badlogic.gdx.math.Vector3;
import com.zallaria.app.supersiegesurvival.entities.program.GroundDeadPhysics;
import com.zallaria.app.supersiegesurvival.entities.program.Program;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;

public abstract class Vehicle extends EnemyEntity {
	private static final String TAG = Vehicle.class.getName();

	protected KESprite keSpriteNormal = null;
	protected KESprite keSpriteAiming = null;
	protected KESprite keSpriteDead = null;

	SmokeGenerator smokeGenerator = null;
	SmokeGenerator dustGenerator = null;
	
	protected Vehicle(Level level, Program movementProgram, float spawnTime, float nominalWidthInMeters) {
		super(level, movementProgram, spawnTime, nominalWidthInMeters);
		
		// Both generators start with enormous intervals, so nothing is emitted until updateAndDraw
		// sets real rates.
		smokeGenerator = new SmokeGenerator(level, spawnTime, Smoke.SMOKE_TYPE.WHITE, 100000000F, 10F, 1F, 0F, 0F, 0F);
		dustGenerator = new SmokeGenerator(level, spawnTime, Smoke.SMOKE_TYPE.DUST, 1000000F, 4F, 1F, 0F, 0F, 0F);
	}

	@Override
	public void updateAndDraw(float localTime, RemappedBatcher currentBatcher) {
		if (localTime >= entityState.programStartTime && !entityState.programCompleted) {
			// Runs once: the flag stops a second initialisation, and the death program carries on
			// from the current velocity.
			if (entityState.deathTime <= localTime && !entityState.deathProcedureStarted) {				
				deathAnimator.initialise(level, this,
						localTime,
						3F,
						false,
						8,
						12);

				entityState.deathProcedureStarted = true;
				
				Vector3 v = entityState.getVelocity3d();				
				Program deathProgram = new GroundDeadPhysics(v, 0.5F);
				setProgram(localTime, deathProgram);
			}
			
			movementProgram.update(entityState, localTime);
			
			KESprite keSpriteToDraw = keSpriteNormal;

			if (entityState.isAiming)
				keSpriteToDraw = keSpriteAiming;
		
		    // The dead sprite wins over aiming, which wins over normal.
		    if (entityState.health <= 0F) {
		    	keSpriteToDraw = keSpriteDead;
		    }
		    
		    if (!deathAnimator.deathAnimationCompleted(localTime)) {
		    	drawSprite(keSpriteToDraw, currentBatcher, true);

		    	processShooting(localTime);
		    }
		    
		    Vector3 v = entityState.getVelocity3d();
		    float speed = (float) Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
		    float factor;
		    
		    // Dust generation interval depends on the current speed
		    if (speed >= 0F && speed < 25F) {
		    	factor = 0.2F - (speed / 25F) * 0.1F;
		    } else {
		    	factor = 0.05F;
		    }
		    
		    dustGenerator.setGenInterval(factor);
		    smokeGenerator.setGenInterval(0.1F);

		    EntityState.Position3d pos3D = entityState.getPosition3d();
		    v.nor();
		    
		    // With fullHealth 100, health 50 trails white smoke of size 5 and health 20 black
		    // smoke of size 6; health of 66 or more, or a finished death animation, turns damage
		    // smoke off.
		    if (!deathAnimator.deathAnimationCompleted(localTime) && entityState.health < entityState.fullHealth * 0.66F) {
		    	if (entityState.health >= entityState.fullHealth * 0.33F) {
				    smokeGenerator.setType(Smoke.SMOKE_TYPE.WHITE);
			    	smokeGenerator.setSize(5F);
			    	smokeGenerator.setVerticalVelocity(12F);
		    	}
		    	else {
				    smokeGenerator.setType(Smoke.SMOKE_TYPE.BLACK);
			    	smokeGenerator.setSize(6F);
			    	smokeGenerator.setVerticalVelocity(12F);
		    	}
		    }
		    else {
			    smokeGenerator.setGenInterval(10000000F);
		    }
		    
		    if (entityState.health <= 0F)
			    dustGenerator.setGenInterval(10000000F);

		    // Positions are set before updating so new puffs start where the vehicle is this
		    // frame; existing puffs keep drawing after both generators are switched off.
		    dustGenerator.setGenPointPosition(pos3D.x, pos3D.y, pos3D.z);
		    smokeGenerator.setGenPointPosition(pos3D.x, pos3D.y, pos3D.z);

		    dustGenerator.updateAndDraw(localTime, currentBatcher);
		    smokeGenerator.updateAndDraw(localTime, currentBatcher);
		    
		    if (deathAnimator.deathAnimationCompleted(localTime)) {
			    smokeGenerator.setGenInterval(1000000000F);
			    dustGenerator.setGenInterval(1000000000F);
		    }

		    deathAnimator.processAndDraw(localTime, currentBatcher);
		}
	}

	@Override
	public void processShooting(float localTime) {
		// The flag is cleared before firing, so each request produces one projectile.
		if (entityState.shotRequestFlag) {
			entityState.shotRequestFlag = false;
			
			EntityState.Position3d startingPosPos = entityState.getPosition3d();
			Vector3 startingPos = new Vector3(startingPosPos.x, startingPosPos.y, startingPosPos.z);
			
			Projectile.spawnEnemyProjectileAimingAtPlayer(level, startingPos, 0F, localTime);
		}
	}
	
	@Override
	public abstract EnemyEntity createInstance(Level level, Program movementProgram, float spawnTime);
}
