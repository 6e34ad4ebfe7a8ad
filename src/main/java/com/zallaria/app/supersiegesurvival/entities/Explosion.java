package com.zallaria.app.supersiegesurvival.entities;

import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.RemappedBatcher;
import com.zallaria.ke.Utils;

/**
 * A short-lived animated sprite fixed at a 2d screen point. It ignores damage and plays its sound
 * and shake once, on its first visible frame.
 */
public class Explosion extends Entity {
	
	private static final String TAG = Explosion.class.getName();
	
	protected float x;
	protected float y;
	
	protected float scale;
	protected float startLocalTime;
	protected float angle;
	
	protected static final float EXPLOSION_DURATION_MIN = 0.7f;
	protected static final float EXPLOSION_DURATION_MAX = 1.0f;
	
	protected float duration;
	
	protected boolean soundPlayed = false;
	
	public Explosion(boolean bLevelControlled, Level level, float startLocalTime, float x, float y, float distance, float additionalScalingFactor) {
            super(bLevelControlled ? level : null, 13.0f, level);
            // Explosions are always in the air
            entityState.setPosition2DAir(startLocalTime, x, y, distance);
            this.x = x;
            this.y = y;
            
            // Scale of the explosion is determined by the distance it's generated at
	    scale = level.getBattlefield().calculateSpriteScale(keSpriteExplosion[0], getNominalWidthInMeters(), distance);
            scale *= additionalScalingFactor;
	    
	    this.startLocalTime = startLocalTime;
	    
	    // Random tilt between -45 and +45 degrees.
	    angle = MathUtils.random(90.0f) - 45.0f;
	    
	    soundPlayed = false;
	    
            // Each explosion lasts a random 0.7 to 1.0 seconds.
            duration = MathUtils.random(EXPLOSION_DURATION_MIN, EXPLOSION_DURATION_MAX); // seconds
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
		if (localTime > startLocalTime + duration) {
			secureEarliestRemovalTime(localTime);
		}
		
		// Nothing is drawn before the start or from the end onward. Because of this, progress
		// below stays under 100 percent.
		if ((localTime < startLocalTime) || (localTime >= startLocalTime + duration)) {
			return;
		}
		
		if (!soundPlayed) {		
			EntityState.Position2d pos2d = entityState.getPosition2d();
			float volume = Utils.distanceToVolume(pos2d.distance);
			
			// Variable pitch
			float pitch = MathUtils.random(0.7f, 1.5f);
			playDeferredSoundExplosion(localTime, volume, pitch);
			
			// Add some 'omph' when exploding nearby enough
			level.shake(4.0f * volume);
			
			soundPlayed = true;
		}
		
		// Animation progress is calculated as time elapsed since start / duration
		float timeSinceStart = localTime - startLocalTime;
		float progressInPercent = timeSinceStart / duration * 100.0f;

                // Animation gets bigger as it progresses
                // It starts at 0.75 of the scale and grows up to 1.5 of the scale.
                float animationScaleFactor = 0.75f + 0.75f * (progressInPercent / 100.0f);
                float finalScale = scale * animationScaleFactor;
				
		// Frame index runs from 0 to 22, so keSpriteExplosion needs at least 23 sprites. For
		// example, 50 percent progress gives frame 11.
		int currentFrame = (int)(EXPLOSION_FRAMES * progressInPercent / 100.0f);
		
		keSpriteExplosion[currentFrame].draw(batcher, x, y, finalScale, angle, true);
	}
}
