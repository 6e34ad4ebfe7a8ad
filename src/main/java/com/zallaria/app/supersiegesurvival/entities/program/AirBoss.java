/*
 * Drives one boss aircraft with a small physics model. Each update picks or keeps a manoeuvre,
 * steers pos3d toward targetPos3d by integrating acceleration and velocity, and writes the result
 * into the EntityState. It then derives tilt angles and shot requests from the motion. The first
 * update places the ship at the screen area and distance its constructor drew and copies that 3D
 * position into pos3d; after that, pos3d holds the position that gets pushed to the entity.
 * Manoeuvres cycle through FLYING, HANGING, LANDING and LANDED. They switch only once the ship is
 * within TARGET_POS_PRECISION_METERS of its target and any waiting time has passed, and
 * nextFireTime is scheduled both by update and by the manoeuvre setup.
 */
package com.zallaria.app.supersiegesurvival.entities.program;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.zallaria.app.supersiegesurvival.Battlefield;
import com.zallaria.app.supersiegesurvival.entities.EntityState;

public class AirBoss extends Program {
    private static final float MAX_DISTANCE = 120f;
    private static final float MIN_DISTANCE = 40f;
    /**
     * Radius around targetPos3d inside which the ship counts as arrived; no manoeuvre change
     * happens while it is farther away.
     */
    private static final float TARGET_POS_PRECISION_METERS = 2f;
    public static final float LANDING_HEIGHT_IN_METERS = 3.5f;
    /**
     * Together with HANG_PROBABILITY_IN_PERCENT this sets the odds at each FLYING arrival: 70% fly
     * on, 20% hang, 10% land.
     */
    private static final float LAND_PROBABILITY_IN_PERCENT = 10;
    private static final float LANDED_TIME = 4;
    private static final float HANG_PROBABILITY_IN_PERCENT = 20;
    private static final float HANG_TIME_MIN = 2;
    private static final float HANG_TIME_MAX = 4;
    private static final float FIRING_DELAY_WHEN_LANDED = 1.5f;
    private static final float FIRING_PERIOD_WHEN_LANDED = 0.8f;
    private static final float FIRING_PERIOD_MIN = 3f;
    private static final float FIRING_PERIOD_MAX = 6f;
    private static final float ACCELERATION_DELTA_PER_SECOND = 40f;
    /**
     * Also used as a distance in metres: inside this range of the target, the acceleration and
     * velocity caps shrink in proportion to the remaining distance.
     */
    private static final float MAX_VELOCITY = 30f;
    private static final float MAX_ACCELERATION = 30f;
    private static final String TAG = AirBoss.class.getName();
    public enum MANOUVER {
        FLYING,
        HANGING,
        LANDING,
        LANDED,
        NONE
    }

    protected float targetX3d, targetY3d, targetZ3d;
    /**
     * Holds the start time for FLYING and LANDING but a future end time for HANGING and LANDED; a
     * switch needs time to be past it, so the latter two make the ship wait.
     */
    protected float manouverStartTime;
    protected MANOUVER manouver;
    protected boolean isInitialised;
    protected float nextFireTime;
    protected float initialDistance;
    protected float initialYAreaPercent;
    protected float initialXAreaPercent;
    /**
     * Time of the previous update; all three integration steps take their dt from it, so it must
     * only be advanced after they have run.
     */
    protected float lastUpdateTime;
    protected Vector3 pos3d;
    protected Vector3 targetPos3d;
    protected Vector3 a3d;
    protected Vector3 v3d;

    public AirBoss() {
        isInitialised = false;
        // Blocks firing until the first update schedules a real shot time.
        nextFireTime = Float.MAX_VALUE;

        // Starts the ship at 130% or -130% of the area width, outside the 0–100 range on a
        // randomly chosen side.
        initialXAreaPercent = 130f;
        if (MathUtils.randomBoolean()) {
            initialXAreaPercent = -initialXAreaPercent;
        }
        initialYAreaPercent = MathUtils.random(-20, 100f);
        initialDistance = MathUtils.random(MIN_DISTANCE, MAX_DISTANCE);
        isInitialised = false;
    }

