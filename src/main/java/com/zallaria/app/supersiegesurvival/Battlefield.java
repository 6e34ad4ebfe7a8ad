/*
 * Holds one battle scene's background, camera, screen zones, wind and commentator sounds.
 * initialise must run before drawing, projecting or playing sounds, because it creates the camera
 * and the sound array; deInitialise closes the background atlas and drops the camera. Each frame,
 * updateAndDrawBackground pans the background during an intro and recomputes the wind. The
 * remaining methods convert between world positions, screen pixels and percentages inside an air
 * zone and a ground zone. Screen y is measured from the bottom, so pick rays are built from height
 * - y.
 */
package com.zallaria.app.supersiegesurvival;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.zallaria.ke.KESound;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;
import com.zallaria.ke.TextureAtlasManager;

public class Battlefield
{
    public static final int COMMENTATOR_ACKS = 8;
    private static final String BACKGROUND_TEXTURES_ATLAS_NAME = "TexturePacks/Backgrounds/pack"; //NON-NLS
    private static final float BACKGROUND_MARGIN_PERCENT = 3.f;
    private static final float WIND_MAX_V = 7.f;

    private static final String TAG = Battlefield.class.getName();
    /**
     * Ground plane y = 0, which pick rays are intersected with to place things on the ground.
     */
    private static final Plane xzPlane = new Plane(new Vector3(0,1,0), 0.0f);
    @SuppressWarnings("unused")
    private static final Plane xyPlane = new Plane(new Vector3(0, 0, 1), 0.0f);
    /**
     * Created lazily by getDummyBattlefield and shared by every caller.
     */
    protected static Battlefield dummyBattlefield = null;
    private boolean isInitialised = false;
    private BATTLEFIELD_NAME battlefieldName = BATTLEFIELD_NAME.NONE;
    private KESprite backgroundKESprite = null;
    protected KESound[] keSoundCommentatorAck = null;
    protected KESound keSoundNewRecord = null;
    private Camera camera;
    private int width;
    private int height;
    private float initialAnimationTime;
    /**
     * Final horizontal pan of the background, 0–100; initialPlaceInHorizonPercent is where the
     * intro pan starts.
     */
    private float placeInHorizonPercent;
    private float initialPlaceInHorizonPercent;
    private boolean flipped;

    /**
     * Zone bounds are pixel offsets from the top of the screen; the converters below turn them
     * into bottom-origin y.
     */
    private float groundZoneYTopCoordinate;
    private float groundZoneYBottomCoordinate;
    private float airZoneYTopCoordinate;
    private float airZoneYBottomCoordinate;

    private float windVX;
    private float lastUpdateTime = 0.f;

    public Battlefield(BATTLEFIELD_NAME battlefieldName, int visibleWidth, int visibleHeight, float initialAnimationTime)
    {
        this.isInitialised = false;
        this.battlefieldName = battlefieldName;
        this.width = visibleWidth;
        this.height = visibleHeight;
        this.initialAnimationTime = initialAnimationTime;
    }

    /**
     * Called only from initialise, after deInitialise has already cleared isInitialised, so the
     * error log is not reached on that path.
     */
    private void loadTexture(String spriteName)
    {
        if (isInitialised) Gdx.app.error(TAG, "Texture already loaded!");

        if (spriteName != null)
        {
            backgroundKESprite = TextureAtlasManager.createKESprite(BACKGROUND_TEXTURES_ATLAS_NAME, spriteName, 50.f, 100.f);
        } else
        {
            backgroundKESprite = null;
        }
    }

