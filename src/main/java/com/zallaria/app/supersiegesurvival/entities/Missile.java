/*
 * Flies a missile along a MissileGuided program from a start to an end position while a
 * SmokeGenerator leaves a white trail behind it. Each frame the smoke is updated first, so the
 * trail keeps animating after the program completes. The missile is then moved, its smoke source
 * is placed behind it, and it is drawn. When its death time arrives, the death animator takes over
 * and the trail is shut off. When the programs complete, the missile explodes: it plays a sound,
 * shakes the screen, and either hurts the player or deals area damage.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.zallaria.app.supersiegesurvival.entities.program.MissileGuided;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;
import com.zallaria.ke.Utils;

/**
 * Guided missile leaving a smoke trail
 * 
 */
public class Missile extends Entity {

    // //////////////////////////////////////////////////////////////////////
    // DEBUG
    private static final String TAG = Missile.class.getName();

    // //////////////////////////////////////////////////////////////////////
    // Constants
    protected static final float DAMAGE_TO_PLAYER = 15.0f;
    protected static final float DAMAGE = 100.0f;
    protected static final float DAMAGE_RADIUS = 40.0f;
    protected static final float SMOKE_TIME_INTERVAL = 0.12f;

    // //////////////////////////////////////////////////////////////////////
    // Non-static fields

    protected KESprite keSpriteNormal;
    protected boolean isEnemyMissileAimingAtPlayer = false;

    SmokeGenerator smokeGenerator;

    // //////////////////////////////////////////////////////////////////////
    // Non-static methods

    public Missile(
    		Level level,
    		Vector3 startPos3d,
    		Vector3 endPos3d,
    		Vector3 startDirection,
    		float startLocalTime,
    		boolean isEnemyMissileAimingAtPlayer) {
    		super( 
    				level,
    				new MissileGuided( startPos3d, endPos3d, startDirection ) ,
    				startLocalTime, 
    				MISSILE_NOMINAL_WIDTH_IN_METERS 
    			);
    		
    	   	this.isEnemyMissileAimingAtPlayer = isEnemyMissileAimingAtPlayer;

            this.entityState.health = MISSILE_HEALTH;
            this.entityState.fullHealth = MISSILE_HEALTH;
            this.entityState.setPosition3DAir( 0.0f, startPos3d.x, startPos3d.y, startPos3d.z );    		
            
    	   	this.keSpriteNormal = keSpriteMissile;
    	   	
            // Smoke
    	   	smokeGenerator = new SmokeGenerator(
    	   			level,
    	   			startLocalTime,
    	   			Smoke.SMOKE_TYPE.WHITE,
    	   			0.1f,
    	   			10f,
    	   			1.0f,
    	   			0.0f,
    	   			0.0f,
    	   			0.0f );
    }

