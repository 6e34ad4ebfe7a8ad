/*
 * Implements a screen-like unit that registers itself with its manager by name and is then driven
 * through the internal* methods. internalCreate builds a fresh GUI element list and a full-size
 * layout, then calls the subclass create. internalUpdateAndRender derives the canvas's own clock,
 * draws the subclass content and then the visible GUI elements. Pause, resume, destroy and the
 * input toggles wrap the matching abstract hooks. Input events go to enabled, visible elements
 * from the last added to the first. Until the first update after creation, the touch and key
 * handlers here report every event as handled and pass none of them on.
 */
package com.zallaria.ke;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

public abstract class Canvas extends InputAdapter
{
	private static final String TAG = Canvas.class.getName();

	/**
	 * Manager given to the constructor; this canvas registers itself in it under its name.
	 */
	private CanvasManager						canvasManager = null;

	protected String							name = "";
	protected int								nWidth = 1;
	protected int								nHeight = 1;

	/**
	 * Last global time handed in by the manager, in seconds.
	 */
	protected float								currentGlobalTimeShared = 0.0f;									// Time related
	/**
	 * Last shared local time handed in by the manager; the canvas clock is measured against it.
	 */
	protected float								currentLocalTimeShared = 0.0f;									// Time related
	/**
	 * Seconds since this canvas's first update or last reset; this is the time given to GUI
	 * elements.
	 */
	protected float								currentLocalTimeCanvas = 0.0f;									// Time related
	/**
	 * Clock value from the previous frame, used to keep the clock from going backwards.
	 */
	private float								currentLocalTimeCanvas_previous = 0.0f;							// Time related 
	/**
	 * False from internalCreate until the next internalUpdateAndRender; while false, GUI drawing,
	 * input and getCurrentLocalTime are blocked.
	 */
	protected boolean							bFirstUpdateExecuted = false;									// Time related
	/**
	 * Shared local time treated as this canvas's zero; it is moved back when the shared time
	 * drops.
	 */
	protected float								firstUpdateCurrentLocalTimeShared = 0.0f;						// Time related

	/**
	 * Null until internalCreate; list order is drawing order, and input is offered in reverse, so
	 * the element drawn last is asked first.
	 */
	protected ArrayList<KEGuiElement>			kEGuiElements = null;
	/**
	 * Layout spanning the whole canvas, rebuilt on every internalCreate.
	 */
	protected KEGuiLayout						standardGuiLayout = null;

	/**
	 * Set by resetLocalTime and consumed by exactly one following internalUpdateAndRender.
	 */
	private boolean								bResetLocalTime = false;										// Time related

	//---------------------------------
	// Constructors
	//---------------------------------
	
	private Canvas()
	{
		kEGuiElements = null;
	}

	/**
	 * Registration happens inside this base constructor, so the manager holds the reference before
	 * any subclass constructor body has run.
	 */
	public Canvas(CanvasManager canvasManager, String name)
	{
		this.canvasManager = canvasManager;
		this.name = name;

		nWidth = 1;
		nHeight = 1;

		// A null manager skips registration; otherwise the manager's create must already have run,
		// since its registry map is built there, and an equal name replaces the earlier entry.
		if (getCanvasManager() != null)
		{
			getCanvasManager().registerCanvas(this, getName());
		}

		this.bResetLocalTime = false;
	}

	//---------------------------------
	// Methods (public)
	//---------------------------------

	public String getName()
	{
		return this.name;
	}
	
	/**
	 * Each call discards earlier GUI elements, because the list is recreated before create runs;
	 * elements added inside create land in the new list.
	 */
	protected synchronized void internalCreate(int nWidth, int nHeight)
	{
		Gdx.app.log(TAG, "internalCreate()");

		this.nWidth = nWidth;
		this.nHeight = nHeight;

		kEGuiElements = new ArrayList<KEGuiElement>();
		standardGuiLayout = new KEGuiLayout(new Vector2(0.0f, 0.0f), new Vector2(nWidth, nHeight), new Vector2(nWidth, nHeight));

		create();

		// Cleared after create, so the canvas's zero is taken at its next frame and time spent in
		// create is not counted.
		bFirstUpdateExecuted = false;	// Time related
	}

	/**
	 * The element list is null until internalCreate, so elements can only be added after the
	 * canvas has been created.
	 */
	public void addGuiElement(KEGuiElement kEGuiElement)
	{
		kEGuiElements.add(kEGuiElement);
	}

	public void removeGuiElement(KEGuiElement kEGuiElement)
	{
		kEGuiElements.remove(kEGuiElement);
	}

	/**
	 * Draws each visible element in list order with the canvas clock; before the first update it
	 * only logs an error and draws nothing.
	 */
	public void updateAndRenderGuiElements(RemappedBatcher batcher)
	{
		if (bFirstUpdateExecuted == false)	// Time related
		{
			Gdx.app.error(TAG, "updateAndRenderGuiElements(): 1st update not yet executed! CurrentLocalTime is not correct!");
		}
		else
		{
			KEGuiElement kEGuiElement;
			int n = kEGuiElements.size();
			for (int i = 0; i < n; i++)
			{
				kEGuiElement = kEGuiElements.get(i);

				if (kEGuiElement.isVisible() == true)
				{
					kEGuiElement.updateAndDraw(batcher, this.currentLocalTimeCanvas);
				}
			}
		}
	}
	
