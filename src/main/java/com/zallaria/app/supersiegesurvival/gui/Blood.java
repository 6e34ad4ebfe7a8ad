/*
 * Draws a blood overlay that fades out over 1.5 seconds after trigger is called. While the
 * player's health is zero or below, updateAndDraw resets triggerTime every frame, so the overlay
 * stays fully opaque.
 */
package com.zallaria.app.supersiegesurvival.gui;

import com.badlogic.gdx.math.Vector2;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.Canvas;
import com.zallaria.ke.KEGuiLayout;
import com.zallaria.ke.RemappedBatcher;

public class Blood extends GuiElement {

    private static final String TAG = Blood.class.getName();

    private static final float DURATION = 1.5f;

    /**
     * Starts far in the past so nothing is drawn before the first trigger or zero-health frame.
     */
    protected float triggerTime = -1000f;


    public Blood(Canvas canvas, KEGuiLayout layout) {
        super(canvas, layout, -20f, 120f, 140f, 140f);
    }

    @Override
    public void updateAndDraw(RemappedBatcher batcher, float localTime) {
        float hp = Player.getInstance().getHealth(localTime);
        if (hp <= 0f) {
            triggerTime = localTime;
        }
        if (localTime - triggerTime < DURATION) {
            Vector2 size = layout.sizeInLayoutPercentToSizeInPixels(new Vector2(widthInPercent, heightInPercent));
            float scaleX = size.x / keSpriteBlood.nominalDimensionsInPixels.x;
            float scaleY = size.y / keSpriteBlood.nominalDimensionsInPixels.y;
            Vector2 pos = layout.posInLayoutPercentToPosInPixels(new Vector2(posXInPercent, posYInPercent));
            // Fades linearly with time since the trigger: 0.75 s after it, alpha is 1 - 0.75/1.5 =
            // 0.5.
            float alpha = 1f - (localTime - triggerTime) / DURATION;
            keSpriteBlood.draw(batcher, pos.x, pos.y, scaleX, scaleY, 0f, true, alpha);
        }
    }

    public void trigger(float localTime) {
        triggerTime = localTime;
    }
}
