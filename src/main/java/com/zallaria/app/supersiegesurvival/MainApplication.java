/*
 * Sets up and tears down the game on top of CanvasManager. The constructor stores the platform
 * callbacks in Utils. createApp initialises the player from the device UUID, loads shared entity
 * and GUI resources, builds the one shared EnhancedSlideProjectorRoom, starts the intro music,
 * constructs each level and menu screen under a name, and switches to the intro screen. disposeApp
 * releases the room and resources, and pause and resume notifications reach the room while it
 * exists.
 */
package com.zallaria.app.supersiegesurvival;

import com.badlogic.gdx.Gdx;
import com.zallaria.app.supersiegesurvival.entities.Entity;
import com.zallaria.app.supersiegesurvival.entities2d.Entity2d;
import com.zallaria.app.supersiegesurvival.gui.GuiElement;
import com.zallaria.app.supersiegesurvival.level.LevelCoast;
import com.zallaria.app.supersiegesurvival.level.LevelDesert;
import com.zallaria.app.supersiegesurvival.level.LevelWinter;
import com.zallaria.app.supersiegesurvival.menu.HelpScreen;
import com.zallaria.app.supersiegesurvival.menu.IntroScreen;
import com.zallaria.app.supersiegesurvival.menu.LevelSelectionScreen;
import com.zallaria.app.supersiegesurvival.menu.QuitScreen;
import com.zallaria.app.supersiegesurvival.menu.SettingsScreen;
import com.zallaria.app.supersiegesurvival.menu.StatisticsScreen;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.AdsControlRequestHandlerInterface;
import com.zallaria.ke.CanvasManager;
import com.zallaria.ke.KEMusicManager;
import com.zallaria.ke.KEVersion;
import com.zallaria.ke.ScreenSleepSettingInterface;
import com.zallaria.ke.UUIDGetterInterface;
import com.zallaria.ke.Utils;

/****************************************************************************************************************************
 *
 * MainApplication::
 *    derived from CanvasManager
 *
 ****************************************************************************************************************************/

public class MainApplication extends CanvasManager
{
    public static final String APP_NAME = "SuperSiegeSurvival";

    private static final String TAG = MainApplication.class.getName();

    /**
     * Static so getRoom can hand it out without an instance. It is null before createApp and after
     * disposeApp.
     */
    protected static EnhancedSlideProjectorRoom room;

    //********************************************************************************************************

    public MainApplication(
            AdsControlRequestHandlerInterface adsControllerInterface,
            UUIDGetterInterface uUIDGetter,
            ScreenSleepSettingInterface screenSleepSettingInterface)
    {
        super();
        // The three platform interfaces go into static Utils fields, so they are in place before
        // createApp calls Utils.getUUID.
        Utils.adsControllerInterface = adsControllerInterface;
        Utils.uUIDGetter             = uUIDGetter;
        Utils.screenSleepSettingInterface = screenSleepSettingInterface;
        // Passes false to setScreenSleepSetting as soon as the interfaces are stored.
        Utils.setScreenSleepSetting(false);

        room = null;
    }

    //********************************************************************************************************

    @Override protected String getSplashScreenFileName()
    {
        return AppConsts.SPLASH_SCREEN_FILENAME;
    }

    //********************************************************************************************************

    @Override protected void createApp()
    {
        Gdx.app.log(TAG, "createApp()");

        Gdx.app.log(TAG, "APP_NAME = "+APP_NAME);
        Gdx.app.log(TAG, "KE_VERSION_TAG = "+KEVersion.VERSION);
        Gdx.app.log(TAG, "APP_VERSION_TAG = 4099");
        Gdx.app.log(TAG, "UUID = "+Utils.getUUID());
        Gdx.app.log(TAG, "initialising Player");
        // The player is initialised first because the room's create reads the player's sound
        // setting.
        Player.getInstance().initialise(Utils.getUUID());
        Gdx.app.log(TAG, "initialising Entity");
        Entity.initialiseResources();
        Gdx.app.log(TAG, "initialising Entity2d");
        Entity2d.initialiseResources();
        Gdx.app.log(TAG, "initialising GUIElement");
        GuiElement.initialiseResources();
        Gdx.app.log(TAG, "initialising room");
        // Built after the shared resources are loaded, using the canvas size fields inherited from
        // CanvasManager.
        room = new EnhancedSlideProjectorRoom(this);
        room.create(nWidth, nHeight);
        Gdx.app.log(TAG, "initialising music");
        // Applies the sound setting before playback starts, then loads the intro track, plays it
        // and sets the menu target volume.
        KEMusicManager.mute(!Player.getInstance().getPlayerSettingSoundOn());
        KEMusicManager.setMusicInstantly(Gdx.files.internal("Audio/musicIntro.ogg"));
        KEMusicManager.playMusic();
        KEMusicManager.setTargetVolume(AppConsts.MUSIC_VOLUME_IN_MENU);

        Gdx.app.log(TAG, "creating screens");
        // Each screen is constructed with this manager and a name, and the instances are not kept
        // here. "introScreen" is the name passed to switchCanvas below.
        new LevelDesert(this, "levelDesert");
        new LevelCoast(this, "levelCoast");
        new LevelWinter(this, "levelWinter");
        new SettingsScreen(this, "settingsScreen");
        new StatisticsScreen(this, "statisticsScreen");
        new IntroScreen(this, "introScreen");
        new LevelSelectionScreen(this, "levelSelectionScreen");
        new QuitScreen(this, "quitScreen");
        new HelpScreen(this, "helpScreen");

        // Requests a garbage collection and pauses through Utils.sleep before showing the first
        // screen.
        System.gc();

        Utils.sleep(1000);

        Gdx.app.log(TAG, "1st switching canvas");
        // CT_IMMEDIATE with a duration of 0 shows the intro screen at once.
        switchCanvas("introScreen", CanvasTransition.CT_IMMEDIATE, 0f);
    }

    //********************************************************************************************************

    @Override protected void disposeApp()
    {
        Gdx.app.log(TAG, "disposeApp()");

        // clean resources
        room.destroy();
        // Cleared after destroy, so the pause and resume guards below see null from then on.
        room = null;
        // Shared resources are released only after the room has been destroyed.
        Entity2d.deInitialiseResources();
        Entity.deInitialiseResources();
        GuiElement.deInitialiseResources();
    }

    //********************************************************************************************************

    @Override protected void appPausingNotification()
    {
        // The null check covers notifications arriving before createApp or after disposeApp.
        if(room != null)
            room.appPausing();
    }

    //********************************************************************************************************

    @Override protected void appResumingNotification()
    {
        if(room != null)
            room.appResuming();
    }

    //********************************************************************************************************

    public static EnhancedSlideProjectorRoom getRoom()
    {
        // Returns null outside the span between createApp and disposeApp.
        return room;
    }

    //********************************************************************************************************
}
