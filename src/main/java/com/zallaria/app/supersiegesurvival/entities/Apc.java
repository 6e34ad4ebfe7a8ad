/*
 * A ground Vehicle configured with the APC's width, health and three sprites (normal, aiming,
 * dead), limited to the groundRebbecaWithStops movement program.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.zallaria.app.supersiegesurvival.entities.program.Program;
import com.zallaria.app.supersiegesurvival.level.Level;

public class Apc extends Vehicle
{
    private static final String TAG = Apc.class.getName();

    /**
     * Returned by getPermissiblePrograms, so this is the only program an Apc will report.
     */
    public Program[] permissiblePrograms = {Program.groundRebbecaWithStops};

    public Apc(Level level, Program movementProgram, float startLocalTime) {
        super(level, movementProgram, startLocalTime, APC_NOMINAL_WIDTH_IN_METERS);

        // Setting both values to the same constant makes each Apc start at full health.
        entityState.health = APC_HEALTH;
        entityState.fullHealth = APC_HEALTH;

        keSpriteNormal = keSpriteApcNormal;
        keSpriteAiming = keSpriteApcAiming;
        keSpriteDead = keSpriteApcDead;
    }

    @Override
    public EnemyEntity createInstance(Level level, Program movementProgram, float startLocalTime) {
        // Lets the null-level prototype in EnemyEntity produce a live Apc for a given level,
        // program and start time.
        return new Apc(level, movementProgram, startLocalTime);
    }

    @Override
    public Program[] getPermissiblePrograms() {
        return permissiblePrograms;
    }
}
