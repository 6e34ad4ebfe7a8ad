/*
 * Pops up short-lived score and kill-announcement sprites that rise, wobble and fade from a screen
 * point. Each add method converts the given UI-area pixel position to percent and appends a Bubble
 * with a start time, which defaults to the canvas's current local time. The kill and combo
 * variants also queue the matching score bubble one second later at the same point. updateAndDraw
 * runs every frame, waits for each bubble's start time, animates it for two seconds and then drops
 * it from the list.
 */
package com.zallaria.app.supersiegesurvival.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.KESprite;
import com.zallaria.ke.RemappedBatcher;

import java.util.ArrayList;

public class Bubbles extends GuiElement {

    private static final String TAG = Score.class.getName();

    /**
     * Seconds from a bubble's start time until it is removed.
     */
    private static final float BUBBLE_DURATION = 2f;
    /**
     * Rise speed as a fraction of canvas height per second, so after the full 2 s a bubble sits
     * 0.4 canvas heights above its start.
     */
    private static final float BUBBLE_SPEED_IN_CANVAS_SIZES_PER_SECOND = 0.2f;

    /**
     * Delay before the score bubble of a pair starts, so it appears after the kill or combo bubble
     * rather than on top of it at the same moment.
     */
    private static final float MULTILINE_BUBBLE_DELAY_PER_LINE = 1.0f;


    public enum SCORE_INCREMENT {
        INC_50,
        INC_100,
        INC_200,
        INC_500,
        INC_1000,
        INC_2000,
        INC_5000
    }

    /**
     * One pending or active bubble; the position is kept in percent as returned by the layout
     * conversion, and the sprite is fixed at creation.
     */
    protected class Bubble {
        public KESprite keSprite;
        public float startTime;
        public float xInAreaPercent;
        public float yInAreaPercent;

        public Bubble(KESprite sprite, Vector2 posInAreaPercent, float startTime) {
            this.keSprite = sprite;
            this.startTime = startTime;
            this.xInAreaPercent = posInAreaPercent.x;
            this.yInAreaPercent = posInAreaPercent.y;
        }
    }

    protected ArrayList<Bubble> bubblesList = null;

    public Bubbles(Canvas canvas, KEGuiLayout layout) {
        super(canvas, layout, 50f, 50f, 15f, 15f);
        bubblesList = new ArrayList<Bubble>();
    }

    /**
     * Maps an increment to its points, for example INC_500 gives 500; a value not matched by any
     * case logs an error and yields 0.
     */
    public static int scoreIncrementToScoreValue(SCORE_INCREMENT si) {
        int ret = 0;
        switch (si) {
            case INC_50:
                ret = 50;
                break;
            case INC_100:
                ret = 100;
                break;
            case INC_200:
                ret = 200;
                break;
            case INC_500:
                ret = 500;
                break;
            case INC_1000:
                ret = 1000;
                break;
            case INC_2000:
                ret = 2000;
                break;
            case INC_5000:
                ret = 5000;
                break;
            default:
                Gdx.app.error(TAG, "Unknown increment value!");
                break;
        }
        return ret;
    }

    public void addBubblesDualKillAndBonusScore(float x, float y, SCORE_INCREMENT si) {
        float localTime = canvas.getCurrentLocalTime();
        addBubblesDualKillAndBonusScore(x, y, si, localTime);
    }

    /**
     * The kill bubble starts at localTime and the score bubble one second later at the same pixel
     * point; both enter the list now, but the second is not drawn until its start time arrives.
     */
    public void addBubblesDualKillAndBonusScore(float x, float y, SCORE_INCREMENT si, float localTime) {
        Bubble bub = new Bubble(keSpriteBubbleDoubleKill, layout.posInUIAreaPixelsToPosInRenderTargetPercent(new Vector2(x, y)), localTime);
        bubblesList.add(bub);
        addBubblesBonusScore(x, y, localTime + MULTILINE_BUBBLE_DELAY_PER_LINE, si);
    }


    public void addBubblesMultiKillAndBonusScore(float x, float y, SCORE_INCREMENT si) {
        float localTime = canvas.getCurrentLocalTime();
        addBubblesMultiKillAndBonusScore(x, y, si, localTime);
    }

