/*
 * Simulates and draws the player's one or two gatling guns inside a rectangular area. Holding the
 * trigger spins the barrels up over ACCELERATION_TIME and releasing spins them down, and the spin
 * rate sets how often a shot is signalled. The aim point chases its target at a capped speed.
 * Callers set visibility, aim and trigger state, then call updateAndDraw once per frame. That call
 * advances the spin, raises the one-frame shot flag read by hasFired, moves the aim, draws each
 * visible gun through updateAndDrawOneGun, and then draws the crosshair. lastUpdateTime drives
 * every time delta, and shotTime, which is set while a gun is drawn, times the bullet and muzzle
 * blast.
 */
package com.zallaria.app.supersiegesurvival.entities2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.KESound;
import com.zallaria.ke.RemappedBatcher;

public class Gatling extends Entity2d {
    private final static String TAG = Gatling.class.getName();


    protected static final float ACCELERATION_TIME = 1.5f; //in seconds
    protected static final float APPEARING_TIME = 0.5f; //in seconds
    /**
     * Nominal gun sprite width as a percent of area width; the appearing animation multiplies it
     * by a factor that starts at 0, swells to about 1.7 and settles near 1.03.
     */
    protected static float GATLING_SPRITE_NOMINAL_SIZE_IN_AREA_PERCENT = 30f;
    /**
     * For example, with an area 800 wide and a 16 ms frame, the aim may move 2 * 800 * 0.016 =
     * 25.6 units along its dominant axis.
     */
    protected static float MAX_AIMING_POINT_SPEED_IN_AREA_WIDTH_PERCENT_PER_SECOND = 200f;
    /**
     * Seconds after a shot during which the bullet streak and muzzle blast are drawn and fade out.
     */
    protected static float BULLET_AND_BLAST_LIFE_TIME = 0.05f;
    /**
     * Crosshair width at zero spin, in percent of area width; at full spin it shrinks to half of
     * this.
     */
    protected static float CROSSHAIR_MAX_SIZE_IN_AREA_PERCENT = 20f;
    protected static final float DAMAGE = 130f;
    protected static final float DAMAGE_RADIUS2D_IN_AREA_PERCENT = 20;

    /**
     * Aim coordinates are relative to this area's origin, with Y counted upward from its bottom
     * edge.
     */
    protected float areaX, areaY, areaWidth, areaHeight;
    protected float targetAimingX, targetAimingY; //where the gatling should be looking
    protected float gatlingAimingX, gatlingAimingY; //where gatling is looking
    /**
     * Aim Y raised by up to 20% of area height at full spin; the crosshair is drawn here and the
     * getters report this value.
     */
    protected float gatlingAimingYCorrected; //case when gatling is looking more upwards
    protected boolean triggerDown;
    /**
     * Start of the current trigger state; it delays the first shot after a press and is the time
     * origin of the barrel animation.
     */
    protected float triggerChangeTime;
    /**
     * visible1 is the primary gun anchored at the bottom-left corner; visible2 is the secondary
     * gun at the bottom-right corner.
     */
    protected boolean visible1, visible2;
    /**
     * Time of the previous updateAndDraw; it must be refreshed every frame, including hidden
     * frames, or the next delta would be huge.
     */
    protected float lastUpdateTime;
    protected boolean shotCmd;
    /**
     * Starts far in the past, so no bullet or blast is drawn before the first shot.
     */
    protected float shotTime;
    protected boolean bDoubleGun;
    protected float scale;
    protected boolean secondaryGatlingFlashing = false;
    protected float secondaryGatlingFlashingStartTime = 0.0f;
    protected float primaryGatlingAppearingTime = 0, secondaryGatlingAppearingTime = 0; //local time when gatlings appeared on battlefield

    //0.0 - 100.0,
    //percent of max rotation speed of gatling.
    //if state of trigger is pressed, gatling goes from 0 to 100% in ACCELERATION_TIME.
    //if state of trigger is depressed, gatling goes from 100% to 0% in ACCELERATION_TIME.
    protected float rotationSpeedInPercent;
    /**
     * At 5 shots per second, the gap between shots is 0.2 s at full spin and 0.6 s just above
     * rest.
     */
    protected float maxShotsPerSecond;