    @Override
    protected float getInitialDistance(EntityState entityState, float time) {
        return initialDistance;
    }

    @Override
    public Program[] createRandomProgramSeries(int nPrograms, float difficulty) {
        // ToDo: use the difficulty
        AirBoss[] programs = new AirBoss[nPrograms];
        // Each boss draws its own start side, height and distance in its constructor.
        for(int i = 0; i < programs.length; ++i) {
            programs[i] = new AirBoss();
        }
        return programs;
    }

    @Override
    public void update(EntityState entityState, float time) {
        if (!isInitialised) {
            // Placement goes through the entity's area mapping only once; the resulting 3D
            // position is read back and from then on advanced only in pos3d.
            entityState.setPositionAreaPercentAir(time, initialXAreaPercent, initialYAreaPercent, initialDistance);

            manouverStartTime = -1;
            EntityState.Position3d position3d = entityState.getPosition3d();
            pos3d = new Vector3(position3d.x, position3d.y, position3d.z);
            targetPos3d = new Vector3(0, 0, 0);
            a3d = new Vector3(0, 0, 0);
            v3d = new Vector3(0, 0, 0);
            manouver = MANOUVER.NONE;
            // The first shot comes 4 to 7 seconds after the boss appears.
            nextFireTime = time + 1 + MathUtils.random(FIRING_PERIOD_MIN, FIRING_PERIOD_MAX);
            // Makes the first dt 0.01 s rather than zero.
            lastUpdateTime = time - 0.01f;

            // Forced FLYING picks the first target and sets manouverStartTime to time, so the
            // regular call below cannot switch again in the same update (time > time is false).
            setUpNewManouverIfNecessary(entityState, time, true);

            isInitialised = true;
        }
        setUpNewManouverIfNecessary(entityState, time, false);

        // The remaining vector to the target is computed once and shared by all three steps, so
        // they all react to the same distance.
        Vector3 route3d = targetPos3d.cpy().sub(pos3d);
        modifyAcceleration(route3d, time);
        modifyVelocity(route3d, time);
        modifyPosition(route3d, time);

        entityState.setPosition3DAir(time, pos3d.x, pos3d.y, pos3d.z);

        // Banks by averaging an acceleration-based and a velocity-based angle, each scaled so that
        // 30 maps to 45 degrees; for example, a3d.x = 30 and v3d.x = 0 give (-45 + 0) / 2 = -22.5
        // degrees.
        float angleDegrees1 = - (a3d.x / MAX_ACCELERATION) * 45f;
        float angleFrontBackDegrees1 = - (a3d.z / MAX_ACCELERATION) * 45f;
        float angleDegrees2 = - (v3d.x / MAX_ACCELERATION) * 45f;
        float angleFrontBackDegrees2 = - (v3d.z / MAX_ACCELERATION) * 45f;
        entityState.angleDegrees = (angleDegrees1 + angleDegrees2) / 2f;
        entityState.angleFrontBackDegrees = (angleFrontBackDegrees1 + angleFrontBackDegrees2) / 2f;

        // While LANDED the ship fires every 0.8 s; otherwise the next gap is drawn from 3 to 6 s.
        if (time >= nextFireTime) {
            entityState.shotRequestFlag = true;
            if (manouver == MANOUVER.LANDED){
                nextFireTime = time + FIRING_PERIOD_WHEN_LANDED;
            } else {
                nextFireTime = time + MathUtils.random(FIRING_PERIOD_MIN, FIRING_PERIOD_MAX);
            }
        }

        lastUpdateTime = time;
    }

