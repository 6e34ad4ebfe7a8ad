/*
 * Plays a one-shot explosion animation at a fixed 2D air position. The constructor fixes the
 * position, scale, a random tilt and a random lifetime. updateAndDraw does nothing before
 * startLocalTime, plays the sound and screen shake once on the first visible frame, then grows the
 * sprite while stepping through the mega-explosion frames. Once the lifetime has passed, it asks
 * for removal.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.RemappedBatcher;
import com.zallaria.ke.Utils;

public class MegaExplosion extends Entity {

	////////////////////////////////////////////////////////////////////////
	// DEBUG
	private static final String TAG = MegaExplosion.class.getName();
	
	////////////////////////////////////////////////////////////////////////
	// Constants

	protected static final float	EXPLOSION_DURATION_MAX = 2.2f;
	protected static final float	EXPLOSION_DURATION_MIN = 1.8f;
	
	////////////////////////////////////////////////////////////////////////
	// Non-static fields
	
	protected float x;
	protected float y;
	protected float scale;
	protected float startLocalTime;
	protected float angle;
	protected float duration;
	protected boolean soundPlayed = false;
		
	////////////////////////////////////////////////////////////////////////
	// Non-static methods
	
	public MegaExplosion( 
			boolean bLevelControlled,
			Level level,
			float startLocalTime, float x, float y, float distance,  
			float additionalScalingFactor ) {

		super( bLevelControlled ? level : null, 30f, level );
		
		this.entityState.setPosition2DAir( startLocalTime, x, y, distance );
		this.x = x;
		this.y = y;
		// The base scale fits the explosion sprite to the entity's nominal width at the given
		// distance and is then multiplied by additionalScalingFactor; updateAndDraw applies the
		// per-frame growth on top of it.
		this.scale = level.getBattlefield().calculateSpriteScale(  keSpriteExplosion[0], getNominalWidthInMeters(), distance ) ;
		scale *= additionalScalingFactor;
		this.startLocalTime = startLocalTime;
		// Random tilt between -45 and +45 degrees, kept for the whole animation.
		this.angle = MathUtils.random( 90f ) - 45f;
		this.soundPlayed = false;
		// The lifetime is random between 1.8 and 2.2 seconds, so each instance ends at a slightly
		// different time.
		this.duration = MathUtils.random( EXPLOSION_DURATION_MIN, EXPLOSION_DURATION_MAX );
	}

	// Parameters unused
	@Override
	public void hurt3d( float currentLocalTime, float x3d, float y3d, float z3d,
			float damageAmount, float radius3d ) {
		// Both hurt overrides do nothing, so area damage never affects the explosion itself.
		return;
	}
	
	// Parameters unused
	@Override
	public void hurt2d( float currentLocalTime, float x2d, float y2d,
			float damageAmount, float radius2d ) {
		return;
	}

	@Override
	public void updateAndDraw( float localTime, RemappedBatcher batcher ) {

		// Removal is requested only after the lifetime has passed; the check below uses >=, so the
		// frame at exactly the end draws nothing and removal is requested on the next frame.
		if( localTime > this.startLocalTime + this.duration )
			this.secureEarliestRemovalTime( localTime );
		
		if( localTime < this.startLocalTime || localTime >= this.startLocalTime + this.duration )
			return;
		
		if( !soundPlayed ) {
			// Sound
	    	EntityState.Position2d pos2d = entityState.getPosition2d();
	    	float volume = Utils.distanceToVolume( pos2d.distance );
	    	float pitch = MathUtils.random( 0.5f, 0.6f );
	    	playDeferredSoundExplosion( localTime, volume, pitch );
			
			// Screen shake!
			level.shake( 4f * volume );
			
			soundPlayed = true;
		}
			
			
    	final float timeSinceStart = localTime - this.startLocalTime;
    	final float progressInPercent = timeSinceStart / duration * 100f;
    	
    	// Grows from 0.75x to 1.5x over the explosion's lifetime
    	final float animationScaleFactor = ( 0.75f + 0.75f * (progressInPercent / 100f) );
    	final float finalScale = this.scale * animationScaleFactor;
    	
    	// The early return keeps progress below 100%, so the index stays below
    	// MEGA_EXPLOSION_FRAMES; e.g. with a 2.0 s lifetime, 0.5 s in gives 25% progress, a growth
    	// factor of 0.9375 and frame MEGA_EXPLOSION_FRAMES/4.
    	final int currentFrame = (int) ( MEGA_EXPLOSION_FRAMES * progressInPercent / 100f );
    	keSpriteMegaExplosion[currentFrame].draw( batcher, x, y, finalScale, angle, true );
       
	}
	
}
