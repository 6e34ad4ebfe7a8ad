/*
 * Exit confirmation room screen: yes closes the app, no returns to the previous canvas, and back
 * or escape closes the app directly. postCreate loads the background and buttons, moves the camera
 * and turns on credit rendering in the room, which postDestroy turns off again.
 */
package com.zallaria.app.supersiegesurvival.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.zallaria.app.supersiegesurvival.MainApplication;
import com.zallaria.app.supersiegesurvival.gui.SimpleButton;
import com.zallaria.ke.CanvasManager;
import com.zallaria.ke.KEGuiElement;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.TextureAtlasManager;

public class QuitScreen extends AbstractRoomScreen {
	private static final String TAG = QuitScreen.class.getName();
	
	/**
	 * Static; it holds a sprite only between postCreate and postDestroy.
	 */
	protected static KESprite keSpriteQuitBackground = null;
	
	protected SimpleButton guiNoButton = null;
	protected SimpleButton guiYesButton = null;
	
 	public QuitScreen(CanvasManager canvasManager, String canvasName) {
		super(canvasManager, canvasName);
	}

	@Override
	public void postCreate() {
		Gdx.app.log(TAG, "postCreate()");
		
		String atlasFileName = "TexturePacks/Menus/pack";
		TextureAtlasManager.openTextureAtlas(atlasFileName);

	    keSpriteQuitBackground = 
	    		TextureAtlasManager.createKESprite(atlasFileName, "quit.background", 0, 100);
		
		guiNoButton = new SimpleButton(this, this.layoutSheet, 20, 10, 20, 25, SimpleButton.TYPE.NO);
		addGuiElement(guiNoButton);

		guiYesButton = new SimpleButton(this, this.layoutSheet, 60, 10, 20, 25, SimpleButton.TYPE.YES);
		addGuiElement(guiYesButton);

		MainApplication.getRoom().moveCameraTo(2.0f, 2, -7, 5, 1.2f);
		MainApplication.getRoom().setRenderCredits(true);
	}
	
	@Override
	protected KESprite getBackgroundSprite() {
		return keSpriteQuitBackground;
	}
	
	@Override
	public void postDestroy() {
		Gdx.app.log(TAG, "postDestroy()");
		MainApplication.getRoom().setRenderCredits(false);
		keSpriteQuitBackground = null;
	}

	@Override
    public boolean touchDown(int x, int y, int pointer, int button) {
    	super.touchDown(x, y, pointer, button);
        return true;
    }
    
    @Override
	public void guiElementCallback(KEGuiElement guiElement, int eventCode) {
		if (guiElement == guiYesButton) {
			Gdx.app.exit();
		}
		if (guiElement == guiNoButton) {
			// Back to the previous screen
			String prevCanvasName = this.getCanvasManager().getPreviousCanvasName();
			if (prevCanvasName != null) { 
				MainApplication.getRoom().doSwitchToRoomScreen(prevCanvasName);
			}
		}
	}

    @Override
    public boolean keyDown (int keycode) {
		boolean res = false;
		// Here the key quits at once and reports itself handled by returning true.
		if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
			res = true;
			Gdx.app.exit();
        }
    	return res;
    }

}
