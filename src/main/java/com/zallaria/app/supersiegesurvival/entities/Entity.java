/*
 * Base class for every battlefield entity, combining one set of shared static sprites and sounds
 * with per-instance health, position and removal timing. initialiseResources must run before any
 * entity is drawn or makes a sound, and deInitialiseResources drops those references again. Each
 * instance gets an EntityState built on a level's battlefield, may follow a movement Program, and
 * takes damage through hurt3d or hurt2d, which scale damage down with distance and then call
 * applyDamageToHealthDirectly. Hit and explosion sounds requested during a frame are queued per
 * timestamp, and executePlayDeferredSounds plays the loudest of each kind once.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.Scorer;
import com.zallaria.app.supersiegesurvival.entities.program.Program;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.KESound;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;
import com.zallaria.ke.TextureAtlasManager;

/**
 * Subclasses implement updateAndDraw and may override getNominalHeightInMetersForHurting2dPurposes
 * and playHitSound to change how 2D hits are aimed and heard.
 */
public abstract class Entity {
	private static final String TAG = Entity.class.getName();
    /**
     * Sets both the length of keSoundTargetHit and the number of target.hit.N.ogg files loaded
     * (indices 0 to 2).
     */
    public static final int TARGET_HIT_SOUNDS = 3;
	protected static final float REMOVAL_POSTPONING_STANDARD_INTERVAL = 10f;
	/**
	 * Multiplies every health constant below, so a tank starts with 760 × 3 = 2280 health.
	 */
	protected static final float OVERALL_HEALTH_MODIFICATOR = 3f;
    protected static final float MISSILE_HEALTH = 30f*OVERALL_HEALTH_MODIFICATOR;
    protected static final float HUMVEE_HEALTH = 200f*OVERALL_HEALTH_MODIFICATOR;
    protected static final float APC_HEALTH = 440f*OVERALL_HEALTH_MODIFICATOR;
    protected static final float TANK_HEALTH = 760f*OVERALL_HEALTH_MODIFICATOR;
    protected static final float PROJECTILE_HEALTH = 50f*OVERALL_HEALTH_MODIFICATOR;
    protected static final float F16_HEALTH = 300f*OVERALL_HEALTH_MODIFICATOR;
    protected static final float BOSS_HEALTH = 2000f*OVERALL_HEALTH_MODIFICATOR;
    protected static final float GIB_HEALTH = 1000f*OVERALL_HEALTH_MODIFICATOR;
    protected static final float POWERUP_HEALTH = 80f*OVERALL_HEALTH_MODIFICATOR;
    protected static final float F15_HEALTH = 100f*OVERALL_HEALTH_MODIFICATOR;
    protected static final float HELICOPTER_HEALTH = 200f*OVERALL_HEALTH_MODIFICATOR;
    /**
     * Nominal widths in meters are handed back through getNominalWidthInMeters to the
     * battlefield's calculateSpriteScale in drawSprite.
     */
    protected static final float F16_INCOMING_NOMINAL_WIDTH_IN_METERS = 15f;
    protected static final float APC_NOMINAL_WIDTH_IN_METERS = 10f;
    protected static final float F16_SIDE_NOMINAL_WIDTH_IN_METERS = 15f;
    protected static final float PROJECTILE_NOMINAL_WIDTH_IN_METERS = 1.5f;
    protected static final float F15_SIDE_NOMINAL_WIDTH_IN_METERS = 13f;
    protected static final float F15_LEANING_NOMINAL_WIDTH_IN_METERS = F15_SIDE_NOMINAL_WIDTH_IN_METERS;
    protected static final float HELICOPTER_NOMINAL_WIDTH_IN_METERS = 12f;
    protected static final float HUMVEE_NOMINAL_WIDTH_IN_METERS = 6f;
    protected static final float MISSILE_NOMINAL_WIDTH_IN_METERS = 2.5f;
    protected static final float BOSS_NOMINAL_WIDTH_IN_METERS = 15f;
    protected static final float TANK_NOMINAL_WIDTH_IN_METERS = 13f;
    protected static final float GIB_NOMINAL_WIDTH_IN_METERS = 1f;
    protected static final float POWERUP_NOMINAL_WIDTH_IN_METERS = 4f;
    /**
     * Frame counts fix both the array lengths below and the number of atlas regions loaded for
     * each explosion.
     */
    protected static final int EXPLOSION_FRAMES = 23; // 23
    protected static final int MEGA_EXPLOSION_FRAMES = 50; // 50
    protected static final float MEGA_EXPLOSION_DAMAGE = 3000f; // 3000
    /**
     * Gib counts size the gib sprite arrays, whose regions are loaded as giba1..giba4 and
     * gibv1..gibv4.
     */
    protected static final int GIBS_AIR = 4;
    protected static final int GIBS_GROUND = 4;
	