    public void initialise()
    {
        // Tearing down first keeps the atlas open and close calls paired when initialise is called
        // twice.
        if (isInitialised) deInitialise();

        flipped = MathUtils.randomBoolean();
        placeInHorizonPercent = MathUtils.random(100.f);
        // Redraws until the start and end pans differ by at least 20 points, so the intro pan
        // always visibly moves; for example, with a final pan of 50 the start must be below 30 or
        // above 70.
        do
        {
            initialPlaceInHorizonPercent = MathUtils.random(100.f);
        } while (Math.abs(initialPlaceInHorizonPercent - placeInHorizonPercent) < 20.f);

        TextureAtlasManager.openTextureAtlas(BACKGROUND_TEXTURES_ATLAS_NAME);

        switch (battlefieldName)
        {
            case DESERT:
                loadTexture("desert");
                break;
            case COAST:
                loadTexture("coast");
                break;
            case WINTER:
                loadTexture("winter");
                break;
            case NONE:
                loadTexture(null);
                break;
            default:
                Gdx.app.error(TAG, "Unknown background type!");
                break;
        }

        // Integer arithmetic truncates before the value is stored, e.g. a height of 455 gives an
        // air top of 45 rather than 45.5. The air zone spans 10–50% of the height from the top,
        // and the ground zone spans 50–90%.
        this.airZoneYTopCoordinate = height * 10 / 100;
        this.airZoneYBottomCoordinate = height * 50 / 100;
        this.groundZoneYTopCoordinate = height * 50 / 100;
        this.groundZoneYBottomCoordinate = height * 90 / 100;

        float cameraFieldOfView = 45.0f;
        float cameraViewportWidth = 3.f;
        float cameraViewportHeight = 2.f;
        // The camera sits 15 up and 20 back from the origin and looks towards negative z, slightly
        // downward, so the y = 0 plane is visible below the horizon.
        camera = new PerspectiveCamera(cameraFieldOfView, cameraViewportWidth, cameraViewportHeight);
        camera.translate(0.f, 15.f, 20.f);
        camera.lookAt(0.f, 0.f, -150.f);
        camera.far = 1000;
        camera.near = 1;
        camera.update();

        windVX = 0.f;
        lastUpdateTime = 0.f;

        keSoundCommentatorAck = new KESound[COMMENTATOR_ACKS];
        for (int i=0; i<COMMENTATOR_ACKS; i++)
        {
            keSoundCommentatorAck[i] = KESound.createKESound(Gdx.files.internal("Audio/commentator.ack."+i+".ogg")); //NON-NLS
        }
        keSoundNewRecord = KESound.createKESound(Gdx.files.internal("Audio/new.record.ogg")); //NON-NLS

        isInitialised = true;
    }

    public void playCommentatorAck()
    {
        // random(0, 1000) is inclusive, and the remainder maps it to an index from 0 to
        // COMMENTATOR_ACKS - 1.
        int n = MathUtils.random(0, 1000) % COMMENTATOR_ACKS;
        keSoundCommentatorAck[n].play();
    }

    public void playNewRecordSound()
    {
        keSoundNewRecord.play();
    }


    /**
     * Does nothing unless initialised. After this call the camera is null, so projection and
     * drawing need another initialise.
     */
    public void deInitialise()
    {
        if (isInitialised)
        {
            TextureAtlasManager.closeTextureAtlas(BACKGROUND_TEXTURES_ATLAS_NAME);
            backgroundKESprite = null;
            camera = null;
            isInitialised = false;
        }
    }

