/*
 * Draws a 3D calibration scene for a perspective camera. onCreate loads dot and tank sprites from
 * one atlas and places the camera at (0, 15, 20), looking toward (0, 0, -150). Each
 * updateAndRender refreshes the camera matrices, projects 3D grids and axes to the screen through
 * project and draws them, together with flat screen-space guide lines. touchDown casts a pick ray
 * through the touched point, intersects it with the ground plane y = 0 and stores the hit in
 * indicatorPos3, which the next frame projects to place the tank indicator. onCreate must run
 * before any frame or touch, since every other method uses camera.
 */
package com.zallaria.app.supersiegesurvival.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.zallaria.ke.CanvasManager;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;
import com.zallaria.ke.TextureAtlasManager;

public abstract class LevelCameraTest extends Level {
	private static final String TAG = LevelCameraTest.class.getName();

	KESprite dotBlack;
	KESprite dotBlue;
	KESprite dotRed;
	KESprite indicator;

	Camera camera;

	/**
	 * Ground point set by touchDown; it starts at the origin, so the indicator is drawn there
	 * until the first touch.
	 */
	Vector3 indicatorPos3 = new Vector3(0, 0, 0);

	public LevelCameraTest(CanvasManager canvasManager, String canvasName) {
		super(canvasManager, canvasName);
	}

	@Override
	public void onCreate() {
		TextureAtlasManager.openTextureAtlas("TexturePacks/Main/pack");
		dotBlack = TextureAtlasManager.createKESprite("TexturePacks/Main/pack",	"dot.black", 50, 50);
		dotRed = TextureAtlasManager.createKESprite("TexturePacks/Main/pack",	"dot.red", 50, 50);
		dotBlue = TextureAtlasManager.createKESprite("TexturePacks/Main/pack",	"dot.blue", 50, 50);
		indicator = TextureAtlasManager.createKESprite("TexturePacks/Main/pack",	"tank.normal", 38f, 95f);

		float cameraFieldOfView = 45f;
		float cameraViewportWidth = 3;
		float cameraViewportHeight = 2;

		// The 3 by 2 viewport only sets a 3:2 aspect ratio for the projection.
		camera = new PerspectiveCamera(cameraFieldOfView, cameraViewportWidth,
				cameraViewportHeight);

		// The camera sits 15 units above the ground and 20 in front of the origin, and lookAt aims
		// it down toward z = -150, so the drawn points with negative z lie ahead of it.
		camera.translate(0f, 15f, 20f);
		camera.lookAt(0, 0, -150);
		// A depth range of 1 to 1000 covers the farthest drawn point, at z = -200.
		camera.far = 1000f;
		camera.near = 1f;
	}

	@Override
	public void onDestroy() {

	}

	/**
	 * Returns only the window x and y filled in by camera.project and drops the depth; it uses the
	 * matrices from the last camera.update.
	 */
	Vector2 project(float x3d, float y3d, float z3d) {
		Vector3 v3 = new Vector3(x3d, y3d, z3d);
		camera.project(v3);

		Vector2 v2 = new Vector2();
		v2.x = v3.x;
		v2.y = v3.y;

		return v2;
	}

	Vector3 unproject(float x2d, float y2d, float dist) {
		float z2d = 50f; // 50 units away from the camera position
		// Depth value passed to unproject: with far 1000, near 1 and z2d 50 it is (1000 + 50000) /
		// (999 * 50), about 1.021.
		float nearEffect = (camera.far * camera.near + camera.far * z2d)
				/ ((camera.far - camera.near) * z2d);
		z2d = nearEffect;

		Vector3 v3 = new Vector3(x2d, y2d, z2d);
		camera.unproject(v3);

		Gdx.app.log("   ", "posXInPercent " + v3.x + "   posYInPercent " + v3.y
				+ "   z " + v3.z);

		return v3;
	}

	/**
	 * Works on a copy because camera.project overwrites its argument, so the caller's vector, such
	 * as indicatorPos3, stays unchanged.
	 */
	Vector2 project(Vector3 v3) {
		Vector3 v3t = new Vector3(v3);
		camera.project(v3t);

		Vector2 v2 = new Vector2();
		v2.x = v3t.x;
		v2.y = v3t.y;

		return v2;
	}

	/**
	 * xzPlane is the ground y = 0 that touchDown picks on; xyPlane is the plane z = 0.
	 */
	public static final Plane xzPlane = new Plane(new Vector3(0, 1, 0), 0);
	public static final Plane xyPlane = new Plane(new Vector3(0, 0, 1), 0);