    /**
     * Static sprites are loaded once by initialiseResources and shared by every entity instance,
     * so they are null until that call and again after deInitialiseResources.
     */
    protected static KESprite keSpriteDust;
    protected static KESprite keSpriteShadow;
    protected static KESprite keSpriteSmokeBlack;
    protected static KESprite keSpriteSmokeWhite;
	
	/**
	 * Pending deferred sounds: a start time of -1 means nothing is queued, otherwise the stored
	 * volume and pitch belong to the loudest request made at that timestamp.
	 */
	protected static float targetHitDeferredSoundStartTime = -1;
    protected static float targetHitDeferredSoundVolume = 1;
    protected static float targetHitDeferredSoundPitch = 1;
    protected static float explosionDeferredSoundStartTime = -1;
    protected static float explosionDeferredSoundVolume = 1;
    protected static float explosionDeferredSoundPitch = 1;
    /**
     * Guards the init/deinit pair, so a second initialiseResources first tears down and
     * deInitialiseResources without init only logs.
     */
    private static boolean resourcesInitialised = false;
	
    protected static KESprite keSpriteF16Side = null;
    protected static KESprite keSpriteF15Side = null;
    protected static KESprite keSpriteHelicopter = null;
    protected static KESprite keSpriteHelicopterRotor = null;
    protected static KESprite keSpriteF16Incoming = null;
    protected static KESprite keSpriteF15Leaning = null;
    protected static KESprite keSpriteHumveeNormal = null;
    protected static KESprite keSpriteHumveeAiming = null;
    protected static KESprite keSpriteHumveeDead = null;
    protected static KESprite keSpriteApcNormal = null;
    protected static KESprite keSpriteApcAiming = null;
    protected static KESprite keSpriteApcDead = null;
    protected static KESprite keSpriteTankNormal = null;
    protected static KESprite keSpriteTankAiming = null;
    protected static KESprite keSpriteTankDead = null;
    protected static KESprite keSpriteProjectile = null;
    protected static KESprite keSpriteMissile = null;
    protected static KESprite keSpriteBossUp = null;
	protected static KESprite keSpriteBossNormal = null;
    protected static KESprite keSpriteBossDown = null;
	protected static KESprite keSpriteBossRotorNormal = null;
    protected static KESprite keSpriteBossRotorUpDown = null;
	protected static KESprite keSpriteBossHealthFrame = null;
	protected static KESprite keSpriteBossHealthBar = null;
    
    protected static KESprite keSpritePowerupParachute = null;
    protected static KESprite keSpritePowerupDoubleGatling = null;
    protected static KESprite keSpritePowerupDoubleMortar = null;
    protected static KESprite keSpritePowerupTnt = null;

    protected static KESprite keSpriteCrateHaloDoubleGatling = null;
    protected static KESprite keSpriteCrateHaloDoubleMortar = null;
    protected static KESprite keSpriteCrateHaloTnt = null;
    
    /**
     * These arrays are allocated once when the class loads; init and deinit only fill and clear
     * their slots.
     */
    protected static KESprite[] keSpriteGibAir = new KESprite[GIBS_AIR];
    protected static KESprite[] keSpriteGibGround = new KESprite[GIBS_GROUND];

    protected static KESprite[] keSpriteExplosion = new KESprite[EXPLOSION_FRAMES];
    protected static KESprite[] keSpriteMegaExplosion = new KESprite[MEGA_EXPLOSION_FRAMES];
    
    protected static KESound keSoundProjectileFall = null;
    protected static KESound[] keSoundTargetHit = null;
    protected static KESound keSoundExplosion = null;
    protected static KESound keSoundBossSpawn = null;
	
