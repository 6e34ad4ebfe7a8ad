/*
 * Opens the main menu's flag drop-down with a tap, drags its list up, then taps a country cell
 * whose position is worked out from the drop-down's size and scroll. It then checks that the
 * drop-down closed, that the player's stored country and the button's sprite both switched to that
 * country, and that a cloud sync returns it in the world table's first row.
 */
package com.zallaria.app.supersiegesurvival.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.zallaria.app.PhoneTest;
import com.zallaria.app.supersiegesurvival.player.CloudSync;
import com.zallaria.app.supersiegesurvival.player.Player;
import com.zallaria.ke.Gui;

import org.junit.Test;

public class FlagButtonTest extends PhoneTest {

	@Test
	public void expandsScrollsAndStoresThePickedCountry() throws Exception {
		toMainMenu();
		FlagButton flags = field(screen(), "guiFlagButton");
		assertSame(GuiElement.getFlagSprite(Player.UNDEFINED_FLAG_STRING), flags.sprite);
		tap(flags);
		assertTrue(flags.isExpanded);
		phone.waitSeconds(2.5f);

		// A drag upwards scrolls the list on.
		float before = flags.dropDownScrollPercentTarget;
		int[] p = Gui.pixel(flags, 50f, 40f);
		phone.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		// Ten moves of 15 px, 30 ms apart, carry the touch 150 px up the screen, where ACTION_UP
		// ends it.
		for (int i = 1; i <= 10; i++) {
			phone.touch(MotionEvent.ACTION_MOVE, p[0], p[1] - 15 * i);
			phone.waitSeconds(0.03f);
		}
		phone.touch(MotionEvent.ACTION_UP, p[0], p[1] - 150);
		assertTrue(flags.dropDownScrollPercentTarget > before);
		phone.waitSeconds(2.5f);

		// Tap the middle column of the first row that shows well inside the list.
		float cellWidth = flags.comboDropDownWidthInPercent / FlagButton.DROP_DOWN_COLUMNS;
		float cellHeight = flags.comboDropDownHeightInPercent / FlagButton.DROP_DOWN_VISIBLE_ROWS;
		float top = flags.comboDropDownPosYInPercent + flags.comboDropDownHeightInPercent;
		// Offset of the list in percent: the rows past the visible ones, times the row height,
		// times the scroll fraction. With 10 hidden rows, rows 5 high and 40% scroll it is 20.
		float scrolled = (flags.dropDownRows - FlagButton.DROP_DOWN_VISIBLE_ROWS) * cellHeight * flags.dropDownScrollPercentCurrent / 100f;
		int row = 0;
		// Stops at the first row whose centre lies more than two rows below the top edge. With
		// scrolled 20 and rows 5 high, row 6 is picked, with its centre at top minus 12.5.
		while (top + scrolled - (row + 0.5f) * cellHeight > top - 2f * cellHeight) {
			row++;
		}
		// Index row * 3 + 1 is the second entry of that row in a row-by-row list three wide, and
		// an x of 1.3 cell widths lands in the second column.
		String country = GuiElement.flagsList.get(row * 3 + 1);
		p = Gui.pixel(flags, flags.comboDropDownPosXInPercent + 1.3f * cellWidth, top + scrolled - (row + 0.5f) * cellHeight);
		phone.tap(p[0], p[1]);

		assertFalse(flags.isExpanded);
		assertEquals(country, Player.getInstance().getPlayerSelfPersistentData().countryName);
		assertSame(GuiElement.getFlagSprite(country), flags.sprite);
		assertNotSame(GuiElement.getFlagSprite(Player.UNDEFINED_FLAG_STRING), flags.sprite);
		waitUntil("a sync of the country", 10f, () -> Player.getInstance().getCloudSyncState() == CloudSync.SYNC_STATE.IDLE
				&& country.equals(Player.getInstance().getCloudData().playersWorldTopTable[0].countryName));
	}
}