    public Gatling(Level level, float areaX, float areaY, float w, float h) {
        super(level);

        this.areaX = areaX;
        this.areaY = areaY;
        areaWidth = w;
        areaHeight = h;
        // The aim starts at the area centre, which is also where a stopped gun returns.
        targetAimingX = areaWidth/2;
        targetAimingY = areaHeight/2;
        gatlingAimingX = targetAimingX;
        gatlingAimingY = targetAimingY;
        gatlingAimingYCorrected = gatlingAimingY;
        triggerDown = false;
        triggerChangeTime = 0.0f;
        visible1 = true;
        visible2 = false;
        lastUpdateTime = -100.0f;
        shotCmd = false;
        shotTime = -100.0f;
        rotationSpeedInPercent = 0.0f;
        maxShotsPerSecond = 5.0f;

        secondaryGatlingFlashing = false;
        secondaryGatlingFlashingStartTime = 0;
        primaryGatlingAppearingTime = 0;
        primaryGatlingAppearingTime = 0;

        gatlingStart = KESound.createKESound(Gdx.files.internal("Audio/gatling.start.ogg"));
        gatlingStop = KESound.createKESound(Gdx.files.internal("Audio/gatling.stop.ogg"));
        gatlingFire = KESound.createKESound(Gdx.files.internal("Audio/gatling.fire.ogg"));
        gatlingFire2 = KESound.createKESound(Gdx.files.internal("Audio/gatling.fire2.ogg"));
    }

    /**
     * An appearing time is recorded only on a hidden-to-shown change, so the grow animation plays
     * once per appearance; any call also stops the secondary flashing.
     */
    public void setVisibility(float localTime, boolean visibility1,  boolean visibility2) {
        if (visible1 == false && visibility1 == true) {
            primaryGatlingAppearingTime = localTime;
        }
        if (visible2 == false && visibility2 == true) {
            secondaryGatlingAppearingTime = localTime;
        }
        visible1 = visibility1;
        visible2 = visibility2;
        secondaryGatlingFlashing = false;
    }

    public void setSecondaryGatlingFlashing(float localTime, boolean flashing) {
        secondaryGatlingFlashing = flashing;
        secondaryGatlingFlashingStartTime = localTime;
    }

    /**
     * Flips Y into area coordinates; with areaHeight 600, an input Y of 100 becomes 500.
     */
    public void setAimingPoint(float aimingX2D, float aimingY2D) {
        targetAimingX = aimingX2D;
        targetAimingY = areaHeight - aimingY2D;
    }

    /**
     * Acts only when the state changes. A press restarts the spin-up sound and cuts the stop
     * sound; a release plays the stop sound only if the spin is above 20%.
     */
    public void setTriggerState(float localTime, boolean triggerDown) {
        if (this.triggerDown != triggerDown) {
            this.triggerDown = triggerDown;
            if (triggerDown == true) {
                triggerChangeTime = localTime;
                gatlingStop.stop();
                gatlingStart.play();
            } else {
                triggerChangeTime = localTime;
                gatlingStart.stop();
                //play stop sound only if gatling was rotated a little
                if (rotationSpeedInPercent > 20) {
                    gatlingStop.play();
                }
            }
        }
    }

    /**
     * True only for the frame in which updateAndDraw issued a shot, because each update clears it
     * first.
     */
    public boolean hasFired() {
        return shotCmd;
    }

    public float getCrosshairAimingX2d () {
        return gatlingAimingX;
    }
    public float getCrosshairAimingY2d () {
        return gatlingAimingYCorrected;
    }

    /**
     * Moves the area origin before the normal update, so the guns and crosshair follow the new
     * position.
     */
    public void updateAndDraw(float currentLocalTime, RemappedBatcher batcher, float x, float y) {
        areaX = x;
        areaY = y;
        updateAndDraw(currentLocalTime, batcher);
    }