	/**
	 * Calling this again reinitialises from scratch, because an existing set of references is
	 * dropped before the atlases are reopened and reloaded.
	 */
	public static void initialiseResources() {
	    if(resourcesInitialised) {
	    	Gdx.app.log(TAG, "initialiseResources(): Resources already initialised, deiniting first");
	    	Entity.deInitialiseResources();
	    }

		String atlasFileName = "TexturePacks/Main/pack";
		// The atlas is opened before any createKESprite call that names it, because every sprite
		// below is created from this atlas file name.
		TextureAtlasManager.openTextureAtlas(atlasFileName);

        keSpriteF16Side = TextureAtlasManager.createKESprite(atlasFileName, "f16.side", 50, 50);
        keSpriteF15Side = TextureAtlasManager.createKESprite(atlasFileName, "f15.side", 50, 50);
        keSpriteHelicopter = TextureAtlasManager.createKESprite(atlasFileName, "helicopter", 50, 50);
        keSpriteHelicopterRotor = TextureAtlasManager.createKESprite(atlasFileName, "rotor", 50, 50);
        keSpriteF16Incoming = TextureAtlasManager.createKESprite(atlasFileName, "f16.incoming", 50, 50);
        keSpriteF15Leaning = TextureAtlasManager.createKESprite(atlasFileName, "f15.leaning", 50, 50);
        keSpriteHumveeNormal = TextureAtlasManager.createKESprite(atlasFileName, "humvee.normal", 50, 95);
        keSpriteHumveeAiming = TextureAtlasManager.createKESprite(atlasFileName, "humvee.aiming", 50, 95);
        keSpriteHumveeDead = TextureAtlasManager.createKESprite(atlasFileName, "humvee.dead", 50, 95);
        keSpriteApcNormal = TextureAtlasManager.createKESprite(atlasFileName, "apc.normal", 50, 95);
        keSpriteApcAiming = TextureAtlasManager.createKESprite(atlasFileName, "apc.aiming", 50, 95);
        keSpriteApcDead = TextureAtlasManager.createKESprite(atlasFileName, "apc.dead", 50, 95);
        keSpriteTankNormal = TextureAtlasManager.createKESprite(atlasFileName, "tank.normal", 38, 95);
        keSpriteTankAiming = TextureAtlasManager.createKESprite(atlasFileName, "tank.aiming", 38, 95);
        keSpriteTankDead = TextureAtlasManager.createKESprite(atlasFileName, "tank.dead", 38, 95);
        keSpriteProjectile = TextureAtlasManager.createKESprite(atlasFileName, "projectile", 50, 50);
        keSpriteMissile = TextureAtlasManager.createKESprite(atlasFileName, "missile", 50, 50);
        keSpriteBossNormal = TextureAtlasManager.createKESprite(atlasFileName, "boss", 50, 50);
        keSpriteBossDown = TextureAtlasManager.createKESprite(atlasFileName, "boss.down", 50, 50);
        keSpriteBossUp = TextureAtlasManager.createKESprite(atlasFileName, "boss.up", 50, 50);
        keSpriteBossRotorNormal = TextureAtlasManager.createKESprite(atlasFileName, "boss.rotor.normal", 50, 50);
        keSpriteBossRotorUpDown = TextureAtlasManager.createKESprite(atlasFileName, "boss.rotor.up.down", 50, 50);
        keSpriteBossHealthFrame = TextureAtlasManager.createKESprite(atlasFileName, "boss.health.frame", 50, 100);
        keSpriteBossHealthBar = TextureAtlasManager.createKESprite(atlasFileName, "boss.health.bar", 50, 100);
        
        keSpritePowerupParachute = TextureAtlasManager.createKESprite(atlasFileName, "powerup.parachute", 50, 110);
        keSpritePowerupDoubleGatling = TextureAtlasManager.createKESprite(atlasFileName, "powerup.double.gatling", 50, 100);
        keSpritePowerupDoubleMortar = TextureAtlasManager.createKESprite(atlasFileName, "powerup.double.mortar", 50, 100);
        keSpritePowerupTnt = TextureAtlasManager.createKESprite(atlasFileName, "powerup.tnt", 50, 100);
        
        keSpriteCrateHaloDoubleGatling = TextureAtlasManager.createKESprite(atlasFileName, "crateHalo.double.gatling", 50, 50);
        keSpriteCrateHaloDoubleMortar = TextureAtlasManager.createKESprite(atlasFileName, "crateHalo.double.mortar", 50, 50);
        keSpriteCrateHaloTnt = TextureAtlasManager.createKESprite(atlasFileName, "crateHalo.tnt", 50, 50);
        
        keSoundProjectileFall = KESound.createKESound(Gdx.files.internal("Audio/projectile.fall.ogg"));
        keSoundTargetHit = new KESound[TARGET_HIT_SOUNDS];
        
        // Loads target.hit.0.ogg to target.hit.2.ogg, one per slot, so executePlayDeferredSounds
        // can pick any index in range.
        for(int i=0; i<TARGET_HIT_SOUNDS; i++) {
        	keSoundTargetHit[i] = KESound.createKESound(Gdx.files.internal("Audio/target.hit."+i+".ogg"));
        }

        keSoundExplosion = KESound.createKESound(Gdx.files.internal("Audio/explosion.ogg"));
        keSoundBossSpawn = KESound.createKESound(Gdx.files.internal("Audio/boss.spawn.ogg"));
        
        for(int i=0; i<keSpriteGibAir.length; i++) {
            keSpriteGibAir[i] = TextureAtlasManager.createKESprite(atlasFileName, "giba"+(i+1), 50, 50);
        }

        for(int i=0; i<keSpriteGibGround.length; i++) {
            keSpriteGibGround[i] = TextureAtlasManager.createKESprite(atlasFileName, "gibv"+(i+1), 50, 50);
        }

        for(int i=0; i<keSpriteExplosion.length; i++) {
        	String explName;
        	// Pads the frame index to four digits, so the regions are explosion0000 to
        	// explosion0022 for the 23 frames.
        	if(i<=9) {
        		explName = "explosion000"+i;
        	} else {
        		explName = "explosion00"+i;
        	}
            keSpriteExplosion[i] = TextureAtlasManager.createKESprite(atlasFileName, explName, 50, 50);
        }

        keSpriteSmokeWhite = TextureAtlasManager.createKESprite(atlasFileName, "smoke.white", 50, 50);
        keSpriteSmokeBlack = TextureAtlasManager.createKESprite(atlasFileName, "smoke.black", 50, 50);
        
        keSpriteDust = TextureAtlasManager.createKESprite(atlasFileName, "dust", 50, 50);

        keSpriteShadow = TextureAtlasManager.createKESprite(atlasFileName, "shadow", 50, 50);

        String atlasMegaExplosionFileName = "TexturePacks/MegaExplosion/pack";
		// The mega explosion frames come from their own atlas, which is opened here before its 50
		// frames are created.
		TextureAtlasManager.openTextureAtlas(atlasMegaExplosionFileName);
		
        for(int i=0; i<keSpriteMegaExplosion.length; i++) {
        	String explName;
        	if(i<=9) {
        		explName = "explosion.big000"+i;
        	} else {
        		explName = "explosion.big00"+i;
        	}
            keSpriteMegaExplosion[i] = TextureAtlasManager.createKESprite(atlasMegaExplosionFileName, explName, 50, 50);
        }
        
		// Clears any deferred sound request left from before, so a stale timestamp cannot trigger
		// playback with the new sound objects.
		targetHitDeferredSoundStartTime = -1;
        targetHitDeferredSoundVolume = 1;
        targetHitDeferredSoundPitch = 1;
        explosionDeferredSoundStartTime = -1;
        explosionDeferredSoundVolume = 1;
        explosionDeferredSoundPitch = 1;
        
        resourcesInitialised = true;        
	}
	
