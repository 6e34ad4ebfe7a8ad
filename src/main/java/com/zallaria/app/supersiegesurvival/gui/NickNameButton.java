/*
 * Shows the player's nickname in a button and, once tapped, opens an on-screen keyboard in a
 * separate drop-down rectangle for editing it. Tapping the collapsed button calls expand, which
 * reloads the saved nickname; while expanded, touchDown maps touches to keys of the shared static
 * key table and edits nickName, OK calls collapse(true) to store a changed name through Player,
 * and a touch outside the drop-down or the back/escape key calls collapse(false) to restore the
 * old one. The draw pass recomputes the keyboard's pixel rectangle each frame, and touchDown
 * reuses that rectangle for hit testing.
 */
package com.zallaria.app.supersiegesurvival.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.zallaria.app.supersiegesurvival.AppConsts;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.FontsManager;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;

import java.util.ArrayList;
import java.util.Arrays;

// Nick name button that expands into an on-screen keyboard

public class NickNameButton extends GuiElementFramed {

    ///////////////////////////////////
    // Nested class ///////////////////
    public static class Key {
        /**
         * Label drawn on the key and the text appended to the nickname when pressed; "OK" and "<="
         * are handled as commands instead.
         */
        public String name;
        /**
         * Top-left corner in key units: x from the keyboard's left edge, y counted downward from
         * its top edge; both are multiplied by the per-unit pixel size when drawn or hit-tested.
         */
        public float x;
        public float y;
        /**
         * Width and height in key units; a normal key is 1 unit inside a step of U, leaving a 0.1
         * unit gap.
         */
        public float dx;
        public float dy;
        public float lastPressTime;    // time of the last press, for the press animation

        /**
         * Default size is one unit square; lastPressTime starts far in the past so the press
         * animation test dt < 0.5 fails until the first press.
         */
        Key(String name, float x, float y) {
            this.name = new String(name);
            this.x = x;
            this.y = y;
            this.dx = 1.0f;
            this.dy = 1.0f;
            this.lastPressTime = -1000;    // never
        }

        Key(String name, float x, float y, float dx, float dy) {
            this.name = new String(name);
            this.x = x;
            this.y = y;
            this.dx = dx;
            this.dy = dy;
            this.lastPressTime = -1000;    // never
        }

        /**
         * Copies every field, including the last press time.
         */
        Key(Key src) {
            this.name = new String(src.name);
            this.x = src.x;
            this.y = src.y;
            this.dx = src.dx;
            this.dy = src.dy;
            this.lastPressTime = src.lastPressTime;
        }
    }


    private static final String TAG = NickNameButton.class.getName();

    // Logical constants
    protected static final int MAX_NICK_LENGTH = 20;

    // Logical variables
    protected String nickNameBeforeExpanding = null;
    /**
     * Working copy edited by the keyboard; nickNameBeforeExpanding keeps the saved value so
     * collapse can restore it or detect a change.
     */
    protected String nickName = null;


    // Graphical
    protected BitmapFont font;
    protected KESprite sprite;

    /**
     * Drop-down rectangle in layout percent, converted to pixels on each draw and compared
     * directly in isInside while expanded.
     */
    protected float comboDropDownPosXInPercent;
    protected float comboDropDownPosYInPercent;
    protected float comboDropDownWidthInPercent;
    protected float comboDropDownHeightInPercent;

    // Keyboard
    protected boolean isExpanded;    // false = button collapsed
    /**
     * Keyboard pixel position and size, set on each draw while expanded and shrunk during the
     * opening animation; touchDown reads them, so taps are tested against the last drawn geometry.
     */
    protected Vector2 expandedPos;
    protected Vector2 expandedSize;
    /**
     * Canvas time of the last expand, start of the 0.5 s opening animation.
     */
    protected float expandingTime;    // time of the expand event
    
    /**
     * Each key fills 1.0 unit of a 1.1 unit step, leaving a 0.1 unit gap the same as M.
     */
    protected static final float U = 1.1f;    // key's step

