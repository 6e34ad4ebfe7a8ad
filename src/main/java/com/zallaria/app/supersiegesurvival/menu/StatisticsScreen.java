/*
 * Builds the statistics screen: postCreate opens the menus texture atlas, creates the background
 * sprite, and places refresh, menu and settings buttons, two selector toggles, country and world
 * player tables, a flag button and a nickname button. Button callbacks either ask Player for a
 * cloud data refresh or switch the room to the level selection or settings screen. Back or Escape,
 * when the parent's key handling leaves it unprocessed, collapses the nickname and flag buttons
 * and returns to level selection. postDestroy unregisters both tables from Player and clears the
 * static background sprite, so getBackgroundSprite returns null until postCreate runs again.
 */
package com.zallaria.app.supersiegesurvival.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.zallaria.app.supersiegesurvival.MainApplication;
import com.zallaria.app.supersiegesurvival.gui.FlagButton;
import com.zallaria.app.supersiegesurvival.gui.NickNameButton;
import com.zallaria.app.supersiegesurvival.gui.PlayersTable;
import com.zallaria.app.supersiegesurvival.gui.SimpleButton;
import com.zallaria.app.supersiegesurvival.gui.ToggleButton;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.CanvasManager;
import com.zallaria.ke.KEGuiElement;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.TextureAtlasManager;

public class StatisticsScreen extends AbstractRoomScreen {

    private static final String TAG = StatisticsScreen.class.getName();

    /**
     * Static, so it is shared by every instance: postCreate sets it and postDestroy of any
     * instance nulls it.
     */
    protected static KESprite keSpriteStatisticsBackground = null;

    protected SimpleButton guiRefreshButton = null;
    protected SimpleButton guiMenuButton = null;
    protected SimpleButton guiSettingsButton = null;
    protected ToggleButton guiTableSelectorCountryToggleButton = null;
    protected ToggleButton guiTableSelectorWorldToggleButton = null;
    protected PlayersTable guiPlayersTableCountry = null;
    protected PlayersTable guiPlayersTableWorld = null;
    protected FlagButton guiFlagButton = null;
    protected NickNameButton guiNickNameButton = null;

    public StatisticsScreen(CanvasManager canvasManager, String screenName) {

        super(canvasManager, screenName);

    }

    @Override
    public void postCreate() {

        Gdx.app.log(TAG, "postCreate()");

        String atlasFileName = "TexturePacks/Menus/pack";
        // The atlas must be open before createKESprite, because the background sprite is taken
        // from this atlas.
        TextureAtlasManager.openTextureAtlas(atlasFileName);

        keSpriteStatisticsBackground = TextureAtlasManager.createKESprite(atlasFileName, "statistics.background", 0.0f, 100.0f);

        // The three top buttons share their last three numbers and differ only in the first (55,
        // 70, 85), which spaces them 15 apart.
        guiRefreshButton = new SimpleButton(this, layoutSheet, 55.0f, 2.0f, 13.0f, 16.0f, SimpleButton.TYPE.REFRESH);
        addGuiElement(guiRefreshButton);

        guiMenuButton = new SimpleButton(this, layoutSheet, 70.0f, 2.0f, 13.0f, 16.0f, SimpleButton.TYPE.MENU);
        addGuiElement(guiMenuButton);

        guiSettingsButton = new SimpleButton(this, layoutSheet, 85.0f, 2.0f, 13.0f, 16.0f, SimpleButton.TYPE.SETTINGS);
        addGuiElement(guiSettingsButton);


        guiTableSelectorWorldToggleButton = new ToggleButton(this, layoutSheet, 70.0f, 76.0f, 14.0f, 13.5f, ToggleButton.TYPE.WORLD, true, 0.95f);
        addGuiElement(guiTableSelectorWorldToggleButton);

        guiTableSelectorCountryToggleButton = new ToggleButton(this, layoutSheet, 20.0f, 61.0f, 14.0f, 13.5f, ToggleButton.TYPE.FLAG, true, 0.95f);
        addGuiElement(guiTableSelectorCountryToggleButton);

        guiPlayersTableCountry = new PlayersTable(this, layoutSheet, 2.0f, 2.0f, 47.0f, 58.0f);
        addGuiElement(guiPlayersTableCountry);
        // The two tables differ only in placement and this flag: false here, true for the world
        // table below.
        guiPlayersTableCountry.showWorldNotCountry(false);

        guiPlayersTableWorld = new PlayersTable(this, layoutSheet, 51.0f, 17.0f, 47.0f, 58.0f);
        addGuiElement(guiPlayersTableWorld);
        guiPlayersTableWorld.showWorldNotCountry(true);

        guiFlagButton = new FlagButton(this, layoutSheet, 4.0f, 80.0f, 14.0f, 15.0f, 1.0f, 1.0f, 98.0f, 78.0f);
        addGuiElement(guiFlagButton);

        guiNickNameButton = new NickNameButton(this, layoutSheet, 20.0f, 80.0f, 40.0f, 15.0f, 1.0f, 1.0f, 98.0f, 78.0f);
        addGuiElement(guiNickNameButton);


        // Both selectors start in the true state after all elements have been added.
        guiTableSelectorWorldToggleButton.setState(true);
        guiTableSelectorCountryToggleButton.setState(true);
        // Entering this screen clears the player's record-broken-during-last-level flag.
        Player.getInstance().setRecordBrokenDuringLastLevelFlag(false);

        MainApplication.getRoom().moveCameraTo(2.0f, 2, 5.0f, 20.0f, 1.7f);
    }

    @Override
    protected KESprite getBackgroundSprite(){

        return keSpriteStatisticsBackground;
    }

    @Override
    public void postDestroy() {

        Gdx.app.log(TAG, "postDestroy()");

        // Both tables are removed from Player's cloud data listeners, so later cloud updates no
        // longer reach elements of this destroyed screen.
        Player.getInstance().unRegisterCloudDataUpdateListener(guiPlayersTableCountry);
        Player.getInstance().unRegisterCloudDataUpdateListener(guiPlayersTableWorld);
        keSpriteStatisticsBackground = null;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {

        // The parent's result is ignored; true is always returned, so every touch counts as
        // handled here.
        super.touchDown(x, y, pointer, button);
        return true;
    }


    @Override
    public void guiElementCallback(KEGuiElement guiElement, int eventCode){

        // The checks are separate ifs, but the three buttons are distinct objects, so at most one
        // branch runs per callback; other elements are ignored.
        if (guiElement == guiRefreshButton) {

            Player.getInstance().triggerCloudDataRefresh();
        }

        if (guiElement == guiMenuButton) {

            MainApplication.getRoom().doSwitchToRoomScreen("levelSelectionScreen");
        }

        if (guiElement == guiSettingsButton) {

            MainApplication.getRoom().doSwitchToRoomScreen("settingsScreen");
        }

    }

    @Override
    public boolean keyDown(int keycode) {

        boolean result = false;

        // The parent gets the key first; only keys it leaves unprocessed reach the Back/Escape
        // check, and any other key returns false.
        boolean processed = super.keyDownNoExit(keycode);

        if (!processed) {

            if ( keycode==Input.Keys.BACK || keycode==Input.Keys.ESCAPE ) {
                // Both expandable buttons are collapsed before leaving the screen.
                guiNickNameButton.collapse(false);
                guiFlagButton.collapse();
                MainApplication.getRoom().doSwitchToRoomScreen("levelSelectionScreen");
                result = true;
            }
        }

        return result;
    }

}