	/**
	 * Drops every static sprite and sound reference. When resources were not initialised, an error
	 * is logged and nothing is dropped.
	 */
	public static void deInitialiseResources() {
	    if(!resourcesInitialised) {
	    	Gdx.app.error(TAG, "deInitialiseResources(): Resources not initialised");
	    	return;
	    }

        // Array slots are cleared but the arrays stay, since they were allocated at class load and
        // initialiseResources refills them in place.
        for(int i=0; i<keSpriteExplosion.length; i++) {
        	keSpriteExplosion[i] = null;
        }

        for(int i=0; i<keSpriteMegaExplosion.length; i++) {
        	keSpriteMegaExplosion[i] = null;
        }

        for(int i=0; i<keSpriteGibAir.length; i++) {
            keSpriteGibAir[i] = null;
        }

        for(int i=0; i<keSpriteGibGround.length; i++) {
            keSpriteGibGround[i] = null;
        }

        keSpriteSmokeWhite = null;
        keSpriteSmokeBlack = null;
        
        keSpriteDust = null;

        keSpriteShadow = null;
        
        keSpriteF16Side = null;
        keSpriteF15Side = null;
        keSpriteHelicopter = null;
        keSpriteHelicopterRotor = null;
        keSpriteF16Incoming = null;
        keSpriteF15Leaning = null;
        keSpriteHumveeNormal = null;
        keSpriteHumveeAiming = null;
        keSpriteHumveeDead = null;
        keSpriteApcNormal = null;
        keSpriteApcAiming = null;
        keSpriteApcDead = null;
        keSpriteTankNormal = null;
        keSpriteTankAiming = null;
        keSpriteTankDead = null;
        keSpriteProjectile = null;
        keSpriteMissile = null;
        keSpriteBossNormal = null;
        keSpriteBossDown = null;
        keSpriteBossUp = null;
        keSpriteBossRotorNormal = null;
        keSpriteBossRotorUpDown = null;
    	keSpriteBossHealthFrame = null;
    	keSpriteBossHealthBar = null;
        keSpritePowerupParachute = null;
        keSpritePowerupDoubleGatling = null;
        keSpritePowerupDoubleMortar = null;

        keSpriteCrateHaloDoubleGatling = null;
        keSpriteCrateHaloDoubleMortar = null;
        keSpriteCrateHaloTnt = null;
        keSpritePowerupTnt = null;
        
        keSoundProjectileFall = null;        
        for(int i=0; i<TARGET_HIT_SOUNDS; i++) {
        	keSoundTargetHit[i] = null;
        }
        // Unlike the sprite arrays, the target-hit array itself is dropped; initialiseResources
        // allocates a new one.
        keSoundTargetHit = null;
        
        keSoundExplosion = null;
        keSoundBossSpawn = null;
        
        resourcesInitialised = false;        
	}
    