    public void addBubblesMultiKillAndBonusScore(float x, float y, SCORE_INCREMENT si, float localTime) {
        Bubble bub = new Bubble(keSpriteBubbleMultiKill, layout.posInUIAreaPixelsToPosInRenderTargetPercent(new Vector2(x, y)), localTime);
        bubblesList.add(bub);
        addBubblesBonusScore(x, y, localTime + MULTILINE_BUBBLE_DELAY_PER_LINE, si);
    }

    public void addBubblesComboAndBonusScore(float x, float y, SCORE_INCREMENT si) {
        float localTime = canvas.getCurrentLocalTime();
        addBubblesComboAndBonusScore(x, y, si, localTime);
    }

    public void addBubblesComboAndBonusScore(float x, float y, SCORE_INCREMENT si, float localTime) {
        Bubble bub = new Bubble(keSpriteBubbleButcherCombo, layout.posInUIAreaPixelsToPosInRenderTargetPercent(new Vector2(x, y)), localTime);
        bubblesList.add(bub);
        addBubblesBonusScore(x, y, localTime + MULTILINE_BUBBLE_DELAY_PER_LINE, si);
    }

    public void addBubblesDoubleGatling(float x, float y) {
        float localTime = canvas.getCurrentLocalTime();
        addBubblesDoubleGatling(x, y, localTime);
    }

    public void addBubblesDoubleGatling(float x, float y, float localTime) {
        Bubble bub = new Bubble(keSpriteBubbleDoubleGatling, layout.posInUIAreaPixelsToPosInRenderTargetPercent(new Vector2(x, y)), localTime);
        bubblesList.add(bub);
    }

    public void addBubblesDoubleMortar(float x, float y) {
        float localTime = canvas.getCurrentLocalTime();
        addBubblesDoubleMortar(x, y, localTime);
    }

    public void addBubblesDoubleMortar(float x, float y, float localTime) {
        Bubble bub = new Bubble(keSpriteBubbleDoubleMortar, layout.posInUIAreaPixelsToPosInRenderTargetPercent(new Vector2(x, y)), localTime);
        bubblesList.add(bub);
    }

    public void addBubblesBonusScore(float x, float y, SCORE_INCREMENT si) {
        float localTime = canvas.getCurrentLocalTime();
        addBubblesBonusScore(x, y, localTime, si);
    }

    /**
     * Picks the score sprite for the increment; the bubble is then added exactly like the other
     * kinds.
     */
    public void addBubblesBonusScore(float x, float y, float localTime, SCORE_INCREMENT increment) {
        KESprite keSpr = null;
        switch (increment) {
            case INC_50:
                keSpr = keSpriteBubbleScore50;
                break;
            case INC_100:
                keSpr = keSpriteBubbleScore100;
                break;
            case INC_200:
                keSpr = keSpriteBubbleScore200;
                break;
            case INC_500:
                keSpr = keSpriteBubbleScore500;
                break;
            case INC_1000:
                keSpr = keSpriteBubbleScore1000;
                break;
            case INC_2000:
                keSpr = keSpriteBubbleScore2000;
                break;
            case INC_5000:
                keSpr = keSpriteBubbleScore5000;
                break;
            default:
                Gdx.app.error(TAG, "Unknown increment value!");
                break;
        }
        Bubble bub = new Bubble(keSpr, layout.posInUIAreaPixelsToPosInRenderTargetPercent(new Vector2(x, y)), localTime);
        bubblesList.add(bub);
    }