    /**
     * The widest row ends at the OK key: 0.6 + 12 * 1.1 + 1.7 = 15.5 units; the height spans five
     * rows: 4 * 1.1 + 0.1 + 1.0 = 5.5, plus a 0.1 margin.
     */
    protected static final float KEYBOARD_DX = 15.500001f;    // keyboard width in key units
    protected static final float KEYBOARD_DY = 5.6f;          // keyboard height in key units

    // keyboard offsets
    protected static final float offset1 = 0.1f;
    /**
     * Left indents of each row in key units, giving the staggered layout.
     */
    protected static final float offsetQ = 0.6f;
    protected static final float offsetA = 0.8f;
    protected static final float offsetZ = 2.1f;
    protected static final float offsetS = 3.1f;

    protected static final float M = 0.1f;    // margins between keys

    /**
     * Static, so every NickNameButton shares these keys and their lastPressTime values. Rows run
     * top to bottom; OK is 2.1 units tall so it spans the Q and A rows (1.0 + 1.1), and the space
     * key is 4.4 units wide, four steps.
     */
    public static ArrayList<Key> buttonsList = new ArrayList<Key>(Arrays.asList (
    	new Key("1",            offset1, U * 0 + M),
    	new Key("2",            offset1 + U * 1, U * 0 + M),
    	new Key("3",            offset1 + U * 2, U * 0 + M),
    	new Key("4",            offset1 + U * 3, U * 0 + M),
    	new Key("5",            offset1 + U * 4, U * 0 + M),
    	new Key("6",            offset1 + U * 5, U * 0 + M),
    	new Key("7",            offset1 + U * 6, U * 0 + M),
    	new Key("8",            offset1 + U * 7, U * 0 + M),
    	new Key("9",            offset1 + U * 8, U * 0 + M),
    	new Key("0",            offset1 + U * 9, U * 0 + M),
    	new Key("-",            offset1 + U * 10, U * 0 + M),
    	new Key("=",            offset1 + U * 11, U * 0 + M),
    	new Key("<=",           offset1 + U * 12, U * 0 + M,     2.1f,  1.0f),
    	new Key("Q",            offsetQ + U * 0, U * 1 + M),
    	new Key("W",            offsetQ + U * 1, U * 1 + M),
    	new Key("E",            offsetQ + U * 2, U * 1 + M),
    	new Key("R",            offsetQ + U * 3, U * 1 + M),
    	new Key("T",            offsetQ + U * 4, U * 1 + M),
    	new Key("Y",            offsetQ + U * 5, U * 1 + M),
    	new Key("U",            offsetQ + U * 6, U * 1 + M),
    	new Key("I",            offsetQ + U * 7, U * 1 + M),
    	new Key("O",            offsetQ + U * 8, U * 1 + M),
    	new Key("P",            offsetQ + U * 9, U * 1 + M),
    	new Key("[",            offsetQ + U * 10, U * 1 + M),
    	new Key("]",            offsetQ + U * 11, U * 1 + M),
    	new Key("OK",           offsetQ + U * 12, U * 1 + M,     1.7f,       2.1f),
    	
    	new Key("A",            offsetA + U * 0, U * 2 + M),
    	new Key("S",            offsetA + U * 1, U * 2 + M),
    	new Key("D",            offsetA + U * 2, U * 2 + M),
    	new Key("F",            offsetA + U * 3, U * 2 + M),
    	new Key("G",            offsetA + U * 4, U * 2 + M),
    	new Key("H",            offsetA + U * 5, U * 2 + M),
    	new Key("J",            offsetA + U * 6, U * 2 + M),
    	new Key("K",            offsetA + U * 7, U * 2 + M),
    	new Key("L",            offsetA + U * 8, U * 2 + M),
    	new Key(":",            offsetA + U * 9, U * 2 + M),
    	new Key("@",            offsetA + U * 10, U * 2 + M),

    	new Key("Z",            offsetZ + U * 0, U * 3 + M),
    	new Key("X",            offsetZ + U * 1, U * 3 + M),
    	new Key("C",            offsetZ + U * 2, U * 3 + M),
    	new Key("V",            offsetZ + U * 3, U * 3 + M),
    	new Key("B",            offsetZ + U * 4, U * 3 + M),
    	new Key("N",            offsetZ + U * 5, U * 3 + M),
    	new Key("M",            offsetZ + U * 6, U * 3 + M),
    	new Key(",",            offsetZ + U * 7, U * 3 + M),
    	new Key(".",            offsetZ + U * 8, U * 3 + M),
    	new Key("?",            offsetZ + U * 9, U * 3 + M),
    	new Key("!",            offsetZ + U * 10, U * 3 + M),
    	new Key("#",            offsetZ + U * 11, U * 3 + M),

    	new Key(" ",            offsetS + U * 0, U * 4 + M,      4.4f, 1.0f),
    	new Key("*",            offsetS + U * 5, U * 4 + M),
    	new Key("+",            offsetS + U * 6, U * 4 + M),
    	new Key("(",            offsetS + U * 7, U * 4 + M),
    	new Key(")",            offsetS + U * 8, U * 4 + M),
    	new Key("<",            offsetS + U * 9, U * 4 + M),
    	new Key(">",            offsetS + U * 10, U * 4 + M)
    	
    ));

    
    /**
     * The first four percentages place the button and the last four the keyboard drop-down; the
     * nickname is read once here so the collapsed button shows the saved value.
     */
    public NickNameButton(Canvas canvas, KEGuiLayout layout, float posXInPercent, float posYInPercent, float widthInPercent, float heightInPercent,
            float comboDropDownPosXInPercent, float comboDropDownPosYInPercent,
            float comboDropDownWidthInPercent, float comboDropDownHeightInPercent) {
        super(canvas, layout, posXInPercent, posYInPercent, widthInPercent, heightInPercent);

        this.comboDropDownPosXInPercent = comboDropDownPosXInPercent;
        this.comboDropDownPosYInPercent = comboDropDownPosYInPercent;
        this.comboDropDownWidthInPercent = comboDropDownWidthInPercent;
        this.comboDropDownHeightInPercent = comboDropDownHeightInPercent;

        // ----------
        // load text
        this.isExpanded = false;
        this.expandingTime = 0.0f;
        
        String fontName = "Fonts/FontNormal.fnt";
        FontsManager.openFont(fontName);
        this.font = FontsManager.getFont(fontName);
        // Keyboard background; the individual keys are drawn with keSpriteKeyboardKey.
        this.sprite = keSpriteKeyboard;

        // get old nick
        this.nickNameBeforeExpanding = Player.getInstance().getPlayerSelfPersistentData().nickName;
        this.nickName = this.nickNameBeforeExpanding;

    }

