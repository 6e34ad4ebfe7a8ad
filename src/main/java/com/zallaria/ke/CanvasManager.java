/*
 * Runs the application as a libGDX ApplicationListener. create sets up shared services, the
 * batcher, a name-keyed canvas registry and an empty fallback canvas. render shows an optional
 * splash for one frame, creates the subclass app on the next, and from then on advances two clocks
 * and draws the current canvas once per call. Global time includes pauses, while local time has
 * each pause's length subtracted on the first frame after resume. switchCanvas only queues a
 * switch; handleCanvasTransition performs it, either at once or behind a colored fade that swaps
 * canvases at the midpoint and draws a screen-sized overlay.
 */
package com.zallaria.ke;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class CanvasManager implements ApplicationListener
{
	/**
	 * Immediate swaps on the next frame; the two fades go to black or white, swap at the midpoint
	 * and fade back.
	 */
	public enum										CanvasTransition
	{
		CT_IMMEDIATE,
		CT_BLACK_FADE_OUT_FADE_IN,
		CT_WHITE_FADE_OUT_FADE_IN
	};

	private static final String						TAG = CanvasManager.class.getName();

	/**
	 * Overwritten with the real screen size in create and passed to every canvas on creation;
	 * resize does nothing, so the values stay at their creation-time size.
	 */
	public static int								nWidth = CommonConsts.nInitialWidth;
	public static int								nHeight = CommonConsts.nInitialHeight;


	/**
	 * Guards create and dispose against repeats; dispose resets it so create can run again.
	 */
	protected boolean								bCreated = false;
	/**
	 * Set once createApp has run on the frame after the splash; render draws canvases only when
	 * this is true.
	 */
	protected boolean								bAppCreated = false;
	protected boolean								bSplashScreenRendered = false;

	/**
	 * Adjusted milliseconds at create; elapsed times are measured from here.
	 */
	protected long									nCreationGlobalTimems = 0;														// Time related
	/**
	 * Elapsed milliseconds at the last frame that was actually drawn.
	 */
	protected long									nLastGlobalTimems = 0;															// Time related
	/**
	 * Pause length measured at resume and subtracted from local time once on the next frame, then
	 * reset to zero.
	 */
	protected long									nCurrentTimeMillisWhilePaused = 0;												// Time related
	protected long									nCurrentTimeMillisAtPause = 0;													// Time related
	/**
	 * Seconds since create, summed frame by frame including pauses: pausing at 10 s and resuming
	 * at 40 s adds about 30 to global time.
	 */
	protected float									currentGlobalTimeShared = 0.0f;													// Time related
	/**
	 * Local time gets the same frame delta minus the pause length, so in that example it advances
	 * only by the small remainder.
	 */
	protected float									currentLocalTimeShared = 0.0f;													// Time related
	protected boolean								bPaused = false;																// Time related

	protected RemappedBatcher						batcher = null;
	/**
	 * Tiny texture and pixmap used only to draw the fade overlay.
	 */
	protected Texture								texture = null;
	protected Pixmap								pixmap = null;
	protected Texture								splash = null;

	/**
	 * Filled by the Canvas constructor, keyed by name.
	 */
	protected Hashtable<String, Canvas>				canvases= null;
	/**
	 * Current canvas from create until the first switch; it is also registered under its name.
	 */
	protected Canvas								canvasVoid = null;
	protected Canvas								currentCanvas = null;

	/**
	 * transitionLocalTime starts as the shared local time of the request and is rebased at the
	 * swap; bFlicked turns true once the new canvas is current.
	 */
	private class CanvasSwitchEntry
	{
		public Canvas								newCanvas;
		public CanvasTransition						transition;
		public float								transitionLocalTime;
		public float								transitionDuration;
		public boolean								bFlicked;

		public CanvasSwitchEntry(Canvas newCanvas, CanvasTransition transition, float transitionLocalTime, float transitionDuration)
		{
			this.newCanvas = newCanvas;
			this.transition = transition;
			this.transitionLocalTime = transitionLocalTime;
			this.transitionDuration = transitionDuration;

			this.bFlicked = false;
		}
	};
	/**
	 * Only the head entry is processed; when the head swaps canvases, requests queued behind it
	 * are dropped.
	 */
	protected ArrayList<CanvasSwitchEntry>			nextCanvasSwitches = null;
	/**
	 * Name of the canvas replaced by the last swap; null until the first swap.
	 */
	protected String								previousCanvasName = null;

	/**
	 * Guards the pixmap and texture against double creation or disposal; they are released on
	 * pause and rebuilt on resume.
	 */
	protected boolean							rttObjectsCreated = false;

	/**
	 * Overlay color and alpha, recomputed each frame; alpha 0 means no overlay is drawn.
	 */
	protected float								transitionFadingAlpha = 0.0f;
	protected float								transitionFadingR = 0.0f;
	protected float								transitionFadingG = 0.0f;
	protected float								transitionFadingB = 0.0f;

	//---------------------------------
	// Constructors
	//---------------------------------

	public CanvasManager()
	{
	}

	//---------------------------------
	// Methods (protected)
	//---------------------------------

	protected abstract void createApp();
	protected abstract void disposeApp();

	/**
	 * Reached from render on the frame after the splash; runs createApp once and re-applies the
	 * screen sleep setting with true, after the splash frame set it to false.
	 */
	protected void createDeferred()
	{
		Gdx.app.log(TAG, "createDeferred()");

		if (bAppCreated == false)
		{
			createApp();
			bAppCreated = true;
			Utils.setScreenSleepSetting(true);
		}
		else
		{
			Gdx.app.error(TAG, "createDeferred(): App already created");
		}
	}

	protected void createRTTObjects()
	{
		if (rttObjectsCreated == false)
		{
			// A 2x2 RGBA pixmap is enough, because the overlay is a single flat color stretched
			// over the screen.
			pixmap = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
			texture = new Texture(pixmap);

			rttObjectsCreated = true;
		}
	}

	/**
	 * Does nothing when the objects do not exist, so pause before create or repeated pauses are
	 * harmless.
	 */
	protected void destroyRTTObjects()
	{
		if (rttObjectsCreated == true)
		{
			texture.dispose();
			pixmap.dispose();

			rttObjectsCreated = false;
		}
	}

	//---------------------------------
	// Methods implementing ApplicationListener
	//---------------------------------

	@Override
	public synchronized void create() 
	{
		Gdx.app.log(TAG, "create()");

		// A second create only logs an error and leaves all state untouched.
		if (bCreated == false)
		{
			CanvasManager.nWidth = Gdx.graphics.getWidth();
			CanvasManager.nHeight = Gdx.graphics.getHeight();

			nCreationGlobalTimems = currentTimeMillis_adjusted();
			nLastGlobalTimems = 0L;
			currentGlobalTimeShared = 0.0f;
			currentLocalTimeShared = 0.0f;
			nCurrentTimeMillisWhilePaused = 0L;
			nCurrentTimeMillisAtPause = 0L;
			bPaused = false;

			// Built before the void canvas is constructed, because the Canvas constructor
			// registers into this map.
			canvases = new Hashtable<String, Canvas>();
			canvasVoid = new CanvasVoid(this, "canvasVoid");
			canvasVoid.internalCreate(CanvasManager.nWidth, CanvasManager.nHeight);

			currentCanvas = canvasVoid;
			previousCanvasName = null;

			nextCanvasSwitches = new ArrayList<CanvasSwitchEntry>();

			batcher = new RemappedBatcher(CanvasManager.nWidth, CanvasManager.nHeight);

			rttObjectsCreated = false;
			createRTTObjects();

			TextureAtlasManager.initialise();
			FontsManager.initialise();
			KESound.initialise();
			KEMusicManager.initialise();

			// Lets the back key reach the canvas input handlers instead of being handled by the
			// system.
			Gdx.input.setCatchBackKey(true);

			bSplashScreenRendered = false;
			bCreated = true;
		}
		else
		{
			Gdx.app.error(TAG, "create(): Already created");
		}
	}

	/**
	 * Ignores size changes; canvases keep the size recorded at create.
	 */
	@Override
	public synchronized void resize(int width, int height)
	{
	}

	@Override
	public synchronized void pause()
	{
		Gdx.app.log(TAG, "pause()");

		// Pause start is recorded so resume can compute how long the pause lasted.
		bPaused = true;																		// Time related
		nCurrentTimeMillisAtPause = currentTimeMillis_adjusted();							// Time related

		if (currentCanvas != null)
		{
			currentCanvas.internalPause();
		}

		// Overlay texture and pixmap are freed while paused and recreated in resume.
		destroyRTTObjects();
		KESound.systemGlobalPauseCalled();
		KEMusicManager.systemGlobalPauseCalled();

		appPausingNotification();
	}

	protected void appPausingNotification()
	{
	}

	@Override
	public synchronized void resume()
	{
		Gdx.app.log(TAG, "resume()");

		bPaused = false;																												// Time related
		// Applied to local time in the next render, not here.
		nCurrentTimeMillisWhilePaused = currentTimeMillis_adjusted() - nCurrentTimeMillisAtPause;										// Time related

		if (currentCanvas != null)
		{
			currentCanvas.internalResume();
		}

		createRTTObjects();

		appResumingNotification();
	}

	protected void appResumingNotification()
	{
	}

	@Override
	public synchronized void render()
	{
		// Each call draws at most one frame, and before the app is created the splash branch runs
		// instead.
		if (bAppCreated == true)
		{
			if (currentCanvas != null)
			{
				float ndT = 0.0f;
				// With a cap of 100 this is 0.01 s: a frame last drawn at 1000 ms elapsed is not
				// redrawn at 1004 ms, where the loop sleeps 5 ms, but is at 1011 ms.
				final float dTMin = 1.0f / CommonConsts.nCapOnMaxFPS;

				do
				{
					// Elapsed adjusted milliseconds since create.
					long nT = currentTimeMillis_adjusted() - nCreationGlobalTimems;
					ndT = (nT - nLastGlobalTimems) / 1000.0f;

					if (ndT > dTMin)
					{
						nLastGlobalTimems = nT;																				// Time related
						currentGlobalTimeShared += ndT;																		// Time related
						if (bPaused == false)
						{
							currentLocalTimeShared += ndT;																	// Time related
						}

						// Subtracted only once, on the first frame after resume.
						if (nCurrentTimeMillisWhilePaused != 0L)															// Time related
						{
							currentLocalTimeShared -= (nCurrentTimeMillisWhilePaused / 1000.0f);							// Time related
							nCurrentTimeMillisWhilePaused = 0;
						}

						Gdx.gl.glClearColor(0.33f, 0.33f, 0.33f, 1.0f);
						Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

						batcher.begin();

						// Runs before the canvas draws, so a swap made here is drawn in the same
						// frame.
						handleCanvasTransition();

						// Clears any transform left over, so each canvas starts drawing from the
						// origin.
						batcher.setTransformMatrix(new Matrix4().setToTranslation(0.0f, 0.0f, 0.0f));

						currentCanvas.internalUpdateAndRender(batcher, currentGlobalTimeShared, currentLocalTimeShared);		// Time related

						// Drawn after the canvas and its GUI elements, so the fade covers
						// everything.
						drawCanvasTransitionFading();

						batcher.end();

						// Music is advanced with the local clock and this frame's delta, after
						// drawing.
						KEMusicManager.tick(currentLocalTimeShared, ndT);											// Time related

						break;
					}

					Utils.sleep(5);
				}
				while (true);
			}
		}
		else
		{
			// First frame draws the splash, or a dark red clear when there is none; the second
			// frame creates the app and frees the splash texture.
			if (bSplashScreenRendered == false)
			{
				Utils.setScreenSleepSetting(false);

				String splashScreenFileName = getSplashScreenFileName();
				if (splashScreenFileName == null)
				{
					Gdx.gl.glClearColor(0.33f, 0.1f, 0.1f, 1.0f);
					Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_STENCIL_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
				}
				else
				{
					// Loaded from internal files with mipmaps and filtered so the full-screen
					// stretch stays smooth.
					splash = new Texture(Gdx.files.internal(splashScreenFileName), Pixmap.Format.RGBA8888, true); 
					splash.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.MipMapLinearLinear);

					batcher.begin();
					batcher.draw(splash, 0.0f, 0.0f, CanvasManager.nWidth, CanvasManager.nHeight);
					batcher.end();
				}

				bSplashScreenRendered = true;
			}
			else
			{
				createDeferred();

				// No splash texture exists when no splash screen file was given
				if (splash != null)
				{
					splash.dispose();
					splash = null;
				}
			}
		}
	}
	
	@Override
	public synchronized void dispose()
	{
		Gdx.app.log(TAG, "dispose()");

		// A dispose without a prior create only logs an error.
		if (bCreated == true)
		{
			destroyRTTObjects();

			batcher.dispose();

			currentCanvas = null;
			// The void canvas's destroy hook is called directly, not through internalDestroy.
			canvasVoid.destroy();

			if (bAppCreated == true)
			{
				disposeApp();
				bAppCreated = false;
			}

			// Static services are shut down in the same order they were initialised in create.
			nextCanvasSwitches.clear();
			canvases.clear();

			TextureAtlasManager.deInitialise();
			FontsManager.deInitialise();
			KESound.deInitialise();
			KEMusicManager.deInitialise();

			bCreated = false;
			bSplashScreenRendered = false;
		}
		else
		{
			Gdx.app.error(TAG, "dispose(): Not created");
		}
	}
	
	
	//---------------------------------
	// Methods
	//---------------------------------

	protected String getSplashScreenFileName()
	{
		// The default null gives the plain dark red clear; a subclass returns an internal asset
		// path to show a splash image.
		return null;
	}

	/**
	 * An equal name replaces the earlier canvas; Hashtable rejects a null name or canvas.
	 */
	synchronized void registerCanvas(Canvas canvas, String name)
	{
		canvases.put(name, canvas);
	}

	/**
	 * Returns null after logging an error when the name is unknown.
	 */
	public synchronized Canvas getCanvas(String canvasName)
	{
		Canvas ret = canvases.get(canvasName);
		if (ret == null)
		{
			Gdx.app.error(TAG, "getCanvas(): canvasName '" + canvasName + "' not found");
		}

		return ret;
	}

	/**
	 * Before create, or for an unknown name, it only logs an error. Otherwise the current canvas
	 * loses input at once, and the switch waits for a later render.
	 */
	public synchronized void switchCanvas(String canvasName, CanvasTransition transition, float transitionDuration)
	{
		Gdx.app.log(TAG, "switchCanvas()");

		if (bCreated == true)
		{
			Canvas newCanvas = canvases.get(canvasName);

			if (newCanvas != null)
			{
				currentCanvas.internalDisallowProcessingInput();		//CurrentCanvas will process new events no more

				// The current shared local time is stored as the transition start, from which
				// progress is measured.
				nextCanvasSwitches.add(new CanvasSwitchEntry(newCanvas, transition, currentLocalTimeShared, transitionDuration));	// Time related
			}
			else
			{
				Gdx.app.error(TAG, "switchCanvas(): canvasName '" + canvasName + "' not found");
			}
		}
		else
		{
			Gdx.app.error(TAG, "switchCanvas(): Not created");
		}
	}

	public synchronized String getPreviousCanvasName()
	{
		return previousCanvasName;
	}

	protected void handleCanvasTransition()
	{
		// Reset every frame so no overlay is drawn unless a fade sets it below.
		transitionFadingAlpha = 0.0f;

		if (nextCanvasSwitches.size() > 0)
		{
			CanvasSwitchEntry cse = nextCanvasSwitches.get(0);

			// Requested at 5.0 with duration 2.0, a frame at 5.5 gives 25 percent.
			float progressPercent = ((currentLocalTimeShared - cse.transitionLocalTime) * 100.0f) / (cse.transitionDuration);	// Time related

			if (cse.transition == CanvasTransition.CT_IMMEDIATE)
			{
				// Swaps, drops the queue and gives input to the new canvas in one frame.
				actuallyFlickCanvas(cse.newCanvas);
				cse.bFlicked = true;

				nextCanvasSwitches.clear();
				currentCanvas.internalAllowProcessingInput();	//New CurrentCanvas will process new events.
			}
			else if (cse.transition == CanvasTransition.CT_BLACK_FADE_OUT_FADE_IN)
			{
				handleCanvasTransitionFadeOutFadeIn(cse, progressPercent, 0.0f, 0.0f, 0.0f);
			}
			else if (cse.transition == CanvasTransition.CT_WHITE_FADE_OUT_FADE_IN)
			{
				handleCanvasTransitionFadeOutFadeIn(cse, progressPercent, 1.0f, 1.0f, 1.0f);
			}
			else
			{
				Gdx.app.error(TAG, "handleCanvasTransition(): unknown transition (" + cse.transition + ")");
				nextCanvasSwitches.remove(0);
			}
		}
	}

	/**
	 * First half alpha is sqrt(p/50): p 12.5 gives 0.5. At the swap the start is rebased to now
	 * minus half the duration: with duration 2 and start 5.0, a frame at 6.06 gives p 53, the
	 * start becomes 5.06, and p reads 50 again. Second half alpha is 1 - (p-50)/50: p 75 gives
	 * 0.5.
	 */
	protected void handleCanvasTransitionFadeOutFadeIn(CanvasSwitchEntry cse, float progressPercent, float r, float g, float b)
	{
		float alpha;

		if (cse.bFlicked == false)
		{
			alpha = (float)Math.sqrt(progressPercent / 50.0f);
			if (progressPercent >= 50.0f)
			{
				actuallyFlickCanvas(cse.newCanvas);	//The new canvas's local time restarts at its first internalUpdateAndRender.
				// The queue is emptied and this entry re-added, so it stays at the head for the
				// fade-in.
				nextCanvasSwitches.clear();
				nextCanvasSwitches.add(cse);

				cse.bFlicked = true;

				cse.transitionLocalTime = currentLocalTimeShared - (cse.transitionDuration / 2.0f);	// Time related

				alpha = 1.0f;
			}
		}
		else
		{
			alpha = 1.0f - (progressPercent - 50.0f) / 50.0f;
		}

		if (alpha < 0.0)
		{
			alpha = 0.0f;
		}
		if (alpha > 1.0)
		{
			alpha = 1.0f;
		}
	
		// If one frame jumps past 100 percent during the first half, the swap and the end happen
		// in the same frame.
		if (progressPercent >= 100.0f)
		{
			nextCanvasSwitches.remove(0);
			// The new canvas gets input only when the fade-in ends, not at the swap.
			currentCanvas.internalAllowProcessingInput();	//Allow processing again for the newly current canvas.
		}

		transitionFadingAlpha = alpha;
		transitionFadingR = r;
		transitionFadingG = g;
		transitionFadingB = b;
	}

	protected void drawCanvasTransitionFading()
	{
		if (transitionFadingAlpha > 0.0f)
		{
			// The pixmap is filled with the fade color and copied into the texture, which is then
			// drawn stretched over the whole screen.
			pixmap.setColor(transitionFadingR, transitionFadingG, transitionFadingB, transitionFadingAlpha);
			pixmap.fill();
			texture.draw(pixmap, 0, 0);
			texture.bind();
			batcher.draw(texture, 0.0f, 0.0f, CanvasManager.nWidth, CanvasManager.nHeight, 0, 0, 0, 0);
		}
	}

	/**
	 * Destroys the old canvas, which also disables its input, then creates the new one with the
	 * manager's size. Input for the new canvas is enabled by the callers.
	 */
	protected synchronized void actuallyFlickCanvas(Canvas newCanvas)
	{
		currentCanvas.internalDestroy();

		previousCanvasName = currentCanvas.getName();

		currentCanvas = newCanvas;
		currentCanvas.internalCreate(CanvasManager.nWidth, CanvasManager.nHeight);
	}

	//---------------------------------
	// Static Methods
	//---------------------------------

	private static long currentTimeMillis_adjusted()
	{
		// Scaled by TIME_PACE_PERCENT: at 100 time is unchanged, while 200 would make every clock
		// run twice as fast.
		long ret = System.currentTimeMillis();
		ret = ((ret * CommonConsts.TIME_PACE_PERCENT) / 100);

		return ret;
	}
}