    /**
     * Moves each acceleration component by 40 per second toward the target's side of that axis (a
     * zero route component counts as negative), then caps it.
     */
    protected void modifyAcceleration(Vector3 route3d, float time) {
        float dt = time - lastUpdateTime;
        float da = ACCELERATION_DELTA_PER_SECOND * dt;
        a3d.x += (route3d.x > 0) ? da : -da;
        a3d.y += (route3d.y > 0) ? da : -da;
        a3d.z += (route3d.z > 0) ? da : -da;

        // The cap factor is 1 beyond 30 m and falls linearly to 0 at the target; for example,
        // route3d.x = 15 gives 0.5, which limits a3d.x to ±15.
        float xClampFactor = (Math.abs(route3d.x) > MAX_VELOCITY) ? 1f : Math.abs(route3d.x) / MAX_VELOCITY;
        float yClampFactor = (Math.abs(route3d.y) > MAX_VELOCITY) ? 1f : Math.abs(route3d.y) / MAX_VELOCITY;
        float zClampFactor = (Math.abs(route3d.z) > MAX_VELOCITY) ? 1f : Math.abs(route3d.z) / MAX_VELOCITY;
        a3d.x = MathUtils.clamp(a3d.x, -MAX_ACCELERATION * xClampFactor, MAX_ACCELERATION * xClampFactor);
        a3d.y = MathUtils.clamp(a3d.y, -MAX_ACCELERATION * yClampFactor, MAX_ACCELERATION * yClampFactor);
        a3d.z = MathUtils.clamp(a3d.z, -MAX_ACCELERATION * zClampFactor, MAX_ACCELERATION * zClampFactor);
    }

    /**
     * Integrates velocity from the acceleration just updated and applies the same distance-scaled
     * cap, so v3d.x stays within ±15 when 15 m remain; near the target both vectors are pinned
     * close to zero, which lets the ship settle.
     */
    protected void modifyVelocity(Vector3 route3d, float time) {
        float dt = time - lastUpdateTime;
        v3d.x = v3d.x + a3d.x * dt;
        v3d.y = v3d.y + a3d.y * dt;
        v3d.z = v3d.z + a3d.z * dt;

        float xClampFactor = (Math.abs(route3d.x) > MAX_VELOCITY) ? 1f : Math.abs(route3d.x) / MAX_VELOCITY;
        float yClampFactor = (Math.abs(route3d.y) > MAX_VELOCITY) ? 1f : Math.abs(route3d.y) / MAX_VELOCITY;
        float zClampFactor = (Math.abs(route3d.z) > MAX_VELOCITY) ? 1f : Math.abs(route3d.z) / MAX_VELOCITY;
        v3d.x = MathUtils.clamp(v3d.x, -MAX_VELOCITY * xClampFactor, MAX_VELOCITY * xClampFactor);
        v3d.y = MathUtils.clamp(v3d.y, -MAX_VELOCITY * yClampFactor, MAX_VELOCITY * yClampFactor);
        v3d.z = MathUtils.clamp(v3d.z, -MAX_VELOCITY * zClampFactor, MAX_VELOCITY * zClampFactor);
    }

    /**
     * Explicit Euler step using the velocity just updated by modifyVelocity.
     */
    protected void modifyPosition(Vector3 route3d, float time) {
        float dt = time - lastUpdateTime;
        pos3d.x = pos3d.x + v3d.x * dt;
        pos3d.y = pos3d.y + v3d.y * dt;
        pos3d.z = pos3d.z + v3d.z * dt;
    }

