/*
 * Draws one mortar as a sprite inside a screen area and turns short trigger taps into shots.
 * setAimingPoint and setTriggerState record input between frames, and updateAndDraw, called once
 * per frame, acts on it. That update checks a pending request against the aiming range and a rate
 * limit, then fires, plays sounds and starts three blast smokes. It also animates the pop-in, the
 * recoil and the flashing. hasFired reports a shot only until the next updateAndDraw call, so a
 * caller must read it after each update and before the next one.
 */
package com.zallaria.app.supersiegesurvival.entities2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.entities.Smoke;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.KESound;
import com.zallaria.ke.RemappedBatcher;

public class Mortar extends Entity2d
{
    private static final String TAG = Mortar.class.getName();

    protected static final float MORTAR_SPRITE_NOMINAL_SIZE_IN_AREA_PERCENT = 15.0f;
    /**
     * Rate limit: shots must be more than 1/1.2, about 0.833 s, apart, measured from shotTime.
     */
    protected static final float MAX_SHOTS_PER_SECOND = 1.20f;
    protected static final float MAX_TRIGGER_HOLDING_TIME = 0.20f; // Trigger must be released within this time to request a shot

    protected static final int NUMBER_OF_BLAST_SMOKES = 3;
    protected static final float APPEARING_TIME = 0.5f;  // Duration of the appearing animation
    /**
     * Blast smokes of the latest shot; entries stay null until the first shot, and each later shot
     * replaces all three.
     */
    protected Smoke smokeList[] = new Smoke[NUMBER_OF_BLAST_SMOKES];

    /**
     * When true this is the second mortar: it sits a tenth of the area width left of centre
     * instead of right.
     */
    protected boolean additionalSecondOne = false;
    protected boolean mortarFlashing = false;
    protected float mortarFlashingStartTime = 0;


    protected float appearingTime = 0;

    protected float areaX, areaY, areaWidth, areaHeight; // Area within which mortars are deployed and animated

    protected float targetAimingX, targetAimingY;

    protected boolean triggerDown;
    protected float triggerChangeTime;

    protected boolean visible;
    protected float lastUpdateTime;
    /**
     * shotCmd is true only for the updateAndDraw call that fired; shotReq is set by a quick tap
     * and cleared at the end of every updateAndDraw.
     */
    protected boolean shotCmd;
    protected boolean shotReq;
    /**
     * Starts at -100 so the first request is not held back by the rate limit.
     */
    protected float shotTime;

    /**
     * Allowed range for the flipped aiming Y; setAimingPoint clamps into it.
     */
    protected float groundAimingMinY;
    protected float groundAimingMaxY;
    protected float scale;

    protected KESound keSoundMortarFire, keSoundMortarReload, keSoundMortarClick;

    public Mortar(Level level, float areaX, float areaY, float areaWidth, float areaHeight, float groundAimingMinY, float groundAimingMaxY, boolean additionalSecondOne)
    {
        super(level);

        this.areaX = areaX;
        this.areaY = areaY;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;

        targetAimingX = areaWidth / 2;
        targetAimingY = areaHeight / 2;

        triggerDown = false;

        triggerChangeTime = 0;

        visible = true;
        lastUpdateTime = -100;

        shotCmd = false;
        shotReq = false;
        shotTime = -100;

        this.groundAimingMinY = groundAimingMinY;
        this.groundAimingMaxY  = groundAimingMaxY;

        this.additionalSecondOne = additionalSecondOne;
        this.mortarFlashing = false;
        this.mortarFlashingStartTime = 0;
        this.appearingTime = 0;

        keSoundMortarFire = KESound.createKESound(Gdx.files.internal("Audio/mortar.fire.ogg"));
        keSoundMortarReload= KESound.createKESound(Gdx.files.internal("Audio/mortar.reload.ogg"));
        keSoundMortarClick = KESound.createKESound(Gdx.files.internal("Audio/mortar.click.ogg"));

    }

