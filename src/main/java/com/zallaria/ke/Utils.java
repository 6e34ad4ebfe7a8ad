package com.zallaria.ke;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;

import java.nio.ByteBuffer;

public class Utils {

	/**
	 * Set by the host platform before use. The forwarding methods below have no null check and
	 * throw NullPointerException while these are unset.
	 */
	public static UUIDGetterInterface uUIDGetter = null;
	
	public static ScreenSleepSettingInterface screenSleepSettingInterface = null;
	
	public static AdsControlRequestHandlerInterface adsControllerInterface = null;
	
	// ----------------------------------------------------------------------------------------
	//  DEBUG - generic
	// ----------------------------------------------------------------------------------------
	public static void sleep(int timems) {
        // An interrupt is swallowed, so the sleep may end early, and the interrupt flag is left
        // cleared.
        try {
            Thread.sleep(timems);
        } catch (InterruptedException e) {
        }
    }
	
	// ----------------------------------------------------------------------------------------
	//  Translate X position to volume
	//  
	// ----------------------------------------------------------------------------------------

    // This is accurate for 1000 wide. To go beyond that 
    //  need to model using log or something.
    public static float distanceToVolume(float distance){
        float v = 0;
        // Each band halves the volume: 0 gives 1, 100 gives 0.5, 200 gives 0.25 and 300 gives
        // 0.125. It then reaches 0 at 1000 (0.125 - 700/5600). At 1000 or more it stays 0, and
        // negative distances clamp to 1.
        if (distance < 100){
            // 100 zone
            v = (1-(distance-   0)/200.0f);
        } else if (distance < 200){
            // 200 zone
            v = (0.5f-(distance- 100)/400.0f);
        } else if (distance < 300){
            // 300 zone
            v = (0.25f-(distance- 200)/800.0f);
        } else if (distance < 1000){
            // 1000 zone
            v = (0.125f-(distance- 300)/5600.0f);
        }
        //
        if (v < 0){
            v = 0;
        } else if (v > 1.0f){
            v = 1.0f;
        }
        return v;
    }

	// ----------------------------------------------------------------------------------------
	//  Utility function to grab the frame buffer and store in a texture and hence into a TextureRegion
	//  
	// ----------------------------------------------------------------------------------------
	public static TextureRegion captureFrameBufferTextureRegion(FrameBuffer rttFrameBuffer) {

    	// The framebuffer must be bound so glReadPixels reads from it; end() restores the previous
    	// target.
    	rttFrameBuffer.begin(); 
    	int w = rttFrameBuffer.getWidth();
    	int h = rttFrameBuffer.getHeight(); 
        
    	// Form pixmap 
    	Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1); 
        // The pixmap is allocated at power-of-two size. Only the w by h corner is used by the
        // region below.
        int potW = MathUtils.nextPowerOfTwo(w); 
        int potH = MathUtils.nextPowerOfTwo(h); 
        Pixmap pixmap = new Pixmap(potW, potH, Pixmap.Format.RGBA8888);
        ByteBuffer pixels = pixmap.getPixels(); 
        // Pack alignment 1, set above, makes rows tightly packed so they match the RGBA8888 pixmap
        // layout.
        Gdx.gl.glReadPixels(0, 0, potW, potH, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels); 
       
        // Create a texture and flip the data dimensions
        Texture tex = new Texture(pixmap); 
        pixmap.dispose();
        // GL rows start at the bottom, so the region starts at y=h with height -h to flip the
        // image upright.
        TextureRegion tr = new TextureRegion(tex,0,h,w,-h);
        
        rttFrameBuffer.end(); 
        
        return tr;
    }

	// ----------------------------------------------------------------------------------------
	//  Call to out to external source via interface to get UUID
	//  
	// ----------------------------------------------------------------------------------------
	public static String getUUID() {
		// Call outward (ie, android activity) to get UUID
		return uUIDGetter.getUUID();
	}

	// ----------------------------------------------------------------------------------------
	//  Call to out to external source via interface to set screen as sleeping or not
	//  
	// ----------------------------------------------------------------------------------------
	public static void setScreenSleepSetting(boolean bEnableSleeping) {
		// Forwards directly; the interface must be set first.
		screenSleepSettingInterface.setScreenSleepSetting(bEnableSleeping);
	}

	// ----------------------------------------------------------------------------------------
	//  Call to out to external source via interface to show or hide ads
	//  
	// ----------------------------------------------------------------------------------------
	public static void updateAds(boolean bShow, boolean bEnableTestMode) {
		// Forwards directly; adsControllerInterface must be set first.
		adsControllerInterface.updateAds(bShow, bEnableTestMode);
	}


}
