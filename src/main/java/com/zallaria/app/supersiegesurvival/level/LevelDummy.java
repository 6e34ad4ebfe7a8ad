/*
 * Placeholder level with no canvas manager, level index -1 and an empty frame. create and destroy
 * are overridden to do nothing but build and tear down a Battlefield of type NONE.
 */
package com.zallaria.app.supersiegesurvival.level;

import com.zallaria.app.supersiegesurvival.Battlefield;
import com.zallaria.ke.RemappedBatcher;

public class LevelDummy extends Level {
	private static final String TAG = LevelDummy.class.getName();
	
	private static final Battlefield.BATTLEFIELD_NAME BATTLEFIELD = Battlefield.BATTLEFIELD_NAME.NONE;
	
	public LevelDummy()
	{
		super(null, "LevelDummy");
	}

	@Override
	protected Battlefield.BATTLEFIELD_NAME getBattleFieldName() {
		return BATTLEFIELD;
	}

	@Override
	public synchronized void create() 
	{
		// The battlefield is sized from nWidth and nHeight, starts with INITIAL_DELAY and is
		// initialised before use.
		battlefield = new Battlefield(getBattleFieldName(), nWidth, nHeight, INITIAL_DELAY);
		battlefield.initialise();
	}

	@Override
	public synchronized void destroy() 
	{
		// create must have run first, and destroy can follow it only once, since battlefield is
		// dereferenced and then cleared.
		battlefield.deInitialise();
		battlefield = null;
	}
	
	@Override
	public int getLevelIndex()
	{
		return -1;
	}
	
	@Override
	protected void onCreate() 
	{
	}
	
	@Override
	protected void onDestroy() 
	{
	}

	@Override
	public void updateAndRender(RemappedBatcher batcher) {
	}
}
