/*
 * Drives a slide-projector camera through timed pan and zoom transitions and triggers blinks at
 * random intervals. create resets the clock and the camera. moveCameraTo records a start state, a
 * destination and a scale for each axis. Each updateAndRender call then advances a clamped local
 * clock, evaluates an easing curve between start and destination, and passes the resulting
 * position and zoom to the SlideProjector base. updateAndRender2 reuses the clock and camera
 * values left by the latest updateAndRender call, and blink times are measured on the same clamped
 * clock.
 */
package com.zallaria.app.supersiegesurvival;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.CanvasManager;
import com.zallaria.ke.KEMusicManager;
import com.zallaria.ke.KESound;
import com.zallaria.ke.RemappedBatcher;

/****************************************************************************************************************************
 *
 * EnhancedSlideProjectorRoom::
 *    derived from SlideProjector
 *    blinks and smooth moves while using a SlideProjector
 *
 ****************************************************************************************************************************/

public class EnhancedSlideProjectorRoom extends SlideProjector
{
    /**
     * Smallest step the local clock advances per updateAndRender call, 0.02. A step smaller than
     * this, negative, or larger than 2 is replaced by this value.
     */
    protected static final float MIN_TIME_TICK = 1f/50f;

    /**
     * Blink delays are drawn uniformly between this and MAX_RANDOM_BLINK_INTERVAL, in local-clock
     * units.
     */
    protected static final float MIN_RANDOM_BLINK_INTERVAL = 13.3f;
    protected static final float MAX_RANDOM_BLINK_INTERVAL = 93.3f;

    private static final String TAG = EnhancedSlideProjectorRoom.class.getName();

    protected float localTime = 0f;
    /**
     * Accumulated correction added to the incoming time, so the clamped clock stays continuous
     * after a step has been replaced.
     */
    protected float localTimeOffset = 0f;
    /**
     * -Float.MAX_VALUE marks that no frame has been processed yet, so the first call skips the
     * step check.
     */
    protected float oldLocalTime = -Float.MAX_VALUE;

    protected float currRoomZoom = 0f;

    protected float currX = 0f, currY = 0f;

    /**
     * Camera state at the moment the current transition began. A startingTime below zero means no
     * transition runs.
     */
    protected float startingZoom;    
    protected float startingX, startingY;
    protected float startingTime;
    protected float transitionDuration;
    /**
     * Twice the sharpnessFactor passed to moveCameraTo, so it is always even and the exponent N+1
     * in the easing formula is odd.
     */
    protected float sharpnessFactorN;

    /**
     * Distance on each axis times (N+1)/N, which cancels the N/(N+1) that the easing curve reaches
     * at its end.
     */
    protected float maxSpeedZoom;
    protected float maxSpeedX, maxSpeedY;

    protected float destRoomZoom;
    protected float destX, destY;

    /**
     * Float.MAX_VALUE means no blink is scheduled yet; the first updateAndRender call schedules
     * one.
     */
    protected float nextBlinkLocalTime;

    //********************************************************************************************************

    public  EnhancedSlideProjectorRoom(CanvasManager canvas)
    {
        super(canvas);
    }

    //********************************************************************************************************

    synchronized public void create(
            int nWidth, 
            int nHeight)
    {
        // Returns the clock, camera and transition state to rest at zoom 1 and the origin, then
        // applies the player's sound setting to both music and sound effects.
        super.create(nWidth, nHeight);

        Gdx.app.log(TAG, "create() "+nWidth+"x"+nHeight);

        localTime       = 0;
        localTimeOffset = 0;
        oldLocalTime    = -Float.MAX_VALUE;

        currRoomZoom = 1;
        currX = 0;
        currY = 0;

        startingZoom = 1;
        startingX = 0;
        startingTime =- 666f;    // < 0 means not started

        nextBlinkLocalTime = Float.MAX_VALUE;

        KEMusicManager.mute(!Player.getInstance().getPlayerSettingSoundOn());
        KESound.mute(!Player.getInstance().getPlayerSettingSoundOn());
    }

    //********************************************************************************************************

    synchronized public void destroy()
    {
        super.destroy();
    }

    //********************************************************************************************************

