/*
 * Level with no canvas manager, on the DESERT battlefield with index -1. It exposes the inherited
 * internalCreate, internalUpdateAndRender and internalDestroy through synchronized public
 * wrappers, so outside code can drive its whole lifecycle, and it turns shake into a no-op.
 */
package com.zallaria.app.supersiegesurvival.level;

import com.zallaria.app.supersiegesurvival.Battlefield;
import com.zallaria.ke.RemappedBatcher;

public class LevelHelp extends Level {
	private static final String TAG = LevelHelp.class.getName();
	
	private static final Battlefield.BATTLEFIELD_NAME BATTLEFIELD = Battlefield.BATTLEFIELD_NAME.DESERT;

	private static final int levelIndex = -1;

	public LevelHelp()
	{
		super(null, "LevelHelp");
	}
	
	@Override
	protected Battlefield.BATTLEFIELD_NAME getBattleFieldName() {
		return BATTLEFIELD;
	}
	
	@Override
	public int getLevelIndex() {
		return levelIndex;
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
		updateAndRenderEntities(batcher);
	}
	
	/**
	 * All three wrappers lock this instance, so create, frame updates and destroy on it never
	 * overlap.
	 */
	public synchronized void publicInternalCreate(int nWidth, int nHeight) 
    {
		super.internalCreate(nWidth, nHeight);
    }
	
	public synchronized void publicInternalUpdateAndRender(RemappedBatcher batcher, float globalT, float localT) 
	{
		super.internalUpdateAndRender(batcher, globalT, localT);
	}
	
	public synchronized void publicInternalDestroy() 
	{
		super.internalDestroy();
	}
	
	/**
	 * Left empty, so shake requests on this level have no effect.
	 */
	@Override
	public void shake(float amplitudeInAreaPercent) {
	}
}
