/*
 * Scrolls a fixed list of credit lines upward through a clipped rectangle and repeats forever.
 * Time counts from the earliest localTime seen since resetState. Each cycle waits INITIAL_DELAY_S,
 * then scrolls every line plus one screenful of lines, then stays blank for FINAL_DELAY_S. The
 * font is sized so VISIBLE_LINES lines fill the area. The first two lines and any line equal to
 * its own upper-case form get their own colour and size.
 */
package com.zallaria.app.supersiegesurvival;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.zallaria.ke.FontsManager;
import com.zallaria.ke.RemappedBatcher;

public class CreditsRenderer
{
    private static final float SCROLL_SPEED_LINES_PER_SECONDS = 1.75f;
    private static final float VISIBLE_LINES = 15.0f;
    private static final float INITIAL_DELAY_S = 0.1f;
    private static final float FINAL_DELAY_S = 2.0f;

    private static final String TAG = CreditsRenderer.class.getName();
    protected static final String [] CREDITS_STRINGS_ARRAY =
    {
        "=== Super Siege Survival ===",
        "(version 4099)",
        "",
        "PRODUCER",
        "Example Studio Co.",
        "",
        "DIRECTOR",
        "Alan Brook",
        "",
        "LEAD GAME DESIGN",
        "Carl Reed",
        "",
        "LEAD SOFTWARE DESIGN",
        "Dan Fisher",
        "",
        "GRAPHICS DESIGN",
        "Dan Fisher",
        "Carl Reed",
        "",
        "SOUND EFFECTS",
        "Carl Reed",
        "Dan Fisher",
        "http://www.freesfx.co.uk",
        "",
        "ORIGINAL SOUNDTRACK BY",
        "http://www.stockmusic.com",
        "",
        "VOICE ACTORS",
        "Carl Reed",
        "Eva Stone",
        "http://www.freesfx.co.uk",
        "",
        "PROGRAMMING",
        "Carl Reed",
        "Dan Fisher",
        "Frank Hill",
        "",
        "BETA TESTERS",
        "Mia",
        "Lena",
        "Player42",
        "Nora",
        "Sam",
        "Orin",
        "Tobin",
        "Hugo",
        "Ivo van Dam",
        "Ella",
        "Quasar",
        "Master Oden Koru",
        "Rollo Junior",
        "Ivo",
        "",
        "SPECIAL THANKS TO",
        "Studio Engine Team",
        "Libgdx community",
        "Breweries",
        "Families, kids, girlfirends...",
        "...and this kind of stuff",
        "",
        "",
        "All characters, vehicles,",
        "events and sounds",
        "appearing in this work",
        "are 100% fictitious.",
        "Any resemblance to anything real",
        "is purely coincidental.",
        "",
        "Map data",
        "(c) OpenStreetMap contributors",
        "www.openstreetmap.org",
        "",
        "Copyright (C) 2014 Example Studio Co.",
        "All rights reserved.",
        "www.studio.example",
    };

    /**
     * Float.MAX_VALUE acts as "no start yet": the first updateAndRender call replaces it with its
     * localTime.
     */
    protected float resettingTime = Float.MAX_VALUE;


    public CreditsRenderer()
    {
        resetState();
    }

    public void resetState()
    {
        resettingTime = Float.MAX_VALUE;
    }