    @Override
    public void updateAndDrawInsideFrame(RemappedBatcher batcher, float currentLocalTime, float xInsideFrame, float yInsideFrame, float widthInsideFrame, float heightInsideFrame) {
    	
    	// ----------------------
        // draw text with scaling in order to adapt to button size
    	
        font.setColor(AppConsts.STD_FONT_COLOR_R, AppConsts.STD_FONT_COLOR_G, AppConsts.STD_FONT_COLOR_B, 1.0f);

        // Unit scale first so the cap height read next is the font's own value.
        font.setScale(1.0f);
        
        float fontOldCap = font.getCapHeight();
        // Nickname text is 70% of the inner height, drawn 30% narrower than tall.
        float fontNewCap = 0.70f * heightInsideFrame;
        float fontScaleY = fontNewCap / fontOldCap;
        float fontScaleX = 0.7f * fontScaleY;
        font.setScale(fontScaleX, fontScaleY);

        float x = xInsideFrame;
        float y = yInsideFrame;
        
        float textHorizOffset = 0.0f * widthInsideFrame;
        float textVertOffset = 0.20f * heightInsideFrame;

        float maxTextDx = 0.99f * widthInsideFrame;
        // Measured with a trailing underscore so the scale stays the same whether the blinking
        // cursor is shown or not; if too wide, only the horizontal scale shrinks, e.g. 300 px of
        // text against a 198 px limit scales X by 0.66.
        float textDx = font.getBounds(this.nickName + "_").width;
        if (textDx > maxTextDx) {
        	font.setScale(fontScaleX * maxTextDx / textDx, fontScaleY);
        }
        
        String cursor = "";
        if (isExpanded) {
        	// Cursor blinks in 0.25 s steps: at t = 0.3, (int)1.2 = 1 is odd so it is hidden; at t
        	// = 0.6, (int)2.4 = 2 shows it.
        	if ( ((int)(4.0f*currentLocalTime)) % 2 == 0) {
        		cursor = "_";
        	}
        }
        
        font.draw(batcher, this.nickName + cursor, x + textHorizOffset, y + textVertOffset);
        font.setScale(fontScaleX, fontScaleY);
        
        
        
        if (isExpanded) {
        	// update dynamic keyboard position
        	this.expandedPos = this.layout.posInLayoutPercentToPosInPixels(new Vector2(this.comboDropDownPosXInPercent, this.comboDropDownPosYInPercent));
            this.expandedSize = this.layout.sizeInLayoutPercentToSizeInPixels(new Vector2(this.comboDropDownWidthInPercent, this.comboDropDownHeightInPercent));

            // animated expanding
            float dt = this.canvas.getCurrentLocalTime() - this.expandingTime;
            // For 0.5 s after expanding, the size grows linearly from zero to full while y is
            // raised by the missing height, keeping the top edge fixed; at dt = 0.25 the keyboard
            // is half size and its bottom sits half the full height above its final place.
            if (dt >= 0.0f && dt < 0.5f) {
            	this.expandedPos.y += this.expandedSize.y - this.expandedSize.y * ( 2.0f * dt);
            	this.expandedSize.x *= 2.0f * dt;
            	this.expandedSize.y *= 2.0f * dt;
            }

            // draw the keyboard
            drawKeyboard(batcher);
        	
        }
    	
    }

