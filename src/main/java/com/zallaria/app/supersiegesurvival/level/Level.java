/*
 * Base canvas for a playable level. It owns the battlefield background, a list of entities kept in
 * distance order, the weapons layer, the AI director and the in-level GUI, and
 * updateAndRenderEntities drives all of them each frame. create() runs initialise() first, which
 * builds the battlefield, lists, director and weapons and loads the stored record for level
 * indices 0–2, and only then builds the GUI, because the GUI reads the weapons and that record.
 * Entities added during a frame wait in a scheduled list and are merged in distance order after
 * the update loop. A negative level index marks the help demo, which skips the director, the
 * scorer, the music changes and player damage.
 */
package com.zallaria.app.supersiegesurvival.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.zallaria.app.supersiegesurvival.AIDirector;
import com.zallaria.app.supersiegesurvival.AppConsts;
import com.zallaria.app.supersiegesurvival.Battlefield;
import com.zallaria.app.supersiegesurvival.Scorer;
import com.zallaria.app.supersiegesurvival.entities.EnemyEntity;
import com.zallaria.app.supersiegesurvival.entities.Entity;
import com.zallaria.app.supersiegesurvival.entities.EntityState;
import com.zallaria.app.supersiegesurvival.entities2d.Weapons;
import com.zallaria.app.supersiegesurvival.gui.Blood;
import com.zallaria.app.supersiegesurvival.gui.Bubbles;
import com.zallaria.app.supersiegesurvival.gui.HealthBar;
import com.zallaria.app.supersiegesurvival.gui.RecordShower;
import com.zallaria.app.supersiegesurvival.gui.Score;
import com.zallaria.app.supersiegesurvival.gui.SimpleButton;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.CanvasManager;
import com.zallaria.ke.KEGuiElement;
import com.zallaria.ke.KEMusicManager;
import com.zallaria.ke.RemappedBatcher;
import com.zallaria.ke.Utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Subclasses supply the level index, the battlefield name and the onCreate/onDestroy hooks; the
 * lifecycle, the frame loop and input handling are here.
 */
public abstract class Level extends Canvas
{
    /**
     * Called at the end of create(), after the base GUI, weapons and music are set up, so subclass
     * code can rely on them.
     */
    protected abstract void onCreate();
    /**
     * Called from destroy() for both real levels and the help demo, after any record save and
     * music switch.
     */
    protected abstract void onDestroy();
    /**
     * Index 0, 1 or 2 selects which stored record is loaded; a negative value makes
     * isThisARealLevelNotHelpDemo() false.
     */
    public abstract int getLevelIndex();
    protected abstract Battlefield.BATTLEFIELD_NAME getBattleFieldName();
    
    private static final String TAG = Level.class.getName();
    protected static final Battlefield.BATTLEFIELD_NAME DEFAULT_BATTLEFIELD = Battlefield.BATTLEFIELD_NAME.COAST;
    
    /**
     * Minimum seconds of canvas time between periodic record checks in updateAndRenderEntities.
     */
    protected static final float SCORE_SAVE_INTERVAL_IN_SECONDS = 3.0f;
    
    private static final boolean verboseDebugEntityProcessingLogging = false;
    
    public Level(CanvasManager canvasManager, String canvasName)
    {
        super(canvasManager, canvasName);
    }
    
    /**
     * Only clears the initialised state and the clock; the next create() then finds bIsInited
     * false and builds a fresh battlefield, entity lists, director and weapons.
     */
    public synchronized void resetLevel()
    {
        deInitialise();
        resetLocalTime();
    }
    