    public void setVisibility(float localTime, boolean visible)
    {
        // Only a hidden-to-visible change restarts the appearing animation, so setting visible
        // twice keeps the old start time; any visibility call also stops flashing.
        if(!this.visible && visible)
        {
            appearingTime = localTime;
        }
        this.visible = visible;
        this.mortarFlashing = false;
    }

    public void setFlashing(float localTime, boolean flashing)
    {
        this.mortarFlashing = flashing;
        this.mortarFlashingStartTime = localTime;
    }

    public boolean hasFired() {return shotCmd;}

    public float getAimingX2d()
    {
        return targetAimingX;
    }

    public float getAimingY2d()
    {
        return targetAimingY;

    }
    /**
     * Input Y runs opposite to the area's Y, so it is flipped and then clamped: with areaHeight
     * 720, touch y 200 gives 520, which is then forced into [groundAimingMinY, groundAimingMaxY].
     * X is stored unchanged.
     */
    public void setAimingPoint(float aimingX, float aimingY)
    {
        targetAimingX = aimingX;
        targetAimingY = areaHeight - aimingY;

        if (targetAimingY < groundAimingMinY)
        {
            targetAimingY = groundAimingMinY;
        }
        if (targetAimingY > groundAimingMaxY)
        {
            targetAimingY = groundAimingMaxY;
        }
    }

    /**
     * Only state changes count, so repeated presses while dragging keep the original press time. A
     * release within MAX_TRIGGER_HOLDING_TIME of the press requests a shot: a press at 1.00 and
     * release at 1.15 sets shotReq, but a release at 1.30 does not.
     */
    public void setTriggerState(float localTime, boolean triggerDown)
    {
        if (this.triggerDown != triggerDown)
        {
            // Change state
            this.triggerDown = triggerDown;
            if (!this.triggerDown)
            {
                if (localTime < triggerChangeTime + MAX_TRIGGER_HOLDING_TIME)
                {
                    shotReq = true;
                }
            }

            triggerChangeTime = localTime;
        }
    }

    /**
     * Moves the area origin to (x, y) before the regular update, so the sprite follows its owner's
     * position.
     */
    public void updateAndDraw(float currentLocalTime, RemappedBatcher batcher, float x, float y)
    {
        this.areaX = x;
        this.areaY = y;

        updateAndDraw(currentLocalTime, batcher);
    }