    /**
     * Does nothing if already open. Reloads the nickname from persistent data so editing starts
     * from the saved value, and clears every key's press animation.
     */
    public void expand() {
    	if (!isExpanded) {
    		this.pulseAnimatedSize();
            keSoundGuiTap.play();
    		this.expandingTime = this.canvas.getCurrentLocalTime();
    		this.nickNameBeforeExpanding = Player.getInstance().getPlayerSelfPersistentData().nickName;
    		this.nickName = this.nickNameBeforeExpanding;
    		
    		clearTouchHistory();
    		
    		isExpanded = true;
    	}
    }
    
    /**
     * Does nothing if already closed. With bSaveNick the edited name goes to Player only when it
     * differs from the value loaded at expand; otherwise the edits are dropped by restoring that
     * value.
     */
    public void collapse(boolean bSaveNick) {
    	if (isExpanded) {
    		this.pulseAnimatedSize();
            keSoundGuiTap.play();
    		
    		if (bSaveNick) {
        		if (!this.nickName.equals(this.nickNameBeforeExpanding)) {
        			Player.getInstance().setPlayerNickName(this.nickName);
        		}
        	}
    		else {
    			this.nickName = this.nickNameBeforeExpanding;
    		}
    		clearTouchHistory();
    		
    		isExpanded = false;
    	}
    }

    /**
     * Resets every key of the shared list to the never-pressed time, so no press animation carries
     * over between openings.
     */
    protected void clearTouchHistory() {
		for (int i=0; i<NickNameButton.buttonsList.size(); i++) {
			NickNameButton.buttonsList.get(i).lastPressTime = -1000.0f;
		}

    }
    
