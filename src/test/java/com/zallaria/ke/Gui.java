package com.zallaria.ke;

import com.badlogic.gdx.math.Vector2;

/**
 * Test helper: reads what the engine shows, the current canvas and where an element sits on the
 * screen.
 */
public final class Gui {

	private Gui() {}

	public static Canvas currentCanvas(CanvasManager manager) {
		return manager.currentCanvas;
	}

	/** The music the manager plays now, or null. */
	public static Object currentMusic() {
		return KEMusicManager.currentMusic;
	}

	public static boolean musicPlaying() {
		return KEMusicManager.currentMusic != null && KEMusicManager.currentMusic.music.isPlaying();
	}

	/** Whether music and sounds are muted. */
	public static boolean[] muted() {
		return new boolean[] { KEMusicManager.bMuted, KESound.bMuted };
	}

	/** The screen pixel, from the top-left corner, at the centre of the element. */
	public static int[] centre(KEGuiElement element) {
		return pixel(element, element.posXInPercent + element.widthInPercent / 2f, element.posYInPercent + element.heightInPercent / 2f);
	}

	/** The screen pixel, from the top-left corner, of a point in percent of the element's layout. */
	public static int[] pixel(KEGuiElement element, float xInPercent, float yInPercent) {
		Vector2 p = element.layout.posInLayoutPercentToPosInPixels(new Vector2(xInPercent, yInPercent));
		return new int[] { Math.round(p.x), Math.round(CanvasManager.nHeight - p.y) };
	}
}