	//
	// Object attributes
	//
    protected Level level;
	/**
	 * Created by the main constructor for every instance, so it is non-null after construction.
	 */
	protected DeathAnimator deathAnimator = null;
    /**
     * May be null; the main constructor then skips configureInitialPosition, and setProgram can
     * attach one later.
     */
    protected Program movementProgram;
	/**
	 * Holds health, positions, angle, alpha, program timing and death time; getInternalState hands
	 * out this same object, so callers read and change live state.
	 */
	protected EntityState entityState;
    /**
     * Width in meters used to scale every sprite this entity draws.
     */
    protected float nominalWidthInMeters;
    protected float earliestRemovalTime; // Local time from which the entity may be removed; negative while not yet set
	
	
	/**
	 * Builds an entity with no program starting at local time 0, registered with the controlling
	 * level while its state uses the reference level's battlefield.
	 */
	protected Entity(Level levelControlling, float nominalWidthInMeters, Level levelForReferenceOnlyNotControlling) {
        this(levelControlling, null, 0, nominalWidthInMeters, levelForReferenceOnlyNotControlling);
        this.earliestRemovalTime = -1000000000f;
    }
	
    /**
     * Without a controlling level the entity is bound to the dummy level and is never scheduled
     * into any level.
     */
    protected Entity(float nominalWidthInMeters, Level levelForReferenceOnlyNotControlling) {
        this(null, null, 0, nominalWidthInMeters, levelForReferenceOnlyNotControlling);
        this.earliestRemovalTime = -1000000000f;
    }
	
	/**
	 * Convenience form where one level both receives the entity and supplies the battlefield for
	 * its state.
	 */
	public Entity(Level levelControllingAndReference, Program movementProgram, float startLocalTime, float nominalWidthInMeters) {
        this(levelControllingAndReference, movementProgram, startLocalTime, nominalWidthInMeters, levelControllingAndReference);
    }
	
