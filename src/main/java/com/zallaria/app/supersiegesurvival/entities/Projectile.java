/*
 * Fires ballistic shells that follow a ProjectileBallistic arc from a start point to an end point.
 * Two static factories create them: enemy shots aimed at the camera with a random error, and
 * player mortar shots launched from beside the camera. Each frame the shell moves and is drawn; on
 * the frame its programs complete it plays an impact sound, shakes the screen, spawns three dust
 * puffs and damages either the player or the area around the impact. After completion only the
 * dust is updated until removal.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.zallaria.app.supersiegesurvival.entities.program.ProjectileBallistic;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;
import com.zallaria.ke.Utils;

public class Projectile extends Entity {

    // //////////////////////////////////////////////////////////////////////
    // DEBUG
    private static final String TAG = Projectile.class.getName();

    // //////////////////////////////////////////////////////////////////////
    // Static fields & methods

    protected static final Vector3 MORTAR_SHOT_INITIAL_POSITION_OFFSET = new Vector3( 0.0f, -1.0f, -2.0f );

    /**
     * The error's x and z are symmetric in ±maxAimingErrorDistance, but y lies between 0.1 and
     * maxAimingErrorDistance, so the aim point is always raised above the camera position.
     */
    public static void spawnEnemyProjectileAimingAtPlayer(
            Level level,
            Vector3 startingPos,
            float maxAimingErrorDistance,
            float startLocalTime ) {

        // Aim at the camera with a random error of up to maxAimingErrorDistance

        Vector3 errorOffset3d = new Vector3(
        		MathUtils.random( -maxAimingErrorDistance, maxAimingErrorDistance ),
                MathUtils.random( 0.1f, maxAimingErrorDistance ),
                MathUtils.random( -maxAimingErrorDistance, maxAimingErrorDistance ) );

        new Projectile(
        		level,
        		startingPos,
        		level.getBattlefield().getCameraPos().add( errorOffset3d ),
        		startLocalTime,
        		true ); // is enemy projectile
    }

    public static void spawnMortarProjectile(
            Level level,
            Vector3 aimingPos,
            float startLocalTime,
            boolean additionalMortar ) {

        // Copies the shared offset so setting x does not change the constant; the main mortar
        // fires from +0.8 and the additional one from -0.8.
        Vector3 initialOffset = new Vector3( MORTAR_SHOT_INITIAL_POSITION_OFFSET );
        if( !additionalMortar )
        	initialOffset.x = 0.8f;
        else
        	initialOffset.x = -0.8f;

        new Projectile(
        		level,
        		level.getBattlefield().getCameraPos().add( initialOffset ),
        		aimingPos,
        		startLocalTime,
        		false ); // is not enemy projectile
    }

    // //////////////////////////////////////////////////////////////////////
    // Constants

    protected static final float	DAMAGE_TO_PLAYER = 10.0f;
    protected static final float	DAMAGE = 1700.0f;
    protected static final float	DAMAGE_RADIUS = 13.0f;
    protected static final int	NUMBER_OF_FALL_DUSTS = 3;
    
    // //////////////////////////////////////////////////////////////////////
    // Non-static fields

    protected KESprite keSprite;
    protected boolean isEnemyProjectileAimingAtPlayer = false;
    
	protected Smoke[] dustList = new Smoke[NUMBER_OF_FALL_DUSTS];

    // //////////////////////////////////////////////////////////////////////
    // Non-static methods

    public Projectile(
    		Level level,
    		Vector3 startPos3d,
    		Vector3 endPos3d,
    		float startLocalTime,
    		boolean isEnemyProjectile) {

    	// Movement comes from the ballistic program; health is set from PROJECTILE_HEALTH below.
    	super( level, new ProjectileBallistic( startPos3d, endPos3d ), startLocalTime, PROJECTILE_NOMINAL_WIDTH_IN_METERS );

    	this.keSprite = keSpriteProjectile;
    	this.isEnemyProjectileAimingAtPlayer = isEnemyProjectile;

        this.entityState.health = PROJECTILE_HEALTH;
        this.entityState.fullHealth = PROJECTILE_HEALTH;
        
        for( int i=0; i<NUMBER_OF_FALL_DUSTS; i++ )
        	this.dustList[i] = null;

    }

	@Override
    public void updateAndDraw( float localTime, RemappedBatcher batcher ) {
		
        if( localTime < this.entityState.programStartTime )
        	return;

        // Once completed, the shell is no longer moved or drawn; only the impact dust keeps
        // animating while removal is pending.
        if( this.entityState.programCompleted ) {

        	secureEarliestRemovalTime( REMOVAL_POSTPONING_STANDARD_INTERVAL + localTime );
        	
    		// Dust entities spawned on impact
            for( int i=0; i<NUMBER_OF_FALL_DUSTS; i++ )
            	if( dustList[i] != null )
            		dustList[i].updateAndDraw( localTime, batcher );
        	
        	return;
        } else {
        	
            // The program moves the shell, then it is drawn; the impact check below sees the
            // position from this update.
            this.movementProgram.update( this.entityState, localTime );
        	
       		KESprite keSpriteToDraw = this.keSprite;
       		
       		drawSprite( keSpriteToDraw, batcher, true );

        }
        
        // Impact

        if( programsCompleted() ) {
        
        	EntityState.Position3d pos3d = entityState.getPosition3d();
        	
        	// Sound
	    	float volume = Utils.distanceToVolume( pos3d.distance );
        	// Full distance-based volume with a random pitch between 0.8 and 1.0.
        	long tempSoundId = keSoundProjectileFall.play( volume );
        	keSoundProjectileFall.setPitch( tempSoundId, MathUtils.random( 0.8f, 1.0f ) );
		
			// Screen shake!
			level.shake( 3f * volume );

			// Dust entities
			final float sdx = 6.0f;
			// Three puffs sized 5 across 6 units, 3 apart, at offsets -3, 0 and +3 from the impact
			// point, each jittered by up to ±0.3.
			final float size = sdx * 2.5f / NUMBER_OF_FALL_DUSTS;
			
			for( int i = 0; i<NUMBER_OF_FALL_DUSTS; i++ ) {

				final float sx = pos3d.x - sdx / 2.0f + i * ( sdx / 2f ) + MathUtils.random( -sdx * 0.05f, sdx * 0.05f );
				
				// These start before, so that their sprites skip the first (too dense) smoke frames
				dustList[i] = new Smoke(
						false,
						level,
						localTime - 1.0f,
						Smoke.SMOKE_TYPE.DUST,
						sx, pos3d.y, pos3d.z,
						size,
						1.0f,
						2.0f );
			}
			
			// Explosion position
			float x3d = entityState.getPosition3d().x;
			float y3d = entityState.getPosition3d().y;
			float z3d = entityState.getPosition3d().z;
		
			// Damage the player or the area around the impact
			if( this.isEnemyProjectileAimingAtPlayer ) {

				// An enemy shell deals a fixed 10 to the player and no area damage; a player shell
				// deals 1700 within a 13 radius of the impact point.
				level.hurtPlayer( DAMAGE_TO_PLAYER, localTime );		
				level.showPlayerHitEffect();
				
			} else {
				level.doDamage3d(
						localTime,
						x3d,
						y3d,
						z3d,
						DAMAGE,
						DAMAGE_RADIUS );		
			}
		}
    }

}
