/*
 * Exercises cfg.txt through the running game. storePoints has the game store the coast level's
 * points and returns a copy of the lines it wrote. coastPointsAfterRestartWith writes possibly
 * damaged lines back, restarts the game and reads the points it loaded. An intact file keeps 4321;
 * a missing line, a non-number or a mismatching check value leaves the points at 0.
 */
package com.zallaria.app.supersiegesurvival.player;

import static org.junit.Assert.assertEquals;

import com.zallaria.app.PhoneTest;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * cfg.txt is written on each change and read at start; a damaged file is ignored.
 */
public class LocalStorageSyncTest extends PhoneTest {

	private File cfg() {
		return new File(activity.getFilesDir(), "cfg.txt");
	}

	/** Stores 4321 points for the coast level and returns the lines the game wrote. */
	private List<String> storePoints() throws Exception {
		// runOnGameThread waits a tenth of a second, and by then the file must already hold the
		// new value.
		runOnGameThread(() -> Player.getInstance().setPlayerPoints(1, 4321));
		List<String> lines = Files.readAllLines(cfg().toPath());
		assertEquals("4321", lines.get(4));
		// Copied so that each test can remove or replace lines freely.
		return new ArrayList<String>(lines);
	}

	private int coastPointsAfterRestartWith(List<String> lines) throws Exception {
		Files.write(cfg().toPath(), String.join("\n", lines).getBytes("UTF-8"));
		restartGame();
		// Read after the restart, so it holds only what the new start loaded from the file.
		return Player.getInstance().getPlayerSelfPersistentData().points2;
	}

	@Test
	public void writtenOnChangeAndReadAtStart() throws Exception {
		assertEquals(4321, coastPointsAfterRestartWith(storePoints()));
	}

	@Test
	public void fileWithAWrongLineCountIsIgnored() throws Exception {
		List<String> lines = storePoints();
		// Removing any single line is enough to make the line count wrong.
		lines.remove(9);
		assertEquals(0, coastPointsAfterRestartWith(lines));
	}

	@Test
	public void fileWithABadNumberIsIgnored() throws Exception {
		List<String> lines = storePoints();
		// Text that fails to parse as a number, unlike the other test's replacement of the same
		// line.
		lines.set(3, "12x");
		assertEquals(0, coastPointsAfterRestartWith(lines));
	}

	@Test
	public void fileWithAWrongCheckValueIsIgnored() throws Exception {
		List<String> lines = storePoints();
		// A well-formed number that doesn't match the stored data, so only the check-value
		// comparison can reject the file.
		lines.set(3, "99999");
		assertEquals(0, coastPointsAfterRestartWith(lines));
	}
}