    @Override
    public synchronized void create()
    {
        Gdx.app.log(TAG, "create()");
        
        // Must run before the GUI block, because getWeapons() and previousRecord below are only
        // valid after initialise().
        initialise();
        
        // GUI elements are rebuilt on every create(), even when initialise() kept the existing
        // battlefield and entities.
        guiBubbles = new Bubbles(this,  standardGuiLayout);
        guiSettingsButton = new SimpleButton(this,  standardGuiLayout,  90.f,  2,  9,  13,  SimpleButton.TYPE.SETTINGS);
        guiHelpButton     = new SimpleButton(this,  standardGuiLayout,  80.f,  2,  9,  13,  SimpleButton.TYPE.HELP);
        guiMenuButton     = new SimpleButton(this,  standardGuiLayout,  87.f,  2,  12, 17,  SimpleButton.TYPE.MENU);
        guiScore = new Score(this, standardGuiLayout);
        guiHealthBar = new HealthBar(this, standardGuiLayout);
        guiBlood = new Blood(this, standardGuiLayout);
        guiRecordShower = new RecordShower(this, standardGuiLayout);
        
        addGuiElement(guiBubbles);
        addGuiElement(guiBlood);
        addGuiElement(guiHealthBar);
        addGuiElement(guiScore);
        addGuiElement(guiRecordShower);
        addGuiElement(guiSettingsButton);
        addGuiElement(guiHelpButton);
        addGuiElement(guiMenuButton);
        guiSettingsButton.setPlayTapSoundOnAction(true);
        guiHelpButton.setPlayTapSoundOnAction(true);
        guiMenuButton.setPlayTapSoundOnAction(true);
        // The menu button stays hidden until the player dies; updateAndRenderEntities shows it
        // after playerDeathTime.
        guiMenuButton.setVisible(false);
        
        guiScore.setRecordTextValue(previousRecord);
        
        guiSettingsButton.setVisible(isThisARealLevelNotHelpDemo());
        guiHelpButton.setVisible(isThisARealLevelNotHelpDemo());
        guiScore.setVisible(isThisARealLevelNotHelpDemo());
        guiBlood.setVisible(isThisARealLevelNotHelpDemo());
        guiRecordShower.setVisible(isThisARealLevelNotHelpDemo());

        getWeapons().resetUIState();
        
        if (isThisARealLevelNotHelpDemo())
        {
            Scorer.getInstance().setRecordValue(previousRecord);
            
            KEMusicManager.setTargetVolume(AppConsts.MUSIC_VOLUME_IN_LEVEL);
            KEMusicManager.switchMusicFading(Gdx.files.internal("Audio/musicLevel.ogg"));
            Utils.setScreenSleepSetting(false);
        }
        
        onCreate();
        
        // Both are reset so ad hiding and the first periodic save happen again: with
        // scoreSaveLastTime at -1000, the next frame already meets the 3-second interval.
        bForceHideAds = false;
        scoreSaveLastTime = -1000.f;
    }
    
    @Override
    public synchronized void pause()
    {
        Gdx.app.log(TAG, "pause()");
        
        // save a new record and sync it to the cloud
        int score = Player.getInstance().getScore();
        // Unlike destroy(), this has no help-demo check; the comparison is against the record read
        // at initialise(), not the latest saved score.
        if (previousRecord < score)
        {
            Player.getInstance().setPlayerPoints(getLevelIndex(), score);
            if (Player.getInstance().getPlayerSettingCloudSyncOn())
            {
                Player.getInstance().triggerCloudDataRefresh();
            }
        }
    }

    @Override
    public synchronized void resume()
    {
        Gdx.app.log(TAG, "resume()");
    }
    @Override
    public synchronized void destroy()
    {
        Gdx.app.log(TAG, "destroy()");

        // save a new record and sync it to the cloud
        if (isThisARealLevelNotHelpDemo())
        {
            int score = Player.getInstance().getScore();
            if (previousRecord < score)
            {
                Player.getInstance().setPlayerPoints(getLevelIndex(), score);
                if (Player.getInstance().getPlayerSettingCloudSyncOn())
                {
                    Player.getInstance().triggerCloudDataRefresh();
                }
            }
            // Only a real level switched to the level track in create(), so only a real level
            // switches back to the menu track here.
            KEMusicManager.setTargetVolume(AppConsts.MUSIC_VOLUME_IN_MENU);
            KEMusicManager.switchMusicFading(Gdx.files.internal("Audio/musicMenu.ogg"));
            
            onDestroy();
        }
        else
        {
            onDestroy();
        }
    }
    
    @Override
    public void allowProcessingInput()
    {
        Gdx.app.log(TAG, "allowProcessingInput()");
    }
    @Override
    public void disallowProcessingInput()
    {
        Gdx.app.log(TAG, "disallowProcessingInput()");
    }
    
