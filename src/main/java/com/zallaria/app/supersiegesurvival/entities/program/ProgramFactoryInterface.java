/*
 * A factory contract for a series of programs; MissileGuided and ProjectileBallistic return null
 * from it.
 */
package com.zallaria.app.supersiegesurvival.entities.program;

//------------------------------------------------------------------------------------------------
public interface ProgramFactoryInterface {

	public Program[] createRandomProgramSeries(int nPrograms, float difficulty);
}
