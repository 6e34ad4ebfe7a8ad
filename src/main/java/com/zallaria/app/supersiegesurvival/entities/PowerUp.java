/*
 * Simulates a power-up crate that parachutes down, drifting with the wind, and then lies on the
 * ground for a fixed time before completing. It has no movement program: updateAndDraw calls its
 * own update() each frame, which moves the crate, handles landing (sound, shake, dust puffs) and
 * drives the chute-collapse and fade-out timers. When the crate's death time is reached, the
 * reward for its type is granted once: bubbles plus a temporary weapon, or a TNT mega explosion
 * with large area damage. The crate owns its dust Smoke entities and its MegaExplosion and updates
 * them itself.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;
import com.zallaria.ke.Utils;

public class PowerUp extends Entity {

    // //////////////////////////////////////////////////////////////////////
    // DEBUG
    private static final String TAG = PowerUp.class.getName();

    // //////////////////////////////////////////////////////////////////////
    // Typedefs

	public enum POWERUP_TYPE {
		DOUBLE_GATLING,
		DOUBLE_MORTAR,
		TNT,
	}

    // //////////////////////////////////////////////////////////////////////
    // Constants

	 protected static final float LIFE_TIME_AFTER_LANDING = 11.3f;
	 /**
	  * Seconds over which the parachute collapses after landing.
	  */
	 protected static final float CHUTE_FADE_OUT_TIME = 1.0f;
	 protected static final float FALL_SPEED = 10.0f;
	 protected static final int NUMBER_OF_FALL_DUSTS = 5;
	 /**
	  * The last FADE_OUT_TIME seconds of LIFE_TIME_AFTER_LANDING are spent fading the crate to
	  * transparent.
	  */
	 protected static final float FADE_OUT_TIME = 2.0f;

    // //////////////////////////////////////////////////////////////////////
    // Non-static fields

	protected POWERUP_TYPE type;
	protected float startPos2dXAreaPercent;
    protected float startPos2dYAreaPercent;
    protected float startPos2dDistance;

    /**
     * Chosen at random in the constructor; it sets the facing direction every frame.
     */
    protected boolean bInverted = false;
    
	protected KESprite keSprite;
	protected KESprite keSpriteHalo;

	/**
	 * Copy of state.alpha taken at the end of update(), used to fade the halo; it stays 0 until
	 * the first update.
	 */
	protected float tempAlpha = 0.0f;
    
    /**
     * Timestamp of the previous update(), used to derive the per-frame time step for falling and
     * drift.
     */
    protected float lastUpdateTime;
	/**
	 * The first update() only places the crate and sets alpha, so the time step from
	 * lastUpdateTime = 0 is never used for movement.
	 */
	protected boolean initialised;
	protected boolean hitTheGround;

	protected float groundHitTime;
	/**
	 * Runs from 0 to 1 over CHUTE_FADE_OUT_TIME after landing; it drives the chute's squash and
	 * transparency.
	 */
	protected float chuteFadeProgress;
	protected float chuteAngleDegrees;

	/**
	 * Dust puffs created on landing; all stay null until then.
	 */
	protected Smoke[] dustList = new Smoke[NUMBER_OF_FALL_DUSTS];
    
	/**
	 * Created only when a TNT crate dies, and drawn by this crate rather than by the level.
	 */
	protected MegaExplosion megaExplosion = null;
	
    // //////////////////////////////////////////////////////////////////////
    // Non-static methods

    public PowerUp(
            Level level,
            float startPos2dXAreaPercent,
            float startPos2dYAreaPercent,
            float startPos2dDistance,
            float startLocalTime,
            POWERUP_TYPE type ) {

        // The null program means movement comes only from update() below.
        super( level, null, startLocalTime, POWERUP_NOMINAL_WIDTH_IN_METERS );

        // Sets an initial position; update() sets it again on its first call using the current
        // time.
        this.entityState.setPositionAreaPercentAir(
                startLocalTime,
                startPos2dXAreaPercent,
                startPos2dYAreaPercent,
                startPos2dDistance );
        
        this.type = type;
        

        this.entityState.health = POWERUP_HEALTH;
        this.entityState.fullHealth = POWERUP_HEALTH;

        // Picks the halo and crate sprites for the type; an unknown type only logs an error and
        // leaves both null.
        switch( type ) {

        case DOUBLE_GATLING:
        	
        	keSpriteHalo = keSpriteCrateHaloDoubleGatling;
        	keSprite = keSpritePowerupDoubleGatling;
        	
        	break;
        	
        case DOUBLE_MORTAR:
        	
        	keSpriteHalo = keSpriteCrateHaloDoubleMortar;
        	keSprite = keSpritePowerupDoubleMortar;
        	
        	break;

        case TNT:

        	keSpriteHalo = keSpriteCrateHaloTnt;
        	keSprite = keSpritePowerupTnt;

        	break;
        	
        default:
        	Gdx.app.error( TAG, "Unknown powerup type!" );
        }
        
        this.startPos2dXAreaPercent = startPos2dXAreaPercent;
        this.startPos2dYAreaPercent = startPos2dYAreaPercent;
        this.startPos2dDistance = startPos2dDistance;

        this.lastUpdateTime = 0.0f;
        this.initialised = false;
        this.hitTheGround = false;
        // Until landing, lifeOnGroundDT in update() is hugely negative, so the expiry, chute and
        // fade checks all stay false.
        this.groundHitTime = 1E9f; // far in the future until landing
        this.chuteFadeProgress = 0.0f;
        this.chuteAngleDegrees = 0.0f;
    	for( int i=0; i<NUMBER_OF_FALL_DUSTS; i++ )
    		this.dustList[i] = null;
        this.megaExplosion = null;
        
        // Invert?
        bInverted = MathUtils.random( 1.0f ) < 0.5f;
    }

    @Override
    public void updateAndDraw( float localTime, RemappedBatcher batcher ) {

    	if( this.entityState.programCompleted ||
			this.entityState.deathTime < localTime && this.deathAnimator.deathAnimationCompleted( localTime ) ) {
    			
    		// Schedule earliest removal
    		secureEarliestRemovalTime( REMOVAL_POSTPONING_STANDARD_INTERVAL + localTime );
    	}
        
        // Everything up to the dust loop runs only while the crate is active; the death animator
        // and mega explosion below keep running after completion so their animations can finish.
        if( localTime >= this.entityState.programStartTime && !this.entityState.programCompleted ) {
        
        // Facing direction
        entityState.directionToTheRight = !bInverted;
        
        // Start death procedure
        if( this.entityState.deathTime <= localTime && !this.entityState.deathProcedureStarted ) {
        	this.deathAnimator.initialise(
        			this.level,
        			this,
        			localTime,
        			0.0f,
        			true,
        			0,
        			0 );

            // Setting the flag here makes the reward below fire once, on the first frame at or
            // after the death time.
            this.entityState.deathProcedureStarted = true;

            EntityState.Position2d pos2d = entityState.getPosition2d();

           	switch( type ) {
            	
            case DOUBLE_GATLING:
            	// Shows the bubbles at the crate's position and grants the temporary weapon from
            	// the current time.
            	level.getBubbles().addBubblesDoubleGatling( pos2d.x, pos2d.y );
            	level.getWeapons().addTemporaryGatling( localTime );
            	break;

            case DOUBLE_MORTAR:
            	level.getBubbles().addBubblesDoubleMortar( pos2d.x, pos2d.y );
            	level.getWeapons().addTemporaryMortar( localTime );
            	break;
            	
           	case TNT:
           		
           		// Explode
                megaExplosion = new MegaExplosion( false, level, localTime, pos2d.x, pos2d.y, 60f, 1f );
                
                // Damage
                level.doDamage3d(
                		localTime,
                		0.0f,
                		0.0f,
                		0.0f,
                		MEGA_EXPLOSION_DAMAGE, // Very strong
                		1000000.0f // Huge radius
                );

           		break;
            	
            default:
            	Gdx.app.error( TAG, "Unknown powerup type!" );
            	break;
            }

        }

        // Update position
        update( this.entityState, localTime );
        
        // Chute
        
        EntityState.Position2d pos2d = entityState.getPosition2d();
        float chuteSpriteParachuterRatio = 12f / 10f; // TODO: Make this a resource
        // The chute is scaled as 1.2 times a 10 m parachuter at the crate's distance, and the same
        // scale is used for the halo.
        float scaleMain = level.getBattlefield().calculateSpriteScale(  keSpritePowerupParachute, 10f * chuteSpriteParachuterRatio, pos2d.distance );
        
        final float sy = scaleMain * ( 1.0f - chuteFadeProgress * 0.7f );
        // As the chute fades it squashes vertically to 0.3x, widens to 1.5x and becomes
        // transparent; e.g. at progress 0.5, sy = 0.65, sx = 1.25 and alpha = 0.5.
        final float sx = scaleMain * ( 1.0f + chuteFadeProgress * 0.5f );

        keSpritePowerupParachute.draw(
				 batcher,
				 pos2d.x,
				 pos2d.y,
				 sx,
				 sy,
				 chuteAngleDegrees,
				 entityState.directionToTheRight,
				 1.0f - chuteFadeProgress );
        
        // Halo (if the powerup itself is still visible)
        if( !this.entityState.deathProcedureStarted ) {

        	// Pulsating halo, faded with the crate's alpha
        	float haloScale = 1.0f + 0.9f * Math.abs( (float)Math.sin( (localTime - entityState.programStartTime) * 4.31f ) );
        	// The halo pulses between 1x and 1.9x scale, and its alpha drops as it grows: from
        	// 0.45 to about 0.24 times the crate alpha.
        	float haloAlpha = this.tempAlpha * 0.45f / haloScale;
        	keSpriteHalo.draw( 
        			batcher,
            		pos2d.x,
            		pos2d.y + keSprite.nominalDimensionsInPixels.y * scaleMain * 0.3f,
            		scaleMain * haloScale,
            		0.0f,
            		true,
            		haloAlpha );
        	
            // Crate
        	drawSprite( keSprite, batcher, true );
        }
        

        // Dust entities (power-up crate falls)
        for( int i=0; i<PowerUp.NUMBER_OF_FALL_DUSTS; i++ )
        	if( dustList[i] != null )
        		dustList[i].updateAndDraw( localTime, batcher );

        }
        
        // Runs even after the program has completed.
        deathAnimator.processAndDraw( localTime, batcher );
        
   		// Mega explosions
   		if( megaExplosion != null )
   			megaExplosion.updateAndDraw( localTime, batcher );
      
    }
    
    ///////////////////////////////////////////////////////////////////

    /**
     * Moves the crate: falls drifting with the wind, lands, then fades out
     * @param state
     * @param localTime
     */
    public void update( EntityState state, float localTime ) {

    	// Before landing, lifeOnGroundDT is negative because groundHitTime is still far in the
    	// future.
    	float timeSinceStart = localTime - state.programStartTime;
    	float lifeOnGroundDT = localTime - groundHitTime;
    	float frameTickDT = localTime - lastUpdateTime;

    	// The first call only places the crate and makes it opaque; movement starts on the second
    	// call.
    	if( !initialised ) {
    		
    		state.setPositionAreaPercentAir(
    			localTime,
            	startPos2dXAreaPercent,
            	startPos2dYAreaPercent,
            	startPos2dDistance );    	
    		
    		state.alpha = 1.0f;
    		
    		initialised = true;
    		
    	} else {
    		
    		// Position
        	EntityState.Position3d pos3d = state.getPosition3d();
    	
        	float vx = level.getBattlefield().getWindVX();
        	// Wind drift scales with the time step; e.g. wind vx = 2 and a 0.05 s frame give dx =
        	// 0.04, a fall of 0.5, a chute tilt of -12 degrees and a crate tilt of -6 degrees.
        	float dx = vx * frameTickDT / 2.5f;
    		
    		chuteAngleDegrees = -vx * 6.0f;
    		
    		if( !hitTheGround ) {

        		// Fall
        		float dy = FALL_SPEED * frameTickDT;
        		pos3d.y -= dy;
        		pos3d.x += dx;
        		
        		state.angleDegrees = -vx * 3.0f;

        		// Hit the ground ?
        		if( pos3d.y <= 0.0f ) {
        			// Clamps to ground level and starts the ground timer.
        			pos3d.y = 0.0f;
        			groundHitTime = localTime;
        			hitTheGround = true;
        			
        			float volume = Utils.distanceToVolume( pos3d.distance );
                	// Quieter than a projectile impact, at 10% of the distance-based volume, with
                	// a raised random pitch.
                	long tempSoundId = keSoundProjectileFall.play( 0.1f * volume ); // TODO different sound!
                	keSoundProjectileFall.setPitch( tempSoundId, MathUtils.random( 1.3f, 1.7f ) );
        	
        			// Screen shake!
        			level.shake( 0.5f * volume );
        	
        			// Dust entities
        			final float sdx = 6.0f;
        			final float size = 2.0f * sdx / NUMBER_OF_FALL_DUSTS;
        			
        			for( int i = 0; i<PowerUp.NUMBER_OF_FALL_DUSTS; i++ ) {

        				// Spreads the five puffs across 6 units, 1.5 apart, centred on the crate
        				// (offsets -3, -1.5, 0, 1.5, 3), each jittered by up to ±0.3 and sized
        				// 2.4.
        				final float sx = pos3d.x - sdx / 2.0f + i * ( sdx / (PowerUp.NUMBER_OF_FALL_DUSTS-1) ) + MathUtils.random( -sdx * 0.05f, sdx * 0.05f );
        				
        				// These start before, so that their sprites skip the first (too dense) smoke frames
        				dustList[i] = new Smoke(
        						false,
        						level,
        						localTime - 1.5f,
        						Smoke.SMOKE_TYPE.DUST,
        						sx, pos3d.y, pos3d.z,
        						size,
        						1.0f,
        						2.0f );
        			}
        		}
        		
        		// Life
        		if( state.health <= 0.0f ) {
        			// A crate with no health counts as landed, so the ground timer starts without
        			// dust, sound or shake.
        			hitTheGround = true;
        			groundHitTime = localTime;
        		}
        		
        	} else {
        		
           		state.angleDegrees = 0.0f;
           		
           		
           		// Check if should destroy itself!
           		if( lifeOnGroundDT > LIFE_TIME_AFTER_LANDING ) {
               		// Completion stops the active block of updateAndDraw and schedules removal.
               		state.programCompleted = true;
           		}
           		
           		// Fade chute
           		if( hitTheGround && lifeOnGroundDT > 0.0f ) {
           			float p = lifeOnGroundDT / CHUTE_FADE_OUT_TIME;
           			if( p > 1.0f ) p = 1.0f;
           			chuteFadeProgress = p;
           		}

           		// Fade out
           		if( lifeOnGroundDT > LIFE_TIME_AFTER_LANDING - FADE_OUT_TIME ) {
           			// For example, with 11.3 s on the ground and a 2 s fade, the fade starts at
           			// 9.3 s; at 10.3 s p = 0.5, so alpha = 0.5, clamped at 0 after 11.3 s.
           			float p = ( lifeOnGroundDT - (LIFE_TIME_AFTER_LANDING - FADE_OUT_TIME) ) / FADE_OUT_TIME;
           			float newAlpha = 1.0f - p;
           			if( newAlpha < 0.0f ) newAlpha = 0.0f;
           			state.alpha = newAlpha;
           		}
            	
        	}

        	// Write back the position
        	state.setPosition3DAir(
        			localTime,
        			pos3d.x,
        			pos3d.y,
        			pos3d.z );    	
    	}
    	
    	// The next call's time step is measured from here.
    	this.lastUpdateTime = localTime;
    	this.tempAlpha = state.alpha;
    }
}