    /**
     * Decides the next manoeuvre and sets up its target, its start or end time and any side
     * effects; with the flag set it skips the arrival test and starts FLYING at once.
     */
    protected void setUpNewManouverIfNecessary(EntityState entityState, float time, boolean forceFlyingWithANewTargetPoint) {
        Battlefield battlefield = entityState.getBattlefield();
        MANOUVER newManouver = MANOUVER.NONE;
        if (forceFlyingWithANewTargetPoint) {
            newManouver = MANOUVER.FLYING;
        } else if (time > manouverStartTime && targetPos3d.dst(pos3d) < TARGET_POS_PRECISION_METERS) {
            switch (manouver) {
                case FLYING:
                    // The first draw keeps flying when above 30 (70%); otherwise a second draw in
                    // 0–30 lands when above 20 (a third of the remaining 30%, so 10%), and the
                    // rest hang (20%).
                    if (MathUtils.random(0f, 100f) > HANG_PROBABILITY_IN_PERCENT + LAND_PROBABILITY_IN_PERCENT) {
                        newManouver = MANOUVER.FLYING;
                    } else if (MathUtils.random(0f, HANG_PROBABILITY_IN_PERCENT + LAND_PROBABILITY_IN_PERCENT) > HANG_PROBABILITY_IN_PERCENT) {
                        newManouver = MANOUVER.LANDING;
                    } else {
                        newManouver = MANOUVER.HANGING;
                    }
                    break;
                case HANGING:
                    // After hovering, 90% fly on and 10% land.
                    if (MathUtils.random(0f, 100f) > LAND_PROBABILITY_IN_PERCENT) {
                        newManouver = MANOUVER.FLYING;
                    } else {
                        newManouver = MANOUVER.LANDING;
                    }
                    break;
                case LANDING:
                    newManouver = MANOUVER.LANDED;
                    break;
                case LANDED:
                    newManouver = MANOUVER.FLYING;
                    break;
                case NONE: // use the default manouver
                    newManouver = MANOUVER.FLYING;
                    break;
                default:
                    Gdx.app.error(TAG, "Unknown manouver type!");
            }
        }
        switch (newManouver) {
            case FLYING: {
                // The new flight target is a random point in the area's air band at 40–120 m,
                // converted to 3D by the battlefield.
                float xAreaPercent = MathUtils.random(0f, 100f);
                float yAreaPercent = MathUtils.random(0f, 100f);
                float distance = MathUtils.random(MIN_DISTANCE, MAX_DISTANCE);
                float x2d = battlefield.calculateCoordinateX2d(xAreaPercent);
                float y2d = battlefield.calculateCoordinateY2dAir(yAreaPercent);
                targetPos3d = battlefield.unprojectForFixedDistance(x2d, y2d, distance);
                manouverStartTime = time;
            }
            break;
            case HANGING: {
                float hangingTime = MathUtils.random(HANG_TIME_MIN, HANG_TIME_MAX);
                manouverStartTime = time + hangingTime;
            }
            break;
            case LANDING: {
                float xAreaPercent = MathUtils.random(0f, 100f);
                float yAreaPercent = MathUtils.random(0f, 100f);
                float x2d = battlefield.calculateCoordinateX2d(xAreaPercent);
                float y2d = battlefield.calculateCoordinateY2dGround(yAreaPercent);
                // The landing target comes from the ground plane; its height is then replaced so
                // the ship stops 3.5 m up.
                targetPos3d = battlefield.unprojectForGroundPlane(x2d, y2d);
                targetPos3d.y = LANDING_HEIGHT_IN_METERS;
                manouverStartTime = time;
            }
            break;
            case LANDED: {
                targetPos3d = pos3d.cpy(); // put the ship's position to the target to avoid accelerations and velocities
                // Stays put for 4 s, asks the entity to land and schedules a first shot 1.5 s
                // later; the reset below keeps this, because the previous manoeuvre here is
                // LANDING.
                manouverStartTime = time + LANDED_TIME;
                entityState.landRequestFlag = true;
                nextFireTime = time + FIRING_DELAY_WHEN_LANDED;
            }
            break;
            case NONE: {
                // do nothing
            }
            break;
            default:
                Gdx.app.error(TAG, "Unknown new manouver type!");
        }
        if (newManouver != MANOUVER.NONE) {
            // Leaving LANDED drops the 0.8 s cadence and reschedules the next shot 3–6 s ahead.
            if (manouver == MANOUVER.LANDED) {
                nextFireTime = time + MathUtils.random(FIRING_PERIOD_MIN, FIRING_PERIOD_MAX);
            }
            manouver = newManouver;
        }
    }
}
