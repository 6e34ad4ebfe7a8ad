/*
 * Makes debris pieces that follow a GibBallistic program with a random size, spin, angle, facing
 * and sprite. spawnGibs picks a random direction for each gib, scales it to a random speed and
 * adds the emitter's velocity. Each frame updateAndDraw moves and draws the gib until the program
 * ends. If the program reports completion while the gib is at or below height 0.1, it plays a fall
 * sound, shakes the level and puts three dust clouds in dustList. After programCompleted is set,
 * the gib only draws those dusts and keeps postponing its own removal.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.zallaria.app.supersiegesurvival.entities.program.GibBallistic;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;
import com.zallaria.ke.Utils;

public class Gib extends Entity {
	
	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 3.0f;
	
	private static final float MIN_VELOCITY = 5.0f;
	private static final float MAX_VELOCITY = 40.0f;
	
	private static final float MAX_OMEGA = 360.0f;
	
	private static final String TAG = Gib.class.getName();
	
	protected static final int NUMBER_OF_FALL_DUSTS = 3;
	
        protected KESprite keSprite = null;
        
        protected Smoke[] dustList = new Smoke[NUMBER_OF_FALL_DUSTS];

	public static void spawnGibs(Level level, Vector3 startPos3d, Vector3 emitterVelocity, int numGibs, boolean air, float startLocalTime) {
		for (int i = 0; i < numGibs; i ++) {
			// Starting from a fresh vector gives each gib its own copy of the start point, so
			// startPos3d is never changed.
			Vector3 start3d = new Vector3(0.0f, 0.0f, 0.0f);
			start3d.add(startPos3d);
			Vector3 velocity;
			
			if (air) {
                            // In the air the vertical part can be negative; on the ground it is
                            // 0.3 to 1.0, so the direction points upward before the emitter
                            // velocity is added.
                            velocity = new Vector3(MathUtils.random(-1.0f, 1.0f), MathUtils.random(-0.5f, 1.0f), MathUtils.random(-1.0f, 1.0f));
			} else {
                            velocity = new Vector3(MathUtils.random(-1.0f, 1.0f), MathUtils.random(0.3f, 1.0f), MathUtils.random(-1.0f, 1.0f));				
			}				
			// Normalising first makes the speed depend only on the random magnitude; for example
			// (1,1,0) becomes about (0.707,0.707,0), and at speed 20 that is about (14.1,14.1,0).
			velocity.nor();
			velocity.mul(MathUtils.random(MIN_VELOCITY, MAX_VELOCITY));
			velocity.add(emitterVelocity);			
			// The new Gib is not kept by this method.
			new Gib(level, air, start3d, velocity, startLocalTime);
		}
	}
	
	protected Gib(Level level, boolean isAir, Vector3 startPos3d, Vector3 velocity, float startLocalTime) {
            // Width is 1 to 3 times the nominal gib width, and spin is a random angular speed
            // between -360 and 360 passed to GibBallistic.
            super(level, new GibBallistic(startPos3d, velocity, MathUtils.random(-MAX_OMEGA, MAX_OMEGA)), startLocalTime, MathUtils.random(MIN_SCALE, MAX_SCALE) * GIB_NOMINAL_WIDTH_IN_METERS);
            entityState.angleDegrees = MathUtils.random(0.0f, 360.0f);
            entityState.directionToTheRight = MathUtils.random(0.0f, 1.0f) > 0.5f;
	    
            entityState.health = GIB_HEALTH;
            entityState.fullHealth = GIB_HEALTH;
	    
            // Randomly select one of the sprites
            if (isAir) {
                // MathUtils.random(int, int) includes both ends, so indexes 0 to 3 are picked and
                // both sprite arrays need at least four entries.
                keSprite = keSpriteGibAir[MathUtils.random(0, 3)];
            } else {
                keSprite = keSpriteGibGround[MathUtils.random(0, 3)];
            }

            for (int i = 0; i < NUMBER_OF_FALL_DUSTS; i++) {
                dustList[i] = null;
            }
	}

	@Override
	public void hurt3d(float currentLocalTime, float x3d, float y3d, float z3d, float damageAmount, float radius3d) {
		return;
	}
	
	@Override
	public void hurt2d(float currentLocalTime, float x2d, float y2d, float damageAmount, float radius2d) {
		return;
	}
	
	@Override
	public void updateAndDraw(float localTime, RemappedBatcher batcher) {
		
		// Until the program start time nothing is updated or drawn.
		if (localTime < entityState.programStartTime) {
			return;
		}
		
		if (!entityState.programCompleted) {
                    movementProgram.update(entityState, localTime);	            
                    drawSprite(keSprite, batcher, true);
		
                    // Check if the gib has sufficiently fallen to create some dust and play a sound...
                    if (programsCompleted()) {
                        EntityState.Position3d pos3d = entityState.getPosition3d();
                        // A gib counts as landed at height 0.1 or lower, not only at exactly zero.
                        if (pos3d.y <= 0.1f) {
                            float volume = Utils.distanceToVolume(pos3d.distance);
                            // Plays at 10% of the distance volume and sets a pitch between 1.3 and
                            // 1.7 on that sound id.
                            long tempSoundId = keSoundProjectileFall.play(0.1f * volume);
                            keSoundProjectileFall.setPitch(tempSoundId, MathUtils.random(1.3f, 1.7f));
                            level.shake(0.5f * volume);

                            float sdx = 3.0f;
                            // With sdx 3 this gives size 3 * 3 / 3 = 3; the x offsets work out to
                            // -1.5, 0 and +1.5 from the gib, each with up to ±0.15 jitter.
                            float size = 3.0f * sdx / NUMBER_OF_FALL_DUSTS;

                            for (int i = 0; i < NUMBER_OF_FALL_DUSTS; i ++) {
                                    float sx = pos3d.x - sdx/2 + i * (sdx/2) + MathUtils.random(-0.05f * sdx, 0.05f * sdx);
                                    // Dust is a faded smoke that extends over a longer duration
                                    dustList[i] = new Smoke(false, level, localTime - 2.0f, Smoke.SMOKE_TYPE.DUST, sx, pos3d.y, pos3d.z, size, 1.0f, 2.0f);
                            }

                            return;
                        }
                    }
            } else {
                // When program is completed, we have to also remove it after all the associated
                // dust been removed
                secureEarliestRemovalTime(REMOVAL_POSTPONING_STANDARD_INTERVAL + localTime);

                // Slots stay null when the landing branch never ran, so only the dusts that exist
                // are drawn.
                for (int i = 0; i < NUMBER_OF_FALL_DUSTS; i ++) {
                    if (dustList[i] != null) {
                            dustList[i].updateAndDraw(localTime, batcher);
                    }
                }
            }
	}
}