    public void updateAndRender(RemappedBatcher batcher, float localTime, float areaPosX, float areaPosY, float areaWidth, float areaHeight)
    {
        // Also moves the start earlier if localTime ever goes below it.
        if (resettingTime > localTime) resettingTime = localTime;

        String fontName = "Fonts/FontNormal.fnt"; //NON-NLS
        FontsManager.openFont(fontName);
        BitmapFont font = FontsManager.getFont(fontName);

        float lineHeight = areaHeight / VISIBLE_LINES;
        float textHeight = lineHeight * 0.80f;
        // The scale is reset to 1 first so the cap height read next is the font's natural one.
        // Example: an area 300 px tall gives 20 px lines and 16 px text; a natural cap of 32 gives
        // scaleY 0.5 and scaleX 0.325.
        font.setScale(1.f);
        float fontOldCap = font.getCapHeight();
        float fontNewCap = textHeight;
        float fontScaleY = fontNewCap / fontOldCap;
        float fontScaleX = 0.65f * fontScaleY;
        font.setScale(fontScaleX, fontScaleY);

        // Flushing before pushing the scissor keeps earlier batched sprites unclipped. The flush
        // before popping makes sure the credits are drawn while the clip still applies.
        batcher.flush();
        boolean bPushed = ScissorStack.pushScissors(new Rectangle(areaPosX, areaPosY, areaWidth, areaHeight));

        final float oneLineScrollTime = 1.0f / SCROLL_SPEED_LINES_PER_SECONDS;
        // The extra VISIBLE_LINES lets the last line travel the whole area before the cycle ends.
        // For example, 20 lines would take (20 + 15) / 1.75 = 20 s to scroll.
        final float fullScrollTime = oneLineScrollTime * (CREDITS_STRINGS_ARRAY.length + VISIBLE_LINES);
        final float fullScrollCycleTime = INITIAL_DELAY_S + fullScrollTime + FINAL_DELAY_S;

        float scrollCycleTime = (localTime - resettingTime) % fullScrollCycleTime;
        if (scrollCycleTime >= INITIAL_DELAY_S && scrollCycleTime < (fullScrollCycleTime - FINAL_DELAY_S))
        {
            float linesScrolledIn = (scrollCycleTime - INITIAL_DELAY_S) * SCROLL_SPEED_LINES_PER_SECONDS;
            // At zero lines scrolled, the first line sits one line below the area's bottom edge.
            // Each later line is one line lower still, and all of them rise by lineHeight per
            // scrolled line.
            final float renderPosTopY = areaPosY - lineHeight + linesScrolledIn * lineHeight;

            for (int i=0; i<CREDITS_STRINGS_ARRAY.length; i++)
            {
                // Measured at the base scale, because the scale is restored after every drawn
                // line.
                float textWidth = font.getBounds(CREDITS_STRINGS_ARRAY[i]).width;
                // An overlong line is drawn at a narrower x scale, and its width is taken as the
                // area width for centring.
                float fitScaleX = 1.0f;
                if (textWidth > areaWidth)
                {
                    fitScaleX = areaWidth / textWidth;
                    textWidth = areaWidth;
                }
                float x = areaWidth / 2.f + areaPosX - textWidth / 2.f;
                float y = renderPosTopY - i * lineHeight;
                // Skips lines outside the area, allowing one line below the bottom edge so a line
                // can enter smoothly.
                if (y >= (areaPosY - lineHeight) && y < (areaPosY + areaHeight))
                {
                    float extraScaleX = 1.0f;
                    float extraScaleY = 1.0f;

                    if (i == 0)
                    {
                        font.setColor(0.9f, 0.9f, 1.0f, 1.0f);
                        extraScaleX = 1.3f;
                        extraScaleY = 1.4f;
                    } else
                    if (i == 1)
                    {
                        font.setColor(0.9f, 0.9f, 1.0f, 1.0f);
                        extraScaleX = 0.65f;
                        extraScaleY = 0.7f;
                    } else
                    if (CREDITS_STRINGS_ARRAY[i].equals(CREDITS_STRINGS_ARRAY[i].toUpperCase()))
                    {
                        font.setColor(1.0f, 1.0f, 0.7f, 1.0f);
                        extraScaleX = 1.1f;
                        extraScaleY = 1.15f;
                    } else
                    {
                        font.setColor(0.9f, 0.9f, 1.0f, 1.0f);
                    }
                    font.setScale(fontScaleX * fitScaleX * extraScaleX, fontScaleY * extraScaleY);
                    // Moves the start left by half the extra width so a widened line stays roughly
                    // centred.
                    x -= ((extraScaleX - 1.0f) * textWidth / 2.f);
                    font.draw(batcher, CREDITS_STRINGS_ARRAY[i], x, y);
                    font.setScale(fontScaleX, fontScaleY);
                }
            }
        }
        // pushScissors returns false for an empty area, and then nothing was pushed, so nothing is
        // popped.
        if (bPushed)
        {
            batcher.flush();
            ScissorStack.popScissors();
        }
    }

}
