/*
 * Base for a GUI element whose position and size are percentages of the layout's render target
 * area. Every input handler returns false and updateAndDraw does nothing, so subclasses supply the
 * behaviour. Subclasses call animatePosAndSize each frame with local time. It grows the element
 * from zero to its resting size while its centre wobbles, then applies any size pulse, which
 * decays over SIZE_PULSE_TIME. isInside tests a screen point against the current animated
 * rectangle, not the resting one.
 */
package com.zallaria.ke;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class KEGuiElement implements InputProcessor
{
	protected static final float SIZE_PULSE_TIME = 0.5f;
	private static final String TAG = KEGuiElement.class.getName();

	protected KEGuiLayout layout = null;
	protected Canvas canvas = null;

	protected boolean isVisible = true;
	protected boolean isEnabled = true;
	
	protected float posXInPercent = 0.0f;
	protected float posYInPercent = 0.0f;
	protected float widthInPercent = 0.0f;
	protected float heightInPercent = 0.0f;

	/**
	 * The resting rectangle; animatePosAndSize rebuilds the current fields from these every frame,
	 * so overwriting only the current ones is undone on the next animated frame.
	 */
	protected float originalPosXInPercent = 0.0f;
	protected float originalPosYInPercent = 0.0f;
	protected float originalWidthInPercent = 0.0f;
	protected float originalHeightInPercent = 0.0f;

	protected float animationTimeOffset = 0.0f;
	protected float animationTime = 0.0f;
	protected float animationStartUpTime = 0.0f;
	protected float lastSizePulseTime = 0.0f;

	protected boolean animationParamsSetUp = false;
	
	protected boolean sizePulseTriggered  = false;
	protected boolean sizePulseOn  = false;
	protected float sizePulseAmp  = 0.0f;
	protected float sizePulseFreqInSeconds = 0.0f;

	public KEGuiElement(Canvas canvas, KEGuiLayout layout, float posXInPercent, float posYInPercent, float widthInPercent, float heightInPercent)
	{
		this.posXInPercent = posXInPercent;
		this.posYInPercent = posYInPercent;
		this.widthInPercent = widthInPercent;
		this.heightInPercent = heightInPercent;
		this.layout = layout;
		this.canvas = canvas;
		isVisible = true;
		isEnabled = true;
		
		this.originalPosXInPercent = posXInPercent;
		this.originalPosYInPercent = posYInPercent;
		this.originalWidthInPercent = widthInPercent;
		this.originalHeightInPercent = heightInPercent;
		
		animationParamsSetUp = false;
		
		sizePulseTriggered  = false;

	}

	public void updateAndDraw(RemappedBatcher spriteBatcher, float localTime)
	{
	}
	
	
	
	protected void animatePosAndSize(float localTime)
	{
		// The first call records the start time, so the grow-in begins at the first animated frame
		// rather than at construction.
		if(!animationParamsSetUp)
		{
			///Set up some randomness for this slider animation

			animationStartUpTime = localTime;

			animationTimeOffset = MathUtils.random() * 1000.0f;
			// This evaluates to 1.0, so the grow-in lasts one unit of localTime.
			animationTime = (MathUtils.random() * 0.0f) + 1.0f;

			// Placed far in the past so spp clamps to 1 and no pulse shows until one is triggered.
			lastSizePulseTime = -10000.0f; //far in the past
			
			animationParamsSetUp = true;
		}
		
		if(sizePulseOn)
		{
			float tLastWShock = localTime - lastSizePulseTime;
			// Periodic pulses re-trigger once more than sizePulseFreqInSeconds have passed, and
			// the trigger is consumed just below in the same call, which resets lastSizePulseTime.
			if(tLastWShock > sizePulseFreqInSeconds)
			{
				pulseAnimatedSize (sizePulseAmp);
			}
		}
		
		if(sizePulseTriggered)
		{
			lastSizePulseTime = localTime;

			sizePulseTriggered = false;
		}

		float t = (animationTimeOffset + localTime) * 2.0f;
		// Grow-in progress, clamped to 1; at p = 1 the size is the resting size and the wobble
		// term vanishes.
		float p = (localTime - animationStartUpTime)/animationTime;
		
		if(p > 1.0f)
		{
			p = 1.0f;
		}
		
		// Pulse progress mapped through a quarter sine: with amplitude 100, at the pulse moment
		// spp = 0 and the modifier is 2; 0.25 later spp = 0.5 → sin ≈ 0.707, so the modifier is ≈
		// 1.29; from 0.5 on it is 1.
		float spp = (localTime - lastSizePulseTime)/SIZE_PULSE_TIME;
		if(spp > 1.0f)
		{
			spp = 1.0f;
		}

		// Guards against localTime running earlier than the last pulse time.
		if(spp < 0.0f)
		{
			spp = 0.0f;
		}
		
		spp = MathUtils.sin(3.141f * spp/2.0f);
		
		float sizePulseModifier = 1.0f + ((sizePulseAmp / 100.0f) * (1.0f - spp)) ;
		
		widthInPercent =  originalWidthInPercent * p * sizePulseModifier;
		heightInPercent = originalHeightInPercent * p * sizePulseModifier;

		// The wobble is relative to the resting centre and scaled by (1 - p). Position is then
		// derived from the centre, so growth and pulses scale the element about its centre.
		float posXCenter = originalPosXInPercent + originalWidthInPercent / 2.0f + (1.0f - p) * originalWidthInPercent  * MathUtils.sin(1.2f * t);
		float posYCenter = originalPosYInPercent + originalHeightInPercent / 2.0f + (1.0f - p) * originalHeightInPercent * MathUtils.sin(0.9f * t);
		
		posXInPercent = posXCenter - widthInPercent / 2.0f;
		posYInPercent = posYCenter - heightInPercent / 2.0f;
	}

	protected void pulseAnimatedSize()
	{
		pulseAnimatedSize(100.0f);
	}

	/**
	 * The amplitude is in percent of the nominal size; 100 doubles the size at the pulse start. It
	 * also overwrites the amplitude used by periodic pulses.
	 */
	protected void pulseAnimatedSize(float pulseSizeInNominalSizePercent)
	{
		sizePulseTriggered = true;
		
		sizePulseAmp = pulseSizeInNominalSizePercent;
	}
	
	
	protected void pulseAnimatedSizePeriodically(boolean on, float freqInSeconds, float pulseSizeInNominalSizePercent)
	{
		// The amplitude lives in sizePulseAmp, the same field single pulses write, so a later
		// pulseAnimatedSize call changes the periodic amplitude too.
		sizePulseOn = on;
		sizePulseAmp = pulseSizeInNominalSizePercent;
		sizePulseFreqInSeconds = freqInSeconds;
	}
	
	
	
	
	
	/////////////////////////////////////////////////////////////
	protected boolean isInside(float uiX, float uiY)
	{
		boolean result = true;
		// Screen input has its origin at the top left; the layout flips y and converts to percent
		// of the render target area.
		Vector2 pos = layout.posInInvertedUICoordSystemToPosInRenderTargetAreaPercent(new Vector2(uiX, uiY)); //translate to canvas rt percent using canvas' layout
		
		// The edges count as inside; only points strictly beyond them fail.
		if(pos.x < posXInPercent || pos.x > posXInPercent + widthInPercent || pos.y < posYInPercent || pos.y > posYInPercent + heightInPercent)
		{
			result = false;
		}
	
		return result;
	}

	public void setEnabled(boolean enabled)
	{
		isEnabled = enabled;
	}
	public boolean isEnabled()
	{
		return isEnabled;
	}
	
	public void setVisible(boolean visible)
	{
		isVisible = visible;
	}

	public boolean isVisible()
	{
		return isVisible;
	}

	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp (int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged (int x, int y, int pointer) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}
}
