/*
 * Plays an entity's death as a schedule of explosions followed by one burst of gibs. initialise
 * must run first: it decides between an immediate death and an animated one, and builds a sorted
 * list of explosion times. Each processAndDraw call then spawns every explosion whose time has
 * passed, in schedule order, at the entity's current screen position. Once the duration has
 * elapsed it spawns the gibs once, and then it updates and draws all explosions created so far.
 * deathAnimationCompleted turns true 0.1 seconds after the duration ends.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.RemappedBatcher;

import java.util.ArrayList;
import java.util.Collections;

public class DeathAnimator
{
    private static final String TAG = DeathAnimator.class.getName();

    ////////////////////////////////////////////////////////////////////////////////////////////////

    protected boolean isInitialised = false;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    protected Level level = null;

    /**
     * The large start time keeps deathAnimationCompleted false before initialise for any local
     * time up to about 1e7.
     */
    protected float startTime = 1e7f;
    protected Entity dyingEntity = null;
    protected boolean typeAir = true;

    protected float duration = 0.0f;
    protected ArrayList<Explosion> explosions = null;
    protected ArrayList<Float> explosionScheduledTime = null;
    /**
     * Index of the next explosion time to spawn; it only grows, so each scheduled time is used
     * once.
     */
    protected int spawnedExplosions = 0;
    protected boolean gibsSpawned = false;
    protected int nGibs = 0;

    protected static final float IMMEDIATE_DEATH_PROBABILITY = 0.5f;

    DeathAnimator()
    {
    }

    public void initialise(Level level, Entity dyingEntity, float localTime,
            float maxDurationTime, boolean typeAir, int minGibs, int maxGibs)
    {
        this.level = level;

        this.dyingEntity = dyingEntity;

        this.typeAir = typeAir;

        startTime = localTime;

        explosions = new ArrayList<>();

        explosionScheduledTime = new ArrayList<>();

        spawnedExplosions = 0;

        gibsSpawned = false;

        // libGDX random(int) includes both ends, so for 8 and 12 this gives 8 to 12 gibs.
        nGibs = MathUtils.random(maxGibs - minGibs) + minGibs;

        // 1/2 of probability of having animation, and then dividing between animation duration and non-animation

        duration = MathUtils.random(maxDurationTime);

        // Half of deaths are immediate, and a maximum duration of 0 always is. An animated death
        // lasts a random time up to the maximum, raised to at least 0.25 seconds.
        if (    MathUtils.random(1.0f) < IMMEDIATE_DEATH_PROBABILITY ||
                maxDurationTime == 0.0f)
        {
            // Immediate death: have only one explosion which happens IMMEDIATELY
            duration = 0.0f;
        }
        else
        {
            duration = duration < 0.25f? 0.25f: duration;
        }

        // Always having the first explosion in the schedule
        explosionScheduledTime.add(startTime + 0.0f);

        // An animated death gets (int)(duration * 5) extra random times plus a closing one at the
        // end. For example, 0.6 seconds gives 3 random times plus the first and the last, 5
        // explosions in all. An immediate death keeps only the single entry at startTime. Sorting
        // lets processAndDraw walk the list in order.
        if (duration >= 0.25f)
        {
            // Add some more explosions
            int n = (int)(duration * 5);

            if (n > 0)
            {
                for (int i = 0; i < n; i++)
                    explosionScheduledTime.add(startTime + MathUtils.random(duration));
            }

            // "Finishing" explosion
            explosionScheduledTime.add(startTime + duration);

            Collections.sort(explosionScheduledTime);
        }

        isInitialised = true;
    }

    public void processAndDraw(float localTime, RemappedBatcher batcher)
    {
        if (!isInitialised)
            return;

        // Spawn explosions where entity state is dying
        int n = spawnedExplosions;

        int last = explosionScheduledTime.size() - 1;

        // All due entries are used up in one call, so a long frame spawns several explosions at
        // once.
        while (n <= last && explosionScheduledTime.get(n) <= localTime)
        {
            EntityState.Position2d pos2d = dyingEntity.getInternalState().getPosition2d();

            // Spread explosions the size of the entity
            float explSpreadW = level.getBattlefield().getOneMeterSizeInPixels(pos2d.distance);
            explSpreadW *= dyingEntity.getNominalWidthInMeters();

            // The vertical spread is half the horizontal one, then quartered for air entities (1/8
            // of the width) or halved for ground ones (1/4 of the width).
            float explSpreadH = explSpreadW / 2;

            if (!typeAir)
                explSpreadH *= 0.5f;
            else
                // Even less here
                explSpreadH *= 0.25f;

            // The first and last explosions are full size and centred. The others are smaller,
            // between 0.25 and 0.5, and scattered within the spread. For an immediate death the
            // single entry is both first and last.
            if (n == 0 || n == last)
            {
                Explosion explosion = new Explosion(
                        false,
                        level,
                        explosionScheduledTime.get(n),
                        pos2d.x,
                        pos2d.y + explSpreadH / 2,
                        pos2d.distance,
                        1.0f);

                explosions.add(explosion);
            }
            else
            {
                Explosion explosion = new Explosion(
                        false,
                        level,
                        explosionScheduledTime.get(n),
                        pos2d.x + MathUtils.random(-explSpreadW / 2, explSpreadW / 2),
                        pos2d.y + MathUtils.random(0.0f, explSpreadH),
                        pos2d.distance,
                        0.25f + MathUtils.random(0.25f)
                );

                explosions.add(explosion);
            }

            n++;
            spawnedExplosions++;
        }

        // Spawn gibs where entity state is dying
        if (!gibsSpawned && localTime >= startTime + duration)
        {
            if (nGibs > 0)
            {
                EntityState.Position3d pos3d = dyingEntity.getInternalState().getPosition3d();
                Vector3 velocity = dyingEntity.getInternalState().getVelocity3d();

                // Defining 3d position for the gibs, taking into account the height of the entity
                Vector3 pos3dVector = new Vector3(
                        pos3d.x,
                        pos3d.y + dyingEntity.getNominalWidthInMeters() / 3.0f,
                        // - 5.0f is there for a simple reason: so ALWAYS pop out from ALL entities
                        pos3d.z - 5.0f
                );

                Gib.spawnGibs(level, pos3dVector, velocity, nGibs, typeAir, localTime);
            }

            gibsSpawned = true;
        }

        // Explosions are never removed from the list; each one is updated and drawn every frame
        // until the animator is initialised again.
        n = explosions.size();

        for (int i = 0; i < n; i ++)
            explosions.get(i).updateAndDraw(localTime, batcher);
    }

    public boolean deathAnimationCompleted(float localTime)
    {
        // 0.1f sec spare gap - to be sure that explosion disappeared
        return localTime > startTime + duration + 0.1f;
    }
}