    public void updateAndDrawBackground(float localTime, RemappedBatcher batcher)
    {
        camera.update();

        float p = placeInHorizonPercent / 100.f;

        // Intro: hold at the initial position, then ease towards the final one
        if (localTime < initialAnimationTime * 0.8f)
        {
            if (localTime < initialAnimationTime * 0.2f)
            {
                p = initialPlaceInHorizonPercent / 100.f;
            } else
            {
                float lt = localTime - initialAnimationTime * 0.2f;
                float t = initialAnimationTime * 0.6f;
                float timeProgress = lt / t;
                // A half cosine runs from 0 at the start of the ease to 1 at its end, with zero
                // slope at both ends.
                float progress = -MathUtils.cos(3.14f * timeProgress) / 2.f + 0.5f;
                p = (initialPlaceInHorizonPercent + (placeInHorizonPercent - initialPlaceInHorizonPercent) * progress) / 100.f;
            }
        }

        if (backgroundKESprite != null)
        {
            // x shifts left by one full visible width as p goes from 0 to 1. The sprite is
            // stretched to 2 widths and 1 height, plus a 3% margin on each side, so the margins
            // hide its edges.
            float x = -this.width * BACKGROUND_MARGIN_PERCENT / 100.f - this.width * p + this.width;
            float y = -this.height * BACKGROUND_MARGIN_PERCENT / 100.f;
            float scaleX = this.width * (2.0f + 2 * BACKGROUND_MARGIN_PERCENT / 100.f) / backgroundKESprite.nominalDimensionsInPixels.x;
            float scaleY = this.height * (1.0f + 2 * BACKGROUND_MARGIN_PERCENT / 100.f) / backgroundKESprite.nominalDimensionsInPixels.y;
            backgroundKESprite.draw(batcher, x, y, scaleX, scaleY, 0.f, !flipped, 1.0f);
        }

        // Wind varies over time as a mix of sine waves
        float t = (localTime);
        // The weights 0.25 + 0.25 + 0.5 sum to 1, so windVX stays within ±WIND_MAX_V.
        windVX = (WIND_MAX_V) * (0.25f*MathUtils.sin(t) + 0.25f*MathUtils.cos(0.5f*t) + 0.5f*MathUtils.sin(0.1f*t));

        lastUpdateTime = localTime;
    }

    /**
     * Returns the x and y that Camera.project gives for the point and drops the depth.
     */
    public Vector2 project(float x3d, float y3d, float z3d)
    {
        Vector3 v3 = new Vector3(x3d, y3d, z3d);
        camera.project(v3);
        Vector2 v2 = new Vector2();
        v2.x = v3.x;
        v2.y = v3.y;
        return v2;
    }

    public float getWindVX()
    {
        return windVX;
    }

    public Vector2 project(Vector3 v3)
    {
        return project(v3.x, v3.y, v3.z);
    }

    public Vector3 unprojectForFixedDistance(float x2d, float y2d, float dist)
    {
        Vector3 res = new Vector3(0, 0, 0);

        // Pick rays expect y measured from the top, hence the flip. The ray direction is a unit
        // vector, so the result lies dist units from the camera along the ray.
        Ray r = camera.getPickRay(x2d, height - y2d).cpy();

        Vector3 v3 = r.direction.mul(dist);

        return v3.add(r.origin);
    }

    public Vector3 unprojectForGroundPlane(float x2d, float y2d)
    {
        Ray r = camera.getPickRay(x2d, height - y2d).cpy();
        Vector3 v3 = new Vector3();
        // A ray that misses the ground, such as one aimed above the horizon, yields a point far
        // down the negative z axis, so its distances come out huge.
        if (!Intersector.intersectRayPlane(r, xzPlane, v3))
        {
            v3.x = 0;
            v3.y = 0;
            v3.z = -1000000;
        }
        return v3;
    }

    public float getVisibleWidth()
    {
        return width;
    }

    /**
     * Projects two points one unit apart in x, at the camera's height and distance units in front
     * of it along z; the screen-x difference is pixels per metre.
     */
    public float getOneMeterSizeInPixels(float distance)
    {
        Vector3 v3a = new Vector3(0, camera.position.y, camera.position.z - distance);
        camera.project(v3a);
        Vector3 v3b = new Vector3(1, camera.position.y, camera.position.z - distance);
        camera.project(v3b);
        return (v3b.x - v3a.x);
    }

    /**
     * Example: a 2 m object at 30 px per metre wants 60 px; a sprite nominally 120 px wide gets a
     * scale of 0.5.
     */
    public float calculateSpriteScale(KESprite keSprite, float objectWidthInMeters, float distance)
    {
        float msip = getOneMeterSizeInPixels(distance);
        float sizeWanted = objectWidthInMeters * msip;
        float sizeOriginal = keSprite.nominalDimensionsInPixels.x;
        return sizeWanted / sizeOriginal;
    }

