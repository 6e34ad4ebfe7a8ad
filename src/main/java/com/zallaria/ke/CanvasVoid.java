/*
 * Empty placeholder canvas the manager shows from create until the first switch. Its lifecycle and
 * input hooks only log, and it draws nothing of its own.
 */
package com.zallaria.ke;

import com.badlogic.gdx.Gdx;

public class CanvasVoid extends Canvas
{
	private static final String TAG = CanvasVoid.class.getName();

	//---------------------------------
	// Constructors
	//---------------------------------
	
	public CanvasVoid(CanvasManager canvasManager, String name)
	{
		super(canvasManager, name);
	}

	//---------------------------------
	// Methods implementing InputProcessor
	//---------------------------------

	@Override
	public boolean touchDown(int x, int y, int pointer, int button)
	{
		// Every touch-down is reported as handled without the first-update check or any element
		// dispatch; other events use the base behaviour, including the BACK/ESC exit.
		return true;
	}

	//---------------------------------
	// Methods declared in Canvas
	//---------------------------------

	@Override
	public synchronized void create()
	{
		Gdx.app.log(TAG, "create()");
	}

	@Override
	public void updateAndRender(RemappedBatcher batcher)
	{
	}

	@Override
	public synchronized void pause()
	{
		Gdx.app.log(TAG, "pause()");
	}

	@Override
	public synchronized void resume()
	{
		Gdx.app.log(TAG, "resume()");
	}

	@Override
	public synchronized void destroy()
	{
		Gdx.app.log(TAG, "destroy()");
	}

	@Override
	public void allowProcessingInput()
	{
		Gdx.app.log(TAG, "allowProcessingInput()");
	}

	@Override
	public void disallowProcessingInput()
	{
		Gdx.app.log(TAG, "disallowProcessingInput()");
	}
}
