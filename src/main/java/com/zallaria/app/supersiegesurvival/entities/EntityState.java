/*
 * Keeps one entity's position in three linked forms (3D world point, 2D screen point and percent
 * of the battlefield area), along with the previous 3D point, the times of the two latest updates
 * and per-entity flags for angle, alpha, aiming, shooting, health, program progress and death.
 * Each setter takes one form, fills the other two through Battlefield conversions, and first calls
 * updateOldPositionIfNewUpdateAvailable so the older point is kept. Getters return copies, and the
 * velocity methods divide the change between the old and current 3D points by the time between
 * them.
 */
package com.zallaria.app.supersiegesurvival.entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.zallaria.app.supersiegesurvival.Battlefield;

public class EntityState {
	
    public static final float INCORRECTLY_LARGE_DISTANCE = 1.0e6f;

	/**
	 * Each holder stores its coordinates and the distance used for that form; as non-static inner
	 * classes they can only be created through an EntityState instance.
	 */
	public class Position3d {
		public float x;
		public float y;
		public float z;
		public float distance;
	}	
	public class Position2d {
		public float x;
		public float y;
		public float distance;
	}
	/**
	 * x and y are percentages of the area, 0 to 100 per the constructor comment; isAir says
	 * whether y went through the air or the ground mapping, which changes how y converts to a
	 * screen coordinate.
	 */
	public class PositionAreaPercent {
		float x;
		float y;
		float distance;
		boolean isAir;
	}
	
	private static final String TAG = EntityState.class.getName();
	
	protected Battlefield battlefield;
	
	// Entity's current position in all coordinates
	// This is updated only from the setPosition functions, and both
	// current and previous values are updated simultaneously
	// Position is always set in the battlefield's coordinate system
	protected     Position3d          position3d;
	protected     Position2d          position2d;
	protected     PositionAreaPercent positionAreaPercent;
	protected     float               positionUpdateTime; // Stamp at which the last new position update has occured
	// Entity's previous 3d position and the time when this position was set
	protected     Position3d          position3dOld;
	protected     float               positionOldUpdateTime; // Stamp at which the previous position update has occured
	
	public  float             angleDegrees;
	public  float             angleFrontBackDegrees;
	public  boolean           directionToTheRight;

	public  float             alpha;
	
	public  boolean           isAiming;
	
	/**
	 * Helicopter.processShooting reads this flag and clears it before it fires, so one raised flag
	 * gives one volley.
	 */
	public  boolean           shotRequestFlag;
	public  boolean           landRequestFlag;
	
	public  float             fullHealth;
	public  float             health;
	
	// Remapped entity local time will equal the global start time
	// of the program that is currently being run
	public  float             programStartTime;	
	public  boolean           programCompleted;
	
	public  float             deathTime;
	public  boolean           deathProcedureStarted;
	
	/**
	 * Moves the current 3D point into the old slot only when localTime is later than the last
	 * update, so several setter calls with the same stamp overwrite the current point and leave
	 * the older one alone.
	 */
	protected void updateOldPositionIfNewUpdateAvailable(float localTime) {
		// Example: a set at t=1.0 and another at t=1.0 leave the old point as it was; a set at
		// t=1.1 then copies the t=1.0 point to old, so the stamps become 1.0 and 1.1. Times that
		// are equal or go backwards never move the stamps.
		if (localTime - positionUpdateTime > 0.0000001f) {
			position3dOld.x = position3d.x;
			position3dOld.y = position3d.y;
			position3dOld.z = position3d.z;
			position3dOld.distance = position3d.distance;
			positionOldUpdateTime = positionUpdateTime;
			positionUpdateTime = localTime;
		}
		
		return;
	}
	
	// An entity state update is always defined by setting a new target coordinate.
	// We can use different coordinate formats, but the time of the update is always
	// needed.
	public void setPositionAreaPercentAir(float localTime, float xPercent, float yPercent, float distance) {
		// The old point has to be moved before any field is overwritten; moving it afterwards
		// would copy the new point into the old slot and give zero velocity.
		updateOldPositionIfNewUpdateAvailable(localTime);
		positionAreaPercent.x = xPercent;
		positionAreaPercent.y = yPercent;
		positionAreaPercent.isAir = true;
		positionAreaPercent.distance = distance;
		
        // Set also the other position variables
		float x2d = battlefield.calculateCoordinateX2d(xPercent);
        float y2d = battlefield.calculateCoordinateY2dAir(yPercent);
		position2d.x = x2d;
		position2d.y = y2d;
		position2d.distance = distance;
				
		// Unprojects at the distance the caller gave, so all three forms carry the same distance
		// value.
		Vector3 pos3d = battlefield.unprojectForFixedDistance(x2d, y2d, distance);
		position3d.x = pos3d.x;
		position3d.y = pos3d.y;
		position3d.z = pos3d.z;
		position3d.distance = distance;

		return;
	}
	