	protected void drawKeyboard(RemappedBatcher batcher) {
        
        // Background stretched to the current, possibly still animating, keyboard rectangle.
        float scaleX = this.expandedSize.x / sprite.nominalDimensionsInPixels.x;
        float scaleY = this.expandedSize.y / sprite.nominalDimensionsInPixels.y;
        sprite.draw(batcher, this.expandedPos.x, this.expandedPos.y, scaleX, scaleY, 0.0f, true, 1.0f);
        
        float x, y;
        Key key;
        font.setScale(1.0f);
        // Pixel size of one key unit, so key geometry scales with the keyboard; e.g. a 620 px wide
        // keyboard gives 620 / 15.5 = 40 px per unit.
        float keyDx = this.expandedSize.x / KEYBOARD_DX;
        float keyDy = this.expandedSize.y / KEYBOARD_DY;
        
        
        
        // set uniform key text scale based on the OK label
        float fontOldCap = font.getCapHeight();
        // Cap height is 60% of one unit's height; only the horizontal scale shrinks if "OK" would
        // exceed 80% of a unit's width.
        float fontNewCap = 0.60f * keyDy;
        float fontScaleY = fontNewCap / fontOldCap;
        float fontScaleX = 0.7f * fontScaleY;
        font.setScale(fontScaleX, fontScaleY);
        
        String sampleText = "OK"; 
        float maxTextDx = 0.8f * keyDx;
        float textDx = font.getBounds(sampleText).width;
        if (textDx > maxTextDx) {
        	font.setScale(fontScaleX * maxTextDx / textDx, fontScaleY);
        }
        
        
        for (int i=0; i<buttonsList.size(); i++) {
        	key = buttonsList.get(i);
            x = this.expandedPos.x + key.x * keyDx;
            // Screen y grows upward while key.y counts down from the keyboard top, so y is the
            // key's top edge, the same convention touchDown tests against.
            y = this.expandedPos.y + this.expandedSize.y - key.y * keyDy;
            
            scaleX = (key.dx * keyDx) / keSpriteKeyboardKey.nominalDimensionsInPixels.x;
            scaleY = (key.dy * keyDy) / keSpriteKeyboardKey.nominalDimensionsInPixels.y;
            
            
            // animated touchDown
            float dt = this.canvas.getCurrentLocalTime() - key.lastPressTime;
            
            // Text anchor is taken before the press animation so labels stay still while the key
            // pulses.
            float textX = x;
            float textY = y;
            
            // A pressed key starts at 1.5x its size and shrinks back over 0.5 s; shifting x left
            // and y up by half the extra size keeps it centred, e.g. at dt = 0 a 40 px key becomes
            // 60 px and moves 10 px left.
            if (dt >= 0.0f && dt < 0.5f) {
            	scaleX *= 1.0f + (0.5f - dt) * 1.0f; 
            	scaleY *= 1.0f + (0.5f - dt) * 1.0f;
            	x -= (key.dx * keyDx) * (0.5f - dt) / 2.0f;
            	y += (key.dy * keyDy) * (0.5f - dt) / 2.0f;
            }
            
            
            keSpriteKeyboardKey.draw(batcher, x, y, scaleX,scaleY, 0.0f, true, 1.0f);
            
            
        	
            font.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            
            // Label is centred across the key width and lowered by 0.75 unit heights plus half the
            // extra height of tall keys, so OK at 2.1 units drops a further 0.55 units.
            font.drawMultiLine(batcher, key.name, textX, textY - 0.75f * keyDy - (key.dy-1.0f) * keyDy/2, key.dx * keyDx, BitmapFont.HAlignment.CENTER);
        }
        
	}	
    

