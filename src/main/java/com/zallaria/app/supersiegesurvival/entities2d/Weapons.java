/*
 * Combines one gatling and two mortars into the player's weapon set and routes touch input to
 * them. Touch handlers aim the gatling and both mortars, and feed triggers to the gatling and to
 * whichever mortar is current. updateAndDraw, once per frame, expires the temporary second gatling
 * and mortar and draws all three weapons. It then reacts to shots by shaking the level, applying
 * gatling damage and dust, and spawning mortar projectiles. The hasFired checks must follow the
 * weapon updates in the same frame, because each update resets that flag.
 */
package com.zallaria.app.supersiegesurvival.entities2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.zallaria.app.supersiegesurvival.entities.Projectile;
import com.zallaria.app.supersiegesurvival.entities.Smoke;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.KESound;
import com.zallaria.ke.RemappedBatcher;

public class Weapons extends Entity2d
{
    private static final String TAG = Weapons.class.getName();

    private static final float ADDITIONAL_MORTAR_LIFETIME_STD = 20.0f;
    private static final float ADDITIONAL_GATLING_LIFETIME_STD = 20.0f;
    /**
     * Stop sound and flashing begin this many seconds before a temporary weapon's lifetime ends.
     */
    private static final float ADDITIONAL_WEAPON_FADE_OUT_TIME = 3.0f;

    private Gatling gatling = null;
    private Mortar mortar1 = null;
    private Mortar mortar2 = null;
    /**
     * Mortar that receives trigger presses and releases; aiming always goes to both mortars.
     */
    private Mortar mortarToProcessTriggerEvents = null;
    /**
     * Far in the past, so both temporary weapons count as expired from the first frame.
     */
    private float additionalMortarStartTime = -1000000;
    private float additionalGatlingStartTime = -1000000;
    private boolean twoGatlingsActive = false;
    private boolean twoMortarsActive = false;
    private KESound additionalGunStartSound = null;
    private KESound additionalGunStopSound = null;
    private boolean additionalGatlingStopSoundPlayed = false;
    private boolean additionalMortarStopSoundPlayed = false;
    private boolean globalVisibility = true;
    private float additionalMortarLifetime = ADDITIONAL_MORTAR_LIFETIME_STD;
    private float additionalGatlingLifetime = ADDITIONAL_GATLING_LIFETIME_STD;

    protected float areaX, areaY, areaWidth, areaHeight; // Area within which weapons are deployed and animated

    public Weapons(Level level, float areaWidth, float areaHeight)
    {
        this(level, 0, 0, areaWidth, areaHeight);
    }

    public Weapons(Level level, float areaX, float areaY, float areaWidth, float areaHeight)
    {
        super(level);

        this.areaX = areaX;
        this.areaY = areaY;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;

        gatling = new Gatling(level, areaX, areaY, areaWidth, areaHeight);
        mortar1 = new Mortar(level, areaX, areaY, areaWidth, areaHeight, level.getBattlefield().getGroundYMinCoordinate(), level.getBattlefield().getGroundYMaxCoordinate(), false);
        mortar2 = new Mortar(level, areaX, areaY, areaWidth, areaHeight, level.getBattlefield().getGroundYMinCoordinate(), level.getBattlefield().getGroundYMaxCoordinate(), true);

        gatling.setVisibility(0, true, false);
        mortar1.setVisibility(0, true);
        // Only the first mortar is shown at start; the second appears through addTemporaryMortar.
        mortar2.setVisibility(0, false);

        mortarToProcessTriggerEvents = mortar1;

        additionalMortarStartTime = -1000000;
        additionalGatlingStartTime = -1000000;

        additionalGunStartSound = KESound.createKESound(Gdx.files.internal("Audio/additional.gun.start.ogg"));
        additionalGunStopSound = KESound.createKESound(Gdx.files.internal("Audio/additional.gun.stop.ogg"));

        // These start as already played because the expiry checks are true from the first frame;
        // this keeps a stop sound from playing before any temporary weapon is added.
        additionalGatlingStopSoundPlayed = true;
        additionalMortarStopSoundPlayed = true;

        // Help demos cut the lifetime to 60 percent: 20 s becomes 12 s, with the fade starting at
        // 9 s.
        additionalGatlingLifetime = ADDITIONAL_GATLING_LIFETIME_STD * (level.isThisARealLevelNotHelpDemo() ? 1.0f: 0.6f);
        additionalMortarLifetime = ADDITIONAL_MORTAR_LIFETIME_STD * (level.isThisARealLevelNotHelpDemo() ? 1.0f: 0.6f);

        globalVisibility = true;
    }

