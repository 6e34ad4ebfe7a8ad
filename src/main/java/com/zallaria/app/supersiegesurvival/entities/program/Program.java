/*
 * Base class for entity motion programs. configureInitialPosition asks the subclass for an initial
 * distance, a call which also places the entity, then sets the state's air area from that
 * distance. After that, update() runs each frame and does nothing unless a subclass overrides it.
 * The static fields build one prototype of each program through package-private no-argument
 * constructors, for use through the factory interface.
 */
package com.zallaria.app.supersiegesurvival.entities.program;

import com.zallaria.app.supersiegesurvival.entities.EntityState;

//------------------------------------------------------------------------------------------------
abstract public class Program implements ProgramFactoryInterface {
	
	/**
	 * These prototypes are created when Program is first loaded, so every listed subclass
	 * constructor runs at that point.
	 */
	public static Program missileGuided = new MissileGuided();
	public static Program airHeliParabola = new AirHeliParabola();
	public static Program airHorizontal = new AirHorizontal();
	public static Program airHorizontalWithStops = new AirHorizontalWithStops();
	public static Program airRebbecaWithStops = new AirRebbecaWithStops();
	public static Program airIncomingStraight = new AirIncomingStraight();
	public static Program airBoss = new AirBoss();
	public static Program projectileBallistic = new ProjectileBallistic();
	public static Program gibBallistic = new GibBallistic();
	public static Program groundStationary = new GroundStationary();
	public static Program groundHorizontal = new GroundHorizontal();
	public static Program groundHorizontalWithStops = new GroundHorizontalWithStops();
	public static Program groundRebbecaWithStops = new GroundRebbecaWithStops();
	
	protected Program() {
	}
	
	protected abstract float getInitialDistance(EntityState state, float localTime);

	/**
	 * The default leaves the state untouched, so a program that does not override this never moves
	 * its entity.
	 */
	public void update(EntityState state, float localTime) {
	}

	//--------------------------------------------------------------------------------------------
	public void configureInitialPosition(EntityState state, float localTime) {
		// Make sure to call getInitialDistance to initialise it's internal fields for further use
		// in the update() method!
		float d = getInitialDistance(state, localTime);
		state.setPositionAreaPercentAir(localTime, -100.0f, 200.0f, d);
	}

}