    @Override
    public void updateAndDraw(float localTime, RemappedBatcher batcher) {

    	// && binds tighter than ||, so removal is scheduled when the program has completed, or
    	// when death time has passed and the death animation is done; in either case it is pushed
    	// REMOVAL_POSTPONING_STANDARD_INTERVAL ahead.
    	if( this.entityState.programCompleted ||
			this.entityState.deathTime < localTime &&
				this.deathAnimator.deathAnimationCompleted( localTime ) ) {
    			
    		// Schedule earliest removal
    		secureEarliestRemovalTime( REMOVAL_POSTPONING_STANDARD_INTERVAL + localTime );
    	}
        

        // Before launch nothing is updated or drawn, not even the smoke.
        if( localTime < this.entityState.programStartTime )
        	return;

        // Update smoke trail
        smokeGenerator.updateAndDraw( localTime, batcher );
    	
        // After completion only the smoke trail above keeps running, letting the existing
        // particles play out.
        if( this.entityState.programCompleted )
        	return;
        
        // Start death procedure
        if( this.entityState.deathTime <= localTime && !this.entityState.deathProcedureStarted ) {
        	// Guarded by deathProcedureStarted, so the death animation is initialised exactly
        	// once.
        	this.deathAnimator.initialise( 
        			this.level,
        			this, 
        			localTime, 
        			0.0f, 
        			true,
        			0,
        			0 );

            this.entityState.deathProcedureStarted = true;
        }

        // Update program only if active
        if( !this.entityState.deathProcedureStarted )
        	this.movementProgram.update( this.entityState, localTime );
		
        Vector3 vv = entityState.getVelocity3d();
        float speed = (float)Math.sqrt( (vv.x*vv.x) + (vv.y+vv.y) + (vv.z*vv.z) );
        // The generation interval is reset to 0.1 s every frame, so the "far future" interval set
        // further down only holds for that frame and must be set again on each frame while dying
        // or after impact.
        float interval = 0.1f;
        float genPointOffsetDist = 2.5f;
        smokeGenerator.setGenInterval( interval );
        EntityState.Position3d pos3d = entityState.getPosition3d();
        // The direction of flight places the smoke source 2.5 units behind the missile; e.g.
        // flying along +x at x=50 puts it at x=47.5.
        vv = vv.nor();
        
       // Emit smoke behind the missile, opposite to its direction of flight
       if( !deathAnimator.deathAnimationCompleted( localTime ) ) {
           // Type and size are reapplied every frame until the death animation completes; after
           // that the source stays where it was last set.
           smokeGenerator.setType( Smoke.SMOKE_TYPE.WHITE );
           smokeGenerator.setSize( 10f );
           smokeGenerator.setGenPointPosition(
        		   pos3d.x - vv.x * genPointOffsetDist,
        		   pos3d.y - vv.y * genPointOffsetDist,
        		   pos3d.z - vv.z * genPointOffsetDist );
       }
       
       // Draw (or not)
   		if( !this.entityState.deathProcedureStarted ) {

   			// Idle
       		KESprite keSpriteToDraw = this.keSpriteNormal;
        
   			// The missile sprite is drawn only while it is alive; once dying, only the death
   			// animator draws it.
   			drawSprite( keSpriteToDraw, batcher, true );

   		} else {

   			// As soon as the missile is not visible disable smoke trail,
   			// so the death smoke burst won't be enhanced by particles coming from the corpse
   			smokeGenerator.setGenInterval( 10000000.0f ); // set to something too far in the future
   		}
   		
   		// Hit the target
   		if( programsCompleted() ) {
   				   			
   			// Explosion position
   			float x3d = entityState.getPosition3d().x;
   			float y3d = entityState.getPosition3d().y;
   			float z3d = entityState.getPosition3d().z;
   			float dist = entityState.getPosition3d().distance;
   			
   			// Sound
   	    	float volume = Utils.distanceToVolume( dist );
   	    	// Random pitch between 0.7 and 1.5 varies repeated explosions; the volume falls off
   	    	// with distance, and the shake uses the same volume.
   	    	float pitch = MathUtils.random( 0.7f, 1.5f );
   	    	playDeferredSoundExplosion( localTime, volume, pitch );

   			// Screen shake!
   			level.shake( 4f * volume );
   			
   			// An enemy missile aimed at the player applies a fixed 15 to the player and never does
   			// area damage; any other missile deals 100 damage within a 40 radius around its
   			// position.
   			if( this.isEnemyMissileAimingAtPlayer ) {

   				// Damage player
   				level.hurtPlayer( DAMAGE_TO_PLAYER, localTime );
   				level.showPlayerHitEffect();

   			} else {
   				level.doDamage3d( localTime, x3d, y3d, z3d, DAMAGE, DAMAGE_RADIUS );
   			}

            // Remove smoke trail
   			smokeGenerator.setGenInterval( 10000000.0f ); // set to something too far in the future
   		}
   		
        // Death procedure
   		deathAnimator.processAndDraw( localTime, batcher );
   		
   }

}
