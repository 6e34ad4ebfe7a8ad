/*
 * Converts between UI-area pixel coordinates and percentages of a render target area placed inside
 * that UI area. The placement, as an offset and a size in UI pixels, can be replaced later, while
 * the full UI size is fixed at construction. Stored vectors are copies, and each conversion works
 * on a copy of its argument, so callers' vectors stay unchanged. Percent conversions divide by the
 * placement size, so a zero width or height gives infinite or NaN results.
 */
package com.zallaria.ke;

import com.badlogic.gdx.math.Vector2;

public class KEGuiLayout
{
	private static final String TAG = KEGuiLayout.class.getName();
	
	protected Vector2 renderTargetAreaPositionWithinUIArea = null;
	protected Vector2 renderTargetAreaSizeWithinUIArea = null;
	
	protected Vector2 uIFullAreaSize = null;

	public KEGuiLayout(Vector2 renderTargetAreaPositionWithinUIArea, Vector2 renderTargetAreaSizeWithinUIArea, Vector2 uIFullAreaSize)
	{
		updateRenderTargetAreaPlacementWithinUIArea(renderTargetAreaPositionWithinUIArea, renderTargetAreaSizeWithinUIArea);
		this.uIFullAreaSize = uIFullAreaSize.cpy();
	}
	
	public void updateRenderTargetAreaPlacementWithinUIArea(Vector2 renderTargetAreaPositionWithinUIArea, Vector2 renderTargetAreaSizeWithinUIArea)
	{
		this.renderTargetAreaPositionWithinUIArea = renderTargetAreaPositionWithinUIArea.cpy();
		this.renderTargetAreaSizeWithinUIArea = renderTargetAreaSizeWithinUIArea.cpy();
	}

	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public Vector2 posInInvertedUICoordSystemToPosInRenderTargetAreaPercent(Vector2 uiCoordSystemPos)
	{
		Vector2 pos = uiCoordSystemPos.cpy();
		//UI coordinate system has origin at top left, let's get the pos in coordinate system with origin at bottom left
		pos.y = uIFullAreaSize.y -  pos.y; 

		// Example: full height 600 turns UI y 100 into 500; with the area at y 50 and height 500
		// this gives (500 - 50) * 100 / 500 = 90%.
		return posInUIAreaPixelsToPosInRenderTargetPercent(pos); //result in percentage in context of the whole RenderTargetArea
	}
	
	public Vector2 posInInvertedUICoordSystemToPosInRenderTargetAreaUnits(Vector2 uiCoordSystemPos)
	{
		Vector2 pos = uiCoordSystemPos.cpy();
		//UI coordinate system has origin at top left, let's get the pos in coordinate system with origin at bottom left
		pos.y = uIFullAreaSize.y -  pos.y; 

		// Only flips y; the render target offset is not subtracted here.
		return pos;
	}
	
	/**
	 * Returns a copy of the full UI area size from construction, not the render target placement
	 * size.
	 */
	public Vector2 getRenderTargetAreaDimensions()
	{
		return uIFullAreaSize.cpy();
	}
	
	
	public Vector2 posInUIAreaPixelsToPosInRenderTargetPercent(Vector2 posInUIAreaPixels)
	{
		Vector2 pos = posInUIAreaPixels.cpy();
		
		pos.x -= renderTargetAreaPositionWithinUIArea.x;
		pos.y -= renderTargetAreaPositionWithinUIArea.y;
		
		// Example: area at x 100, width 800; pixel x 500 gives (500 - 100) * 100 / 800 = 50%.
		pos.x = pos.x * 100.0f/renderTargetAreaSizeWithinUIArea.x;
		pos.y = pos.y * 100.0f/renderTargetAreaSizeWithinUIArea.y;
		
		return pos;
	}
	
	public Vector2 sizeInLayoutPercentToSizeInPixels(Vector2 sizeInAreaPercent)
	{
		Vector2 size = sizeInAreaPercent.cpy();
		
		size.x = size.x * renderTargetAreaSizeWithinUIArea.x/100.0f ;
		size.y = size.y * renderTargetAreaSizeWithinUIArea.y/100.0f ;
		
		return size;
	}

	public Vector2 posInLayoutPercentToPosInPixels(Vector2 posInAreaPercent)
	{
		Vector2 pos = posInAreaPercent.cpy();
		
		// Inverse of posInUIAreaPixelsToPosInRenderTargetPercent: 50% with offset 100 and width
		// 800 gives 500.
		pos.x = renderTargetAreaPositionWithinUIArea.x + pos.x * renderTargetAreaSizeWithinUIArea.x/100.0f ;
		pos.y = renderTargetAreaPositionWithinUIArea.y + pos.y * renderTargetAreaSizeWithinUIArea.y/100.0f ;
		
		return pos;
	}
	
	
	public Vector2 sizeInPixelsToSizeInLayoutPercent(Vector2 sizeInAreaPixels)
	{
		Vector2 size = sizeInAreaPixels.cpy();
		
		size.x = size.x / renderTargetAreaSizeWithinUIArea.x * 100.0f;
		size.y = size.y / renderTargetAreaSizeWithinUIArea.y * 100.0f;
		
		return size;
	}

	
	public float getAspectRatio()
	{
		// Uses the full UI area, not the render target placement.
		return uIFullAreaSize.x / uIFullAreaSize.y;
	}
}
