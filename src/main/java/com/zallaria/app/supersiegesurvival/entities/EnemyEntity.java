/*
 * Base for every enemy type. It holds one prototype instance per concrete kind, built with a null
 * level and program. Callers use those prototypes to see which movement programs a kind allows
 * and, through createInstance, to build live enemies. Alive enemies play a hit sound whose volume
 * depends on distance. Removal is postponed once the program completes or the death animation has
 * finished.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.badlogic.gdx.math.MathUtils;
import com.zallaria.app.supersiegesurvival.entities.program.Program;
import com.zallaria.app.supersiegesurvival.level.Level;
import com.zallaria.ke.Utils;

public abstract class EnemyEntity extends Entity
{
    /**
     * These templates exist only for createInstance and getPermissiblePrograms; their constructors
     * run at class initialisation with a null level and program.
     */
    protected static EnemyEntity[] enemyEntities = new EnemyEntity[]
    {
            new Apc(null, null, 0.0f),
            new F15Leaning(null, null, 0.0f),
            new F15Side(null, null, 0.0f),
            new F16Incoming(null, null, 0.0f),
            new F16Side(null, null, 0.0f),
            new Helicopter(null, null, 0.0f),
            new Humvee(null, null, 0.0f),
            new Tank(null, null, 0.0f),
            new Boss(null, null, 0.0f),
    };

    public static EnemyEntity[] getEnemyEntities() {
        return enemyEntities;
    }

    protected EnemyEntity(Level level, Program movementProgram, float startLocalTime, float nominalWidthInMeters)
    {
        super(level, movementProgram, startLocalTime, nominalWidthInMeters);
    }

    public abstract EnemyEntity createInstance(Level level, Program movementProgram, float startLocalTime);

    public abstract Program[] getPermissiblePrograms();

    public abstract void processShooting(float localTime);

    @Override
    public float getNominalHeightInMetersForHurting2dPurposes()
    {
        // Example: a 10-metre-wide enemy counts as 3 metres tall for hit purposes.
        return nominalWidthInMeters * 0.3f;
    }

    @Override
    protected void playHitSound(float localTime) {
        // No hit sound after the program completes or once health reaches zero. Volume falls with
        // distance and pitch varies between 0.9 and 1.1.
        if (!entityState.programCompleted && entityState.health > 0) {
            EntityState.Position2d pos2d = entityState.getPosition2d();

            float volume = Utils.distanceToVolume(pos2d.distance);
            float pitch = MathUtils.random(0.9f, 1.1f);

            playDeferredSoundTargetHit(localTime, volume, pitch);
        }
    }

    @Override
    public boolean canBeRemoved(float currentLocalTime) {
        // The base result is taken before the removal time is secured, so this call returns the
        // base class's answer and the new earliest removal time only counts from later calls.
        boolean result = super.canBeRemoved(currentLocalTime);

        if (entityState.programCompleted ||
            (entityState.deathTime < currentLocalTime && deathAnimator.deathAnimationCompleted(currentLocalTime)))
        {
            secureEarliestRemovalTime(REMOVAL_POSTPONING_STANDARD_INTERVAL + currentLocalTime);
        }

        return result;
    }
}
