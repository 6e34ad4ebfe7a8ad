package com.zallaria.app.supersiegesurvival.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.AppConsts;
import com.zallaria.app.supersiegesurvival.player.CloudSync;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.FontsManager;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;

//STATS SUMMARY (score, rank, world)


public class StatsSummary extends GuiElementFramed {
	//LOGGING TAG
	private static final String TAG = StatsSummary.class.getName();
	
    //PARAMETERS
	protected boolean newDataIndication = false;

	//FONT
	
	protected BitmapFont font;
	
	//CONSTRUCTOR
	
	public StatsSummary(Canvas canvas, 
			KEGuiLayout layout,
			float posXInPercent, 
			float posYInPercent, 
			float widthInPercent,
			float heightInPercent
		)
	{
		//send the positioning data to the element level parent
    	super(canvas, layout, posXInPercent, posYInPercent, widthInPercent, heightInPercent);
    	
    	//open font
    	final String fontName = "Fonts/FontNormal.fnt";
    	FontsManager.openFont(fontName);
    	font = FontsManager.getFont(fontName); 
    	
    	//create
    	
    	if (Player.getInstance().getRecordBrokenDuringLastLevelFlag() == true)
    	{
    		// The record flag is read only once, here. The highlight and the periodic pulse last
    		// for this element's lifetime, even if the flag changes later.
    		newDataIndication = true;
    		
    		//also pulse it a bit
    		final boolean pulsePeriodicEnabled = true;
    		// The element grows to 1.5 times its size once every 6 units of local time.
    		final float sizeMagnificationAmount = 1.5f;
    		final float pulsePeriod = 6.0f;
    		pulseAnimatedSizePeriodically(pulsePeriodicEnabled, sizeMagnificationAmount, pulsePeriod);    		
    		
    	}
    	else {

    		newDataIndication = false;
    		
    	}
	}

	/**
	 * With no new data the colour is a fixed yellow (0.99, 0.99, 0.15). Otherwise that base is
	 * halved to (0.495, 0.495, 0.075) and blended toward white by a pulse in 0..1. For example, a
	 * pulse of 0.5 gives (0.7475, 0.7475, 0.5375).
	 */
	protected void setFontColor(BitmapFont font, float currentLocalTime)
	{
        float cMax = 1.0f;
        
        float r;
        float g;
        float b;
        
        if (newDataIndication == false)
        {
            
            //calculate
            
            r = cMax * AppConsts.STD_FONT_COLOR_R;
            g = cMax * AppConsts.STD_FONT_COLOR_G;
            b = cMax * AppConsts.STD_FONT_COLOR_B;
        }

        else
        {  
        	//start from a darker base color
        	cMax = 0.50f;
        	r = cMax * AppConsts.STD_FONT_COLOR_R;
        	g = cMax * AppConsts.STD_FONT_COLOR_G;
        	b = cMax * AppConsts.STD_FONT_COLOR_B;
            
            final float pulsePower = 15.0f; //(not frequency)
            
            // sin ranges over -1..1, so the pulse ranges over 0..1. 15 is an angular rate, so one
            // full cycle takes 2π/15, about 0.42 time units.
            float pulse = 0.50f + MathUtils.sin(pulsePower * currentLocalTime) * 0.50f;
            
            //blend between white and the base color
            r = 1.0f * pulse + (1.0f - pulse) * r;
            g = 1.0f * pulse + (1.0f - pulse) * g;
            b = 1.0f * pulse + (1.0f - pulse) * b;
        }
        
    	font.setColor(r, g, b, 1.0f);
	}
	
	//UPDATE AND DRAW
	
