/*
 * Animates one short-lived puff of white, black or dust smoke that drifts from a start point,
 * grows to twice its size and fades out over a randomised lifetime. Either constructor fixes the
 * start position in entityState and then calls construct, which picks the sprite, the lifetime and
 * a random drift. Each updateAndDraw call places the puff along that drift by the fraction of
 * lifetime elapsed and draws it. passedAway tells an owner when the lifetime is over.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;

public class Smoke extends Entity {
	private static final String TAG = Smoke.class.getName();

	protected static final float SMOKE_AVERAGE_DURATION = 2F;
	protected static final float DUST_AVERAGE_DURATION = 3F;
	
	protected float vx, vy, vz;
	protected float x, y, z;
	protected float duration;
	protected float startLocalTime;
	protected float scale;
	
	protected KESprite keSpriteSmoke = null;
	
	public enum SMOKE_TYPE {
		WHITE, BLACK, DUST
	}
	
	/**
	 * Smoke ignores blasts and hits, so both damage hooks do nothing.
	 */
	@Override
	public void hurt3d(float currentLocalTime, float x, float y, float z, float force, float lethalDistance3d) {
	}
	
	@Override
	public void hurt2d(float currentLocalTime, float x, float y, float force, float lethalDistance3d) {
	}
	
	/**
	 * Lifetime is the type's average times a random factor in [0.9, 1.1], divided by tempoFactor;
	 * a white puff at tempo 1 lasts 1.8 to 2.2 seconds, and at tempo 2 half that.
	 */
	protected void construct(float startLocalTime, SMOKE_TYPE smokeType, float x, float y, float z, float size, float tempoFactor, float initialVelocity) {
		this.x = x;
		this.y = y;
		this.z = z;
		
		switch (smokeType) {
		case WHITE:
			keSpriteSmoke = keSpriteSmokeWhite;
			duration = (SMOKE_AVERAGE_DURATION * (MathUtils.random(0.2F) + 1F - 0.1F)) / tempoFactor;
			break;
		case BLACK:
			keSpriteSmoke = keSpriteSmokeBlack;
			duration = (SMOKE_AVERAGE_DURATION * (MathUtils.random(0.2F) + 1F - 0.1F)) / tempoFactor;
			break;
		case DUST:
			keSpriteSmoke = keSpriteDust;
			duration = (DUST_AVERAGE_DURATION * (MathUtils.random(0.2F) + 1F - 0.1F)) / tempoFactor;
			break;
		default:
			Gdx.app.error(TAG, "Unknown smoke type!");
		}
		
		entityState.setPosition3DAir(startLocalTime, x, y, z);
		
		this.startLocalTime = startLocalTime;

		// vx and vz are the total sideways drift over the whole lifetime, within plus or minus a
		// quarter of size, so size 4 gives a range of -1 to 1; vy is 0.5 to 1.25 times
		// initialVelocity.
		vx = MathUtils.random(size * 0.5F) - size * 0.25F;
		vz = MathUtils.random(size * 0.5F) - size * 0.25F;
		vy = MathUtils.random(initialVelocity * 0.75F) + initialVelocity * 0.5F;
	}
	
	/**
	 * Takes a screen position plus distance from camera; entityState derives the 3D point, which
	 * goes to construct with tempo factor 1.
	 */
	public Smoke(boolean temporary, Level level, float startLocalTime, SMOKE_TYPE smokeType, float lastKnownX, float lastKnownY, float lastKnownDistanceFromCamera, float size, float initialVelocity) {
		super(temporary ? level : null, size, level);
		
		entityState.setPosition2DAir(startLocalTime, lastKnownX, lastKnownY, lastKnownDistanceFromCamera);

		EntityState.Position3d newPosition = entityState.getPosition3d();
		
		construct(startLocalTime, smokeType, newPosition.x, newPosition.y, newPosition.z, size, 1F, initialVelocity);
	}
	
	public Smoke(boolean temporary, Level level, float startLocalTime, SMOKE_TYPE smokeType, float lastKnownX, float lastKnownY, float lastKnownZ, float size, float tempoFactor, float initialVelocity) {
		super(temporary ? level : null, size, level);		

		entityState.setPosition3DAir(startLocalTime, lastKnownX, lastKnownY, lastKnownZ);
		
		construct(startLocalTime, smokeType, lastKnownX, lastKnownY, lastKnownZ, size, tempoFactor, initialVelocity);
	}
	
	public boolean passedAway(float localTime) {
		return localTime >= (startLocalTime + duration);
	}
	
	@Override
	public void updateAndDraw(float localTime, RemappedBatcher currentBatcher) {
		if (localTime > startLocalTime + duration)
			secureEarliestRemovalTime(localTime);

		if ( localTime >= startLocalTime && localTime < startLocalTime + duration ) {
			float timeSinceStart = localTime - startLocalTime;
			// Progress runs from 0 to 100; at 50 the puff is at 1.5 times scale, half alpha and
			// halfway along its drift.
			float progressInPercent = timeSinceStart / duration * 100F;
			float animationScaleFactor = 1F + 1F * (progressInPercent / 100F);
			float alpha = 1F - 1F * (progressInPercent / 100F);
			float finalX = x + vx * progressInPercent / 100F;
			float finalZ = z + vz * progressInPercent / 100F;
			float finalY = y + vy * progressInPercent / 100F;
			
			entityState.setPosition3DAir(startLocalTime, finalX, finalY, finalZ);
			EntityState.Position2d pos2D = entityState.getPosition2d();
			float scale = level.getBattlefield().calculateSpriteScale(keSpriteSmoke, getNominalWidthInMeters(), pos2D.distance);
			float finalScale = scale * animationScaleFactor;
			
			// Fade-in over the first tenth of the lifetime: at progress 5 both alpha and scale are
			// halved, so the puff does not appear at full size.
			if (progressInPercent < 10F) {
				alpha *= (10F * progressInPercent / 100F);
				finalScale *= (10F * progressInPercent / 100F);
			}
			
			keSpriteSmoke.draw(currentBatcher, pos2D.x, pos2D.y, finalScale, 0F, true, alpha);
		}
	}
}