	/**
	 * Example: first update at shared 10.0 sets the zero to 10.0, so the clock reads 0; at 10.5 it
	 * reads 0.5. After a reset the zero is retaken, so the clock restarts at 0 even though that
	 * moves it back.
	 */
	protected synchronized void internalUpdateAndRender(RemappedBatcher batcher, float currentGlobalTime, float currentLocalTime)	// Time related
	{
		currentGlobalTimeShared = currentGlobalTime;

		currentLocalTimeShared = currentLocalTime;
		if ((bResetLocalTime == true) || (bFirstUpdateExecuted == false))	// Time related
		{
			Gdx.app.log(TAG, "internalUpdateAndRender: canvas first update or time reset being executed");

			firstUpdateCurrentLocalTimeShared = currentLocalTime;	//also if (bResetLocalTime == true)
			
			bFirstUpdateExecuted = true;	// Time related
		}

		// Saved before recomputing, so the drop check below compares against the last frame's
		// value.
		currentLocalTimeCanvas_previous = currentLocalTimeCanvas;	// Ensure nondecreasing currentLocalTimeCanvas progression.
		currentLocalTimeCanvas = currentLocalTimeShared - firstUpdateCurrentLocalTimeShared;
		
		//Ensure nondecreasing currentLocalTimeCanvas progression (doesn't apply to the first update after a FlickCanvas).
		if (bResetLocalTime == false)
		{
			// If the shared time fell, the zero is moved back: shared 10.3 after a clock of 0.5
			// gives zero 10.3 - 0.5 - 0.0005 = 9.7995 and a clock of 0.5005.
			if ((currentLocalTimeCanvas - currentLocalTimeCanvas_previous) < 0)
			{
				// Keeps the repaired clock strictly above the previous value instead of equal to
				// it.
				final float safetyMargin = 0.0005f;
				firstUpdateCurrentLocalTimeShared = currentLocalTimeShared - currentLocalTimeCanvas_previous - safetyMargin;

				currentLocalTimeCanvas = currentLocalTimeShared - firstUpdateCurrentLocalTimeShared;	// Ensure nondecreasing currentLocalTimeCanvas progression.
			}
		}
		
		// Cleared here, so the backwards check applies again from the next frame.
		bResetLocalTime = false;

		// Subclass content is drawn first and GUI elements on top of it.
		updateAndRender(batcher);
		updateAndRenderGuiElements(batcher);
	}

	/**
	 * Input hook is switched off before the pause hook runs; the libGDX input processor itself is
	 * left as it is.
	 */
	synchronized void internalPause()
	{
		Gdx.app.log(TAG, "internalPause()");

		disallowProcessingInput();
		pause();
	}

	/**
	 * Resume hook runs before input is allowed again, so it completes before input is switched
	 * back on.
	 */
	synchronized void internalResume()
	{
		Gdx.app.log(TAG, "internalResume()");

		resume();
		allowProcessingInput();
	}

	/**
	 * Input is disallowed before destroy, so no event arrives during teardown.
	 */
	protected synchronized void internalDestroy()
	{
		Gdx.app.log(TAG, "internalDestroy()");

		disallowProcessingInput();
		destroy();
	}

	/**
	 * The hook runs before this canvas becomes the libGDX input processor, so it is finished
	 * before any event is delivered.
	 */
	synchronized void internalAllowProcessingInput()
	{
		Gdx.app.log(TAG, "internalAllowProcessingInput()");

		allowProcessingInput();
		Gdx.input.setInputProcessor(this);
	}

	/**
	 * The processor is cleared first, so no events reach this canvas while its disallow hook runs.
	 */
	synchronized void internalDisallowProcessingInput()
	{
		Gdx.app.log(TAG, "internalDisallowProcessingInput()");

		Gdx.input.setInputProcessor(null);
		disallowProcessingInput();
	}
	
	protected CanvasManager getCanvasManager()
	{
		return this.canvasManager;
	}

	//---------------------------------
	// Methods implementing InputProcessor
	//---------------------------------
	
