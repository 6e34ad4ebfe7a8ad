/*
 * Base for 2D on-screen entities. It keeps one static sprite set, loaded from a single texture
 * atlas and shared by every instance. initialiseResources must run before any sprite is drawn.
 * Calling it again first clears the old set. deInitialiseResources drops the sprite references. If
 * the set was never loaded, it logs an error but still clears everything and resets the flag. Each
 * instance keeps the Level it belongs to, and subclasses supply updateAndDraw, which takes the
 * frame time in seconds and a batcher.
 */
package com.zallaria.app.supersiegesurvival.entities2d;

import com.badlogic.gdx.Gdx;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;
import com.zallaria.ke.TextureAtlasManager;

//------------------------------------------------------------------------------------------------
public abstract class Entity2d {
	
	private static final String TAG = Entity2d.class.getName();
	/**
	 * This static flag is shared by all subclasses and guards against loading or clearing the
	 * sprites twice.
	 */
	private static boolean resourcesInitialised = false;

	protected static final int GATLING_FRAMES = 3;
	protected static final int CROSSHAIR_FRAMES = 4;
	
	/**
	 * Indexes 0 to 2 match the atlas regions named "gatling.0" to "gatling.2".
	 */
	protected static KESprite[] keSpriteGatling = new KESprite[GATLING_FRAMES];
	protected static KESprite[] keSpriteGatlingFlipped = new KESprite[GATLING_FRAMES];
	protected static KESprite keSpriteMortar;
	protected static KESprite[] keSpriteCrosshair = new KESprite[CROSSHAIR_FRAMES];
	protected static KESprite keSpriteBullet;
	protected static KESprite keSpriteBlast;
	
	protected Level level = null;

	//--------------------------------------------------------------------------------------------
	public static void initialiseResources() {
		if (resourcesInitialised) {
			Gdx.app.log(TAG, "initialiseResources(): Resources already initialised, deiniting first");
			deInitialiseResources();
		}
		
    	String atlasFileName = "TexturePacks/2d/pack";
    	
		TextureAtlasManager.openTextureAtlas(atlasFileName);
		
		for (int i = 0; i < GATLING_FRAMES; i++) {
			keSpriteGatling[i] = TextureAtlasManager.createKESprite(atlasFileName, "gatling." + i, 10.0f, 90.0f);
			keSpriteGatlingFlipped[i] = TextureAtlasManager.createKESprite(atlasFileName, "gatling." + i, 10.0f, 90.0f);
		}
		keSpriteMortar = TextureAtlasManager.createKESprite(atlasFileName, "mortar", 50, 100);
		keSpriteBullet = TextureAtlasManager.createKESprite(atlasFileName, "bullet", 0, 50);
		keSpriteBlast = TextureAtlasManager.createKESprite(atlasFileName, "blast", 50, 50);
		for (int i = 0; i < CROSSHAIR_FRAMES; i++) {
			// Crosshair region names have no dot separator, e.g. "crosshair0" to "crosshair3".
			keSpriteCrosshair[i] = TextureAtlasManager.createKESprite(atlasFileName, "crosshair" + i, 50, 50);
		}
		
		// The flag is set only after every sprite has been created.
		resourcesInitialised = true;
	}
	
	//--------------------------------------------------------------------------------------------
	public static void deInitialiseResources() {
		if (!resourcesInitialised) {
			Gdx.app.error(TAG, "deInitialiseResources(): Resources not initialised");
		}
		
		for (int i = 0; i < GATLING_FRAMES; i++) {
			keSpriteGatling[i] = null;
			keSpriteGatlingFlipped[i] = null;
		}
		keSpriteMortar = null;
		keSpriteBullet = null;
		keSpriteBlast = null;
		for (int i = 0; i < CROSSHAIR_FRAMES; i++) {
			keSpriteCrosshair[i] = null;
		}

		resourcesInitialised = false;
	}

	//--------------------------------------------------------------------------------------------
	public Entity2d(Level level) {
		super();
		
		this.level = level;
	}
	
	//--------------------------------------------------------------------------------------------
	abstract public void updateAndDraw(float updateDeltaTimeSeconds, RemappedBatcher batcher);

}