    protected void setGlobalVisibility(float localTime, boolean visible)
    {
        // Set visibility
        this.globalVisibility = visible;
    }

    /**
     * Calling again while active restarts the lifetime from localTime and re-arms the stop sound.
     */
    public void addTemporaryGatling(float localTime)
    {
        additionalGatlingStartTime = localTime;
        twoGatlingsActive = true;
        gatling.setVisibility(localTime, true, true);

        additionalGunStartSound.play();
        additionalGatlingStopSoundPlayed = false;
    }

    /**
     * Same timing as the gatling; trigger routing stays on mortar1 until mortar1 next fires.
     */
    public void addTemporaryMortar(float localTime)
    {
        additionalMortarStartTime = localTime;
        twoMortarsActive = true;
        mortar2.setVisibility(localTime, true);

        additionalGunStartSound.play();
        additionalMortarStopSoundPlayed = false;

    }

    public void updateAndDraw(float currentLocalTime, RemappedBatcher batcher, float x, float y)
    {
        this.areaX = x;
        this.areaY = y;

        updateAndDraw(currentLocalTime, batcher);
    }

    @Override
    public void updateAndDraw(float currentLocalTime, RemappedBatcher batcher)
    {
        // Set state
        setGlobalVisibility(currentLocalTime, level.shouldWeaponsBeVisible());

        // Visibility comes from the level each frame; while it is off nothing is updated or drawn,
        // and the touch handlers ignore input.
        if (globalVisibility)
        {
            // Deal with limited lifetime of additional weapons

            if ((additionalGatlingStartTime + additionalGatlingLifetime - ADDITIONAL_WEAPON_FADE_OUT_TIME < currentLocalTime) && (!additionalGatlingStopSoundPlayed))
            {
                // Runs once per activation: with a 20 s lifetime and a start at t=50, the stop
                // sound and flashing begin after t=67.
                additionalGunStopSound.play();
                additionalGatlingStopSoundPlayed = true;
                gatling.setSecondaryGatlingFlashing(currentLocalTime, true);
            }

            if ((additionalMortarStartTime + additionalMortarLifetime - ADDITIONAL_WEAPON_FADE_OUT_TIME < currentLocalTime) && (!additionalMortarStopSoundPlayed))
            {
                additionalGunStopSound.play();
                additionalMortarStopSoundPlayed = true;
                mortar2.setFlashing(currentLocalTime, true);
            }

            if (additionalGatlingStartTime + additionalGatlingLifetime < currentLocalTime)
            {
                gatling.setVisibility(currentLocalTime, true, false);
                twoGatlingsActive = false;
            }

            // Once expired, this runs every frame: it keeps mortar2 hidden and trigger input on
            // mortar1. In the example above that starts after t=70.
            if (additionalMortarStartTime + additionalMortarLifetime < currentLocalTime)
            {
                mortar2.setVisibility(currentLocalTime, false);
                mortarToProcessTriggerEvents = mortar1;
                twoMortarsActive = false;
            }

            // Update gatling state
            gatling.updateAndDraw(currentLocalTime, batcher, areaX, areaY);

            // Update mortars state
            mortar1.updateAndDraw(currentLocalTime, batcher, areaX, areaY);
            // All three weapons are updated before any hasFired check, because each update clears
            // the previous frame's shot flag.
            mortar2.updateAndDraw(currentLocalTime, batcher, areaX, areaY);


            // Two gatlings double the damage and triple the shake, 1.5 instead of 0.5.
            if (gatling.hasFired())
            {
                // Shake the level
                level.shake(twoGatlingsActive ? 1.5f : 0.5f);

                // Affect the battle field by bullets

                float x2d = gatling.getCrosshairAimingX2d();
                float y2d = gatling.getCrosshairAimingY2d();

                // - Inflict damage
                level.doDamage2d(currentLocalTime, x2d, y2d, twoGatlingsActive ? gatling.getDamage() * 2 : gatling.getDamage(), gatling.getDamageRadius2d());

                // - Add bullet impact  smoke/stone animation
                Vector3 pos3d = level.getBattlefield().unprojectForGroundPlane(x2d, y2d);

                // Place smoke on the ground if it is close enough
                if (pos3d.z > -250)
                {
                    new Smoke(true, level, currentLocalTime - 0.5f, Smoke.SMOKE_TYPE.DUST, pos3d.x, pos3d.y, pos3d.z, 5.0f, 2.5f, 4.0f);
                }
            }

            if (mortar1.hasFired())
            {
                // The 2D aim is unprojected onto the ground plane to give the projectile's target;
                // the last argument is false for mortar1 and true for mortar2.
                Vector3 targetPos3d = level.getBattlefield().unprojectForGroundPlane(mortar1.getAimingX2d(), mortar1.getAimingY2d());
                Projectile.spawnMortarProjectile(level, targetPos3d, currentLocalTime, false);
                level.shake(5.0f);

                // Switching the trigger after each shot lets the pair fire faster than one
                // mortar's 0.833 s limit, because each mortar keeps its own shot time.
                if (twoMortarsActive)
                {
                    mortarToProcessTriggerEvents = mortar2;
                }
            }

            if (mortar2.hasFired())
            {
                Vector3 targetPos3d = level.getBattlefield().unprojectForGroundPlane(mortar2.getAimingX2d(), mortar2.getAimingY2d());
                Projectile.spawnMortarProjectile(level, targetPos3d, currentLocalTime, true);
                level.shake(5.0f);

                if (twoMortarsActive)
                {
                    mortarToProcessTriggerEvents = mortar1;
                }
            }
        }
    }