	/**
	 * Every other constructor ends here, so all instances go through the same setup order.
	 */
	protected Entity(Level levelControlling, Program movementProgram, float startLocalTime, float nominalWidthInMeters, Level levelForReferenceOnlyNotControlling) {
	    super();

	    // A large negative value marks the removal time as unset, so canBeRemoved stays false
	    // until secureEarliestRemovalTime is called.
	    this.earliestRemovalTime = -1000000000f;
		// Falls back to the dummy level so this.level is never null when hurt2d and drawSprite ask
		// it for the battlefield.
		this.level = (levelControlling != null) ? levelControlling : Level.getDummyLevel();
		this.movementProgram = movementProgram;
		
		// The state is created before the program runs, because configureInitialPosition writes
		// the starting position into it.
		this.entityState = new EntityState((levelForReferenceOnlyNotControlling != null ? levelForReferenceOnlyNotControlling : Level.getDummyLevel()).getBattlefield());
		this.entityState.programStartTime = startLocalTime;
		
        if(movementProgram!=null) {
            movementProgram.configureInitialPosition(this.entityState, startLocalTime);
        }
        
        this.nominalWidthInMeters = nominalWidthInMeters;
        
        this.deathAnimator = new DeathAnimator();

        // The entity is handed to the level only after its state, program and death animator are
        // set up, and only when a real controlling level was given.
        if(levelControlling != null) {
            levelControlling.scheduleAddEntity(this);
        }
	}
	
    /**
     * Only swaps the program and its start time; position and the programCompleted flag are left
     * as they are.
     */
    public void setProgram(float startLocalTime, Program movementProgram) {
        this.movementProgram = movementProgram;
        this.entityState.programStartTime = startLocalTime;
    }
    
    public boolean programsCompleted() {
        return this.entityState.programCompleted; 
    }

    /**
     * Keeps the earliest time requested: with 12 then 8 the value becomes 8, and a later request
     * for 15 leaves it at 8.
     */
    protected void secureEarliestRemovalTime(float localTime) {
    	if(this.earliestRemovalTime<0 || this.earliestRemovalTime>localTime) {
    		this.earliestRemovalTime = localTime;
    	}
    }
    
	/**
	 * False while the removal time is unset (negative); with an earliest time of 8, time 7.9 gives
	 * false and 8 gives true.
	 */
	public boolean canBeRemoved(float localTime) {
		return (this.earliestRemovalTime>=0) && (localTime >= this.earliestRemovalTime);
	}

    /**
     * Height used by hurt2d to raise the aim point by half this height in pixels; the default 0
     * aims at the sprite's 2D position itself.
     */
    public float getNominalHeightInMetersForHurting2dPurposes() {
        return 0;
    }
    
    /**
     * Damage lands only while health is positive. The kill is registered on the hit that takes
     * health to zero or below, and after that further damage is ignored, so a kill is registered
     * at most once per entity.
     */
    protected void applyDamageToHealthDirectly(float localTime, float damage) { // Applies the damage as given, without any distance falloff
        // Damage arriving before the program starts or after it completes is ignored.
        if(this.entityState.programStartTime>localTime || this.entityState.programCompleted) {
            // Don't travel to the past and be dead already if not yet existing / have completed the program work
            
            return;
        }

        if(this.entityState.health>0) {
            this.entityState.health -= damage;

            if(this.entityState.health<=0) {
                Scorer.getInstance().registerKill(this.level, this);
                // Records when health first reached zero or below, at the same point where the
                // kill is registered.
                this.entityState.deathTime = localTime;
            }
            
        }
    }
	
    /**
     * Applies damage that falls off linearly with the distance from the blast point (x, y, z) to
     * the entity's 3D position, reaching zero at radius3d.
     */
    public void hurt3d(float localTime, float x, float y, float z, float damage, float radius3d) {
        if(this.entityState.programStartTime>localTime || this.entityState.programCompleted) {
            // Don't travel to the past and be dead already if not yet existing / have completed the program work
            
            return;
        }
        
        float myX = this.getInternalState().getPosition3d().x;
        float myY = this.getInternalState().getPosition3d().y;
        float myZ = this.getInternalState().getPosition3d().z;
        
        float dx = Math.abs(x-myX);
        float dy = Math.abs(y-myY);
        float dz = Math.abs(z-myZ);
        
        float distance = this.getInternalState().getPosition3d().distance;
        // Shrinks offsets as the entity's distance grows: distance 0 gives 1, distance 100 gives
        // 0.5, so a 10-unit offset counts as 5.
        float projectionCorrection = 100f / (100f + distance);
        
        dx *= projectionCorrection;
        dy *= projectionCorrection;
        dz *= projectionCorrection;

        float distanceDelta = (float) Math.sqrt(dx*dx+dy*dy+dz*dz);
        if(distanceDelta < radius3d) {
            // With radius 10 and a corrected offset of 4, percent is 0.6 and a damage of 100
            // applies 60 and plays a hit sound.
            float percent = 1f-(distanceDelta/radius3d);
            
            applyDamageToHealthDirectly(localTime, damage*percent);
            
            if(percent>0.1f) {
                playHitSound(localTime);
            }
        }
    }

