/*
 * Shows a level icon filling its frame, with the player's best score for that level written over
 * its lower-left corner, and reports taps to the owning canvas. The level number given to the
 * constructor selects both the icon and which persisted score field is read, for 0, 1 and 2. On
 * each draw the score is fetched again from the player's persistent data, so it shows the latest
 * saved value.
 */
package com.zallaria.app.supersiegesurvival.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.zallaria.app.supersiegesurvival.AppConsts;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.FontsManager;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;

// Level selection button showing the level icon and its max score

public class LevelButton extends GuiElementFramed {
    private static final String TAG = LevelButton.class.getName();

    /**
     * Used in the constructor to pick the icon and on every draw to pick the score field: 0 reads
     * points1, 1 reads points2, 2 reads points3.
     */
    protected int levelNumber;

    // Graphical
    protected BitmapFont font;
    protected KESprite sprite;


    public LevelButton(Canvas canvas, KEGuiLayout layout, float posXInPercent, float posYInPercent, float widthInPercent, float heightInPercent,
            int levNo) {
        super(canvas, layout, posXInPercent, posYInPercent, widthInPercent, heightInPercent);

        
        // save number

        this.levelNumber = levNo;

        // ----------
        // load text
        
        String fontName = "Fonts/FontNormal.fnt";
        FontsManager.openFont(fontName);
        this.font = FontsManager.getFont(fontName);
        
        // Only 0, 1 and 2 are mapped to an icon; any other number is logged as an error and no
        // icon is chosen.
        switch (levNo) {
	        case 0:
	        	this.sprite = keSpriteLevelDesertIcon;
	        	break;
	        case 1:
	        	this.sprite = keSpriteLevelCoastIcon;
	        	break;
	        case 2:
	        	this.sprite = keSpriteLevelWinterIcon;
	        	break;
	        default:
	        	Gdx.app.error(TAG, "Unknown level number!");
	        	break;
        }
        
    }

    @Override
    public void updateAndDrawInsideFrame(RemappedBatcher batcher, float currentLocalTime, float xInsideFrame, float yInsideFrame, float widthInsideFrame, float heightInsideFrame) {	    	
    	// ----------------------
        // draw text with scaling in order to adapt to button size
    	
        font.setColor(AppConsts.STD_FONT_COLOR_R, AppConsts.STD_FONT_COLOR_G, AppConsts.STD_FONT_COLOR_B, 1.0f);

        // Reset to unit scale so getCapHeight reports the unscaled cap height before the new scale
        // is derived from it.
        font.setScale(1.0f);
        
        float fontOldCap = font.getCapHeight();
        // Text cap height is 12% of the frame height, drawn 30% narrower than tall; e.g. a 200 px
        // high frame gives 24 px caps.
        float fontNewCap = 0.12f * heightInsideFrame;
        float fontScaleY = fontNewCap / fontOldCap;
        float fontScaleX = 0.7f * fontScaleY;
        font.setScale(fontScaleX, fontScaleY);

        // The icon is stretched over the whole inner rectangle, so its aspect ratio follows the
        // frame.
        float scaleX = widthInsideFrame / sprite.nominalDimensionsInPixels.x;
        float scaleY = heightInsideFrame / sprite.nominalDimensionsInPixels.y;
        sprite.draw(batcher, xInsideFrame, yInsideFrame, scaleX, scaleY, 0.0f, true, 1.0f);
        
    	// The label sits one cap height above the score line, which is drawn at the frame bottom,
    	// so the two stack directly.
    	font.draw(batcher, "Max score", xInsideFrame, yInsideFrame + fontNewCap);
    	String scoreStr;
        switch (levelNumber) {
	        case 0:
	        	scoreStr =  "" + Player.getInstance().getPlayerSelfPersistentData().points1;
	        	break;
	        case 1:
	        	scoreStr =  "" + Player.getInstance().getPlayerSelfPersistentData().points2;
	        	break;
	        case 2:
	        	scoreStr =  "" + Player.getInstance().getPlayerSelfPersistentData().points3;
	        	break;
	        default:
	        	// Shown when the level number has no matching score field.
	        	scoreStr = "???";
	        	break;
        }
    	font.draw(batcher, scoreStr, xInsideFrame, yInsideFrame);

    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {

        boolean processed = false;
        if(isInside(x,y)) {
        	// A touch inside gives pulse and tap-sound feedback, then notifies the canvas with
        	// code 1.
        	this.pulseAnimatedSize();
            keSoundGuiTap.play();
            Gdx.app.log(TAG, "TOUCH DOWN");
            canvas.guiElementCallback(this, 1);            			
            
            processed = true;
        }
        
        return processed;
    }
 
}