    public boolean isThisARealLevelNotHelpDemo()
    {
        // A negative index marks the help demo; 0 and above are playable levels.
        return getLevelIndex() >= 0;
    }

    // initialization/deinitialization -------------------------------------------------------------------------------------------------------------
    
    protected void initialise()
    {
        // The bIsInited guard means a create() after pause keeps the running battle; only
        // resetLevel() or deInitialise() forces a rebuild.
        if (!bIsInited)
        {
            Gdx.app.log(TAG, "initialise() - actually initialising");
            
            // INITIAL_DELAY is passed to Battlefield and AIDirector and also gates touch input
            // below, so the start delay is a single value.
            battlefield = new Battlefield(getBattleFieldName(), nWidth, nHeight, INITIAL_DELAY);
            battlefield.initialise();

            entities = new ArrayList<Entity>(100);
            scheduledEntities = new ArrayList<Entity>(20);
            
            shakeStartTime = -1000.f;
            shakeInitialAmplitudeInAreaPercent = 0.f;
            shakingTranslationIsApplied = false;
            
            aiDirector = new AIDirector(this, INITIAL_DELAY);
            weapons = new Weapons(this, nWidth, nHeight);
            // A far-future sentinel meaning the player has not died yet; updateAndRenderEntities
            // replaces it on the first frame with zero health.
            playerDeathTime = 1000000000.f;
            // This placeholder survives only for the help demo or when the index switch below
            // finds no match.
            previousRecord = 12345;
            
            // handling special case -----------------------------------------------------------------------------------------------------
            // If we are the dummy help demo, do NOT reset player volatiles, as they are based on what
            // he selects throughout the different levels
            // -----------------------------------------------------------------------------------------------------------------------------
            if (isThisARealLevelNotHelpDemo())
            {
                Player.getInstance().reInitialiseVolatileData();
                Scorer.getInstance().initialise(this);
                Player.getInstance().setRecordBrokenDuringLastLevelFlag(false);
                
                int levIndex = getLevelIndex();
                switch (levIndex)
                {
                case 0:
                    previousRecord = Player.getInstance().getPlayerSelfPersistentData().points1;
                    break;
                case 1:
                    previousRecord = Player.getInstance().getPlayerSelfPersistentData().points2;
                    break;
                case 2:
                    previousRecord = Player.getInstance().getPlayerSelfPersistentData().points3;
                    break;
                default:
                    Gdx.app.error(TAG, "Unknown level number");
                    break;
                }
            }
            
            bForceHideAds = false;
            
            bIsInited = true;
        }
    }
    protected void deInitialise()
    {
        if (bIsInited)
        {
            // Only the battlefield and scorer are released here; the entity lists, weapons and
            // director are replaced by the next initialise().
            battlefield.deInitialise();
            battlefield = null;
            
            if (isThisARealLevelNotHelpDemo())
            {
                Scorer.getInstance().deInitialise();
            }
            
            bIsInited = false;
        }
    }
    
    protected boolean isInitialised()
    {
        return bIsInited;
    }
    
    public Battlefield getBattlefield()
    {
        return battlefield;
    }

    // entities processing -------------------------------------------------------------------------------------------------------------
    public final synchronized void scheduleAddEntity(Entity entity)
    {
        // Buffered rather than inserted, so the entity list never grows while
        // updateAndRenderEntities iterates it; entities join at the end of the current or the next
        // frame.
        scheduledEntities.add(entity);
    }
    protected final synchronized void actuallyAddEntity(Entity entity)
    {
        // insertion, in decreasing order of distance, so that farther become rendered first, and appear under closer entities as they should
        float distance = entity.getInternalState().getPosition3d().distance;
        // Only logged; the entity is still inserted.
        if (distance >= EntityState.INCORRECTLY_LARGE_DISTANCE)
        {
            Gdx.app.error(TAG, "actuallyAddEntity(): Entity has incorrectly large distance.");
        }
        int n = entities.size();
        // j ends one past the last entity that is farther away. Example: with distances [9, 5, 2],
        // a new entity at 4 gets j = 2, giving [9, 5, 4, 2]; at an equal distance it goes before
        // the existing entry, because the test is strict.
        int j = 0;
        for (int i = 0; i < n; ++i)
        {
            if (entities.get(i) == entity)
            {
                Gdx.app.error(TAG, "addEntity(): same entity already added, ignoring");
                // -1 marks a duplicate so nothing is inserted below.
                j = -1;
                break;
            }
            else if (entities.get(i).getInternalState().getPosition3d().distance > distance)
            {
                j = i + 1;
            }
        }
        if (j >= 0)
        {
            entities.add(j,  entity);
        }
    }
    