    @Override
    public void updateAndDraw(float localTime, RemappedBatcher batcher) {
        shotCmd = false;
        // While both guns are hidden, spin and aim stay frozen; only the clock is refreshed, so
        // nothing jumps on reappearing.
        if (visible1 == false && visible2 == false) {
            lastUpdateTime = localTime;
            return;
        }

        //handle acceleration/deceleration of gatling
        if (triggerDown) {
            // At 60 fps, each frame adds 100 * (1/60) / 1.5 ≈ 1.11%, so a full spin-up takes about
            // 90 frames.
            rotationSpeedInPercent += 100 * (localTime - lastUpdateTime) / ACCELERATION_TIME;
        } else {
            rotationSpeedInPercent -= 100 * (localTime - lastUpdateTime) / ACCELERATION_TIME;
        }
        if (rotationSpeedInPercent > 100) {
            rotationSpeedInPercent = 100;
        } else if (rotationSpeedInPercent < 0) {
            rotationSpeedInPercent = 0;
        }

        //handle shooting while gatling is accelerating
        //at what point of acceleration how many shots per second can be made:
        //rotationSpeedInPercent = 0 => shots delay is 3 / maxShotsPerSecond
        //rotationSpeedInPercent = 100 => shots delay is 1 / maxShotsPerSecond
        float shotsDelay = 1000000000.0f;
        // At zero spin the huge default delay blocks shooting; otherwise, at 50% spin, the delay
        // is (1/5) * (3 - 1) = 0.4 s.
        if (rotationSpeedInPercent > 0f) {
            shotsDelay = (1 / maxShotsPerSecond) * (3-2*rotationSpeedInPercent/100);
        }
        // A shot needs the trigger held, one delay since the last shot and one delay since the
        // press, so the first shot waits a full delay; two visible guns use the second fire sound.
        if (triggerDown && localTime > shotTime + shotsDelay && localTime - triggerChangeTime > shotsDelay ) {
            if(visible1 && visible2)
            {
                gatlingFire2.play();
            }
            else
            {
                gatlingFire.play();
            }
            shotCmd = true;
        }

        //handle moving of aiming point
        float maxXYChange = MAX_AIMING_POINT_SPEED_IN_AREA_WIDTH_PERCENT_PER_SECOND/100 * areaWidth * (localTime - lastUpdateTime);
        // A stopped gun drifts back to the centre, whatever target was set.
        if (rotationSpeedInPercent <= 0) {
            targetAimingX = areaWidth/2;
            targetAimingY = areaHeight/2;
        }
        float adx = targetAimingX - gatlingAimingX;
        float ady = targetAimingY - gatlingAimingY;
        if (adx < -100) {
            int a = 2;
            int i = a + 2;
        }
        float maxXChange = maxXYChange, maxYChange = maxXYChange;
        // The smaller axis gets a proportionally smaller cap, so the aim moves straight toward the
        // target; with adx 30, ady 10 and a cap of 6, it moves 6 in X and 2 in Y.
        if (Math.abs(adx) > Math.abs(ady)) {
            maxYChange = maxXYChange * Math.abs(ady / adx);
        }
        if (Math.abs(adx) < Math.abs(ady)) {
            maxXChange = maxXYChange * Math.abs(adx / ady);
        }
        // Each axis takes the remaining distance when that is under its cap, so the aim never
        // overshoots.
        if (adx >= 0) {
            gatlingAimingX += (adx < maxXChange ? adx : maxXChange);
        } else {
            gatlingAimingX += (-adx < maxXChange ? adx : -maxXChange);
        }
        if (ady >= 0) {
            gatlingAimingY += (ady < maxYChange ? ady : maxYChange);
        } else {
            gatlingAimingY += (-ady < maxYChange ? ady : -maxYChange);
        }
        // With areaHeight 600 at full spin, the corrected Y is 120 above the raw aim.
        gatlingAimingYCorrected = gatlingAimingY + 0.2f * areaHeight * rotationSpeedInPercent/100;
        //handle drawing of each gatling
        if (visible1) {
            updateAndDrawOneGun(false, localTime, batcher);
        }
        if (visible2) {
            updateAndDrawOneGun(true, localTime, batcher);
        }

        //draw crosshair
        float crx = 1.0f*gatlingAimingX;
        float cry = gatlingAimingYCorrected;
        // The crosshair cycles through its frames at 30 frames per second.
        int frame = ((int)(30.0f * localTime)) % CROSSHAIR_FRAMES;
        // The crosshair is invisible below 20% spin and reaches alpha 0.8 at full spin.
        float alpha = rotationSpeedInPercent/100 - 0.20f;
        if (alpha < 0) {
            alpha = 0;
        }
        float crossHairSizeInAreaPercent = CROSSHAIR_MAX_SIZE_IN_AREA_PERCENT*(1 - 0.5f*rotationSpeedInPercent/100);
        // Converts the desired width into a scale factor from the first crosshair sprite's nominal
        // pixel width.
        float scale = areaWidth*crossHairSizeInAreaPercent/100/keSpriteCrosshair[0].nominalDimensionsInPixels.x;
        keSpriteCrosshair[frame].draw(batcher, areaX + crx, areaY + cry, scale, 0, false , alpha);

        // Stored last, so every step above measured the same frame delta.
        lastUpdateTime = localTime;
    }

