/*
 * Aircraft that only takes the airRebbecaWithStops program, starts at F15 health and draws the
 * leaning F15 sprite.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.zallaria.app.supersiegesurvival.entities.program.Program;
import com.zallaria.app.supersiegesurvival.level.Level;

public class F15Leaning extends Aircraft {
	
	private static final String TAG = F15Leaning.class.getName();
	
	public Program[] permissiblePrograms = { Program.airRebbecaWithStops };
	
	public F15Leaning(Level level, Program movementProgram, float startLocalTime) {
		super(level, movementProgram, startLocalTime, F15_LEANING_NOMINAL_WIDTH_IN_METERS);
		
		// Health and fullHealth are set to the same value so the aircraft starts unhurt.
		entityState.health = F15_HEALTH;
		entityState.fullHealth = F15_HEALTH;

		keSpriteNormal = keSpriteF15Leaning;
	}
	
	/**
	 * Builds a separate F15Leaning, so code holding any EnemyEntity can make another of the same
	 * type.
	 */
	@Override
	public EnemyEntity createInstance(Level level, Program movementProgram, float startLocalTime) {
		return new F15Leaning(level, movementProgram, startLocalTime);
	}
	
	@Override
	public Program[] getPermissiblePrograms() {
		return permissiblePrograms;
	}
	
}