	/**
	 * Unlike the air version, the distance here is not passed in but worked out from the area
	 * percentages, and the 3D point comes from unprojecting onto the ground plane.
	 */
	public void setPositionAreaPercentGround(float localTime, float xPercent, float yPercent) {
		updateOldPositionIfNewUpdateAvailable(localTime);
		positionAreaPercent.x = xPercent;
		positionAreaPercent.y = yPercent;
		positionAreaPercent.isAir = false;
		
		float distance = battlefield.calculateDistanceGroundAreaPercent(xPercent, yPercent);
		positionAreaPercent.distance = distance;
		
		// Set also the other position variables
		float x2d = battlefield.calculateCoordinateX2d(xPercent);
        float y2d = battlefield.calculateCoordinateY2dGround(yPercent);
		position2d.x = x2d;
		position2d.y = y2d;
		position2d.distance = distance;
		
		Vector3 pos3d = battlefield.unprojectForGroundPlane(x2d, y2d);
		position3d.x = pos3d.x;
		position3d.y = pos3d.y;
		position3d.z = pos3d.z;
		position3d.distance = distance;
		
		return;
	}
	
	/**
	 * The distance comes from the 3D point; the point is projected to 2D, and the percentages are
	 * derived from that 2D result using the air y mapping.
	 */
	public void setPosition3DAir(float localTime, float x, float y, float z) {
		updateOldPositionIfNewUpdateAvailable(localTime);
		position3d.x = x;
		position3d.y = y;
		position3d.z = z;
		
		float distance = battlefield.calculateDistance3d(x, y, z);
		position3d.distance = distance;
		                  
		// Set also other position variables
		Vector2 pos2d = battlefield.project(new Vector3(x, y, z));
		position2d.x = pos2d.x;
		position2d.y = pos2d.y;
		position2d.distance = distance;
		
        positionAreaPercent.x = battlefield.calculateCoordinateXAreaPercent(pos2d.x);
        positionAreaPercent.y = battlefield.calculateCoordinateYAreaPercentAir(pos2d.y);
        positionAreaPercent.isAir = true;
        positionAreaPercent.distance = distance;
        
		return;
	}
	
	public void setPosition3DGround(float localTime, float x, float z) {
		updateOldPositionIfNewUpdateAvailable(localTime);
		position3d.x = x;
		// Ground entities always get y = 0, and both the distance and the projection use that same
		// y.
		position3d.y = 0.0f;
		position3d.z = z;
		float distance = battlefield.calculateDistance3d(x, 0.0f, z);
		position3d.distance = distance;
		
		// Set also other position variables
		Vector2 pos2d = battlefield.project(new Vector3(x, 0.0f, z));
		position2d.x = pos2d.x;
		position2d.y = pos2d.y;
		position2d.distance = distance;

        positionAreaPercent.x = battlefield.calculateCoordinateXAreaPercent(pos2d.x);
        positionAreaPercent.y = battlefield.calculateCoordinateYAreaPercentGround(pos2d.y);
        positionAreaPercent.isAir = false;
        positionAreaPercent.distance = distance;
        
		return;
	}
	
	/**
	 * The distance is given by the caller and passes unchanged into the percent and 3D forms.
	 */
	public void setPosition2DAir(float localTime, float x2d, float y2d, float distance) {
		updateOldPositionIfNewUpdateAvailable(localTime);
		position2d.x = x2d;
		position2d.y = y2d;
		position2d.distance = distance;
		
        positionAreaPercent.x = battlefield.calculateCoordinateXAreaPercent(x2d);
        positionAreaPercent.y = battlefield.calculateCoordinateYAreaPercentAir(y2d);
        positionAreaPercent.isAir = true;
        positionAreaPercent.distance = distance;
        
		// Set also other position variables
		Vector3 pos3d = battlefield.unprojectForFixedDistance(x2d, y2d, distance);		
		position3d.x = pos3d.x;
		position3d.y = pos3d.y;
		position3d.z = pos3d.z;
		position3d.distance = distance;
		
		return;
	}
	