	@Override
	public void updateAndDrawInsideFrame(
			RemappedBatcher grb, 
			float currentLocalTime,
			float xInsideFrame, 
			float yInsideFrame, 
			float widthInsideFrame,
			float heightInsideFrame
	){
		//set font scale, its height and its scale to fit the desired provided height
		font.setColor(AppConsts.STD_FONT_COLOR_R, AppConsts.STD_FONT_COLOR_G, AppConsts.STD_FONT_COLOR_B, 1.0f);
		// The scale is reset to 1 first so getCapHeight returns the unscaled cap height. Otherwise
		// the ratio below would compound from frame to frame.
		font.setScale(1.0f);
		float fontOldCap = font.getCapHeight();
		// The cap height targets a quarter of the frame height, and the width is narrowed to 60
		// percent of the vertical scale. For example, a 120 px frame with a 20 px cap gives a new
		// cap of 30, scaleY 1.5 and scaleX 0.9.
		float fontNewCap = heightInsideFrame / 4.0f;
		float fontScaleY = fontNewCap / fontOldCap;
		float fontScaleX = fontScaleY * (0.60f);
		font.setScale(fontScaleX, fontScaleY);
		
		//iterators
		float currentY;
	    float currentX;
	    //we want to divide in 3 equal height sections
	    float dy = heightInsideFrame / 3.0f;
	    //and a single section taking the whole width
	    float dx = widthInsideFrame;
	    
	    
	    //GET THE DESIRED PLAYER RELATED DATA
	    
	    final Player.PlayerSelfPersistentData playerData = Player.getInstance().getPlayerSelfPersistentData();
	    
	    //SCORE ICON and POINTS
	    
	    float iconToTextRatio = 0.20f;
	    // The icon takes 20 percent of the row width and 80 percent of the row height. The label
	    // and the numbers start right after the icon column.
	    float textToIconRatio = (1.0f - iconToTextRatio);
	    
	    //DRAW ICON
	    
	    float scaleX = iconToTextRatio * dx / keSpriteSigmaIcon.nominalDimensionsInPixels.x;
	    float scaleY = textToIconRatio * dy / keSpriteSigmaIcon.nominalDimensionsInPixels.y;	    
	    currentX = xInsideFrame + 0.02f * dx;
	    // Rows stack from the bottom up: score in the top third (offset 2 dy), country rank in the
	    // middle (1 dy), world rank at the bottom (0). Each icon is lifted by 10 percent of a row.
	    currentY = yInsideFrame + 0.10f * dy + 2.00f * dy;	    
	    keSpriteSigmaIcon.draw(grb, currentX, currentY, scaleX, scaleY, 0.0f, true, 1.0f);
	    
	    //DRAW TEXT
	    font.draw(grb, " score", currentX + iconToTextRatio * dx, currentY + 0.15f * dy);
	    
	    //FLAG & RANK
	    
	    //DRAW ICON (FLAG)
	    final KESprite flagSprite = getFlagSprite(playerData.countryName);
	    scaleX = iconToTextRatio * dx / flagSprite.nominalDimensionsInPixels.x;
	    scaleY = textToIconRatio * dy / flagSprite.nominalDimensionsInPixels.y;	    
	    currentX = xInsideFrame + 0.02f * dx;
	    currentY = yInsideFrame + 0.10f * dy + 1.00f * dy;
	    flagSprite.draw(grb, currentX, currentY, scaleX, scaleY, 0.0f, true, 1.0f);
	    
	    //DRAW TEXT
	    font.draw(grb, " rank", currentX + iconToTextRatio * dx, currentY + 0.15f * dy);
	    
	    //WORLD & RANK
	    
	    //DRAW ICON (WORLD)
	    scaleX = iconToTextRatio * dx / keSpriteWorldIcon.nominalDimensionsInPixels.x;
	    scaleY = textToIconRatio * dy / keSpriteWorldIcon.nominalDimensionsInPixels.y;	    
	    currentX = xInsideFrame + 0.02f * dx;
	    currentY = yInsideFrame + 0.10f * dy + 0.00f * dy;
	    keSpriteWorldIcon.draw(grb, currentX, currentY, scaleX, scaleY, 0.0f, true, 1.0f);
	    
	    //DRAW TEXT
	    font.draw(grb, " rank", currentX + iconToTextRatio * dx, currentY + 0.15f * dy);
	    
	    //DRAW NUMBERS
		
		//POINTS
	    
	    //set the font color
	    setFontColor(font, currentLocalTime);
			    
	    //calculate the text alignment pos
	    float numbersX = currentX + (iconToTextRatio * dx) + font.getBounds(" score ").width;
	   
	    //draw it
        font.draw(grb, "" + (playerData.points1 + playerData.points2 + playerData.points3), 
        		numbersX, 
        		yInsideFrame + 2.25f * dy);
        
        //RANKS
        
        //determine the status of the cloud data for showing the correct ranks
        CloudSync.SYNC_STATE cloudSyncState = Player.getInstance().getCloudSyncState();
        
        // Ranks come from the cloud data only when sync is idle. Working or error draws the
        // animated icon in place of both rank numbers. Any other state leaves the rank area empty.
        if (cloudSyncState == CloudSync.SYNC_STATE.IDLE)
        {
        	//get the player cloud data
        	final Player.CloudData cloudData = Player.getInstance().getCloudData();
        	
        	//extract the ranks and the total numbers
        	final int cRank = cloudData.playerSelfData.rankCountry;
        	final int wRank = cloudData.playerSelfData.rankWorld;        	
        	final int cNum = cloudData.numberOfPlayersInTheSelfPlayerCountry;
        	final int wNum = cloudData.numberOfPlayersInTheWorld;
                	
        	//display them properly
	        font.draw(grb, "" + cRank + " / " + cNum, numbersX, yInsideFrame + 1.25f * dy);
	        font.draw(grb, "" + wRank + " / " + wNum, numbersX, yInsideFrame + 0.25f * dy);
        }
        else
       	if (cloudSyncState == CloudSync.SYNC_STATE.WORKING || cloudSyncState == CloudSync.SYNC_STATE.ERROR)
       	{
	        //draw the syncing animation when it is trying to sync in the background
	        float sizeV = dy * 1.80f;
	        // The icon is 1.33 times as wide as it is tall and spans 1.8 rows. It is centred at 70
	        // percent of the width, starting from the bottom row.
	        float sizeH = sizeV * 1.33f;
	        float x = currentX + 0.70f * dx - sizeH / 2.0f;
	        float y = currentY + 0.10f * dy;
	        
	        //DRAW THE ANIMATED SYNC ICON
	        drawAnimatedSyncIcon(grb, cloudSyncState, currentLocalTime, x, y, sizeH, sizeV);
        }
        
	} 
		 