    public float getFullAreaWidthInMeters(float distance)
    {
        // Example: 800 px at 20 px per metre spans 40 m, so getOneMeterInAreaWidthPercent returns
        // 2.5.
        return width / getOneMeterSizeInPixels(distance);
    }

    public float getOneMeterInAreaWidthPercent(float distance)
    {
        return 100.f / getFullAreaWidthInMeters(distance);
    }

    public float calculateCoordinateX2d(float xInZoneAreaPercent)
    {
        return width * xInZoneAreaPercent / 100.f;
    }

    public float calculateCoordinateY2dAir(float yInZoneAreaPercent)
    {
        float y = height
                - airZoneYTopCoordinate
                - (airZoneYBottomCoordinate - airZoneYTopCoordinate) * (100.f - yInZoneAreaPercent) / 100.f;
        return y;
    }

    /**
     * yInZoneAreaPercent = 100 maps to the zone's upper edge and 0 to its lower edge. With height
     * 480 the ground top is 240 and the bottom 432, so 100% → y 240 and 0% → y 48.
     */
    public float calculateCoordinateY2dGround(float yInZoneAreaPercent)
    {
        float y = height
                - groundZoneYTopCoordinate
                - (groundZoneYBottomCoordinate - groundZoneYTopCoordinate) * (100.f - yInZoneAreaPercent) / 100.f;
        return y;
    }

    public float calculateCoordinateXAreaPercent(float x2d)
    {
        return 100.f * x2d / width;
    }

    public float calculateCoordinateYAreaPercentAir(float y2d)
    {
        float yInZoneAreaPercent = 100.f + (y2d - height + airZoneYTopCoordinate) * 100.f / (airZoneYBottomCoordinate - airZoneYTopCoordinate);
        return yInZoneAreaPercent;
    }

    /**
     * Inverse of calculateCoordinateY2dGround: y 240 gives 100 + 0 = 100, and y 48 gives 100 +
     * (-192·100/192) = 0 for height 480.
     */
    public float calculateCoordinateYAreaPercentGround(float y2d)
    {
        float yInZoneAreaPercent = 100.f + (y2d - height + groundZoneYTopCoordinate) * 100.f / (groundZoneYBottomCoordinate - groundZoneYTopCoordinate);
        return yInZoneAreaPercent;
    }

    public float calculateDistanceGroundAreaPercent(float xInZoneAreaPercent, float yInZoneAreaPercent)
    {
        float x2d = calculateCoordinateX2d(xInZoneAreaPercent);
        float y2d = calculateCoordinateY2dGround(yInZoneAreaPercent);
        Vector3 pos3d = unprojectForGroundPlane(x2d, y2d);
        float distance = pos3d.dst(camera.position);
        return distance;
    }

    public float calculateDistanceGround2d(float x2d, float y2d)
    {
        Vector3 pos3d = unprojectForGroundPlane(x2d, y2d);
        float distance = pos3d.dst(camera.position);
        return distance;
    }

    public float calculateDistance3d(float x3d, float y3d, float z3d)
    {
        Vector3 pos3d = new Vector3(x3d, y3d, z3d);
        float distance = pos3d.dst(camera.position);
        return distance;
    }

    public Vector3 getCameraPos()
    {
        return new Vector3(camera.position);
    }

    public float getGroundYMaxCoordinate()
    {
        return height - this.groundZoneYTopCoordinate;
    }
    public float getGroundYMinCoordinate()
    {
        return height - this.groundZoneYBottomCoordinate;
    }

    /**
     * The dummy is never initialised here, so members that touch the camera or sounds need
     * initialise to be called on it first.
     */
    public static Battlefield getDummyBattlefield()
    {
        if (null == dummyBattlefield) dummyBattlefield = new Battlefield(BATTLEFIELD_NAME.NONE, 1, 1, 1.f);
        return dummyBattlefield;
    }

    public enum BATTLEFIELD_NAME
    {
        DESERT,
        COAST,
        WINTER,
        NONE,
    }

}
