/*
 * Moves a helicopter along a parabola in screen area percent. Horizontally it leaves one side
 * edge, reaches midX halfway through and returns to that same edge, while height and distance
 * change linearly from their start values to their end values. update derives everything from the
 * time since entityState.programStartTime, requests one shot once shotTimeOffsetFromStart has
 * passed, and marks the program completed after 110% of duration.
 */
package com.zallaria.app.supersiegesurvival.entities.program;

import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.entities.EntityState;

public class AirHeliParabola extends Program {

    boolean directionToTheRight;
    // start and end heights are in % of the area height
    float startY, endY;
    // mid X is the horizontal extreme of the parabola
    float midX;
    // distance at start and end
    float startDistance, endDistance;
    // duration is in seconds
    float duration;
    // offset from the start when the shot should be fired
    float shotTimeOffsetFromStart;
    @Override
    protected float getInitialDistance(EntityState entityState, float time) {
        return startDistance;
    }

    public AirHeliParabola(boolean directionToTheRight, float startY, float endY, float midX, float startDistance, float endDistance, float duration, float shotTimeOffsetFromStart) {
        this.directionToTheRight = directionToTheRight;
        this.startY = startY;
        this.endY = endY;
        this.midX = midX;
        this.startDistance = startDistance;
        this.endDistance = endDistance;
        this.duration = duration;
        this.shotTimeOffsetFromStart = shotTimeOffsetFromStart;
    }

    /**
     * Leaves every field at zero; createRandomProgramSeries reads no fields, so such an instance
     * can still produce a series.
     */
    AirHeliParabola() {
        // nothing
    }

    // Program interface implementation
    @Override
    public Program[] createRandomProgramSeries(int nPrograms, float difficulty) {
        AirHeliParabola[] result = new AirHeliParabola[nPrograms];
        // ToDo: use the difficulty
        float durationMin = 5;
        // All programs in a series share one duration between 5 and 13 s.
        float durationMax = durationMin + MathUtils.random(8f);
        float duration = MathUtils.random(durationMin, durationMax);
        for (int i = 0; i < result.length; ++i) {
            // Height ranges close in by 10 points per index, so i = 0 flies 20→80 and i = 2 flies
            // 40→60; each program approaches from 500 m to 50 m and shoots at 55–85% of the
            // duration.
            result[i] = new AirHeliParabola(
                    MathUtils.randomBoolean(),
                    20 + i * 10f,
                    80 - i * 10f,
                    33f + MathUtils.random(66f),
                    500f,
                    50f,
                    duration,
                    MathUtils.random(duration * 0.55f, duration * 0.85f));
        }
        return result;
    }

    @Override
    public void update(EntityState entityState, float time) {
        float t = time - entityState.programStartTime;

        float tN = t / duration; // normalized time; goes from 0 to 1.0
        // The extra 10% keeps the entity moving past duration: tN then exceeds 1, the parabola
        // factor turns negative and x passes beyond the start edge (moving right, tN = 1.1 gives x
        // = -0.44 × midX).
        if (t > duration * 1.1f) {
            entityState.programCompleted = true;
        } else {
            entityState.directionToTheRight = directionToTheRight;
            if (directionToTheRight) {
                // The factor -4tN² + 4tN is 0 at tN = 0 and at tN = 1 and peaks at 1 when tN =
                // 0.5, so x runs 0 → midX → 0.
                float x =  midX * (-4 * tN * tN + 4 * tN);
                float y = startY + (endY - startY) * tN;
                float distance = startDistance + (endDistance - startDistance) * tN;
                entityState.setPositionAreaPercentAir(time, x, y, distance);
                // The bank is 0 at both ends and 20 degrees at the middle.
                entityState.angleDegrees = (float)(20 * Math.sin(tN * Math.PI));
            } else {
                // Mirrored path: x runs 100 → midX → 100.
                float x = 100 - (100 - midX) * (-4 * tN * tN + 4 * tN);
                float y = startY + (endY - startY) * tN;
                float distance = startDistance + (endDistance - startDistance) * tN;
                entityState.setPositionAreaPercentAir(time, x, y, distance);
                entityState.angleDegrees = (float)(20 * Math.sin(tN * Math.PI));
            }

            if (t > shotTimeOffsetFromStart) {
                entityState.shotRequestFlag = true;
                // Pushing the offset to Float.MAX_VALUE makes the shot fire only once per
                // instance; because this changes the instance, it cannot be rerun to fire again.
                shotTimeOffsetFromStart = Float.MAX_VALUE;
            }
        }
    }
}