    @Override
    protected boolean isInside(float uiX, float uiY) {
    	
    	// Starts true; the expanded branch clears it when the point lies outside the drop-down in
    	// either axis, with the edges counted as inside.
    	boolean result = true;
    	
    	// While expanded the button area itself is not tested; only the drop-down counts.
    	if (!isExpanded) {
    		// check button
    		result = super.isInside(uiX, uiY);
    	}
    	else {
    			
    		// check combo drop down
    		Vector2 pos = layout.posInInvertedUICoordSystemToPosInRenderTargetAreaPercent(new Vector2(uiX,uiY));
    		
    		if (pos.x < this.comboDropDownPosXInPercent || pos.x > this.comboDropDownPosXInPercent + this.comboDropDownWidthInPercent) {
    			result = false;
    		}
    		else if (pos.y < this.comboDropDownPosYInPercent || pos.y > this.comboDropDownPosYInPercent + this.comboDropDownHeightInPercent) {
    			result = false;
    		}
    	}
    	
    	return result;
    }    
    
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {

        boolean processed = false;
        
        if(isInside(x,y)) {
            Gdx.app.log(TAG, "NICK NAME: TOUCH DOWN");

            if (!isExpanded) {
            	
            	// expand the combo box
            	expand();	        
            }
            else {
            	
            	// check keys
                Vector2 p = this.layout.posInInvertedUICoordSystemToPosInRenderTargetAreaUnits(new Vector2(x,y));
                // Converted through render-target percent into the same layout pixel space as
                // expandedPos and expandedSize, so keys can be compared directly.
                p = this.layout.posInUIAreaPixelsToPosInRenderTargetPercent(p);
                p = this.layout.posInLayoutPercentToPosInPixels(p);
                
                float px = p.x;
                float py = p.y;
                
                // Same unit sizes as drawKeyboard; during the opening animation expandedSize is
                // the partly grown size from the last draw.
                float keyDx = this.expandedSize.x / KEYBOARD_DX;
                float keyDy = this.expandedSize.y / KEYBOARD_DY;
                Key key;
                float kx, ky, kdx, kdy;
                
                for (int i=0; i<buttonsList.size(); i++) {
                	key = buttonsList.get(i);
                    kx = this.expandedPos.x + key.x * keyDx;
                    ky = this.expandedPos.y + this.expandedSize.y - key.y * keyDy;
                    kdx = key.dx * keyDx;
                    kdy = key.dy * keyDy;
                    
                    // A key spans from its top edge ky down to ky - kdy; touches in the gaps
                    // between keys match nothing.
                    if (px > kx && px < kx + kdx && py < ky && py >= ky - kdy) {
                    	
            			// this is a button
            			if (!key.name.equals("OK")) {
            				// OK gets no click here since collapse plays the tap sound; each
            				// click's pitch varies randomly within 5% either way.
            				long soundId = keSoundKeyPress.play();
            				keSoundKeyPress.setPitch(soundId, 1.0f + MathUtils.random(-0.05f, +0.05f));
            			}
            			key.lastPressTime = this.canvas.getCurrentLocalTime();
                    	
                    	// special keys
                    	if (key.name.equals("OK")) {
                    		
                       		collapse(true);
                    	} else if (key.name.equals("<=")) {
                    		// delete
                    		if (this.nickName.length() > 1) {
                    			this.nickName = this.nickName.substring(0, this.nickName.length()-1);
                    		}
                    		else if (this.nickName.length() == 1) {
                    			this.nickName = "";
                    		}                    		
                    	}
                    	else {
                    		// normal key
                    		// limit number of letters added
                    		if (this.nickName.length() < MAX_NICK_LENGTH) {
                    			this.nickName = this.nickName + key.name;
                    		}
                    	}
                    }
                }
            }
            
            // Every touch inside is consumed, including those landing in gaps between keys.
            processed = true;
        }
        else {
        	// A touch outside closes the keyboard and discards the edits, yet is still reported as
        	// not processed.
        	collapse(false);
        }
        
        return processed;
    }
    
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {

        boolean processed = false;
        // Touches inside are consumed without any action.
        if(isInside(x,y)) {
            Gdx.app.log(TAG, "TOUCH UP");

            processed = true;
        }
        return processed;
    }    
    
    

    @Override
    public boolean touchDragged(int x, int y, int pointer) {

        boolean processed = false;
        // Drags inside are consumed without any action.
        if(isInside(x,y)) {
            Gdx.app.log(TAG, "TOUCH DRAGGED");

            processed = true;
        }
        return processed;

    }
    
    @Override
    public boolean keyDown(int keycode) {
        
        boolean processed = false;
        if (isExpanded) {
	        // Only while open; cancels editing like a touch outside, restoring the saved name.
	        if (keycode == 4 || keycode == 131) {   // back key or simulated escape on PC
	        	collapse(false);

	            processed = true;
	        }
        }
        return processed;
    }

}