    /**
     * Screen-space version of hurt3d: compares the blast point with the entity's 2D position,
     * which is raised by half its nominal height in pixels.
     */
    public void hurt2d(float localTime, float x, float y, float damage, float radius2D) {
        if(this.entityState.programStartTime>localTime || this.entityState.programCompleted) {
            // Don't travel to the past and be dead already if not yet existing / have completed the program work
            
            return;
        }
        
        float myX = this.getInternalState().getPosition2d().x;
        float myY = this.getInternalState().getPosition2d().y;
        
        // Converts half the nominal height from meters to pixels using the battlefield's scale at
        // the entity's 2D distance.
        myY += ((getNominalHeightInMetersForHurting2dPurposes() * this.level.getBattlefield().getOneMeterSizeInPixels(this.getInternalState().getPosition2d().distance)) / 2f);

        float dx = Math.abs(x-myX);
        float dy = Math.abs(y-myY);

        float distance = this.getInternalState().getPosition3d().distance;
        // The inverse of hurt3d's correction: distance 100 gives 2, so a 5-pixel offset counts as
        // 10 before it is compared with radius2D.
        float projectionCorrection = (100f + distance) / 100f;
        
        dx *= projectionCorrection;
        dy *= projectionCorrection;

        float distanceDelta = (float) Math.sqrt(dx*dx+dy*dy);
        if(distanceDelta < radius2D) {
            float percent = 1f-(distanceDelta/radius2D);
            
            applyDamageToHealthDirectly(localTime, damage*percent);
            
            // Grazing hits whose falloff leaves 10% or less of the damage still apply it, but they
            // make no sound.
            if(percent>0.1f) {
                playHitSound(localTime);
            }
        }
    }

	/**
	 * Hook called by hurt3d and hurt2d only when more than 10% of the damage lands.
	 */
	protected void playHitSound(float localTime) {
	    // Default implementation: Do nothing
	}

	public EntityState getInternalState() {
		return this.entityState;
	}	
	
	protected float getNominalWidthInMeters() {
		return this.nominalWidthInMeters;
	}
	
    /**
     * Draws the optional ground shadow first and the sprite itself second, both scaled for the
     * entity's current distance.
     */
    protected void drawSprite(KESprite keSprite, RemappedBatcher batcher, boolean bShadow) {
        EntityState.Position2d pos2d = this.entityState.getPosition2d();
        float scaleMain = this.level.getBattlefield().calculateSpriteScale(keSprite, getNominalWidthInMeters(), pos2d.distance);
        if(bShadow) {
            EntityState.Position3d pos3d = this.entityState.getPosition3d();

            // The shadow gets its own state placed near ground level at the entity's x and z, so
            // it projects under the entity whatever its height.
            EntityState shadowES = new EntityState(this.level.getBattlefield());
            // Jitters the shadow height by a random amount whose range swings with x, which keeps
            // it within 0.25 ± 0.5.
            float yVar = 0.25f-MathUtils.random((float)(0.5*Math.sin(pos3d.x/37f)*Math.sin(pos3d.x/55f)*Math.sin(pos3d.x/155f)));
            shadowES.setPosition3DAir(0, pos3d.x, yVar, pos3d.z);
            EntityState.Position2d shadowPos2d = shadowES.getPosition2d();
            // Scales the shadow sprite to the same pixel size as the main sprite, whatever the two
            // sprites' nominal dimensions are.
            float scaleShadowX = (keSprite.nominalDimensionsInPixels.x*scaleMain)/keSpriteShadow.nominalDimensionsInPixels.x;
            float scaleShadowY = (keSprite.nominalDimensionsInPixels.y*scaleMain)/keSpriteShadow.nominalDimensionsInPixels.y;
            
            scaleShadowY /= 4;
            // Flattens the shadow to a quarter of that height and narrows it with the tilt: 0°
            // keeps full width and 90° halves it.
            scaleShadowX *= (1d-0.5d*Math.abs(Math.sin(this.entityState.angleDegrees * Math.PI / 180d)));

            // Starts at 0.4 × the entity's alpha, then fades 0.015 per unit of height above 15 and
            // 0.05 per unit of z beyond 300; at y 25 and full alpha it is 0.25.
            float shadowA = 0.4f*this.entityState.alpha;
            if(pos3d.y>15) {
                shadowA -= (pos3d.y-15)*0.015f;
            }
            if(pos3d.z>300) {
                shadowA -= (pos3d.z-300)*0.05f;
            }
            if(shadowA > 0.4f) {
                shadowA = 0.4f;
            }
            
            // Shadows faded to 0.05 or less are not drawn.
            if(shadowA > 0.05) {
                keSpriteShadow.draw(batcher, shadowPos2d.x, shadowPos2d.y, scaleShadowX, scaleShadowY, 0, this.entityState.directionToTheRight, shadowA);
            }
        }
        
        keSprite.draw(batcher, pos2d.x, pos2d.y, scaleMain, this.entityState.angleDegrees, this.entityState.directionToTheRight, this.entityState.alpha);        
    }

