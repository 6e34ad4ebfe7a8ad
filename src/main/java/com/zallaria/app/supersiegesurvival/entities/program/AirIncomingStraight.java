/*
 * Brings an aircraft straight toward the viewer over duration seconds. Its horizontal area
 * position stays at x0 while it climbs from y0 to the top at 100%, and its distance shrinks
 * linearly from 1000 to 0. update derives every value from the time since
 * entityState.programStartTime, requests one shot after shotTimeOffsetFromStart and ends the
 * program as soon as duration has passed.
 */
package com.zallaria.app.supersiegesurvival.entities.program;

import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.entities.EntityState;

public class AirIncomingStraight extends Program {

    protected static final float INITIAL_DISTANCE = 1000f;

    // starting position in % of the screen
    protected float x0, y0;
    protected float distance;
    // duration is in seconds
    protected float duration;
    // offset from the start when the shot should be fired
    protected float shotTimeOffsetFromStart;
    @Override
    protected float getInitialDistance(EntityState entityState, float time) {
        // Matches the distance that update computes at t = 0.
        return INITIAL_DISTANCE;
    }

    public AirIncomingStraight(float x, float y, float duration, float shotTimeOffsetFromStart) {
        x0 = x;
        y0 = y;
        this.distance = 100;
        this.duration = duration;
        this.shotTimeOffsetFromStart = shotTimeOffsetFromStart;
    }

    AirIncomingStraight() {
        // nothing
    }

    // Program interface implementation
    @Override
    public Program[] createRandomProgramSeries(int nPrograms, float difficulty) {
        AirIncomingStraight[] result = new AirIncomingStraight[nPrograms];
        // ToDo: use the difficulty
        float durationMin = 5;
        // The shared duration is 5 to 15 s.
        float durationMax = durationMin + MathUtils.random(10f);
        float duration = MathUtils.random(durationMin, durationMax);
        for (int i = 0; i < result.length; ++i) {
            // Programs line up 10 points apart from x = 20, each at a random starting height of
            // 20–70 and firing at 55–70% of the duration.
            result[i] = new AirIncomingStraight(
                    20f + i * 10f,
                    20f + MathUtils.random(50f),
                    duration,
                    MathUtils.random(duration * 0.55f, duration * 0.7f));
        }
        return result;
    }

    @Override
    public void update(EntityState entityState, float time) {
        float t = time - entityState.programStartTime;

        if (t > duration) {
            entityState.programCompleted = true;
        } else {
            entityState.directionToTheRight = true;
            float x = x0;
            float y = y0 + (100 - y0) * t / duration;
            // Halfway through, d = 500; it reaches 0 exactly at t = duration, which is also when
            // the program ends.
            float d = INITIAL_DISTANCE * ((duration - t) / duration);
            entityState.setPositionAreaPercentAir(time, x, y, d);
            // The x-dependent offset shifts each aircraft's phase, so programs at different x
            // swing differently; the three-sine product keeps the roll within ±85.5 degrees.
            float tVirt = t + 10.0f * (float)Math.sin(x / 33);
            entityState.angleDegrees = 85.5f * (float)Math.sin(tVirt / 2) * (float)Math.sin(tVirt / 2.5f) * (float)Math.sin(tVirt / 5.5f);

            if (t > shotTimeOffsetFromStart) {
                entityState.shotRequestFlag = true;
                // Float.MAX_VALUE ensures only one shot per instance.
                shotTimeOffsetFromStart = Float.MAX_VALUE;
            }
        }
    }
}