	@Override
	public void updateAndRender(RemappedBatcher batcher) {
		// Recomputes the projection and view matrices so every project call below sees the current
		// camera setup.
		camera.update();

		Vector2 indicatorPos2 = project(indicatorPos3);
		indicator.draw(batcher, indicatorPos2.x, indicatorPos2.y, 0.1f, 0f,
				true, 1);

		int i, j;
		for (i = 0; i <= 100; i++) {
			// Blue dots shrink with depth: row i = 0 at z = 0 gets scale 1.5, row i = 100 at z =
			// -200 gets 0.5.
			dotBlue.sprite.setScale(1.5f - (i* 1.0f / 100));
			for (j = 0; j <= 100; j++) {
				// Blue ground grid of 101 by 101 dots: x from -200 to 200 in steps of 4, z from 0
				// to -200 in steps of 2.
				float x3d = (j - 50) * (2 * 2);
				float y3d = 0;
				float z3d = -i * 2;
				Vector2 v2 = project(x3d, y3d, z3d);
				dotBlue.draw(batcher, v2.x, v2.y, 0, true, 0.5f);
			}
		}

		// Black dots are placed straight in screen units from nWidth and nHeight, without
		// projection: a horizontal line at half height, a vertical line at half width and a
		// horizontal line at a tenth of the height.
		dotBlack.sprite.setScale(0.75f);
		for (i = 0; i <= 100; i++) {
			float x = (nWidth) * i / 100;
			float y = (nHeight) / 2.0f;
			dotBlack.draw(batcher, x, y, 0, true, 0.5f);
		}
		for (i = 0; i <= 100; i++) {
			float x = (nWidth) / 2.0f;
			float y = (nHeight) * i / 100.0f;
			dotBlack.draw(batcher, x, y, 0, true, 0.5f);
		}
		for (i = 0; i <= 100; i++) {
			float x = (nWidth) * i / 100.0f;
			float y = (nHeight) * 1/10;
			dotBlack.draw(batcher, x, y, 0, true, 0.5f);
		}

		// Larger black ticks divide the centre lines into 8 parts across and 10 parts down.
		dotBlack.sprite.setScale(2f);
		for (i = 0; i <= 8; i++) {
			float x = (nWidth) * i / (8.0f);
			float y = (nHeight) / 2.0f;
			dotBlack.draw(batcher, x, y, 0, true, 0.5f);
		}
		for (i = 0; i <= 10; i++) {
			float x = (nWidth) / 2.0f;
			float y = nHeight * i / 10.0f;
			dotBlack.draw(batcher, x, y, 0, true, 0.5f);
		}

		dotRed.sprite.setScale(0.3f);
		for (i = 0; i <= 200; i++) {
			// Red axes: the division is on ints, so x3d moves in whole steps from -3 at i = 0 to
			// 17 at i = 200, putting several dots on each point; the next two loops do the same
			// for y, and for z from 3 down to -17.
			float x3d = (i - 30) / 10;
			float y3d = 0;
			float z3d = 0;
			Vector2 v2 = project(x3d, y3d, z3d);
			dotRed.draw(batcher, v2.x, v2.y, 0, true, 1);
		}

		dotRed.sprite.setScale(0.3f);
		for (i = 0; i <= 200; i++) {
			float x3d = 0;
			float y3d = (i - 30) / 10;
			float z3d = 0;
			Vector2 v2 = project(x3d, y3d, z3d);
			dotRed.draw(batcher, v2.x, v2.y, 0, true, 1);
		}

		dotRed.sprite.setScale(0.8f);
		for (i = 0; i <= 200; i++) {
			float x3d = 0;
			float y3d = 0;
			float z3d = -(i - 30) / 10;
			Vector2 v2 = project(x3d, y3d, z3d);
			dotRed.draw(batcher, v2.x, v2.y, 0, true, 1);
		}

		dotRed.sprite.setScale(0.9f);
		for (i = 0; i <= 100; i++) {
			// Red cross lines from x = -50 to 50, first at depth z = -50, then at z = -200.
			float x3d = i - 50;
			float y3d = 0;
			float z3d = -50f;
			Vector2 v2 = project(x3d, y3d, z3d);
			dotRed.draw(batcher, v2.x, v2.y, 0, true, 1);
		}

		dotRed.sprite.setScale(0.9f);
		for (i = 0; i <= 100; i++) {
			float x3d = i - 50;
			float y3d = 0;
			float z3d = -200f;
			Vector2 v2 = project(x3d, y3d, z3d);
			dotRed.draw(batcher, v2.x, v2.y, 0, true, 1);
		}

		dotRed.sprite.setScale(0.45f);
		// Twenty red lines parallel to the z axis, at x = 10, 20, up to 200, each running from z =
		// 0 to -200.
		for (j = 1; j <= 20; j++)
			for (i = 0; i <= 100; i++) {
				float x3d = j * 10;
				float y3d = 0;
				float z3d = -i * 2;
				Vector2 v2 = project(x3d, y3d, z3d);
				dotRed.draw(batcher, v2.x, v2.y, 0, true, 1);
			}

		dotRed.sprite.setScale(0.45f);
		// Two red lines across x = -200 to 200, at z = -100 and z = -150.
		for (j = 0; j <= 1; j++)
			for (i = 0; i <= 100; i++) {
				float x3d = (i - 50) * (2 * 2);
				float y3d = 0;
				float z3d = -100 - j * 50;
				Vector2 v2 = project(x3d, y3d, z3d);
				dotRed.draw(batcher, v2.x, v2.y, 0, true, 1);
			}

		dotRed.sprite.setScale(0.45f);
		// Red wall at x = -50: six lines at heights y = 0 to 50, each running from z = 0 to -200.
		for (j = 0; j <= 5; j++)
			for (i = 0; i <= 100; i++) {
				float x3d = -50f;
				float y3d = j * 10;
				float z3d = -i * 2;
				Vector2 v2 = project(x3d, y3d, z3d);
				dotRed.draw(batcher, v2.x, v2.y, 0, true, 1);
			}

		updateAndRenderEntities(batcher);
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// The pick ray starts from the touched window point; its crossing with y = 0 is written
		// into indicatorPos3 for the next frame.
		Ray r = camera.getPickRay(x, y);
		Intersector.intersectRayPlane(r, xzPlane, indicatorPos3);
		Gdx.app.log(TAG, "posXInPercent  " + x + "   posYInPercent " + y
				+ "    === " + indicatorPos3);
		// Returning true marks the touch as handled.
		return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return true;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return true;
	}

}
