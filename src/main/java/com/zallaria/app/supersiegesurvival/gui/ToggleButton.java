package com.zallaria.app.supersiegesurvival.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;

//TOGGLE BUTTON

public class ToggleButton extends GuiElement {
	
	//LOGGING TAG
	private static final String TAG = ToggleButton.class.getName();
	
	//TYPE
	public enum TYPE { SOUND, VIBRATION, SYNC, FLAG, WORLD };
	
	//PARAMETERS
	protected TYPE type; //USED FOR TYPE ENUM
    protected boolean noToggleOnTouch; //IF ENABLED, IT WILL NOT TOGGLE ON TOUCH AND WILL ONLY CALL THE CALLBACK FUNCION BACK WITH THE ACTIVATION OF TOUCH
  
    //REFERENCES
    protected KESprite keSpriteOn = null;
    protected KESprite keSpriteOff = null;
    
    //PROPERTY STATES
    protected float alpha = 1.0f;
    /**
     * Starts on and changes only through setState or a touch.
     */
    protected boolean on = true;
	
    //CONSTRUCTOR
    
    public ToggleButton(Canvas canvas, 
			KEGuiLayout layout,
			float posXInPercent, 
			float posYInPercent, 
			float widthInPercent,
			float heightInPercent,
			TYPE type,
			boolean noToggleOnTouch,
			float alpha
		) {
    	//send the positioning data to the element level parent
    	super(canvas, layout, posXInPercent, posYInPercent, widthInPercent, heightInPercent);
    	
    	//take on parameters
    	this.type = type;
    	this.noToggleOnTouch = noToggleOnTouch;
    	this.alpha = alpha;
    	
    	//reset inputs
    	keSpriteOn = null;
    	keSpriteOff = null;
    	    	
    	//inputs based TYPE
    	switch (type)
    	{
	    	// Each type picks an on and an off sprite. Flag and world use the same sprite for
	    	// both, so their off state shows only through reduced alpha.
	    	case SOUND:
	    		keSpriteOn = keSpriteSettingsSoundOn;
	    		keSpriteOff = keSpriteSettingsSoundOff;
	    	break;
	    	
	    	case VIBRATION:
	    		keSpriteOn = keSpriteSettingsVibrationOn;
	    		keSpriteOff = keSpriteSettingsVibrationOff;
	    	break;
	    	
	    	case SYNC:
	    		keSpriteOn = keSpriteSettingsSyncOn;
	    		keSpriteOff = keSpriteSettingsSyncOff;
	    	break;

	    	//FOR FLAG START WITH THE UNDEFINED FLAG SPRITE (THE COUNTRY FLAG IS LOADED WHEN DRAWING)
	    	case FLAG:
	    		keSpriteOn = keSpriteFlagUndefined;
	    		keSpriteOff = keSpriteFlagUndefined;
	    	break;
	    	
	    	case WORLD:
	    		keSpriteOn = keSpriteWorldIcon;
	    		keSpriteOff = keSpriteWorldIcon;
	    	break;
	    	
	    	default:
	    		Gdx.app.error(TAG, "Unknown button type!");
    		break;
    			
    	}
	}
	
	//SETTER
    
    public void setState(boolean state) // used to hardly set the state of the toggle (example GPs logic that decides on its own),
    									//	without triggering its callback
    {
    	// No callback, pulse or sound is triggered here.
    	on = state;
    }
	
	//UPDATE AND DRAW
	
	@Override
	public void updateAndDraw(RemappedBatcher grb, float currentLocalTime)
	{
		//update position and size if needed
		animatePosAndSize(currentLocalTime);
		
		//WE NEED TO FIRST GET THE CORRECT FLAG SPRITE BEFORE USING THE SPRITE DIMS AND THE DRAWING FUNCTION 
		if (type == TYPE.FLAG)
		{
			//GET THE DESIRED PLAYER RELATED DATA   
		    final Player.PlayerSelfPersistentData playerData = Player.getInstance().getPlayerSelfPersistentData();
			String flagName = playerData.countryName;    
		    
		    // The flag sprite is resolved every frame from the stored country name. A country
		    // change therefore shows without rebuilding the button.
		    keSpriteOn = getFlagSprite(flagName);
		    keSpriteOff = keSpriteOn;
		}
		 		
		//Select the correct keSprite for rendering
		final KESprite keSprite = (on ? keSpriteOn : keSpriteOff);
		
		//get render sizes
		final Vector2 size = layout.sizeInLayoutPercentToSizeInPixels(new Vector2(widthInPercent, heightInPercent));
		float scaleX = size.x / keSprite.nominalDimensionsInPixels.x;
		float scaleY = size.y / keSprite.nominalDimensionsInPixels.y;
			
		//get its rendering position
		Vector2 pos = layout.posInLayoutPercentToPosInPixels(new  Vector2(posXInPercent, posYInPercent));
		
		//draw
		
		//make its alpha a bit lower if of the flag/world type (advanced mode off)
		float a = alpha;
		
		// Flag and world buttons that are off are drawn at a quarter of their alpha; for example,
		// 0.8 gives 0.2. The other types show off through their own sprites.
		if ((type == TYPE.FLAG) || (type == TYPE.WORLD))
		{
			if (!on)
			{
				//set all to 25 percent
				a *= 0.25f;				
			}
		}
		
		//draw the button
		keSprite.draw(grb, pos.x, pos.y, scaleX, scaleY, 0.0f, true, a);	
		
	}

	//TOUCH HANDLERS

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button){
     
    	//init as UNPROCESSED (FALSE) by default
        boolean processed = false;   
        
        //if it is inside
        if (isInside(screenX, screenY))
        {
        	Gdx.app.log(TAG, "TOUCH DOWN");

        	//BASED ON THE CURRENT ACTION, REVERSE THE TOGGLE ON / OFF
        	if (!noToggleOnTouch)
        	{
	        	// The state flips before the callback, so the value sent is the new state. With
	        	// noToggleOnTouch the current state is sent unchanged, and no pulse or sound
	        	// plays.
	        	on = !on;
	
	            //pulse animation
	        	pulseAnimatedSize();
	           
	            //PLAY TAP AS WELL
	        	keSoundGuiTap.play();
        	}

            //NOW SEND CALLBACK
            canvas.guiElementCallback(this, (on ? 1 : 0));
            
            //AND RETURN THIS AS PROCESSED (TRUE)
            processed = true;            
        }
        
        //return the processed value
        return processed;
    }

}
