/*
 * Keeps a static map from atlas file name to a loaded TextureAtlas, so that each file is loaded
 * once and is disposed when it is closed or on deInitialise. initialise must run before
 * openTextureAtlas, closeTextureAtlas or createKESprite; otherwise those log an error and do
 * nothing, and createKESprite returns null. Calling initialise again disposes every open atlas
 * first, so sprites taken from them should no longer be used.
 */
package com.zallaria.ke;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.Enumeration;
import java.util.Hashtable;

// A generic framework for handling the atlas afiles created by TexturePacker
//  The Texturepacker normally works with spritesheets to generate atlas but individual textures can be imported with
//  the 'import as spritesheets' setting being set.
// 
public class TextureAtlasManager {

    private static final String TAG = TextureAtlasManager.class.getName();

    // Generic hash implement for simple usage
    protected static Hashtable<String,TextureAtlas> atlasEntries = null;

    /**
     * Guards every method here, and atlasEntries is null whenever this is false.
     */
    protected static boolean initialised = false;

    // ----------------------------------------------------------------
    // initialisation
    // ----------------------------------------------------------------
    static void initialise() {
        // Re-initialising disposes all current atlases before a fresh empty map is made.
        if (initialised){
            // do a closedown and start again
            deInitialise();
        }
        //
        atlasEntries = new Hashtable<String,TextureAtlas>();
        //
        initialised = true;
    } 

    // ----------------------------------------------------------------
    // 
    // ----------------------------------------------------------------
    static void deInitialise() {
        if (initialised){
            // Cycle through and close all entries properly
            for (Enumeration<TextureAtlas> e = atlasEntries.elements();  e.hasMoreElements(); ) {
                // Each atlas is disposed before the map is dropped, so its textures are released
                // rather than left with no owner.
                TextureAtlas atlas = e.nextElement();
                //
                Gdx.app.log(TAG, "Closing TextureAtlas ("+atlas.toString()+")");
                //
                atlas.dispose(); 
            }
            //
            atlasEntries = null;
            //
            initialised = false;
        }
    } 

    // ----------------------------------------------------------------
    // 
    // ----------------------------------------------------------------
    public static void openTextureAtlas(String fileName){
        if (initialised){
            TextureAtlas atlas = atlasEntries.get(fileName);
            // Opening a file that is already in the map does nothing, so repeated opens share one
            // atlas and a single close disposes it for all callers.
            if (atlas == null) {
                TextureAtlas newAtlas = new TextureAtlas(fileName);
                atlasEntries.put(fileName, newAtlas);
            } else {
                // Already loaded 
            }
        } else {
            Gdx.app.error(TAG, "openTextureAtlas(): Not initialised");
        }
    } 


    // ----------------------------------------------------------------
    // 
    // ----------------------------------------------------------------
    public static void closeTextureAtlas (String fileName) {
        if (initialised){
            TextureAtlas atlas = atlasEntries.get(fileName);
            if (atlas != null){
                // The entry is removed before disposal, so later lookups by this name find nothing
                // and a reopen loads the file again.
                atlasEntries.remove(fileName);
                atlas.dispose();
            } else {
                // Not found anyway
            }
        } else {
            Gdx.app.error(TAG, "closeTextureAtlas(): Not initialised");
        }
    } 


    // ----------------------------------------------------------------
    // 
    // ----------------------------------------------------------------

    public static KESprite createKESprite (
        String textureAtlasFileName, 
        String spriteFileName, 
        float pivotXInPercent, 
        float pivotYInPercent) {
        KESprite keSprite = null;
        if (initialised) {
            TextureAtlas atlas = atlasEntries.get(textureAtlasFileName);
            if (atlas != null) {
                // TextureAtlas.createSprite returns null when the atlas has no region of that
                // name, and that null is passed on into KESprite.
                keSprite = new KESprite(atlas.createSprite(spriteFileName),
                    pivotXInPercent, pivotYInPercent);
            }
            else {
                Gdx.app.error(TAG, "createKESprite(): '" + textureAtlasFileName + "' atlas is not open");
            }
        } else {
            Gdx.app.error(TAG, "createKESprite(): Not initialised");
        }
        // Null here means the manager was not initialised or the atlas was not open, so callers
        // must check the result.
        return keSprite;
    } 

}