    @Override
    public void updateAndDraw(RemappedBatcher batcher, float localTime) {
        // n is cached and decremented on removal because the list shrinks while it is being walked
        // by index.
        int n = bubblesList.size();
        for (int i = 0; i < n; ++i) {
            Bubble bubble = bubblesList.get(i);
            // Bubbles whose start time is still ahead, such as a delayed score bubble, stay in the
            // list undrawn until then.
            if (bubble.startTime <= localTime) {
                // Expired once more than 2 s have passed since the start.
                if ((bubble.startTime + BUBBLE_DURATION) < localTime) {
                    bubblesList.remove(bubble);
                    --n;
                    // Stay on the same index, the next bubble has moved into it
                    --i;
                } else {
                    // progress runs from 0 at the start to 1 at expiry.
                    float progress = (localTime - bubble.startTime) / BUBBLE_DURATION;
                    // Base scale makes the sprite fill the element's width and height in percent,
                    // independent of the sprite's own pixel size.
                    Vector2 size = layout.sizeInLayoutPercentToSizeInPixels(new Vector2(widthInPercent, heightInPercent));
                    float scaleX = size.x / bubble.keSprite.nominalDimensionsInPixels.x;
                    float scaleY = size.y / bubble.keSprite.nominalDimensionsInPixels.y;
                    // Traced: progress 0 gives 0, progress 0.5 gives 2*(0.375 + sin 2/1.25), about
                    // 2.2, and progress 1 gives 2*(0.75 + sin 4/2), about 0.74. The bubble
                    // therefore grows from nothing, overshoots and shrinks back, while the growing
                    // denominator damps the sine.
                    float scaleMod = 2.0f * (0.75f * progress + MathUtils.sin(progress * 4) / (1.5f * progress + 0.5f));
                    float finalScaleX = scaleX * scaleMod;
                    float finalScaleY = scaleY * scaleMod;
                    float finalSizeInPixelsX = finalScaleX * bubble.keSprite.nominalDimensionsInPixels.x;
                    float finalSizeInPixelsY = finalScaleY * bubble.keSprite.nominalDimensionsInPixels.y;
                    Vector2 pos = layout.posInLayoutPercentToPosInPixels(new Vector2(bubble.xInAreaPercent, bubble.yInAreaPercent));
                    float px = pos.x;
                    float py = pos.y;
                    // Rise is linear in elapsed time, measured in pixels from the canvas height.
                    py += BUBBLE_SPEED_IN_CANVAS_SIZES_PER_SECOND * canvas.getHeight() * (localTime - bubble.startTime);

                    // Handle go beyond sides
                    Vector2 posInPixelsEdgeLeftBottom = layout.posInLayoutPercentToPosInPixels(new Vector2(0, 0));
                    Vector2 posInPixelsEdgeRightTop = layout.posInLayoutPercentToPosInPixels(new Vector2(100f, 100f));
                    // Keeps half the bubble's current width inside the layout's 0 and 100 percent
                    // horizontal edges; vertical position is not clamped.
                    if (px - finalSizeInPixelsX / 2f < posInPixelsEdgeLeftBottom.x) {
                        px = posInPixelsEdgeLeftBottom.x + finalSizeInPixelsX / 2f;
                    }
                    if (px + finalSizeInPixelsX / 2f > posInPixelsEdgeRightTop.x) {
                        px = posInPixelsEdgeRightTop.x - finalSizeInPixelsX / 2f;
                    }

                    float alpha = 1f;
                    // Fully opaque for the first half of the life, then linear fade: progress 0.75
                    // gives 0.5, and progress 1 gives 0.
                    if (progress > 0.5f) {
                        alpha -= (progress - 0.5f) * 2f;
                    }
                    // Sways within ±5; using startTime as phase keeps bubbles started at different
                    // times out of step, and progress*24 gives about 3.8 sine periods per life.
                    float angle = 5f * MathUtils.sin(bubble.startTime + progress * 24f);

                    // Background alpha is (alpha - 0.2) clamped at zero and squared: alpha 0.5
                    // gives 0.09. It reaches zero at alpha 0.2 (progress 0.9), so the background
                    // vanishes before the foreground.
                    float ba = alpha - 0.2f;
                    if (ba < 0f) ba = 0f;
                    ba *= ba;

                    // The background is drawn first and 20% larger, so it frames the foreground
                    // sprite drawn next at the same position and angle.
                    keSpriteBubbleBackground.draw(batcher, px, py, finalScaleX * 1.2f, finalScaleY * 1.2f, angle, true, ba);
                    bubble.keSprite.draw(batcher, px, py, finalScaleX, finalScaleY, angle, true, alpha);
                }
            }
        }
    }
}