    // Each entity checks on its own by how much it is affected.
    public void doDamage3d(float currentLocalTime, float x3d, float y3d, float z3d, float damage, float radius3d)
    {
        int n = entities.size();
        for (int i = 0; i < n; ++i)
        {
            // Entities still in scheduledEntities are not in this list yet, so they escape damage
            // dealt in the same frame.
            entities.get(i).hurt3d(currentLocalTime, x3d, y3d, z3d, damage, radius3d);
        }
    }
    
    /**
     * Same per-entity dispatch as doDamage3d, but with a 2D point and radius.
     */
    public void doDamage2d(float currentLocalTime, float x2d, float y2d, float damage, float radius2d)
    {
        int n = entities.size();
        for (int i = 0; i < n; ++i)
        {
            entities.get(i).hurt2d(currentLocalTime, x2d, y2d, damage, radius2d);
        }
    }
    
    public void showPlayerHitEffect()
    {
        // guiBlood exists only after create(), so hits before that show nothing.
        if (guiBlood != null)
        {
            guiBlood.trigger(currentLocalTimeCanvas);    
        }
    }
    
    /**
     * One frame in order: ad hiding, periodic record check, AI update, camera shake, background,
     * entities, newly scheduled entities, weapons, death handling and scoring; the shake
     * translation is undone at the end.
     */
    public synchronized void updateAndRenderEntities(RemappedBatcher batcher)
    {
        // Showing ads ---------------------------------------------------

        if (!bForceHideAds)
        {
            // The hide happens once, because bForceHideAds stays true until create() or
            // initialise() resets it.
            if (currentLocalTimeCanvas > AppConsts.LEVEL_DURATION_BEFORE_DISABLING_ADS)
            {
                bForceHideAds = true;
                Utils.updateAds(false, AppConsts.AD_TEST_MODE);
            }
        }
        
        // periodically save a new record score
        if (currentLocalTimeCanvas >= scoreSaveLastTime + SCORE_SAVE_INTERVAL_IN_SECONDS)
        {
            int score = Player.getInstance().getScore();
            // No cloud sync here, unlike pause, destroy and the death branch; only the stored
            // points are updated.
            if (previousRecord < score)
            {
                Player.getInstance().setPlayerPoints(getLevelIndex(), score);
            }
            scoreSaveLastTime = currentLocalTimeCanvas;
        }
        
        if (isThisARealLevelNotHelpDemo())
        {
            aiDirector.update(currentLocalTimeCanvas);
        }
        
        // perturb camera
        float k = 1.f - (currentLocalTimeCanvas - shakeStartTime) / SHAKE_DURATION;
        // k falls from 1 to 0 over SHAKE_DURATION after shake(). Example: 0.1 s after a 4% shake,
        // k = 0.75 and a = 3, so an 800-wide canvas gets shiftXMax = 24. Before any shake,
        // shakeStartTime is -1000, so k is far below zero and nothing moves.
        if (k > 0.f && k < 1.f)
        {
            float a = shakeInitialAmplitudeInAreaPercent * k;
            float shiftXMax = a / 100.f * nWidth;
            float shiftYMax = a / 100.f * nHeight;
            // A random angle of almost a full turn puts the offset on an ellipse with half-axes
            // shiftXMax and shiftYMax, so each frame jumps in a new direction.
            float rot = MathUtils.random(6.282f);
            float shiftX = shiftXMax * MathUtils.cos(rot);
            float shiftY = shiftYMax * MathUtils.sin(rot);
            // Set before the background and entities are drawn so they all shift together; the
            // flag makes the end of the method restore a zero translation.
            batcher.setTransformMatrix(new Matrix4().setToTranslation(shiftX, shiftY, 0.f));
            shakingTranslationIsApplied = true;
        }
        else
        {
            shakingTranslationIsApplied = false;
        }
        
        // draw background
        battlefield.updateAndDrawBackground(currentLocalTimeCanvas, batcher);
        
        // update entities
        int n = entities.size();
        int i = 0;
        // i and n are managed by hand because removals shorten the list during the loop.
        while (i < n)
        {
            // keep the rendering order by swapping neighbours
            if (i < (n - 1))
            {
                // One bubble-sort step per frame moves the farther of two neighbours first.
                // Example: distances [3, 7] become [7, 3]. A list that has drifted out of order is
                // corrected over several frames, not at once.
                if (entities.get(i).getInternalState().getPosition3d().distance < entities.get(i + 1).getInternalState().getPosition3d().distance)
                {
                    Collections.swap(entities, i,  i + 1);
                }
            }
            
            Entity entity = entities.get(i);
            // Removed entities are not drawn, and i is not advanced because the next entity slides
            // into slot i.
            if (!entity.canBeRemoved(currentLocalTimeCanvas))
            {
                entity.updateAndDraw(currentLocalTimeCanvas, batcher);
                ++i;
            }
            else
            {
                entities.remove(i);
                --n;
            }
        }
        
        // move scheduled to actual list
        n = scheduledEntities.size();
        // Merged only after the loop, so the iteration above never sees the list grow.
        for (i = 0; i < n; ++i)
        {
            actuallyAddEntity(scheduledEntities.get(i));
        }
        scheduledEntities.clear();
        
        // update weapons (zones)
        weapons.updateAndDraw(currentLocalTimeCanvas, batcher);
        
        // upate score, player death conditions etc
        if (isThisARealLevelNotHelpDemo())
        {
            // playerDeathTime > now holds only until the first frame with zero health, so the save
            // and the record display below run once.
            if (Player.getInstance().getHealth(currentLocalTimeCanvas) <= 0.f)
            {
                if (playerDeathTime > currentLocalTimeCanvas)
                {
                    playerDeathTime = currentLocalTimeCanvas;
                    
                    int score = Player.getInstance().getScore();
                    
                    guiScore.animateToFinalPos();
                    
                    // save a new record and sync it to the cloud
                    if (previousRecord < score)
                    {
                        Player.getInstance().setPlayerPoints(getLevelIndex(), score);
                        if (Player.getInstance().getPlayerSettingCloudSyncOn())
                        {
                            Player.getInstance().triggerCloudDataRefresh();
                        }
                    }
                    
                    // The record display starts 1.5 s after death, with the old record and the
                    // final score.
                    guiRecordShower.activate(currentLocalTimeCanvas + 1.5f, previousRecord, score);
                }
            }
            // Strictly after the death frame, so from the next frame the menu button appears and
            // the help and settings buttons disappear.
            if (currentLocalTimeCanvas > playerDeathTime)
            {
                guiMenuButton.setVisible(isThisARealLevelNotHelpDemo());
                guiHelpButton.setVisible(false);
                guiSettingsButton.setVisible(false);
            }
            // After DEATH_DELAY, 20 s, the level leaves for the selection screen without a tap;
            // the menu button allows leaving sooner.
            if (currentLocalTimeCanvas >= playerDeathTime + DEATH_DELAY)
            {
                getCanvasManager().switchCanvas("levelSelectionScreen",  CanvasManager.CanvasTransition.CT_IMMEDIATE,  0.f);
            }
            
            Scorer.getInstance().update(currentLocalTimeCanvas);
        }
        
        // Runs for real levels and the demo, after every entity and the weapons have been updated
        // this frame.
        Entity.executePlayDeferredSounds(currentLocalTimeCanvas);
        
        if (shakingTranslationIsApplied)
        {
            // Reset so that later drawing with this batcher outside the level frame is not offset.
            batcher.setTransformMatrix(new Matrix4().setToTranslation(0.f, 0.f, 0.f));
            shakingTranslationIsApplied = false;
        }
    }
    
