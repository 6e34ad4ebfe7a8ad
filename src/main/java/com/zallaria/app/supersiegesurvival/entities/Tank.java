package com.zallaria.app.supersiegesurvival.entities;

import com.zallaria.app.supersiegesurvival.entities.program.Program;
import com.zallaria.app.supersiegesurvival.level.Level;

public class Tank extends Vehicle {
	private static final String TAG = Tank.class.getName();

	/**
	 * The only movement program this type allows.
	 */
	public Program[] permissiblePrograms = {Program.groundRebbecaWithStops};
	
	public Tank(Level level, Program movementProgram, float programStartTime) {
		// The last argument is the nominal width in meters.
		super (level, movementProgram, programStartTime, 13F);
		
		// Health starts full, and the smoke thresholds in Vehicle are measured against fullHealth.
		entityState.health = 2280F;
		entityState.fullHealth = 2280F;
		
		keSpriteNormal = keSpriteTankNormal ;
		keSpriteAiming = keSpriteTankAiming;
		keSpriteDead = keSpriteTankDead;
	}
	
	@Override
	public EnemyEntity createInstance(Level level, Program movementProgram, float programStartTime) {
		return new Tank(level, movementProgram, programStartTime);
	}
	
	@Override
	public Program[] getPermissiblePrograms() {
		return permissiblePrograms;
	}
}
