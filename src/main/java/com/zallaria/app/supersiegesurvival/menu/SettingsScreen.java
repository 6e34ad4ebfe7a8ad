/*
 * Settings room screen with sound, vibration and cloud-sync toggles, menu and back buttons, and
 * flag and nickname controls. postCreate loads the background, builds the widgets and sets each
 * toggle from the player's saved data. guiElementCallback writes toggle changes back through the
 * Player singleton and applies their effects; menu and back switch room screens. A back or escape
 * key that the base class leaves unhandled returns to the previous canvas when there is one.
 */
package com.zallaria.app.supersiegesurvival.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.zallaria.app.supersiegesurvival.MainApplication;
import com.zallaria.app.supersiegesurvival.gui.FlagButton;
import com.zallaria.app.supersiegesurvival.gui.NickNameButton;
import com.zallaria.app.supersiegesurvival.gui.SimpleButton;
import com.zallaria.app.supersiegesurvival.gui.ToggleButton;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.CanvasManager;
import com.zallaria.ke.KEGuiElement;
import com.zallaria.ke.KEMusicManager;
import com.zallaria.ke.KESound;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.TextureAtlasManager;

public class SettingsScreen extends AbstractRoomScreen {
	private static final String TAG = SettingsScreen.class.getName();
	
	protected static KESprite keSpriteSettingsBackground = null;
	
	protected SimpleButton guiMenuButton = null;
	protected SimpleButton guiBackButton = null;
	protected ToggleButton guiSoundToggleButton = null;
	protected ToggleButton guiVibrationToggleButton = null;
	protected ToggleButton guiSyncToggleButton = null;
	protected FlagButton guiFlagButton = null;
	protected NickNameButton guiNickNameButton = null;						// for own player

	public SettingsScreen(CanvasManager canvasManager, String canvasName) {
		super(canvasManager, canvasName);
	}
	
	@Override
	public void postCreate() {
		Gdx.app.log(TAG, "postCreate()");

		String atlasFileName = "TexturePacks/Menus/pack";
		TextureAtlasManager.openTextureAtlas(atlasFileName);

	    keSpriteSettingsBackground = 
	    		TextureAtlasManager.createKESprite(atlasFileName, "settings.background", 0, 100);
	    
	    // Read once, only to set the toggles; later changes go through the Player setters.
	    Player.PlayerSelfPersistentData playerData = Player.getInstance().getPlayerSelfPersistentData();

		this.guiMenuButton = new SimpleButton(this, this.layoutSheet, 70, 2, 13, 16, SimpleButton.TYPE.MENU);
		addGuiElement(this.guiMenuButton);

		this.guiBackButton = new SimpleButton(this, this.layoutSheet, 85, 2, 13, 16, SimpleButton.TYPE.BACK);
		addGuiElement(this.guiBackButton);

		guiSoundToggleButton = new ToggleButton(this, this.layoutSheet, 5, 45, 17, 22, ToggleButton.TYPE.SOUND, 
				false, 1.0f);
		addGuiElement(guiSoundToggleButton);
		// Shows the saved state instead of the constructor's false.
		guiSoundToggleButton.setState(playerData.soundOn);
		
		guiVibrationToggleButton = new ToggleButton(this, this.layoutSheet, 35, 45, 17, 22, ToggleButton.TYPE.VIBRATION, 
				false, 1.0f);
		addGuiElement(guiVibrationToggleButton);
		guiVibrationToggleButton.setState(playerData.vibrationOn);
		
		guiSyncToggleButton = new ToggleButton(this, this.layoutSheet, 65, 45, 17, 22, ToggleButton.TYPE.SYNC, 
				false, 1.0f);
		addGuiElement(guiSyncToggleButton);
		guiSyncToggleButton.setState(playerData.cloudSyncOn);
		
		this.guiFlagButton = new FlagButton(this, this.layoutSheet, 5, 80, 14, 15, 1, 1, 
			98, 78);
		addGuiElement(this.guiFlagButton);

		this.guiNickNameButton = new NickNameButton(this, this.layoutSheet, 20, 80, 40, 15, 1, 1, 
			98, 78);
		addGuiElement(this.guiNickNameButton);

		MainApplication.getRoom().moveCameraTo(2.0f, 2, 3, 13, 1.5f);
	}
	
	@Override
	protected KESprite getBackgroundSprite() {
		return keSpriteSettingsBackground;
	}

	@Override
	public void postDestroy() {
		Gdx.app.log(TAG, "postDestroy()");
		keSpriteSettingsBackground = null;
	}
	
	@Override
    public boolean touchDown(int x, int y, int pointer, int button) {
    	super.touchDown(x, y, pointer, button);
        return true;
    }

	@Override
	public void guiElementCallback(KEGuiElement guiElement, int eventCode) {
		if (guiElement == guiMenuButton) {
			MainApplication.getRoom().doSwitchToRoomScreen("levelSelectionScreen");
		}
		if (guiElement == guiBackButton) {
			// With no previous canvas recorded, the press does nothing.
			String prevCanvasName = this.getCanvasManager().getPreviousCanvasName();
			if (prevCanvasName != null) { 
				MainApplication.getRoom().doSwitchToRoomScreen(prevCanvasName);
			}
		}
		if (guiElement == guiSoundToggleButton) {
			boolean bEnabled;
			// eventCode 1 means on; any other code turns sound off.
			if (eventCode == 1) {
				bEnabled = true;
			} else {
				bEnabled = false;
			}
			Player.getInstance().setPlayerSettingSoundOn(bEnabled);
			// Both music and sound effects are muted from the value read back from Player after
			// the setter, so they follow the saved setting.
			KEMusicManager.mute(!Player.getInstance().getPlayerSettingSoundOn());
			KESound.mute(!Player.getInstance().getPlayerSettingSoundOn());
		}
		if (guiElement == guiVibrationToggleButton) {
			Player.getInstance().setPlayerSettingVibrationOn(eventCode == 1);
			if (eventCode == 0) {
				Gdx.app.log(TAG, "VIBRATION OFF");
			}
			if (eventCode == 1) {
				Gdx.app.log(TAG, "VIBRATION ON");
			}
		}
		if (guiElement == guiSyncToggleButton) {
			Player.getInstance().setPlayerSettingCloudSyncOn(eventCode == 1);
			// A refresh follows every change, whether sync was switched on or off.
			Player.getInstance().triggerCloudDataRefresh();
			if (eventCode == 0) {
				Gdx.app.log(TAG, "SYNC OFF");
			}
			if (eventCode == 1) {
				Gdx.app.log(TAG, "SYNC ON");
			}
		}
	}
	
	@Override
    public boolean keyDown(int keycode) {
		boolean res = false;
		boolean processed = super.keyDownNoExit(keycode);
		// Unlike the back button, the key first closes the flag and nickname controls. It returns
		// true only when a switch happens, so with no previous canvas the key is left unhandled.
		if (!processed && (keycode == Keys.BACK || keycode == Keys.ESCAPE)) {
			String prevCanvasName = this.getCanvasManager().getPreviousCanvasName();
			// Back to the previous screen, if there is one
			if (prevCanvasName != null) { 
				this.guiNickNameButton.collapse(false);
				this.guiFlagButton.collapse();
				MainApplication.getRoom().doSwitchToRoomScreen(prevCanvasName);
				res = true;
			} 
		}
		return res;
    }
}
