/*
 * Defines the tank enemy: a Vehicle with tank width and health and the three tank sprites, limited
 * to one movement program.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.zallaria.app.supersiegesurvival.entities.program.Program;
import com.zallaria.app.supersiegesurvival.level.Level;

public class Tank extends Vehicle {
	private static final String TAG = Tank.class.getName();

	public Program[] permissiblePrograms = {Program.groundRebbecaWithStops};
	
	public Tank(Level level, Program movementProgram, float programStartTime) {
		super (level, movementProgram, programStartTime, TANK_NOMINAL_WIDTH_IN_METERS);
		
		entityState.health = TANK_HEALTH;
		entityState.fullHealth = TANK_HEALTH;
		
		keSpriteNormal = keSpriteTankNormal ;
		keSpriteAiming = keSpriteTankAiming;
		keSpriteDead = keSpriteTankDead;
	}
	
	/**
	 * Returns a new Tank built from the given level, program and start time, not a copy of this
	 * tank's state.
	 */
	@Override
	public EnemyEntity createInstance(Level level, Program movementProgram, float programStartTime) {
		return new Tank(level, movementProgram, programStartTime);
	}
	
	@Override
	public Program[] getPermissiblePrograms() {
		return permissiblePrograms;
	}
}
