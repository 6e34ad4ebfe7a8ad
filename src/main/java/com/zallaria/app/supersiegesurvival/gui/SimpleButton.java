package com.zallaria.app.supersiegesurvival.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;

/**
 * A tap button that draws one fixed sprite picked by its type. A touch inside it reports value 1
 * to the canvas and consumes the touch.
 */
public class SimpleButton extends GuiElement {
	
	//LOGGING TAG
	private static final String TAG = SimpleButton.class.getName();
	
	//TYPE
	public enum TYPE { SETTINGS, MENU, REFRESH, BACK, SKIP, YES, NO, HELP };

	//NO ALPHA PARAMETER
	
    //PARAMETERS
    protected boolean playTapSoundOnAction = false;
  
    //REFERENCES
    protected KESprite keSprite = null;
    
    //SETTERS
    
    public void setPlayTapSoundOnAction(boolean doPlayOnActionFlag)
    {
    	// The constructor resets this to false, so call this setter after construction.
    	this.playTapSoundOnAction = doPlayOnActionFlag;
    }

    //CONSTRUCTOR
    
    public SimpleButton(Canvas canvas, 
			KEGuiLayout layout,
			float posXInPercent, 
			float posYInPercent, 
			float widthInPercent,
			float heightInPercent,
			TYPE type
		) {
    	//send the positioning data to the element level parent
    	super(canvas, layout, posXInPercent, posYInPercent, widthInPercent, heightInPercent);
    	
    	//reset
    	this.keSprite = null;
    	
    	//TYPE BASED SPECIALS
    	
    	//PICK THE SPRITE FOR THE BUTTON TYPE
    	switch (type)
    	{    	
	    	// Each type maps to one sprite field of the parent. The button keeps the reference and
	    	// creates no sprite of its own.
	    	case SETTINGS:
	    		this.keSprite = keSpriteSettingsButton;
	    	break;
	    	
	    	case MENU:
	    		this.keSprite = keSpriteMenuButton;
	    	break;
	    	
	    	case REFRESH:
	    		this.keSprite = keSpriteRefreshButton;
	    	break;
	    	
	    	case BACK:
	    		this.keSprite = keSpriteBackButton;
	    	break;
	    	
	    	case SKIP:
	    		this.keSprite = keSpriteSkipButton;
	    	break;
	    	
	    	case YES:
	    		this.keSprite = keSpriteYesButton;
	    	break;
	    	
	    	case NO:
	    		this.keSprite = keSpriteNoButton;
	    	break;
	    	
	    	case HELP:
	    		this.keSprite = keSpriteHelpButton;
	    	break;
	    	
	    	default:
	    		Gdx.app.error(TAG, "Unknown button type!");
    		break;
    			
    	}

    	//OTHERS    	
    	this.playTapSoundOnAction = false;
	}
	
	//UPDATE AND DRAW
	
	@Override
	public void updateAndDraw(RemappedBatcher grb, float currentLocalTime)
	{
		//update position and size if needed
		animatePosAndSize(currentLocalTime);
		
		//get its rendering sizes
		final Vector2 size = layout.sizeInLayoutPercentToSizeInPixels(new Vector2(widthInPercent, heightInPercent));
		// The scale maps the sprite's nominal pixel size onto the layout size. For example, a 200
		// px target over a 100 px sprite gives 2.0. X and Y scale separately, so the aspect ratio
		// follows the layout box.
		float scaleX = size.x / keSprite.nominalDimensionsInPixels.x;
		float scaleY = size.y / keSprite.nominalDimensionsInPixels.y;
		
		//get its rendering position
		Vector2 pos = layout.posInLayoutPercentToPosInPixels(new Vector2(posXInPercent, posYInPercent));

		//BUTTON (FULL ALPHA BY DEFAULT)
		keSprite.draw(grb, pos.x, pos.y, scaleX, scaleY, 0.0f, true, 1.0f);	
		
	}

	//TOUCH HANDLERS

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button){
     
    	//init as UNPROCESSED(FALSE) by default
        boolean processed = false;   
        
        //if it is inside
        if (isInside(screenX, screenY))
        {
        	// The callback value is always 1 because this button holds no state. The canvas tells
        	// buttons apart by the element handle passed in.
        	Gdx.app.log(TAG, "TOUCH DOWN");

            //(FORWARD IT TO THE CANVAS) - ALSO GIVING BACK THE HANDLE - THIS ELEMENT SO THAT THE CANVAS RECIEVER KNOWS WHO ACTIVTED IT
            canvas.guiElementCallback(this, 1); 
            
            //AND PULSE THIS ELEMENT A BIT
            pulseAnimatedSize();
            
            //PLAY TAP SOUND IF NEEDED
            if (this.playTapSoundOnAction)
            	keSoundGuiTap.play();
            
            //AND RETURN CONSUMED VALUE (TRUE)
            processed = true;            
        }
        
        //return the processed flag
        return processed;
    }

}
