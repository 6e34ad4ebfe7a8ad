/*
 * Aircraft that draws a rotor over its body each frame and answers a shot request with two
 * missiles aimed at the camera, one pointed above and one below its current velocity. It starts at
 * helicopter health, only takes the airRebbecaWithStops program and turns off the smoke shown when
 * healthy.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.zallaria.app.supersiegesurvival.entities.program.Program;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;

public class Helicopter extends Aircraft {
	
	private static final String TAG = Helicopter.class.getName();
	
	public Program[] permissiblePrograms = { Program.airRebbecaWithStops };
	
	public Helicopter(Level level, Program movementProgram, float startLocalTime) {
		super(level, movementProgram, startLocalTime, HELICOPTER_NOMINAL_WIDTH_IN_METERS);

		entityState.health = HELICOPTER_HEALTH;
		entityState.fullHealth = HELICOPTER_HEALTH;
		
		keSpriteNormal = keSpriteHelicopter;
	}

	@Override
	protected void drawSprite(KESprite keSprite, RemappedBatcher batcher, boolean bShadow) {	                
                // Always passes true for the shadow, whatever bShadow holds.
                super.drawSprite(keSprite, batcher, true);
                
        		EntityState.Position2d pos2d = entityState.getPosition2d();
        		float dist = pos2d.distance;

        		// The distance affects also the scaling of the rotor
        		float scale = level.getBattlefield().calculateSpriteScale(keSpriteHelicopterRotor, getNominalWidthInMeters(), dist);
			
                // Apply some random effect to the scaling, to augment the 'heli' effect
                scale *= MathUtils.random(0.9f, 1.1f);

                float x = pos2d.x;
                float y = pos2d.y;

    		// The rotor is drawn on top of the helicopter with the helicopter's angle and direction, and a random alpha
                keSpriteHelicopterRotor.draw(batcher, x, y, scale, entityState.angleDegrees, entityState.directionToTheRight, MathUtils.random(0.4f, 1.0f));
	}

	@Override
	public void processShooting(float localTime) {
		
		if (entityState.shotRequestFlag) {		
                    // Clearing the flag before spawning makes one request give exactly one pair of
                    // missiles.
                    entityState.shotRequestFlag = false;

                    // We spawn two missiles

                    EntityState.Position3d startingPosPos = entityState.getPosition3d();
                    Vector3 startingPos = new Vector3(startingPosPos.x, startingPosPos.y, startingPosPos.z);

                    // The velocity comes from the last two position updates. Example: (10,0,0)
                    // gives starting directions (10,2,0) and (10,-2,0).
                    Vector3 v = entityState.getVelocity3d();
                    Vector3 startDir1 = v.cpy();
                    startDir1.y += 2.0f;
                    Vector3 startDir2 = v.cpy();
                    startDir2.y -= 2.0f;

                    // Both missiles start from the same point and head for the camera position;
                    // the second starts 0.2 later in local time.
                    new Missile(level, startingPos, level.getBattlefield().getCameraPos(), startDir1,  localTime, true);
                    new Missile(level, startingPos, level.getBattlefield().getCameraPos(), startDir2, localTime + 0.2f, true);
		}
	}
	
	// Helicopters do not create the healthy smoke
	@Override
	protected boolean shouldGenerateSmokeWhenHealthy() {
            return false;
	}
	
	@Override
	public EnemyEntity createInstance(Level level, Program movementProgram, float startLocalTime) {
            return new Helicopter(level, movementProgram, startLocalTime);
	}
	
	@Override
	public Program[] getPermissiblePrograms() {
		return permissiblePrograms;
	}
}