    @Override
    public void updateAndDraw(float localTime, RemappedBatcher batcher)
    {
        // Cleared first so hasFired reports only a shot fired in this call.
        shotCmd = false;
        if (visible)
        {
            float appearingAnimProgress = 1.0f;

            // Progress runs from 0 to 1 during the first 0.5 s after appearingTime.
            if(localTime < appearingTime + APPEARING_TIME)
                appearingAnimProgress = (localTime - appearingTime) / APPEARING_TIME;

            if (appearingAnimProgress > 1.0f)
                appearingAnimProgress = 1.0f;
            else if (appearingAnimProgress < 0.0f)
                appearingAnimProgress = 0.2f;

            // Pop-in curve: 0 at progress 0, and about 1.71 times nominal at 0.4 (the sin term 1
            // divided by 1.8, plus 0.6). At progress 1 it is about 1.03 times nominal, so the
            // sprite overshoots and then settles near 15 percent of the area.
            float mortarSpriteSizeInAreaPercent = (2.0f * MathUtils.sin(3.141f * appearingAnimProgress * 1.25f) / (1.0f + 2.0f * appearingAnimProgress) + (1.5f * appearingAnimProgress)) * MORTAR_SPRITE_NOMINAL_SIZE_IN_AREA_PERCENT;

            // Width tracks the percent of area width, divided by the sprite's nominal pixel width
            // and a fixed 1.8.
            float scale = areaWidth * mortarSpriteSizeInAreaPercent / 100.0f / (keSpriteMortar.nominalDimensionsInPixels.x) / 1.8F;
            float mortarHeight = mortarSpriteSizeInAreaPercent / 100.0f * areaHeight;

            // Base position in area coordinates is the bottom edge, shifted a tenth of the width
            // to one side so two mortars do not overlap.
            float x = areaWidth / 2.0f, y = 0;

            if (additionalSecondOne)
                x -= areaWidth / 10.0f;
            else
                x += areaWidth / 10.0f;

            float shotsDelay = 1.0f / MAX_SHOTS_PER_SECOND;

            // A rate-limited request plays only a click and is dropped, because shotReq is cleared
            // at the end; requests are never queued.
            if (shotReq)
            {
                if (((targetAimingY >= groundAimingMinY) && (targetAimingY <= groundAimingMaxY)))
                {
                    if (localTime > shotTime + shotsDelay)
                    {
                        shotTime = localTime;
                        shotCmd = true;

                        keSoundMortarFire.play();
                        keSoundMortarReload.play();

                        for(int i=0;i<NUMBER_OF_BLAST_SMOKES;i++)
                        {
                            float sdx = areaWidth * 0.10f;
                            // Three smokes are spread over 10 percent of the area width at x -
                            // sdx/2, x and x + sdx/2. Each is jittered by up to 5 percent of sdx
                            // and placed between -20 and +40 percent of the mortar height.
                            float sx = x - sdx / 2.0f + i *  (sdx / 2.0f) + MathUtils.random(-0.05f * sdx, 0.05f * sdx);
                            smokeList[i] = new Smoke(false, level, localTime - 0.5f, Smoke.SMOKE_TYPE.WHITE, sx, MathUtils.random(-0.20f * mortarHeight, 0.40f * mortarHeight) + y, 80.0f, 15.0f, 5.0f);
                        }

                    }
                    else
                    {
                        keSoundMortarClick.play();

                    }
                }
            }


            // Animate mortar shooting
            float shotProgress = 0;
            float backoffInGunHeightPercent = 0;

            // Recoil lasts one shot delay: backoff rises linearly to 5 percent of the mortar
            // height at mid-way, then the sin term eases it from about 5.9 percent back to 0. At
            // progress 0.3 it is 3 percent.
            if (localTime - shotTime < shotsDelay)
            {
                shotProgress = (localTime - shotTime) / shotsDelay;

                if (shotProgress < 0.5f)
                {
                    backoffInGunHeightPercent = 10.0f * shotProgress;
                }
                else
                {
                    float adjustedProgress = MathUtils.sin(1.5705f * shotProgress);
                    backoffInGunHeightPercent = 20.0f - (20.0f * adjustedProgress);
                }
            }

            float totalBackoff = backoffInGunHeightPercent * mortarHeight / 100.0f;

            float alpha = 1.0f;
            if (mortarFlashing)
            {
                float t = (mortarFlashingStartTime - localTime);
                // Alpha oscillates between 0 and 1 with a period of 2π/9, about 0.7 s, starting
                // fully opaque.
                alpha = MathUtils.cos(9*t) * 0.5f + 0.5f;
            }

            keSpriteMortar.draw(batcher, areaX + x, areaY + y - totalBackoff, scale, 0.0f, true, alpha);

            // Smokes are advanced every frame while set; null slots are skipped.
            if (shotProgress < 1.0f)
            {
                for(int i=0;i<NUMBER_OF_BLAST_SMOKES;i++)
                {
                    if(smokeList[i] != null)
                        smokeList[i].updateAndDraw(localTime, batcher);
                }
            }
            else
            {
                for(int i=0;i<NUMBER_OF_BLAST_SMOKES;i++)
                    smokeList[i] = null;
            }

        }
        // Cleared even while hidden, so a tap made while invisible never fires later.
        shotReq = false;

        lastUpdateTime = localTime;

    }

}
