/*
 * Aircraft that only takes the airRebbecaWithStops program, starts at F16 health and draws the
 * side-view F16 sprite.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.zallaria.app.supersiegesurvival.entities.program.Program;
import com.zallaria.app.supersiegesurvival.level.Level;

public class F16Side extends Aircraft {
	
    private static final String TAG = F16Side.class.getName();

    public Program[] permissiblePrograms = { Program.airRebbecaWithStops };

    public F16Side(Level level, Program movementProgram, float startLocalTime) {
        super(level, movementProgram, startLocalTime, F16_SIDE_NOMINAL_WIDTH_IN_METERS);

        // Health and fullHealth start equal, so the aircraft begins unhurt.
        entityState.health = F16_HEALTH;
        entityState.fullHealth = F16_HEALTH;

        keSpriteNormal = keSpriteF16Side;
    }

    /**
     * Makes a new F16Side with the given program and start time, so code holding an EnemyEntity
     * can spawn more of this type.
     */
    @Override
    public EnemyEntity createInstance(Level level, Program movementProgram, float startLocalTime) {
        return new F16Side(level, movementProgram, startLocalTime);
    }

    @Override
    public Program[] getPermissiblePrograms() {
        return permissiblePrograms;
    }
	
}