    //update and draw one of two gatlings given to player
    protected void updateAndDrawOneGun(boolean additionalGatling, float localTime, RemappedBatcher batcher) {
        // Grows from 0 to 1 over APPEARING_TIME after the gun's appearing time, then stays at 1.
        float appearingAnimProgress = 1.0f;
        if (additionalGatling == false) {
            if (localTime < primaryGatlingAppearingTime + APPEARING_TIME) {
                appearingAnimProgress = (localTime - primaryGatlingAppearingTime) / APPEARING_TIME;
            }
        } else {
            if (localTime < secondaryGatlingAppearingTime + APPEARING_TIME) {
                appearingAnimProgress = (localTime - secondaryGatlingAppearingTime) / APPEARING_TIME;
            }
        }
        if (appearingAnimProgress > 1.0f) {
            appearingAnimProgress = 1.0f;
        }
        else if (appearingAnimProgress < 0) {
            // A time before the appearing moment gives negative progress, which is shown as 0.2.
            appearingAnimProgress = 0.2f;
        }
        // Factor = 1.5p + 2sin(3.93p)/(1 + 2p); p = 0.2 gives about 1.31, p = 0.4 about 1.71 and p
        // = 1 about 1.03.
        float gatlingSpriteSizeInAreaPercent = GATLING_SPRITE_NOMINAL_SIZE_IN_AREA_PERCENT * (1.5f*appearingAnimProgress + 2*MathUtils.sin(3.141f*appearingAnimProgress*1.25f)/(1 + 2*appearingAnimProgress));
        float scale = areaWidth*gatlingSpriteSizeInAreaPercent/100/keSpriteGatling[0].nominalDimensionsInPixels.x;
        float gatlingSize = gatlingSpriteSizeInAreaPercent / 100 * areaWidth;
        float x, y;
        // The secondary gun mirrors X around the right edge, so both guns share the same angle and
        // offset math.
        if (additionalGatling == false) {
            x = 0;
            y = 0;
        } else {
            x = areaWidth;
            y = 0;
        }

        //compute at what angle gatling is aiming
        float angle;
        if (additionalGatling == false) {
            // Angle in degrees from the gun's corner to the corrected aim; for the secondary gun,
            // X is measured leftward from the right edge.
            angle = MathUtils.atan2(gatlingAimingYCorrected, gatlingAimingX) * 180 / 3.1415926f;
        } else {
            angle = MathUtils.atan2(gatlingAimingYCorrected, -(gatlingAimingX - areaWidth)) * 180 / 3.1415926f;
        }

        //compute shift in position of gatling, when angle of barrel is 0 or 90 deg
        float offsetX, offsetY;
        // At 45° the gun sits on its corner. Toward 90° it shifts right by 0.1 size and down by
        // half a size; toward 0° it shifts left by half a size and up by 0.1. The secondary gun
        // mirrors the X shift.
        if (angle > 45) {
            float barrelAngleLeaningInPercent = (angle - 45) * 1/45f;
            //for angle 45 there is no shift in coordinates
            //for angle 90 there is shift in both coordinates
            offsetX = 0.1f * gatlingSize * barrelAngleLeaningInPercent;
            offsetY = -gatlingSize * 0.5f * barrelAngleLeaningInPercent;

        } else {
            float barrelAngleLeaningInPercent = (45 - angle) * 1/45.0f;
            //for angle 45 there is no shift in coordinates
            //for angle 0 there is shift in both coordinates
            offsetX = - gatlingSize * 0.5f * barrelAngleLeaningInPercent;
            offsetY = 0.1f * gatlingSize * barrelAngleLeaningInPercent;
        }
        if (additionalGatling == false) {
            x += offsetX;
            y += offsetY;
        } else {
            x -= offsetX;
            y += offsetY;
        }

        //correct angle once more if there was shift in barrel coordinates
        if (additionalGatling == false) {
            // The angle is recomputed from the shifted pivot so the barrel still points at the
            // aim.
            angle = MathUtils.atan2(gatlingAimingYCorrected - y, gatlingAimingX - x) * 180 / 3.1415926f;
        } else {
            angle = MathUtils.atan2(gatlingAimingYCorrected - y, -(gatlingAimingX - x)) * 180 / 3.1415926f;
        }

        //compute backoff of gatling in case we are aiming very near
        float backoffInPercent = 0, totalBackoffInPercent = 0, totalBackoff = 0;
        float closeAimingCoordinate;
        float backoffX = 0, backoffY = 0;
        if (additionalGatling == false) {
            closeAimingCoordinate = (float)Math.sqrt(gatlingAimingX * gatlingAimingX + gatlingAimingYCorrected*gatlingAimingYCorrected);
        } else {
            closeAimingCoordinate = (float)Math.sqrt((areaWidth - gatlingAimingX) * (areaWidth - gatlingAimingX) + gatlingAimingYCorrected*gatlingAimingYCorrected);
        }
        // Backoff starts inside 2 * size percent of area height; with 30% and a height of 600, the
        // threshold is 360, and an aim 180 away pulls the gun back half its size along the barrel.
        if (closeAimingCoordinate < 2 * gatlingSpriteSizeInAreaPercent / 100 * areaHeight) {
            backoffInPercent = 100 - closeAimingCoordinate/(2 * gatlingSpriteSizeInAreaPercent / 100 * areaHeight) * 100;
        }
        totalBackoffInPercent = backoffInPercent;
        totalBackoff = totalBackoffInPercent * gatlingSize / 100;
        backoffX = - MathUtils.cosDeg(angle) * totalBackoff;
        backoffY = - MathUtils.sinDeg(angle) * totalBackoff;
        y += backoffY;
        if (additionalGatling == false) {
            x += backoffX;
        } else {
            x -= backoffX;
        }

        //visual shooting
        int frameTime;    //how long (in milliseconds) each frame of the rotating barrel animation is visible
        // The barrels cycle faster with spin: 150, 80 or 30 ms per frame, and effectively frozen
        // at rest.
        if (rotationSpeedInPercent <= 0f) {
            frameTime = 1000000000;
        } else if (rotationSpeedInPercent <= 40f) {
            frameTime = 150;
        } else if (rotationSpeedInPercent <= 75f) {
            frameTime = 80;
        } else {
            frameTime = 30;
        }
        // Milliseconds since the last trigger change select the frame; a negative frame index is
        // made positive before indexing.
        int dt = (int)(1000*(localTime - triggerChangeTime));
        int frameNo = dt / frameTime;
        int animFrame = frameNo % GATLING_FRAMES;
        if (animFrame < 0) animFrame = -animFrame;

        //render bullet or bullets
        //compute progress in percent from shooting command time till end of bullet/blast life
        if (shotCmd) {
            // shotTime is updated here, so a shot's bullet and blast timing starts from this
            // frame.
            shotTime = localTime;
        }
        // Progress runs from about 0% at the shot to 100% after 0.05 s; at 0.025 s it is 50%, and
        // the bullet alpha is 0.25.
        float bulletAndBlastProgressInPercent = (localTime - shotTime + 0.0001f)/BULLET_AND_BLAST_LIFE_TIME * 100;
        float endOfBarrelX = 0, endOfBarrelY = 0;
        if (bulletAndBlastProgressInPercent < 100) {
            if (additionalGatling == false) {
                // The muzzle is 1.1 gun sizes along the barrel, and the bullet is stretched from
                // there to the aim point with a height of 3% of the area height.
                endOfBarrelX = x + MathUtils.cos(3.14f * angle/180) * gatlingSize*1.1f;
                endOfBarrelY = y + MathUtils.sin(3.14f * angle/180) * gatlingSize*1.1f;
                float bulletLength = (float)Math.sqrt((gatlingAimingX - endOfBarrelX)*(gatlingAimingX - endOfBarrelX) + (gatlingAimingYCorrected - endOfBarrelY)*(gatlingAimingYCorrected - endOfBarrelY));
                float scaleX = bulletLength / keSpriteBullet.nominalDimensionsInPixels.x;
                float scaleY = areaHeight*0.030f/ keSpriteBullet.nominalDimensionsInPixels.y;
                keSpriteBullet.draw(batcher, areaX + endOfBarrelX, areaY + endOfBarrelY, scaleX, scaleY, angle, true, 0.5f - 0.5f*bulletAndBlastProgressInPercent/100);
            } else {
                // The mirrored gun uses a negated X direction and draws its bullet at 180 - angle.
                endOfBarrelX = x - MathUtils.cos(3.14f * angle/180) * gatlingSize*1.1f;
                endOfBarrelY = y + MathUtils.sin(3.14f * angle/180) * gatlingSize*1.1f;
                float bulletLength = (float)Math.sqrt((gatlingAimingX - endOfBarrelX)*(gatlingAimingX - endOfBarrelX) + (gatlingAimingYCorrected - endOfBarrelY)*(gatlingAimingYCorrected - endOfBarrelY));
                float scaleX = bulletLength / keSpriteBullet.nominalDimensionsInPixels.x;
                float scaleY = areaHeight*0.030f/ keSpriteBullet.nominalDimensionsInPixels.y;
                keSpriteBullet.draw(batcher, areaX + endOfBarrelX, areaY + endOfBarrelY, scaleX, scaleY, 180 - angle, true, 0.5f - 0.5f*bulletAndBlastProgressInPercent/100);
            }
        }

        //render proper frame in animation of gatlig
        if (additionalGatling == false) {
            // The sprite is rotated by angle - 45, so a 45° aim draws it unrotated.
            keSpriteGatling[animFrame].draw(batcher, areaX + x, areaY + y, scale, angle - 45, true, 1f);
        } else {
            float alpha = 1f;
            if (secondaryGatlingFlashing) {
                float t = localTime - secondaryGatlingFlashingStartTime;
                // Flashing swings alpha between 0 and 1 with a period of 2π/9, about 0.7 s.
                alpha = 0.5f + 0.5f*MathUtils.cos(9*t);

            }
            keSpriteGatlingFlipped[animFrame].draw(batcher, areaX + x, areaY + y, scale, angle - 45, false, alpha);
        }

        //render blast
        if (bulletAndBlastProgressInPercent < 100) {
            float blastScale = gatlingSize / keSpriteBlast.nominalDimensionsInPixels.x;
            // The blast gets a fresh random rotation every frame and fades from 1 to 0 over the
            // bullet's lifetime.
            float blastAngle = MathUtils.random(360f);
            keSpriteBlast.draw(batcher, areaX + endOfBarrelX, areaY + endOfBarrelY, blastScale, blastAngle, true, 1 - bulletAndBlastProgressInPercent/100);
        }


    }

    public float getDamage () {
        return DAMAGE;
    }

    public float getDamageRadius2d(){
        // The radius averages 20% of width and height; an 800 by 600 area gives (160 + 120) / 2 =
        // 140.
        float dx = areaWidth*DAMAGE_RADIUS2D_IN_AREA_PERCENT/100;
        float dy = areaHeight*DAMAGE_RADIUS2D_IN_AREA_PERCENT/100;
        return (dx + dy)/2;
    }

    protected KESound gatlingStart, gatlingStop, gatlingFire, gatlingFire2;
}