	public void setPosition2DGround(float localTime, float x2d, float y2d) {
		updateOldPositionIfNewUpdateAvailable(localTime);
		position2d.x = x2d;
		position2d.y = y2d;
		
		// The ground distance is derived from the screen point itself, so callers of the ground
		// setters never supply one.
		float distance = battlefield.calculateDistanceGround2d(x2d, y2d);
		position2d.distance = distance;
		
        positionAreaPercent.x = battlefield.calculateCoordinateXAreaPercent(x2d);
        positionAreaPercent.y = battlefield.calculateCoordinateYAreaPercentGround(y2d);
        positionAreaPercent.isAir = false;
        positionAreaPercent.distance = distance;
        
        // Set also other position variables
        Vector3 pos3d = battlefield.unprojectForGroundPlane(x2d, y2d);
        position3d.x = pos3d.x;
        position3d.y = pos3d.y;
        position3d.z = pos3d.z;
        position3d.distance = distance;
		
		return;
	}
	
	/**
	 * The getters return fresh objects, so a caller can change them without touching the stored
	 * position.
	 */
	public Position3d getPosition3d() {
		Position3d pos3d = new Position3d();
		pos3d.x = position3d.x;
		pos3d.y = position3d.y;
		pos3d.z = position3d.z;
		pos3d.distance = position3d.distance;
		
		return pos3d;
	}
	
	public Position2d getPosition2d() {
		Position2d pos2d = new Position2d();
		pos2d.x = position2d.x;
		pos2d.y = position2d.y;
		pos2d.distance = position2d.distance;
		
		return pos2d;
	}
	
    public PositionAreaPercent getPositionAreaPercent() {
        PositionAreaPercent posAreaPercent = new PositionAreaPercent();
        posAreaPercent.x = positionAreaPercent.x;
        posAreaPercent.y = positionAreaPercent.y;
        posAreaPercent.distance = positionAreaPercent.distance;
        posAreaPercent.isAir = positionAreaPercent.isAir;
        return posAreaPercent;
    }
	
	/**
	 * Example: old x=0 at t=1.0 and current x=2 at t=1.5 give 2/0.5 = 4 units per second on x.
	 */
	public Vector3 getVelocity3d() {
		float dx = position3d.x - position3dOld.x;
		float dy = position3d.y - position3dOld.y;
		float dz = position3d.z - position3dOld.z;
		// dt is always positive: the constructor makes it 0.01, and
		// updateOldPositionIfNewUpdateAvailable only moves the stamps when the new time is more
		// than 1e-7 ahead.
		float dt = positionUpdateTime - positionOldUpdateTime;
		return new Vector3(dx / dt, dy / dt, dz / dt);
	}

	/**
	 * Uses the horizontal 3D components x and z, put into the Vector2's x and y, and not screen
	 * motion.
	 */
	public Vector2 getVelocity2d() {
		float dx = position3d.x - position3dOld.x;
		float dz = position3d.z - position3dOld.z;
		float dt = positionUpdateTime - positionOldUpdateTime;
		return new Vector2(dx / dt, dz / dt);
	}

    // Returns the time span, in seconds, between the two most recent position updates
    public float getdT() {
        return positionUpdateTime - positionOldUpdateTime;
    }
	
	public Battlefield getBattlefield() {
		return battlefield;
	}
	
	public EntityState(Battlefield battlefield) {
		this.battlefield = battlefield;
		
		position3d = new Position3d();
		position2d = new Position2d();
		positionAreaPercent = new PositionAreaPercent();
		positionUpdateTime = 0.0f;
		
        // Initial position in the middle of the area, far away
        // Corners are x = 0 and x = 100, y = 0 and y = 100
        setPositionAreaPercentAir(0.0f, 50.0f, 50.0f, 2.0e6f);
		
		position3dOld = new Position3d();
		// A stamp 0.01 before the first update gives getdT() a value of 0.01, and velocity has a
		// finite value before the first move; the old point stays at the origin.
		positionOldUpdateTime = -0.01f;
		
		angleDegrees = 0.0f;
		angleFrontBackDegrees = 0.0f;
		directionToTheRight = true;
		
		alpha = 1.0f;
		
		isAiming = false;
		
		shotRequestFlag = false;
		landRequestFlag = false;
		
		fullHealth = 1.0f;
		health = 1.0f;
		
		programStartTime = 0;
		programCompleted = false;
		
		deathTime = 1.0e7f;
		deathProcedureStarted = false;
	}

}