    /**
     * Lists entities in draw order with their distances; a correctly ordered list shows distances
     * that never increase.
     */
    protected void dumpEntitiesToLog()
    {
        int n = entities.size();
        Gdx.app.log(TAG, "=== dumpEntitiesToLog(), n=" + n);
        for (int i = 0; i < n; ++i)
        {
            Entity entity = entities.get(i);
            float d = entities.get(i).getInternalState().getPosition3d().distance;
            Gdx.app.log(TAG, "= #" + i + ": " + entity + ", d=" + d);
        }
    }
    
    private static final float SHAKE_DURATION = 0.4f; // seconds
    public void shake(float amplitudeInAreaPercent)
    {
        // When current shaking is still in effect, we only accept the new one if its amplitude will be > remaining part of the current one in its current form.
        
        float currentShakeRelativeRemnantInFinalPortion = (currentLocalTimeCanvas - shakeStartTime) / SHAKE_DURATION;
        float currentShakeValue = 0.f; // this includes the factor of initial amplitude
        if (currentShakeRelativeRemnantInFinalPortion > 0.f &&
            currentShakeRelativeRemnantInFinalPortion < 1.f)
        {
            currentShakeValue = shakeInitialAmplitudeInAreaPercent * (1.f - currentShakeRelativeRemnantInFinalPortion);
        }
        
        // The new shake starts from the larger of the request and what is left of the current
        // shake. Example: a 4% shake 0.2 s in has 4 × (1 − 0.5) = 2 left, so a 1.5% request
        // restarts at 2% and a 3% request restarts at 3%.
        if (amplitudeInAreaPercent > currentShakeValue)
        {
            shakeInitialAmplitudeInAreaPercent = amplitudeInAreaPercent;
        }
        else
        {
            shakeInitialAmplitudeInAreaPercent = currentShakeValue;
        }
        
        // Restarting the clock gives the chosen amplitude a full SHAKE_DURATION to decay.
        shakeStartTime = currentLocalTimeCanvas;
        
        if (Player.getInstance().getPlayerSettingVibrationOn())
        {
            // Vibration length follows the chosen amplitude, not the request: 2% gives 40 ms.
            int vibTime = shakeAmplitudeInAreaPercentToVibrationTimeInMs(shakeInitialAmplitudeInAreaPercent);
            Gdx.input.vibrate(vibTime);
        }
    }
    protected int shakeAmplitudeInAreaPercentToVibrationTimeInMs(float amplitudeInAreaPercent)
    {
        // 20 ms per percent of amplitude, the fraction kept until the product: 0.5 gives 10 ms.
        return (int)(amplitudeInAreaPercent * 20);
    }
    
