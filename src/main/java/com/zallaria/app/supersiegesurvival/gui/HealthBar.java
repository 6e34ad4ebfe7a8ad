package com.zallaria.app.supersiegesurvival.gui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.RemappedBatcher;

/**
 * Represents a health bar, which is drawn by several small bars.
 * The bars pulse more or less frequently depending on the current health
 * */
public class HealthBar extends GuiElement {
	
	protected float prevHp = 0f;
	protected float lastPulseTime = 0f;
	protected float pulseTime = 0f;
	private final static String TAG = HealthBar.class.getName();
	private static final int MAX_BARS = 50;
	
	// id of the playing healing sound, -1 if none
	protected long healingSoundId = -1;
	protected boolean healingSoundNeeded = false;
	/**
	 * Starts true, so the first frame, where hp jumps up from a prevHp of 0, plays no sound.
	 */
	protected boolean healingSoundPlayed = true;
	
	
	/**
	 * Constructor
	 * */
	public HealthBar(Canvas canvas, KEGuiLayout layout) {
		// Area in layout percent. pos.x acts as the horizontal center of the bar row.
		super(canvas, layout, 75f, 89f, 46f, 10f);

		// reset variables
		prevHp = 0f;
		lastPulseTime = 0f;
		pulseTime = 0f;
		healingSoundId = -1;
		healingSoundNeeded = false;
		healingSoundPlayed = true;
	}
	
	/**
	 * updateAndDraw
	 * called when the health bar object is needed to draw and update their state
	 * @param localTime current local time
	 * */
	@Override
	public void updateAndDraw(RemappedBatcher batcher, float localTime) {

		float hp = Player.getInstance().getHealth(localTime);
        // hp is used on a 0..100 scale. At hp 20, pulses last 0.35 s every 0.6 s; at hp 100, 0.75
        // s every 1.8 s. For hp of 0 or more the period always exceeds the duration, so pulses
        // never overlap.
        float pulseDuration = 0.25f + (hp / 100f) * 0.5f;	// <-- the lower the health, the shorter the pulse
        float pulsePeriod = 0.3f + (hp / 100f) * 1.5f;		// <-- the lower the health, the more frequent the pulses

		boolean noPulseAnimAllowed = false;

		// if the health is rising, skip the pulse animation and play the healing sound
		if (prevHp < hp) {
			noPulseAnimAllowed = true;
			healingSoundNeeded = true;
		} else if (prevHp > hp) {
			healingSoundNeeded = false;
			healingSoundPlayed = false;
		} else {
			healingSoundNeeded = false;
			healingSoundPlayed = false;
		}

		// start or stop the healing sound
		if (healingSoundNeeded && !healingSoundPlayed) {
			healingSoundId = keSoundHealthCharging.play();
			healingSoundPlayed = true;
		}

		if (!healingSoundNeeded && healingSoundId != -1) {
			keSoundHealthCharging.stop(healingSoundId);
			healingSoundId = -1;
		}
		
		float sizeMod = 1f;
		
		// the lower the health, the bigger the bars
		sizeMod *= 1f + (100f - hp) / 100f * 0.5f;
		
		// update the pulse time
		if (localTime >= pulseTime + pulseDuration) {
			lastPulseTime = pulseTime;
			pulseTime += pulsePeriod;
		}
		
		// add a size mod which is animated while pulsing
        float pulseSizeModAmplitude = 1f;
        // add a pulsing if a health is low: meaning that the pulse size becomes bigger
        pulseSizeModAmplitude *= 1.1f + (100f - hp) / 100f * 0.5f;
		float pulseSizeMod = 1f;
		if (!noPulseAnimAllowed && localTime >= pulseTime && localTime < pulseTime + pulseDuration) {
			// progress through the pulse, from 0 to 1
			float p = (localTime - pulseTime) / pulseDuration;
            // The sine goes 0, 1, 0, -1 at p = 0, 1/3, 2/3 and 1. At hp 0 the amplitude is 1.6,
            // giving 1.3 at the start, 1.6 at p = 1/3 and 1.0 at the end. Outside a pulse the mod
            // stays 1.
            pulseSizeMod = (1f + pulseSizeModAmplitude) / 2f + ((pulseSizeModAmplitude - 1f) / 2f) * MathUtils.sin(3.141f * p * 1.5f);
        }
		
		// get the expected bar size in pixels
		Vector2 size = layout.sizeInLayoutPercentToSizeInPixels(new Vector2(widthInPercent, heightInPercent));
		Vector2 pos = layout.posInLayoutPercentToPosInPixels(new Vector2(posXInPercent, posYInPercent));
		
		// get the width and the height of the bar
		float w = size.x * pulseSizeMod;
		float h = size.y * sizeMod * pulseSizeMod;

		// get the horizontal step of the bar
		float stepX = w / MAX_BARS;
		
		// here, use known size of the sprite image, and calculate the scale to match the expected one (w and h)
		float scaleX = (w / keSpriteHealthBar.nominalDimensionsInPixels.x) / MAX_BARS;
		float scaleY = h / keSpriteHealthBar.nominalDimensionsInPixels.y;
		
		// calculate the amount of bars
		int n = (int)(MAX_BARS * hp) / 100;
		if (n > MAX_BARS) n = MAX_BARS;
		
		// alpha depends of the health
		// if health is low, alpha will be high, vice versa
		float alpha = 0.4f + (100f - hp) / 100f * 0.5f;
		
		int i;
		float px, py;
		for (i = 0; i < n; ++i) {
			
			// calculate the pixel position for drawing
			px = (pos.x - (n / 2f) * stepX + i * stepX);
			py = (pos.y + h * 0.75f);
			
			keSpriteHealthBar.draw(batcher, px, py, scaleX, scaleY, 0f, true, alpha);
		}

		prevHp = hp;
	}
}
