/*
 * Flies an aircraft across the area at a fixed height and distance, with its progress warped by a
 * sine so that it slows down numberOfStops times along the way. The clock starts delay seconds
 * after entityState.programStartTime, so a series flies as a staggered formation. One shot is
 * requested after shotTimeOffsetFromStart, and the program completes once t exceeds 110% of
 * duration.
 */
package com.zallaria.app.supersiegesurvival.entities.program;

import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.entities.EntityState;

public class AirHorizontalWithStops extends Program {

    boolean directionToTheRight;
    float yConst;
    float distance;
    // duration is in seconds
    float duration;
    float delay;
    int numberOfStops;
    float stopFullnes; // from 0 to 1
    // offset from the start when the shot should be fired
    float shotTimeOffsetFromStart;
    @Override
    protected float getInitialDistance(EntityState entityState, float time) {
        return distance;
    }

    public AirHorizontalWithStops(boolean directionToTheRight, float y, float distance, float duration, float delay, int numberOfStops, float stopFullnes, float shotTimeOffsetFromStart) {
        this.directionToTheRight = directionToTheRight;
        yConst = y;
        this.distance = distance;
        this.duration = duration;
        this.delay = delay;
        this.numberOfStops = numberOfStops;
        this.stopFullnes = stopFullnes;
        this.shotTimeOffsetFromStart = shotTimeOffsetFromStart;
    }

    AirHorizontalWithStops() {
        // nothing
    }

    // Program interface implementation
    @Override
    public Program[] createRandomProgramSeries(int nPrograms, float difficulty) {
        AirHorizontalWithStops[] result = new AirHorizontalWithStops[nPrograms];
        // ToDo: use the difficulty
        boolean bevelToTheRightSide = MathUtils.randomBoolean();
        // The stop count, stop strength, direction and duration are shared by the whole formation.
        int nStops = MathUtils.random(1, 4);
        float stopFullness = MathUtils.random(0f, 0.8f);

        float durationMin = 8;
        float durationMax = durationMin + MathUtils.random(6f);
        float duration = MathUtils.random(durationMin, durationMax);
        float baseY = 15 + MathUtils.random(50f);
        float ystep = (70f - baseY) / result.length;
        // The stagger step is 5–50% of the duration divided by the number of programs.
        float dt = duration / nPrograms * MathUtils.random(0.05f, 0.5f);
        boolean bRampSquadron = MathUtils.randomBoolean();
        for (int i = 0; i < result.length; ++i) {
            float delay;
            if (bRampSquadron) {
                // Ramp formation: each program starts dt after the previous one.
                delay = i * dt;
            } else {
                // V formation: with integer division and five programs the delays are 2, 1, 0, 1,
                // 2 times dt, so the middle program leads.
                delay = Math.abs(i - nPrograms / 2) * dt;
            }
            result[i] = new AirHorizontalWithStops(
                    bevelToTheRightSide,
                    baseY + i * ystep,
                    50 + MathUtils.random(120f),
                    duration,
                    delay,
                    nStops,
                    stopFullness,
                    MathUtils.random(duration * 0.6f, duration * 0.75f));
        }
        return result;
    }

    @Override
    public void update(EntityState entityState, float time) {
        // Before the delay has passed, t is negative, so tN is negative and x lies beyond the
        // start edge.
        float t = time - entityState.programStartTime - delay;

        if (t > duration * 1.1f) {
            entityState.programCompleted = true;
        } else {
            entityState.directionToTheRight = directionToTheRight;
            float y = yConst;
            float x;
            float d = distance;
            float tN = t / duration; // goes from 0 to 1
            float w = 3.1417f;
            // With w = 3.1417 the sine runs about numberOfStops full cycles as tN goes from 0 to 1
            // and is near zero at both ends. The warp's slope is about 0.97 × stopFullnes ×
            // cos(...), so stopFullnes near 1 brings the speed almost to zero at each stop. The
            // series cap of 0.8 still leaves about a fifth of the speed.
            tN = tN + 0.155f * (float) Math.sin(2.0f * tN * w * numberOfStops) * stopFullnes/ numberOfStops;
            if (directionToTheRight) {
                // Spans -20% to 120% of the width.
                x = -20f + tN * (100f + 40f);
            } else {
                x = 100f + 20f - tN * (100f + 40f);
            }
            entityState.setPositionAreaPercentAir(time, x, y, d);
            EntityState.Position3d position3d = entityState.getPosition3d();
            entityState.angleDegrees = 12.5f * (float) Math.sin((position3d.x / 19)) * (float) Math.sin((position3d.x / 77)) * (float) Math.sin((position3d.x / 35));

            // The shot time is measured from the end of the delay, not from programStartTime.
            if (t > shotTimeOffsetFromStart) {
                entityState.shotRequestFlag = true;
                shotTimeOffsetFromStart = Float.MAX_VALUE;
            }
        }
    }
}