    public Bubbles getBubbles()
    {
        return guiBubbles;
    }
    
    public Weapons getWeapons()
    {
        return weapons;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        // GUI elements get the touch first; weapons only see touches the GUI did not take, and
        // only after INITIAL_DELAY.
        boolean processed = super.touchDown(screenX, screenY, pointer, button);
        if (!processed)
        {
            if (currentLocalTimeCanvas > INITIAL_DELAY)
            {
                weapons.processTouchDown(currentLocalTimeCanvas, screenX, screenY, pointer, button);
            }
        }
        // Always reports the touch as handled, whether or not anything used it.
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        boolean processed = super.touchDragged(screenX, screenY, pointer);
        if (!processed)
        {
            if (currentLocalTimeCanvas > INITIAL_DELAY)
            {
                weapons.processTouchDragged(currentLocalTimeCanvas, screenX, screenY, pointer);
            }
        }
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button)
    {
        boolean processed = super.touchUp(screenX, screenY, pointer, button);
        if (!processed)
        {
            if (currentLocalTimeCanvas > INITIAL_DELAY)
            {
                weapons.processTouchUp(currentLocalTimeCanvas, screenX, screenY, pointer, button);
            }
        }
        return true;
    }
    
    @Override
    public void guiElementCallback(KEGuiElement guiElement, int eventCode)
    {
        // Each button opens its own screen immediately with no transition time.
        if (guiElement == guiSettingsButton)
        {
            getCanvasManager().switchCanvas("settingsScreen",  CanvasManager.CanvasTransition.CT_IMMEDIATE,  0.f);
        }
        if (guiElement == guiHelpButton)
        {
            getCanvasManager().switchCanvas("helpScreen",  CanvasManager.CanvasTransition.CT_IMMEDIATE,  0.f);
        }
        if (guiElement == guiMenuButton)
        {
            getCanvasManager().switchCanvas("levelSelectionScreen",  CanvasManager.CanvasTransition.CT_IMMEDIATE,  0.f);
        }
    }
    
