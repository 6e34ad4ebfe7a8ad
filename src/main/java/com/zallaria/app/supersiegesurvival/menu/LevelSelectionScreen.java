/*
 * Main menu room screen with three level buttons, a stats summary that opens statistics, settings
 * and help buttons, and flag and nickname controls. postCreate loads the menu atlas and
 * background, lays out the widgets and moves the room camera. guiElementCallback sends presses to
 * other room screens; a level button resets that level's canvas and fades to it. A back or escape
 * key that the base class leaves unhandled closes the flag and nickname controls and goes to the
 * quit screen.
 */
package com.zallaria.app.supersiegesurvival.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.zallaria.app.supersiegesurvival.AppConsts;
import com.zallaria.app.supersiegesurvival.MainApplication;
import com.zallaria.app.supersiegesurvival.gui.FlagButton;
import com.zallaria.app.supersiegesurvival.gui.LevelButton;
import com.zallaria.app.supersiegesurvival.gui.NickNameButton;
import com.zallaria.app.supersiegesurvival.gui.SimpleButton;
import com.zallaria.app.supersiegesurvival.gui.StatsSummary;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.CanvasManager;
import com.zallaria.ke.KEGuiElement;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.TextureAtlasManager;
import com.zallaria.ke.Utils;

public class LevelSelectionScreen extends AbstractRoomScreen {
	private static final String TAG = LevelSelectionScreen.class.getName();
	/**
	 * Static; set in postCreate, returned by getBackgroundSprite and cleared in postDestroy.
	 */
	protected static KESprite keSpriteLevelSelectionBackground = null;
	/**
	 * Must match the mapping in guiElementCallback: indices 0, 1 and 2 are desert, coast and
	 * winter.
	 */
	protected static final int LEVEL_BUTTONS = 3;
	
	protected SimpleButton guiSettingsButton = null;
	protected SimpleButton guiHelpButton = null;
	protected StatsSummary guiStatsSummary = null;						
	protected LevelButton[] levelButtonArray = null;
	protected FlagButton guiFlagButton = null;
	protected NickNameButton guiNickNameButton = null;						// for own player
	
	public LevelSelectionScreen(CanvasManager canvasManager, String canvasName) {
		super(canvasManager, canvasName);
	}
	
	@Override
	public void postCreate() {
		Gdx.app.log(TAG, "postCreate()");
		
		String atlasFileName = "TexturePacks/Menus/pack";
		// The atlas is opened before createKESprite takes a region from it.
		TextureAtlasManager.openTextureAtlas(atlasFileName);

	    keSpriteLevelSelectionBackground = 
	    		TextureAtlasManager.createKESprite(atlasFileName, "level.selection.background", 0, 100);

		this.guiStatsSummary = new StatsSummary(this, this.layoutSheet, 62, 65, 36, 32);
		addGuiElement(this.guiStatsSummary);
    	
    	levelButtonArray = new LevelButton[LEVEL_BUTTONS];
    	for (int i = 0; i < levelButtonArray.length; i++) {
    		// With totalWidth 87 and gap 3, each button is (87 - 6) / 3 = 27 wide. The two (100 -
    		// totalWidth) / 2 terms cancel, so x = 30 * i + 3, giving 3, 33 and 63, and the last
    		// button ends at 90.
    		final float totalWidth = 87;
    		final float gap = 3;
    		final float lbw = (totalWidth - 2 * gap) / LEVEL_BUTTONS;
    		final float lbx = (100 - totalWidth) / 2 + (lbw + gap) * i - (100 - totalWidth) / 2 + 1 * gap; 
    		float lby = 15;
    		final float lbh = 45;
    		// Raises the buttons by 3 from right to left: y is 21, 18 and 15 for i = 0, 1 and 2.
    		lby += (LEVEL_BUTTONS - 1 - i) * 3;   
    		levelButtonArray[i] = new LevelButton(this, this.layoutSheet, lbx, lby, lbw, lbh, i);
    		addGuiElement(levelButtonArray[i]);
    	}
    	
		this.guiSettingsButton = new SimpleButton(this, this.layoutSheet, 85, 2, 13, 16, SimpleButton.TYPE.SETTINGS);
		addGuiElement(this.guiSettingsButton);

		this.guiHelpButton = new SimpleButton(this, this.layoutSheet, 70, 2, 13, 16, SimpleButton.TYPE.HELP);
		addGuiElement(this.guiHelpButton);

		this.guiFlagButton = new FlagButton(this, this.layoutSheet, 4, 80, 14, 15, 1, 1, 
			98, 78);
		addGuiElement(this.guiFlagButton);

		this.guiNickNameButton = new NickNameButton(this, this.layoutSheet, 20, 80, 40, 15, 1, 1, 
			98, 78);
		addGuiElement(this.guiNickNameButton);

		MainApplication.getRoom().moveCameraTo(2.0f, 2, 12, 20, 1.8f);
		Utils.updateAds(true, AppConsts.AD_TEST_MODE);
		// Screen sleep is allowed again; IntroScreen turned it off.
		Utils.setScreenSleepSetting(true);
	}
	
	@Override
	protected KESprite getBackgroundSprite() {
		return keSpriteLevelSelectionBackground;
	}
	
	@Override
	public synchronized void postDestroy() {
		Gdx.app.log(TAG, "postDestroy()");
		keSpriteLevelSelectionBackground = null;
	}

	@Override
    public boolean touchDown(int x, int y, int pointer, int button) {
    	super.touchDown(x, y, pointer, button);
        return true;
    }
	
    @Override
	public void guiElementCallback(KEGuiElement guiElement, int eventCode) {
		if (guiElement == guiSettingsButton) {
			MainApplication.getRoom().doSwitchToRoomScreen("settingsScreen");
		}
		if (guiElement == guiHelpButton) {
			MainApplication.getRoom().doSwitchToRoomScreen("helpScreen");
		}
		if (guiElement == guiStatsSummary) {
			MainApplication.getRoom().doSwitchToRoomScreen("statisticsScreen");
		}
		// A button index maps to a level canvas name. That canvas must be a Level for the cast,
		// and it is reset before the two-unit black fade so it starts fresh.
		for (int i = 0; i<LEVEL_BUTTONS; i++) {
			if (guiElement == levelButtonArray[i]) {
				String levelName = null;
				switch (i) {
				case 0:
					levelName = "levelDesert"; 
					break;
				case 1:
					levelName = "levelCoast"; 
					break;
				case 2:
					levelName = "levelWinter"; 
					break;
				default:
	    			Gdx.app.error(TAG, "Unknown level number!");
				}
				if (levelName != null) {
		    		((Level) this.getCanvasManager().getCanvas(levelName)).resetLevel();
		        	this.getCanvasManager().switchCanvas(levelName, CanvasManager.CanvasTransition.CT_BLACK_FADE_OUT_FADE_IN, 2.0f);
					Utils.updateAds(true, AppConsts.AD_TEST_MODE);
				}
			}
		}
	}

	@Override
    public boolean keyDown(int keycode) {
		// keyDownNoExit gets the key first. The method returns false in every case, even after
		// switching to the quit screen.
		boolean processed = super.keyDownNoExit(keycode);
		if (!processed && (keycode == Keys.BACK || keycode == Keys.ESCAPE)) {
			this.guiNickNameButton.collapse(false);
			this.guiFlagButton.collapse();
			MainApplication.getRoom().doSwitchToRoomScreen("quitScreen");
        }
		return false;
    }

}
