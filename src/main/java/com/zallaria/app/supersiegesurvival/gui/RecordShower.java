/*
 * Draws the end-of-game panel that compares the final score with the previous record, and drives
 * the corporal's reactions on a timeline. activate sets the start time and the two numbers, and
 * queues the corporal's state changes at fixed offsets from that start. Until that start time,
 * updateAndDraw draws neither the frame nor the corporal. Once it runs, the frame hands its inner
 * rectangle to updateAndDrawInsideFrame, which lays out three text lines.
 */
package com.zallaria.app.supersiegesurvival.gui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.zallaria.app.supersiegesurvival.AppConsts;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.FontsManager;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.RemappedBatcher;

/**
 * Shown after the player's death: the final score against the previous record, with the corporal
 * praising a new record, or commenting and then laughing when there is none.
 */
public class RecordShower extends GuiElementFramed {

    private static final String TAG = RecordShower.class.getName();

    /**
     * Worked timeline with startTime 10 and no new record: the corporal talks at 10, laughs at 13
     * and goes idle at 15. With a new record it talks from 10 until the same idle command at 15.
     */
    protected static final float CORPORAL_TALKING_TIME = 3.0f;
    protected static final float CORPORAL_LAUGHING_TIME = 2.0f;

    protected BitmapFont font;
    protected Corporal corporal;
    /**
     * Far in the future until activate is called, so nothing is drawn before.
     */
    protected float startTime = Float.MAX_VALUE;
    /**
     * Both values are compared strictly, so a score that equals the previous record counts as no
     * new record.
     */
    protected int previousRecord = 0;
    protected int score = 0;

    public RecordShower(Canvas canvas, KEGuiLayout layout) {
        // The frame covers 30% to 70% of the layout's width and 25% to 60% of its height.
        super(canvas, layout, 30f, 25f, 40f, 35f);

        final String fontName = "Fonts/FontNormal.fnt";
        FontsManager.openFont(fontName);
        font = FontsManager.getFont(fontName);

        // The corporal is a separate element, drawn from this class's updateAndDraw right after
        // the frame.
        corporal = new Corporal(canvas, layout, 5f, 5f, 20f, 50f);
    }

    public void activate(float startTime, int previousRecord, int score) {
        this.startTime = startTime;
        this.previousRecord = previousRecord;
        this.score = score;

        // Uses the same strict test as the header text, so the corporal's reaction always matches
        // the words shown.
        if (previousRecord < score) {
            corporal.addCommand(startTime, Corporal.CORPORAL_STATE.TALKING_POSITIVE);
        } else {
            corporal.addCommand(startTime, Corporal.CORPORAL_STATE.TALKING_NEGATIVE);
            corporal.addCommand(startTime + CORPORAL_TALKING_TIME, Corporal.CORPORAL_STATE.LAUGHING);
        }
        // Idle is queued at start + 5 in both branches, so the positive talk fills the time that
        // the laugh takes otherwise.
        corporal.addCommand(startTime + CORPORAL_TALKING_TIME + CORPORAL_LAUGHING_TIME, Corporal.CORPORAL_STATE.IDLE);
    }

    @Override
    public void updateAndDraw(RemappedBatcher batcher, float localTime) {
        // Comparing with startTime, which is Float.MAX_VALUE until activate is called, keeps both
        // the frame and the corporal hidden until then.
        if (localTime >= startTime) {
            // The frame's grow-in animation starts with this first drawn frame.
            super.updateAndDraw(batcher, localTime);
            corporal.updateAndDraw(batcher, localTime);
        }
    }

    @Override
    public void updateAndDrawInsideFrame(RemappedBatcher batcher, float currentLocalTime,
            float xInsideFrame, float yInsideFrame, float widthInsideFrame, float heightInsideFrame) {
        // The scale is reset first because getCapHeight follows the current scale; the next line
        // then sets the cap height to 18% of the inner height.
        font.setScale(1f);
        float fontScaleY = 0.18f * heightInsideFrame / font.getCapHeight();
        // The glyphs are squeezed horizontally to 70% of their height scale.
        font.setScale(0.7f * fontScaleY, fontScaleY);

        // The text baselines sit at 0.9, 0.57 and 0.23 of the inner height. With an inner height
        // of 300, dy is 100 and the lines are drawn at y + 270, 170 and 70.
        float dy = heightInsideFrame / 3f;
        float x = xInsideFrame + 0.05f * widthInsideFrame;

        font.setColor(AppConsts.STD_FONT_COLOR_R, AppConsts.STD_FONT_COLOR_G, AppConsts.STD_FONT_COLOR_B, 1f);
        // The header uses the standard font colour; the two number lines below switch to white.
        font.draw(batcher, (previousRecord < score) ? "NEW RECORD!" : "NO NEW RECORD", x, yInsideFrame + 2.7f * dy);
        font.setColor(1f, 1f, 1f, 1f);
        font.draw(batcher, "score  " + score, x, yInsideFrame + 1.7f * dy);
        font.draw(batcher, "record " + previousRecord, x, yInsideFrame + 0.7f * dy);
    }
}