	@Override
	public boolean touchDown(int x, int y, int pointer, int button)
	{
		// The first element that returns true stops the walk and makes this return true; with no
		// elements, or none handling it, false is returned.
		boolean ret = false;

		if (bFirstUpdateExecuted == false)	// Time related
		{
			Gdx.app.error(TAG, "touchDown(): 1st update not yet executed! CurrentLocalTime is not correct, blocking the event in Canvas class.");
			ret = true;
		}
		else
		{
			KEGuiElement kEGuiElement;
			int n = kEGuiElements.size();
			for (int i = (n - 1); i >= 0; i--)
			{
				kEGuiElement = kEGuiElements.get(i);

				if ((kEGuiElement.isEnabled() == true) && (kEGuiElement.isVisible() == true))
				{
					if (kEGuiElement.touchDown(x, y, pointer, button) == true)
					{
						ret = true;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Same dispatch order and early blocking as touchDown.
	 */
	@Override
	public boolean touchDragged(int x, int y, int pointer)
	{
		boolean ret = false;

		if (bFirstUpdateExecuted == false)	// Time related
		{
			Gdx.app.error(TAG, "touchDragged(): 1st update not yet executed! CurrentLocalTime is not correct, blocking the event in Canvas class.");
			ret = true;
		}
		else
		{
			KEGuiElement kEGuiElement;
			int n = kEGuiElements.size();
			for (int i = (n - 1); i >= 0; i--)
			{
				kEGuiElement = kEGuiElements.get(i);

				if ((kEGuiElement.isEnabled() == true) && (kEGuiElement.isVisible() == true))
				{
					if (kEGuiElement.touchDragged(x, y, pointer) == true)
					{
						ret = true;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Same dispatch order and early blocking as touchDown.
	 */
	@Override
	public boolean touchUp(int x, int y, int pointer, int button)
	{
		boolean ret = false;

		if (bFirstUpdateExecuted == false)	// Time related
		{
			Gdx.app.error(TAG, "touchUp(): 1st update not yet executed! CurrentLocalTime is not correct, blocking the event in Canvas class.");
			ret = true;
		}
		else
		{
			KEGuiElement kEGuiElement;
			int n = kEGuiElements.size();
			for (int i = (n - 1); i >= 0; i--)
			{
				kEGuiElement = kEGuiElements.get(i);

				if ((kEGuiElement.isEnabled() == true) && (kEGuiElement.isVisible() == true))
				{
					if (kEGuiElement.touchUp(x, y, pointer, button) == true)
					{
						ret = true;
						break;
					}
				}
			}
		}

		return ret;
	}

	@Override
	public boolean keyDown(int keycode)
	{
		boolean ret = false;

		// Elements get the key first; only a key no element handled can trigger the BACK or ESC
		// exit, and the manager's create catches the back key so BACK arrives here.
		ret = keyDownNoExit(keycode);

		if (bFirstUpdateExecuted == false)	// Time related
		{
			Gdx.app.error(TAG, "keyDown(): 1st update not yet executed! CurrentLocalTime is not correct, blocking the event in Canvas class.");
			ret = true;
		}
		else
		{
			if (ret == false)
			{
				if ((keycode == Input.Keys.BACK) || (keycode == Input.Keys.ESCAPE))
				{
					Gdx.app.log(TAG, "BACK or ESC detected, exiting...");
					Gdx.app.exit();
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * Element dispatch without the BACK/ESC exit; returns true when an element handled the key or
	 * while the first update is still pending.
	 */
	public boolean keyDownNoExit(int keycode)
	{
		boolean ret = false;

		if (bFirstUpdateExecuted == false)	// Time related
		{
			Gdx.app.error(TAG, "keyDown(): 1st update not yet executed! CurrentLocalTime is not correct, blocking the event in Canvas class.");
			ret = true;
		}
		else
		{
			KEGuiElement kEGuiElement;
			int n = kEGuiElements.size();
			for (int i = (n - 1); i >= 0; i--)
			{
				kEGuiElement = kEGuiElements.get(i);

				if ((kEGuiElement.isEnabled() == true) && (kEGuiElement.isVisible() == true))
				{
					if (kEGuiElement.keyDown(keycode) == true)
					{
						ret = true;
						break;
					}
				}
			}
		}

		return ret;
	}

	//---------------------------------
	// Methods (public)
	//---------------------------------
	
	public float getWidth()
	{
		// The size is held as an int set in internalCreate and is returned here as a float.
		return nWidth;
	}
	
	public float getHeight()
	{
		return nHeight;
	}

	/**
	 * Returns 0 before the first update, after logging an error, so callers cannot tell that case
	 * from a real zero.
	 */
	public float getCurrentLocalTime()	// Time related
	{
		float ret = 0.0f;

		if (bFirstUpdateExecuted == false)
		{
			Gdx.app.error(TAG, "getCurrentLocalTime(): 1st update not yet executed! CurrentLocalTime is not correct!");
		}
		else
		{
			ret = this.currentLocalTimeCanvas;
		}

		return ret;
	}

	//---------------------------------
	// Methods (abstract)
	//---------------------------------

	public abstract void create();
	/**
	 * Called every frame while the manager's batcher is already begun, before the GUI elements are
	 * drawn.
	 */
	public abstract void updateAndRender(RemappedBatcher batcher);
	public abstract void pause();
	public abstract void resume();
	public abstract void destroy();
	
	/**
	 * Called from internalAllowProcessingInput and internalResume; the disallow hook below is
	 * called on pause, destroy and input removal.
	 */
	public abstract void allowProcessingInput();
	public abstract void disallowProcessingInput();

	//---------------------------------
	// Methods
	//---------------------------------

	public void guiElementCallback(KEGuiElement guiElement, int eventCode)
	{
	}

	/**
	 * The next update restarts the clock at 0 without the backwards check.
	 */
	protected void resetLocalTime()	// Time related
	{
		bResetLocalTime = true;
	}
}
