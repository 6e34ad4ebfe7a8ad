/*
 * Wraps a sprite whose pivot is given in percent, with the vertical part measured from the top. It
 * draws through a RemappedBatcher so the pivot lands on a given position, optionally mirrored,
 * rotated and scaled. Every draw overload routes to drawInternal. drawInternal temporarily changes
 * the sprite's flip, origin and scale and restores them afterwards, so between calls the sprite
 * rests at scale 1 with its origin on the pivot.
 */
package com.zallaria.ke;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;

public class KESprite
{
	private static final String TAG = KESprite.class.getName();
	
	///////////////////////////////////////////////////
	///Public members
	public Sprite sprite;
	
	/**
	 * The size captured at construction; width and height overloads divide by it to turn target
	 * pixel sizes into scale factors.
	 */
	public Vector2 nominalDimensionsInPixels;
	
	
	///////////////////////////////////////////////////
	///Internal members
	private float pivotX = 0, pivotY = 0;
	
	///////////////////////////////////////////////////
	///Constructor
	public KESprite(Sprite sprite, float pivotXInPercent, float pivotYInPercent)
	{
		this.sprite = sprite;
		this.nominalDimensionsInPixels = new Vector2(sprite.getWidth(), sprite.getHeight());
		
		//vertical pivot is given from the top, sprite origin is measured from the bottom
		pivotX = nominalDimensionsInPixels.x * pivotXInPercent/100.0f;
		// Example: 64 px tall, pivotYInPercent 25 gives 64 * 75 / 100 = 48 px above the bottom.
		pivotY = nominalDimensionsInPixels.y * (100.0f -pivotYInPercent)/100.0f;
		
		sprite.setScale(1.0f); //just to make sure
		sprite.setOrigin(pivotX, pivotY);
	}

	///////////////////////////////////////////////////
	///Public methods
	public void draw(RemappedBatcher batcher, float x, float y, float angle, boolean directionToTheRight, float alpha)
	{
		// bNoScaling leaves the resting scale of 1 untouched, so the zero scale arguments are
		// ignored.
		drawInternal(batcher, x, y, angle, directionToTheRight, alpha, true, 0.0f, 0.0f);
	}
	
	public void draw(RemappedBatcher batcher, float x, float y, float scaleX, float scaleY, float angle, boolean directionToTheRight, float alpha)
	{
		drawInternal(batcher, x, y, angle, directionToTheRight, alpha, false, scaleX, scaleY);
	}

	public void draw(RemappedBatcher batcher, float x, float y, float scale, float angle, boolean directionToTheRight, float alpha)
	{
		drawInternal(batcher, x, y, angle, directionToTheRight, alpha, false, scale, scale);
	}

	public void draw(RemappedBatcher batcher, float x, float y, float scale, float angle, boolean directionToTheRight)
	{
		drawInternal(batcher, x, y, angle, directionToTheRight, 1.0f, false, scale, scale);
	}

	public void draw(RemappedBatcher batcher, float x, float y, float dx, float dy, float alpha)
	{
		// Example: nominal width 32 and dx 64 give scale factor 2.
		drawInternal(batcher, x, y, 0.0f, true, alpha, false, dx / nominalDimensionsInPixels.x, dy / nominalDimensionsInPixels.y);
	}

	public void draw_test(RemappedBatcher batcher, float x, float y, float dx, float dy, float alpha)
	{
		drawInternal(batcher, x, y, 0.0f, true, alpha, false, dx / nominalDimensionsInPixels.x, dy / nominalDimensionsInPixels.y);
	}

	///////////////////////////////////////////////////
	///Protected methods


	protected void drawInternal(RemappedBatcher batcher, float x, float y, float angle, boolean directionToTheRight, float alpha, boolean bNoScaling, float scaleX, float scaleY)
	{
		float pivotXCompensated = pivotX;
		float pivotYCompensated = pivotY;
		// Distance from the left edge to the pivot once the sprite is mirrored.
		float pivotXDirToLeftCompensated = nominalDimensionsInPixels.x - pivotX;

		// When remapped, the pivot offsets are divided by translateDX(1) and translateDY(1) before
		// translateX/Y are applied.
		if(batcher.isCurrentlyRemapped())
		{
			pivotXCompensated /= batcher.translateDX(1);
			pivotYCompensated /= batcher.translateDY(1);
			pivotXDirToLeftCompensated /= batcher.translateDX(1);
		}

		if(directionToTheRight)
		{
			sprite.setRotation(angle);
			// setPosition places the bottom-left corner, so subtracting the pivot puts the pivot
			// at (x, y).
			sprite.setPosition(batcher.translateX(x - pivotXCompensated), batcher.translateY(y - pivotYCompensated));
		}
		else
		{
			sprite.flip(true, false);
			// Mirrors the origin and negates the angle so the flipped sprite rotates about the
			// same pivot and in the mirrored sense.
			sprite.setOrigin(nominalDimensionsInPixels.x - pivotX, pivotY);

			sprite.setRotation(-angle);
			sprite.setPosition(batcher.translateX(x - pivotXDirToLeftCompensated), batcher.translateY(y - pivotYCompensated));
		}

		if(bNoScaling == false)
		{
			// Scale factors pass through translateDX/DY so they follow the batcher's current
			// remapping.
			sprite.setScale(batcher.translateDX(scaleX), batcher.translateDY(scaleY));
		}
		sprite.draw(batcher, alpha);

		if(!directionToTheRight)
		{
			// Undoes the flip and origin so the next draw starts from the unflipped state.
			sprite.flip(true, false);
			sprite.setOrigin(pivotX, pivotY);
		}
		
		//In case we have already scaled
		if(bNoScaling == false)
		{
			// Returns to scale 1 so a later no-scaling draw is not affected.
			sprite.setScale(1.0f, 1.0f);
		}
	}

}
