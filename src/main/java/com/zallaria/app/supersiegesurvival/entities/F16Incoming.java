/*
 * Aircraft that accepts the airIncomingStraight or airHeliParabola program, starts at F16 health
 * and draws the incoming F16 sprite.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.zallaria.app.supersiegesurvival.entities.program.Program;
import com.zallaria.app.supersiegesurvival.level.Level;

public class F16Incoming extends Aircraft {
	
	private static final String TAG = F16Incoming.class.getName();
	
	public Program[] permissiblePrograms = { Program.airIncomingStraight, Program.airHeliParabola };
		
	public F16Incoming(Level level, Program movementProgram, float startLocalTime) {
            super(level, movementProgram, startLocalTime, F16_INCOMING_NOMINAL_WIDTH_IN_METERS);

            // Health and fullHealth are set equal so the aircraft starts unhurt.
            entityState.health = F16_HEALTH;
            entityState.fullHealth = F16_HEALTH;
		
            keSpriteNormal = keSpriteF16Incoming;
	}
	
	/**
	 * Makes a new F16Incoming with the given program and start time, so code holding an
	 * EnemyEntity can make another of this type.
	 */
	@Override
	public EnemyEntity createInstance(Level level, Program movementProgram, float startLocalTime) {
            return new F16Incoming(level, movementProgram, startLocalTime);
	}
	
	@Override
	public Program[] getPermissiblePrograms() {
            return permissiblePrograms;
	}
	
}
