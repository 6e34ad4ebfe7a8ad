/*
 * Aircraft that only takes the airRebbecaWithStops program, starts at F15 health and draws the
 * side-view F15 sprite.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.zallaria.app.supersiegesurvival.entities.program.Program;
import com.zallaria.app.supersiegesurvival.level.Level;

public class F15Side extends Aircraft {
	
	private static final String TAG = F15Side.class.getName();
	
	public Program[] permissiblePrograms = { Program.airRebbecaWithStops };
	
        public F15Side(Level level, Program movementProgram, float startLocalTime) {
            super(level, movementProgram, startLocalTime, F15_SIDE_NOMINAL_WIDTH_IN_METERS);

            // Health and fullHealth start equal, so the aircraft begins unhurt.
            entityState.health = F15_HEALTH;
            entityState.fullHealth = F15_HEALTH;

            keSpriteNormal = keSpriteF15Side;
	}
        
	/**
	 * Makes a new F15Side with the given program and start time, so code holding an EnemyEntity
	 * can spawn more of this type.
	 */
	@Override
	public EnemyEntity createInstance(Level level, Program movementProgram, float startLocalTime) {
            return new F15Side(level, movementProgram, startLocalTime);
	}
	
	@Override
	public Program[] getPermissiblePrograms() {
		return permissiblePrograms;
	}
	
}