    public void updateAndRender(
            RemappedBatcher batcher,
            float localTimeIn)
    {
        // ensure we have a stable time
        localTime = localTimeOffset + localTimeIn;
        // Clamping example: with oldLocalTime 10.0 and a raw time giving 10.005, dt is 0.005, so
        // localTime becomes 10.02 and localTimeOffset grows by 0.015. A jump to 15.0 is likewise
        // replaced by 10.02.
        if(oldLocalTime > -Float.MAX_VALUE)
        {
            final float dt = localTime - oldLocalTime;
            if(dt < MIN_TIME_TICK || dt > 2f )
            {
                localTime = oldLocalTime + MIN_TIME_TICK;
                localTimeOffset = localTime - localTimeIn;
            }
        }
        oldLocalTime = localTime;

        if(startingTime < 0f)
        {
            // no animation
        }
        else
        {
            // Fraction of the transition elapsed. Past 1 the camera stands at the destination.
            float pcTime = (localTime - startingTime)/transitionDuration;
            if(pcTime <= 1f)
            {
                // With N even, pcXYZ runs from 0 at pcTime 0 to N/(N+1) at pcTime 1, and its slope
                // 1-(2p-1)^N is zero at both ends. For sharpnessFactor 1, N is 2: at pcTime 0.5
                // pcXYZ is 1/3, half of the final 2/3, and times the scale of 1.5 per unit
                // distance it gives half the distance.
                final float pcXYZ = pcTime - 1f/(2f*sharpnessFactorN + 2f) * ( (float)Math.pow((2f*pcTime - 1f), sharpnessFactorN + 1f) + 1f );
                // motion 
                if( currX < destX )
                    currX = startingX + maxSpeedX*pcXYZ;
                else
                    currX = startingX - maxSpeedX*pcXYZ;
                // Direction is picked each frame by comparing the current value with the
                // destination. When they are equal the scale is zero, so the subtraction branch
                // leaves the value at its start.
                if( currY < destY )
                    currY = startingY + maxSpeedY*pcXYZ;
                else
                    currY = startingY - maxSpeedY*pcXYZ;

                if( currRoomZoom < destRoomZoom )
                    currRoomZoom = startingZoom + maxSpeedZoom*pcXYZ;
                else
                    currRoomZoom = startingZoom - maxSpeedZoom*pcXYZ;
            }
            else
            {
                // Once pcTime passes 1 the camera is set exactly to the destination, dropping any
                // rounding left by the curve.
                currX = destX;
                currY = destY;
                currRoomZoom = destRoomZoom;
            }
        }
        // The base class renders with the clamped localTime, not localTimeIn.
        super.updateAndRender(batcher, localTime, currX, currY, currRoomZoom);

        // do blinking...
        if(nextBlinkLocalTime == Float.MAX_VALUE)
        {
            // The first delay is drawn on the first call, so the schedule starts from the clock's
            // value then.
            nextBlinkLocalTime = localTime + MathUtils.random(MIN_RANDOM_BLINK_INTERVAL, MAX_RANDOM_BLINK_INTERVAL);
        }
        if(localTime >= nextBlinkLocalTime)
        {
            // Each blink reschedules from the current time, so consecutive blinks are 13.3 to 93.3
            // units apart.
            doBlink();
            nextBlinkLocalTime = localTime + MathUtils.random(MIN_RANDOM_BLINK_INTERVAL, MAX_RANDOM_BLINK_INTERVAL);
        }
    }

    //********************************************************************************************************

    public void updateAndRender2(
            RemappedBatcher batcher,
            float localTimeIn)
    {
        // Ignores localTimeIn and reuses the localTime and camera values left by the latest
        // updateAndRender, so calling it after that call renders the same frame's state.
        super.updateAndRender2(batcher, localTime, currX, currY, currRoomZoom);
    }

    //********************************************************************************************************

    public void moveCameraTo(
            float transitionDuration, 
            int sharpnessFactor,
            float destXPercent, 
            float destYPercent, 
            float destRoomZoom)
    {
        // A duration below 1e-7 jumps the camera at once. Start and current state are set to the
        // destination, and startingTime sits just before localTime with a 1e-7 duration, so the
        // next update computes pcTime above 1 and holds the destination. If localTime is still 0,
        // startingTime comes out negative and updateAndRender takes the no-animation path, with
        // the camera already placed here.
        if(transitionDuration < 0.0000001f)  // no animation
        {
            this.destRoomZoom = destRoomZoom;
            // Destinations are stored as the negated percentages.
            this.destX = -destXPercent;
            this.destY = -destYPercent;

            startingZoom     = destRoomZoom;
            startingX        = destX;
            startingY        = destY;
            startingTime     = localTime - 0.0000001f;
            this.transitionDuration = 0.0000001f;

            currRoomZoom = destRoomZoom;
            currX = destX;
            currY = destY;
        }
        else
        {
            this.destRoomZoom = destRoomZoom;
            this.destX = -destXPercent;
            this.destY = -destYPercent;

            // Distances are measured from the current camera state, so a move started
            // mid-transition continues from where the camera is.
            final float dx = Math.abs(destX - currX);
            final float dy = Math.abs(destY - currY);
            final float dz = Math.abs(this.destRoomZoom - currRoomZoom);

            // For sharpnessFactor 1, N is 2, and each scale is 1.5 times its distance.
            sharpnessFactorN = sharpnessFactor*2;
            maxSpeedX    = (sharpnessFactorN + 1f)*dx/sharpnessFactorN;
            maxSpeedY    = (sharpnessFactorN + 1f)*dy/sharpnessFactorN;
            maxSpeedZoom = (sharpnessFactorN + 1f)*dz/sharpnessFactorN;

            this.transitionDuration = transitionDuration;

            startingZoom     = currRoomZoom;
            startingX        = currX;
            startingY        = currY;
            startingTime     = localTime;
        }
    }

    //********************************************************************************************************
}