    //
	// Implemented by classes
	//
	abstract public void updateAndDraw(float localTime, RemappedBatcher batcher);

    /**
     * Queues a hit sound for the given timestamp; a new timestamp replaces the queued request, and
     * at the same timestamp only a louder request replaces volume and pitch.
     */
    protected static void playDeferredSoundTargetHit(float localTimeStamp, float volume, float pitchPercent) {
        if(localTimeStamp != targetHitDeferredSoundStartTime) {
            targetHitDeferredSoundStartTime = localTimeStamp;
            targetHitDeferredSoundVolume = volume;
            targetHitDeferredSoundPitch = pitchPercent;
        } else if(localTimeStamp == targetHitDeferredSoundStartTime && volume>targetHitDeferredSoundVolume) {
            targetHitDeferredSoundVolume = volume;
            targetHitDeferredSoundPitch = pitchPercent;
        }
    }

    /**
     * Same per-timestamp queueing as playDeferredSoundTargetHit, kept separately for explosions,
     * so each kind plays at most once per timestamp.
     */
    protected static void playDeferredSoundExplosion(float localTimeStamp, float volume, float pitchPercent) {
        if(localTimeStamp != explosionDeferredSoundStartTime) {
            explosionDeferredSoundStartTime = localTimeStamp;
            explosionDeferredSoundVolume = volume;
            explosionDeferredSoundPitch = pitchPercent;
        } else if(localTimeStamp == explosionDeferredSoundStartTime && volume>explosionDeferredSoundVolume) {
            explosionDeferredSoundVolume = volume;
            explosionDeferredSoundPitch = pitchPercent;
        }
    }
    
    /**
     * Meant to be called with the same timestamp used for queueing; each sound kind plays only if
     * its queued timestamp matches.
     */
    public static void executePlayDeferredSounds(float localTimeStamp) {
        if(localTimeStamp == targetHitDeferredSoundStartTime) {
            // The upper bound is inclusive, so any of the three loaded hit sounds can be picked.
            int targetHitSoundIndex = MathUtils.random(0, TARGET_HIT_SOUNDS-1);
            long tempSoundId = keSoundTargetHit[targetHitSoundIndex].play(targetHitDeferredSoundVolume);
            keSoundTargetHit[targetHitSoundIndex].setPitch(tempSoundId, targetHitDeferredSoundPitch);
        }

        // Cleared whether or not it played, so a request made under a different timestamp is
        // dropped instead of carried into the next call.
        targetHitDeferredSoundStartTime = -1; // Cancel
        
        if(localTimeStamp == explosionDeferredSoundStartTime) {
            long tempSoundId = keSoundExplosion.play(explosionDeferredSoundVolume);
            keSoundExplosion.setPitch(tempSoundId, explosionDeferredSoundPitch);
        }

        explosionDeferredSoundStartTime = -1; // Cancel
    }
}
