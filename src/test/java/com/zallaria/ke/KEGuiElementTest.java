package com.zallaria.ke;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import org.junit.Test;

/**
 * The gui hit test: touches come from the top-left corner and are placed in percent of the
 * layout's area, which may sit anywhere inside the screen; edges count as inside.
 */
public class KEGuiElementTest {

	@Test
	public void hitTestMapsTouchesThroughTheLayoutWithEdgesInside() {
		// An 800 x 600 area at (100, 50) of a 1200 x 720 screen; the element covers 10..30 % by
		// 10..20 %, so pixels 180..340 across and, from the top, 550..610 down.
		KEGuiLayout layout = new KEGuiLayout(new Vector2(100, 50), new Vector2(800, 600), new Vector2(1200, 720));
		KEGuiElement element = new KEGuiElement(null, layout, 10, 10, 20, 10);

		assertTrue(element.isInside(260, 580));
		assertTrue(element.isInside(180, 610));
		assertTrue(element.isInside(340, 550));
		assertFalse(element.isInside(179, 580));
		assertFalse(element.isInside(341, 580));
		assertFalse(element.isInside(260, 549));
		assertFalse(element.isInside(260, 611));
		assertFalse(element.touchDown(260, 580, 0, 0));
	}
}
