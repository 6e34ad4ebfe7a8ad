/*
 * Runs a flying enemy frame by frame. Each frame starts once the program's start time is reached
 * and stops when the program completes. In that window it starts the death animation when the
 * death time passes and advances the movement program. It then sets up and draws a smoke trail
 * from the new velocity and health. While the death animation is still running it also draws the
 * sprite and handles shooting and landing requests, and last it draws any death explosions.
 * Subclasses provide the sprite and createInstance, and may override the smoke, shooting and
 * landing hooks.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.badlogic.gdx.math.Vector3;
import com.zallaria.app.supersiegesurvival.entities.program.Program;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;

public abstract class Aircraft extends EnemyEntity
{
    private static final String TAG = Aircraft.class.getName();

    /**
     * Null here, and updateAndDraw passes it straight to drawSprite, so a subclass assigns it;
     * Boss instead overrides drawSprite and ignores the sprite it is given.
     */
    protected KESprite keSpriteNormal = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    SmokeGenerator smokeGenerator = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    protected Aircraft(Level level, Program movementProgram, float startLocalTime, float nominalWidthInMeters)
    {
        super(level, movementProgram, startLocalTime, nominalWidthInMeters);

        // One generator is kept for the entity's lifetime. The interval is set again every frame,
        // and the position is set again while the death animation runs, all before it is drawn, so
        // these starting values mostly matter for type and size until a branch changes them.
        smokeGenerator = new SmokeGenerator(
            level,
            startLocalTime,
            Smoke.SMOKE_TYPE.WHITE,
            0.1f, 10.0f,
            1.0f, 0.0f, 0.0f, 0.0f
        );
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public abstract EnemyEntity createInstance(Level level, Program movementProgram, float startLocalTime);

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void updateAndDraw(float localTime, RemappedBatcher batcher)
    {
        // Nothing is updated or drawn before the program start time or after the program
        // completes.
        if (localTime >= entityState.programStartTime) {
            if (!entityState.programCompleted) {
                // Until entity is completed, we are updating the appearance
                // Started marking the appearance of death mark
                if (entityState.deathTime <= localTime) {
                    // The flag makes initialise run only once; calling it every frame would keep
                    // resetting the animator's start time and explosion schedule. Arguments: at
                    // most 1 second of explosions, air type, and 8 to 12 gibs.
                    if (!entityState.deathProcedureStarted) {
                        // Start the death animation
                        deathAnimator.initialise(
                                level,
                                this,
                                localTime,
                                1.0f,
                                true,
                                8, 12);
                        entityState.deathProcedureStarted = true;
                    }
                }

                // The program is updated before velocity and position are read, so the smoke
                // follows this frame's state.
                movementProgram.update(entityState, localTime);

                // Prepare smoke

                Vector3 vv = entityState.getVelocity3d();
                float v = (float) Math.sqrt(vv.x * vv.x + vv.y * vv.y + vv.z*vv.z);

                // Faster aircraft emit smoke more often
                float interval;
                // Example: at speed 10 the interval is 0.2 - 0.4 * 0.1 = 0.16, and it falls
                // towards 0.1 as speed nears 25. A speed of exactly 0 or of 25 and above takes the
                // else branch and gets 0.05.
                if (v > 0.0f && v < 25.0f)
                    interval = 0.2f-(v/25.0f)*0.1f;
                else
                    interval = 0.05f;

                smokeGenerator.setGenInterval(interval);
                float genPointOffsetDist = 2.5f;

                EntityState.Position3d pos3d = entityState.getPosition3d();

                // The direction is normalised so that the healthy trail starts exactly 2.5 units
                // behind the aircraft along its heading.
                vv = vv.nor();

                if (!deathAnimator.deathAnimationCompleted(localTime)) {
                    // At half health or more there is an optional white trail behind the aircraft.
                    // Below half there is larger black smoke that rises at 4 and comes from the
                    // body itself, because the offset is 0.
                    if (entityState.health >= entityState.fullHealth * 0.5f)
                    {
                        if (shouldGenerateSmokeWhenHealthy()) {
                            smokeGenerator.setType(Smoke.SMOKE_TYPE.WHITE);
                            smokeGenerator.setSize(4.0f);
                            smokeGenerator.setGenPointPosition(
                                    pos3d.x - vv.x * genPointOffsetDist,
                                    pos3d.y - vv.y * genPointOffsetDist,
                                    pos3d.z - vv.z * genPointOffsetDist);
                        } else {
                            // An interval this large means the generator effectively never emits.
                            // Already emitted smoke is still updated and drawn below.
                            smokeGenerator.setGenInterval(10000000.0f);
                        }
                    } else {
                        smokeGenerator.setType(Smoke.SMOKE_TYPE.BLACK);
                        smokeGenerator.setSize(9.0f);
                        smokeGenerator.setVerticalVelocity(4.0f);
                        genPointOffsetDist = 0.0f;
                        smokeGenerator.setGenPointPosition(
                            pos3d.x - vv.x * genPointOffsetDist,
                            pos3d.y - vv.y * genPointOffsetDist,
                            pos3d.z - vv.z * genPointOffsetDist);
                    }
                }
                else
                {
                    // Once the death animation has finished, emission stops, but the generator is
                    // still updated and drawn on the next line.
                    smokeGenerator.setGenInterval(10000000.0f);
                }

                smokeGenerator.updateAndDraw(localTime, batcher);

                // The sprite, shooting and landing stop when the death animation completes.
                // Shooting also needs health above zero, so a dying aircraft is still drawn but
                // does not fire.
                if (!deathAnimator.deathAnimationCompleted(localTime))
                {
                    // Draw sprite with target animation phase
                    KESprite keSpriteToDraw = keSpriteNormal;
                    drawSprite(keSpriteToDraw, batcher, true);

                    if (entityState.health > 0.0f)
                        processShooting(localTime);

                    processLanding(localTime);
                }

                // Called every frame; it does nothing until the animator has been initialised when
                // death starts.
                deathAnimator.processAndDraw(localTime, batcher);
            }
        }
    }

    @Override
    public void processShooting(float localTime) {
        // Create the missile
        if (entityState.shotRequestFlag) {
            // Clearing the flag first means one request produces exactly one missile. The missile
            // starts at the current 3D position, heads along the current velocity, and gets the
            // camera position as a further argument.
            entityState.shotRequestFlag = false;
            EntityState.Position3d startingPosPos = entityState.getPosition3d();
            Vector3 startingPos = new Vector3(startingPosPos.x, startingPosPos.y, startingPosPos.z);
            Vector3 startDir = entityState.getVelocity3d();

            new Missile(level, startingPos, level.getBattlefield().getCameraPos(), startDir, localTime, true);
        }
    }

    public void processLanding(float localTime) {
        // This only consumes the request; Boss overrides it to raise dust.
        if (entityState.landRequestFlag) {
            entityState.landRequestFlag = false;
        }
    }

    /**
     * Hook for the healthy smoke trail; Boss returns false.
     */
    protected boolean shouldGenerateSmokeWhenHealthy() {
        return true;
    }
}
