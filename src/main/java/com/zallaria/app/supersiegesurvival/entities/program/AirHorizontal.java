/*
 * Flies an aircraft straight across the area at a fixed height and distance over duration seconds,
 * measured from entityState.programStartTime. It goes from -30% to 130% horizontally, or the
 * reverse. The bank angle wobbles with the aircraft's 3D x position, a single shot is requested
 * after shotTimeOffsetFromStart, and the program completes once 110% of duration has passed.
 */
package com.zallaria.app.supersiegesurvival.entities.program;

import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.entities.EntityState;

public class AirHorizontal extends Program {

    boolean directionToTheRight;
    float yConst;
    float distance;
    // duration is in seconds
    float duration;
    // offset from the start when the shot should be fired
    float shotTimeOffsetFromStart;
    @Override
    protected float getInitialDistance(EntityState entityState, float time) {
        return distance;
    }

    public AirHorizontal(boolean directionToTheRight, float y, float distance, float duration, float shotTimeOffsetFromStart) {
        this.directionToTheRight = directionToTheRight;
        yConst = y;
        this.distance = distance;
        this.duration = duration;
        this.shotTimeOffsetFromStart = shotTimeOffsetFromStart;
    }

    AirHorizontal() {
        // nothing
    }

    // Program interface implementation
    @Override
    public Program[] createRandomProgramSeries(int nPrograms, float difficulty) {
        AirHorizontal[] result = new AirHorizontal[nPrograms];
        // ToDo: use the difficulty
        float durationMin = 8;
        // The shared duration is 8 to 14 s.
        float durationMax = durationMin + MathUtils.random(6f);
        float duration = MathUtils.random(durationMin, durationMax);
        float baseY = 15 + MathUtils.random(50f);
        // Spreads heights from baseY toward 70; for example, baseY = 30 with four programs gives a
        // step of 10 and heights 30, 40, 50, 60.
        float ystep = (70f - baseY) / result.length;
        for (int i = 0; i < result.length; ++i) {
            // Each program draws its own direction and a distance of 50–170, and fires at 55–75%
            // of the duration.
            result[i] = new AirHorizontal(
                    MathUtils.randomBoolean(),
                    baseY + i * ystep,
                    50 + MathUtils.random(120f),
                    duration,
                    MathUtils.random(duration * 0.55f, duration * 0.75f));
        }
        return result;
    }

    @Override
    public void update(EntityState entityState, float time) {
        float t = time - entityState.programStartTime;

        if (t > duration * 1.1f) {
            entityState.programCompleted = true;
        } else {
            entityState.directionToTheRight = directionToTheRight;
            float y = yConst;
            float x;
            float d = distance;
            if (directionToTheRight) {
                // Covers 160 points of width over duration; at 1.1 × duration x reaches 146, well
                // past the far edge when the program completes.
                x = -30 + t / duration * (100 + 60);
            } else {
                x = 100 + 30 - t / duration * (100 + 60);
            }
            entityState.setPositionAreaPercentAir(time, x, y, d);
            EntityState.Position3d position3d = entityState.getPosition3d();
            // A product of three sines with different periods gives an irregular bank within ±12.5
            // degrees that depends only on position, so two aircraft at the same x bank alike.
            entityState.angleDegrees = 12.5f * (float) Math.sin((position3d.x / 19)) * (float) Math.sin((position3d.x / 77)) * (float) Math.sin((position3d.x / 35));

            if (t > shotTimeOffsetFromStart) {
                // Setting the offset to Float.MAX_VALUE stops repeat shots from this instance.
                entityState.shotRequestFlag = true;
                shotTimeOffsetFromStart = Float.MAX_VALUE;
            }
        }
    }
}
