package com.zallaria.app.supersiegesurvival.gui;

import com.badlogic.gdx.math.Vector2;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.RemappedBatcher;

/**
 * An element drawn with a four-piece frame around its area. Subclasses draw their content in
 * updateAndDrawInsideFrame, which receives the inner area in pixels.
 */
public class GuiElementFramed extends GuiElement {

	private final static String TAG = GuiElementFramed.class.getName();
    protected static final float FRAME_THICKNESS_IN_AREA_WIDTH_PERCENT = 1.5f;
	
	public GuiElementFramed(Canvas canvas, KEGuiLayout layout, float posXInPercent, float posYInPercent, float widthInPercent, float heightInPercent) {
		super(canvas, layout, posXInPercent, posYInPercent, widthInPercent, heightInPercent);
		
	}
	
	@Override
	public void updateAndDraw(RemappedBatcher batcher, float currentLocalTime) {
		
		// Runs before any size math, so the frame follows this frame's animated position and size.
		animatePosAndSize(currentLocalTime);

        float frameHorizontalDimInPercent = FRAME_THICKNESS_IN_AREA_WIDTH_PERCENT;
        // To preserve uniform thickness of the horizontal and vertical elements, their sizes in percents
        // must differ accordingly to the area aspect ratio
        float frameVerticalDimInPercent = FRAME_THICKNESS_IN_AREA_WIDTH_PERCENT * layout.getAspectRatio();

		// suppose that horizontal and vertical have similar w x h respectively
		Vector2 frameThickness = layout.sizeInLayoutPercentToSizeInPixels(
				new Vector2(frameHorizontalDimInPercent, frameVerticalDimInPercent));
        Vector2 frameSize = layout.sizeInLayoutPercentToSizeInPixels(
                new Vector2(widthInPercent, heightInPercent));

		// setup scales regarding the actual nominal sprite sizes
		float horizPartScaleX = frameSize.x / keSpriteGuiElementFrameHorizontal.nominalDimensionsInPixels.x;
		// Horizontal pieces span the full width at frame thickness; vertical pieces span the full
		// height. The pieces overlap at the corners.
		float horizPartScaleY = frameThickness.y / keSpriteGuiElementFrameHorizontal.nominalDimensionsInPixels.y;
		float vertPartScaleX = frameThickness.x / keSpriteGuiElementFrameVertical.nominalDimensionsInPixels.x;
		float vertPartScaleY = frameSize.y / keSpriteGuiElementFrameVertical.nominalDimensionsInPixels.y;
				
		
		// Draw the 4 frame elements
		
		// horizontal element at the element's origin
		Vector2 pos = layout.posInLayoutPercentToPosInPixels(new Vector2(
				posXInPercent,
				posYInPercent));
		keSpriteGuiElementFrameHorizontal.draw(batcher, pos.x, pos.y, horizPartScaleX, horizPartScaleY, 0f, true, 1f);
		
		// vertical element at the element's origin
		keSpriteGuiElementFrameVertical.draw(batcher, pos.x, pos.y, vertPartScaleX, vertPartScaleY, 0f, true, 1f);

		// vertical element at the far x edge
		pos = layout.posInLayoutPercentToPosInPixels(new Vector2(
				posXInPercent  + widthInPercent - frameHorizontalDimInPercent,
				posYInPercent));
		// Moved back by one thickness, so the piece stays inside the element's bounds.
		keSpriteGuiElementFrameVertical.draw(batcher, pos.x, pos.y, vertPartScaleX, vertPartScaleY, 0f, true, 1f);

		// horizontal element at the far y edge
		pos = layout.posInLayoutPercentToPosInPixels(new Vector2(
				posXInPercent,
				posYInPercent  + heightInPercent - frameVerticalDimInPercent));
		keSpriteGuiElementFrameHorizontal.draw(batcher, pos.x, pos.y, horizPartScaleX, horizPartScaleY, 0f, true, 1f);

        // The inner origin is inset by one thickness on each axis, and the inner size loses two. A
        // width of 46 percent with a thickness of 1.5 leaves 43.
        pos = layout.posInLayoutPercentToPosInPixels(new Vector2(
				posXInPercent  + frameHorizontalDimInPercent,
				posYInPercent  + frameVerticalDimInPercent));

        // these pos and size values will pass inside the framed GUI element
        float xInsideFrame = pos.x;
        float yInsideFrame = pos.y;

        // size of the area inside the frame
        Vector2 size = layout.sizeInLayoutPercentToSizeInPixels
                (new Vector2(widthInPercent - 2.0f * frameHorizontalDimInPercent,
                        heightInPercent - 2.0f * frameVerticalDimInPercent));

        // these size values will pass inside the framed GUI element
        float widthInsideFrame = size.x;
        float heightInsideFrame = size.y;

        // continue drawing inside the frame in the subclasses
        updateAndDrawInsideFrame(batcher, currentLocalTime, xInsideFrame, yInsideFrame, widthInsideFrame, heightInsideFrame);
    }

    /**
     * Extend this function in a children class
     * */
    public void updateAndDrawInsideFrame(RemappedBatcher batcher,
                                  float currentLocalTime,
                                  float xInsideFrame, float yInsideFrame, float widthInsideFrame, float heightInsideFrame) {

    }
}