    @Override
    public boolean keyDown(int keycode)
    {
        boolean ret = false;
        // The Android back key and Escape both go to the quit screen; other keys return false and
        // are left unhandled.
        if (keycode == Keys.BACK || keycode == Keys.ESCAPE)
        {
            getCanvasManager().switchCanvas("quitScreen",  CanvasManager.CanvasTransition.CT_IMMEDIATE,  0.f);
            ret = true;
        }
        return ret;
    }
    
    public static Level getDummyLevel()
    {
        // Created and run through create() on the first request only; later calls return the same
        // instance.
        if (dummyLevel == null)
        {
            dummyLevel = new LevelDummy();
            dummyLevel.create();
        }
        return dummyLevel;
    }
    
    public void hurtPlayer(float healthPercent, float localTime)
    {
        // The demo ignores damage, so its player's health is never reduced here.
        if (isThisARealLevelNotHelpDemo())
        {
            Player.getInstance().hurt(healthPercent, localTime);
        }
    }
    
    public boolean shouldWeaponsBeVisible()
    {
        // The help demo always shows weapons; a real level hides them once health reaches zero.
        return !isThisARealLevelNotHelpDemo() || Player.getInstance().getHealth(currentLocalTimeCanvas) > 0.f;
    }

    public EnemyEntity[] getPermissibleEnemyEntities()
    {
        // Returns every enemy type from EnemyEntity; because the method is public and overridable,
        // a subclass can return a narrower set.
        return EnemyEntity.getEnemyEntities();
    }

    
    // members ----------------------------------------------------------------------------------------------------------------

    protected ArrayList<Entity> entities;
    /**
     * Entities waiting to join the distance-ordered list; filled by scheduleAddEntity and emptied
     * at the end of each frame.
     */
    protected ArrayList<Entity> scheduledEntities;
    
    // GUI elements
    protected Bubbles       guiBubbles = null;
    protected HealthBar     guiHealthBar = null;
    protected SimpleButton  guiSettingsButton = null;
    protected SimpleButton  guiHelpButton = null;
    protected SimpleButton  guiMenuButton = null;
    protected Score         guiScore = null;
    protected RecordShower  guiRecordShower = null;
    protected Blood         guiBlood = null;
    
    /**
     * Updated each frame in real levels only.
     */
    protected AIDirector aiDirector = null;
    
    private Weapons weapons = null;
    
    protected float playerDeathTime = 1000000000.f;
    
    protected float shakeInitialAmplitudeInAreaPercent;
    /**
     * initialise() sets this to -1000 so no shake is active when a level starts.
     */
    protected float shakeStartTime;
    protected boolean shakingTranslationIsApplied;
    
    /**
     * Best score for this level as read at initialise(); saving a new record does not raise it, so
     * later comparisons all use the starting record.
     */
    protected int previousRecord = 0;
    
    /**
     * Set once the level has run past the ad threshold and ads were hidden, which stops repeated
     * calls to Utils.updateAds.
     */
    protected boolean bForceHideAds = false;
    
    /**
     * Shared by all levels and created lazily by getDummyLevel().
     */
    protected static LevelDummy dummyLevel = null;
    
    protected static final float DEATH_DELAY = 20.f;
    
    /**
     * Seconds of canvas time before touches reach the weapons.
     */
    protected static final float INITIAL_DELAY = 2.5f;
    
    /**
     * Canvas time of the last periodic record check.
     */
    protected float scoreSaveLastTime = -1000.f;
    
    /**
     * Null before initialise() and after deInitialise().
     */
    protected Battlefield battlefield = null;
    
    // true when all necessary resources have been allocated
    protected boolean bIsInited = false;
}
