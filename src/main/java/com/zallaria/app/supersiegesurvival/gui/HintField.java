/*
 * Draws a framed panel with two text lines on its left three quarters and a sprite on its right
 * quarter. The constructor opens the shared normal font and the menu texture atlas, and picks the
 * sprite from that atlas by name. Each draw rescales font and sprite to the current inner frame
 * size, and touchDown only reports whether a touch fell inside.
 */
package com.zallaria.app.supersiegesurvival.gui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.zallaria.app.supersiegesurvival.AppConsts;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.FontsManager;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;
import com.zallaria.ke.TextureAtlasManager;

// Simple frame with a sprite and two lines of text
// It can be used for hints, messages etc.

public class HintField extends GuiElementFramed {
    private static final String TAG = HintField.class.getName();

    // Graphical
    protected BitmapFont font;
    protected KESprite sprite;
    protected String line1;
    protected String line2;


    public HintField(Canvas canvas, KEGuiLayout layout, float posXInPercent, float posYInPercent, float widthInPercent, float heightInPercent,
    		String textLine1, String textLine2, String spriteFileName) {
        super(canvas, layout, posXInPercent, posYInPercent, widthInPercent, heightInPercent);

        // ----------
        // load text
        String fontName = "Fonts/FontNormal.fnt";
        FontsManager.openFont(fontName);
        this.font = FontsManager.getFont(fontName);
        

        String atlasFileName = "TexturePacks/Menus/pack";
        TextureAtlasManager.openTextureAtlas(atlasFileName);
        this.sprite = TextureAtlasManager.createKESprite(atlasFileName, spriteFileName, 0.0f, 100.0f);


        this.line1 = textLine1;
        this.line2 = textLine2;

    }

    @Override
    public void updateAndDrawInsideFrame(RemappedBatcher batcher, float currentLocalTime, float xInsideFrame, float yInsideFrame, float widthInsideFrame, float heightInsideFrame) {

    	// Share of the inner width given to text; the sprite gets the remaining 25% at the right
    	// edge.
    	float widthTextGraphicsRatio = 0.75f;
    	
    	
    	// ----------------------
        // draw text with scaling in order to adapt to button size
    	
        font.setColor(AppConsts.STD_FONT_COLOR_R, AppConsts.STD_FONT_COLOR_G, AppConsts.STD_FONT_COLOR_B, 1.0f);

        // Reset to unit scale first so getCapHeight returns the font's own cap height, not one
        // left scaled by an earlier draw.
        font.setScale(1.0f);
        
        float fontOldCap = font.getCapHeight();
        // Each line gets 42% of the inner height, so two lines fit in the two halves; e.g. a 100
        // px high frame yields a 42 px cap.
        float fontNewCap = 0.42f * heightInsideFrame;
        float fontScaleY = fontNewCap / fontOldCap;
        float fontScaleX = 0.6f * fontScaleY;
        font.setScale(fontScaleX, fontScaleY);

        // Example: a 200 px inner width gives the sprite 50 px, drawn from x + 150.
        float scaleX = (1-widthTextGraphicsRatio) * widthInsideFrame / sprite.nominalDimensionsInPixels.x;
        float scaleY = heightInsideFrame / sprite.nominalDimensionsInPixels.y;
        sprite.draw(batcher, xInsideFrame + widthTextGraphicsRatio * widthInsideFrame, yInsideFrame, scaleX, scaleY, 0.0f, true, 1.0f);
        
        // Both lines are lifted by 10% of the cap, line1 from the vertical middle and line2 from
        // the bottom; a 42 px cap gives a 4.2 px lift.
        float textVertOffset = 0.1f * fontNewCap;
        font.draw(batcher, line1, xInsideFrame, yInsideFrame + heightInsideFrame/2 + textVertOffset);
        font.draw(batcher, line2, xInsideFrame, yInsideFrame + textVertOffset);

        
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {

        boolean processed = false;
        // Touches inside are claimed by returning true but trigger nothing.
        if(isInside(x,y)) {
            processed = true;
        }
        
        return processed;
    }


    
}