    /**
     * A press aims the gatling and both mortars, so the idle mortar tracks the same point, but
     * only the current mortar sees the trigger.
     */
    public void processTouchDown(float currentLocalTime, int x, int y, int pointer, int button)
    {
        if (globalVisibility)
        {
            gatling.setTriggerState(currentLocalTime, true);
            gatling.setAimingPoint(x, y);

            mortarToProcessTriggerEvents.setTriggerState(currentLocalTime, true);
            mortar1.setAimingPoint(x, y);
            mortar2.setAimingPoint(x, y);
        }
    }

    /**
     * Dragging repeats the press; the mortar trigger is already down, so its press time stays at
     * the first touch and only the aim moves.
     */
    public void processTouchDragged(float currentLocalTime, int x, int y, int pointer)
    {
        if (globalVisibility)
        {
            gatling.setTriggerState(currentLocalTime, true);
            gatling.setAimingPoint(x, y);

            mortarToProcessTriggerEvents.setTriggerState(currentLocalTime, true);
            mortar1.setAimingPoint(x, y);
            mortar2.setAimingPoint(x, y);
        }
    }

    /**
     * Release does not update the aim, so a mortar shot uses the last pressed or dragged point,
     * and only if the release comes within 0.2 s of the press.
     */
    public void processTouchUp(float currentLocalTime, int x, int y, int pointer, int button)
    {
        if (globalVisibility)
        {
            gatling.setTriggerState(currentLocalTime, false);

            mortarToProcessTriggerEvents.setTriggerState(currentLocalTime, false);
        }
    }

    /**
     * Forces only the gatling's trigger up, with a time of -100.
     */
    public void resetUIState()
    {
        gatling.setTriggerState(-100, false);
    }
}