	//A STATIC FUNCTION FOR RENDERING THE SYNCING ANIMATION (CAN BE USED BY MULTIPLE OBJECTS)
    public static void drawAnimatedSyncIcon(
    		RemappedBatcher grb,
    		CloudSync.SYNC_STATE cloudSyncState,
    		float animationProgressTime,
    		float x,
    		float y,
    		float dx,
    		float dy
    )
    {
    	// Nothing is drawn when idle. Otherwise the full icon goes behind and a half-scale overlay
    	// on top.
    	if (cloudSyncState != CloudSync.SYNC_STATE.IDLE)
    	{
        	float scaleX, scaleY;
        	KESprite keSprite = null;        
        	float offsetX, offsetY;
	        
	        //THE SYNC ICON BEHIND (NORMAL)
	        keSprite = keSpriteSyncIcon;
	        scaleX = dx / keSprite.nominalDimensionsInPixels.x;
	        scaleY = dy / keSprite.nominalDimensionsInPixels.y;
	        // The overlay is drawn at half scale. These offsets centre it horizontally on the icon
	        // and put its centre at 15 percent of the icon height. The progress frames reuse the
	        // offsets computed from the failed sprite.
	        offsetX = (keSprite.nominalDimensionsInPixels.x / 2.0f - (keSpriteSyncAnimFailed.nominalDimensionsInPixels.x / 2.0f) / 2.0f) * scaleX;
	        offsetY = (keSprite.nominalDimensionsInPixels.y * 0.15f - (keSpriteSyncAnimFailed.nominalDimensionsInPixels.y / 2.0f) / 2.0f) * scaleY;
	        keSprite.draw(grb, x, y, scaleX, scaleY, 0.0f, true, 1.0f);	
	        
	        //DRAW THE SYNC ANIM SPRITE ON TOP
	        if (cloudSyncState == CloudSync.SYNC_STATE.ERROR)
	        {
	        	keSpriteSyncAnimFailed.draw(grb, x + offsetX, y + offsetY, scaleX / 2.0f, scaleY / 2.0f, 0.0f, true, 1.0f);	
	        }
	        if (cloudSyncState == CloudSync.SYNC_STATE.WORKING)
	        {
	        	// The animation runs at 10 frames per time unit and cycles over its frames. For
	        	// example, time 1.25 gives 12 % 4 = 0.
	        	final int progressFrame = (int)(animationProgressTime * 10.0f) % SYNC_ANIM_PROGRESS_FRAMES;
	        	keSpriteSyncAnimProgress[progressFrame].draw(grb, x + offsetX, y + offsetY, scaleX / 2.0f, scaleY / 2.0f, 0.0f, true, 1.0f);	
	        }	        
    	}
    }
	
	//TOUCH HANDLERS
	
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button){
     
    	//init as UNPROCESSED (FALSE) by default
        boolean processed = false;   
        
        //if it is inside
        if (isInside(screenX, screenY))
        {

            //pulse animation
        	pulseAnimatedSize();
        	// Always reports 1 to the canvas and consumes the touch.
        	Gdx.app.log(TAG, "TOUCH DOWN");

            //FORWARD IT TO THE CANVAS 
            canvas.guiElementCallback(this, 1);
            
            //AND RETURN ACTIVE (TRUE)
            processed = true;            
        }
        
        //return the resulting value
        return processed;
    }

}
