package com.zallaria.app.supersiegesurvival.gui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.zallaria.app.supersiegesurvival.AppConsts;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.FontsManager;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.RemappedBatcher;

/**
 * The in-level score: the player's current score with the record it has to beat. When the player
 * dies it glides to the middle of the screen and doubles its size.
 */
public class Score extends GuiElement {

    private static final String TAG = Score.class.getName();

    protected static final float FINAL_POS_ANIMATION_TIME = 1.0f;
    protected static final float FINAL_POS_X_IN_PERCENT = 30f;
    protected static final float FINAL_POS_Y_IN_PERCENT = 65f;

    protected BitmapFont font;
    protected int recordTextValue = 0;
    /**
     * Far in the future until animateToFinalPos is called.
     */
    protected float finalPosAnimationStartTime = Float.MAX_VALUE;

    public Score(Canvas canvas, KEGuiLayout layout) {
        super(canvas, layout, 2f, 86f, 20f, 12f);

        final String fontName = "Fonts/FontNormal.fnt";
        FontsManager.openFont(fontName);
        font = FontsManager.getFont(fontName);
    }

    public void setRecordTextValue(int record) {
        recordTextValue = record;
    }

    public void animateToFinalPos() {
        finalPosAnimationStartTime = canvas.getCurrentLocalTime();
    }

    @Override
    public void updateAndDraw(RemappedBatcher batcher, float localTime) {
        // p runs from 0 to 1 over FINAL_POS_ANIMATION_TIME after animateToFinalPos.
        float p = (localTime - finalPosAnimationStartTime) / FINAL_POS_ANIMATION_TIME;
        if (p < 0f) p = 0f;
        if (p > 1f) p = 1f;

        posXInPercent = originalPosXInPercent + (FINAL_POS_X_IN_PERCENT - originalPosXInPercent) * p;
        posYInPercent = originalPosYInPercent + (FINAL_POS_Y_IN_PERCENT - originalPosYInPercent) * p;
        widthInPercent = originalWidthInPercent * (1f + p);
        heightInPercent = originalHeightInPercent * (1f + p);

        Vector2 pos = layout.posInLayoutPercentToPosInPixels(new Vector2(posXInPercent, posYInPercent));
        Vector2 size = layout.sizeInLayoutPercentToSizeInPixels(new Vector2(widthInPercent, heightInPercent));

        // The sigma icon takes the left fifth; the score fills the upper half beside it and the
        // record the lower half.
        float iconWidth = 0.2f * size.x;
        keSpriteSigmaIcon.draw(batcher, pos.x, pos.y + 0.5f * size.y,
                iconWidth / keSpriteSigmaIcon.nominalDimensionsInPixels.x,
                0.5f * size.y / keSpriteSigmaIcon.nominalDimensionsInPixels.y, 0f, true, 1f);

        font.setScale(1f);
        float fontScaleY = 0.35f * size.y / font.getCapHeight();
        font.setScale(0.7f * fontScaleY, fontScaleY);

        font.setColor(AppConsts.STD_FONT_COLOR_R, AppConsts.STD_FONT_COLOR_G, AppConsts.STD_FONT_COLOR_B, 1f);
        font.draw(batcher, "" + Player.getInstance().getScore(), pos.x + 1.1f * iconWidth, pos.y + 0.9f * size.y);
        font.setColor(1f, 1f, 1f, 1f);
        font.draw(batcher, "record " + recordTextValue, pos.x, pos.y + 0.4f * size.y);
    }
}
