/*
 * Ground vehicle that only takes the groundRebbecaWithStops program, starts at Humvee health and
 * uses separate Humvee sprites for normal, aiming and dead states.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.zallaria.app.supersiegesurvival.entities.program.Program;
import com.zallaria.app.supersiegesurvival.level.Level;

public class Humvee extends Vehicle {

	private static final String TAG = Humvee.class.getName();
	
	public Program[] permissiblePrograms = { Program.groundRebbecaWithStops };

	public Humvee(Level level, Program movementProgram, float startLocalTime) {
            super(level, movementProgram, startLocalTime, HUMVEE_NOMINAL_WIDTH_IN_METERS);

            // Health and fullHealth start equal, so the vehicle begins unhurt.
            entityState.health = HUMVEE_HEALTH;
            entityState.fullHealth = HUMVEE_HEALTH;
	
            // All three sprite slots are filled here, so every drawing state the vehicle uses has
            // a Humvee image.
            keSpriteNormal = keSpriteHumveeNormal;
            keSpriteAiming = keSpriteHumveeAiming;
            keSpriteDead =   keSpriteHumveeDead;
	}
	
	/**
	 * Makes a new Humvee with the given program and start time, so code holding an EnemyEntity can
	 * spawn more of this type.
	 */
	@Override
	public EnemyEntity createInstance(Level level, Program movementProgram, float startLocalTime) {
            return new Humvee(level, movementProgram, startLocalTime);
	}
	
	@Override
	public Program[] getPermissiblePrograms() {
            return permissiblePrograms;
	}
}
