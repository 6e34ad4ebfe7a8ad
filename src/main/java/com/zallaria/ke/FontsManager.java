/*
 * Keeps one shared cache of bitmap fonts, keyed by the internal file name they were loaded from.
 * initialise() must run before openFont, closeFont or getFont, which otherwise only log an error.
 * Calling initialise() again disposes every loaded font and starts an empty table. openFont loads
 * each name once and getFont hands back the cached font. closeFont and deInitialise dispose the
 * fonts they remove.
 */
package com.zallaria.ke;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.Enumeration;
import java.util.Hashtable;

public class FontsManager {

	private static final String TAG = FontsManager.class.getName();

	// All fonts
	protected static Hashtable<String, BitmapFont> fontEntries = null;
	protected static boolean initialised = false;

	static void initialise() {
		if (initialised) {
			deInitialise();
		}

		fontEntries = new Hashtable<String, BitmapFont>();
		initialised = true;
	}

	static void deInitialise() {
		if (initialised) {
			// Every font is disposed before the table is dropped, so a font fetched earlier must
			// not be drawn with after this.
			Enumeration<BitmapFont> e = fontEntries.elements();
			while (e.hasMoreElements()) {
				BitmapFont f = e.nextElement();
				Gdx.app.log(TAG, "Closing Font (" + f.toString() + ")");
				f.dispose();
			}
			fontEntries = null;
			initialised = false;
		}
	}

	static public void openFont(String fileName) {
		if (initialised) {
			BitmapFont f = fontEntries.get(fileName);
			// A name that is already open is not loaded again, so repeated openFont calls with one
			// name are a no-op.
			if (f == null) {
				FileHandle fh = Gdx.files.internal(fileName);
				BitmapFont f1 = new BitmapFont(fh, false);
				fontEntries.put(fileName, f1);
			}
		} else {
			Gdx.app.error(TAG, "openFont(): Not initialised");
		}
	}

	static public void closeFont(String fileName) {
		if (initialised) {
			BitmapFont f = fontEntries.get(fileName);
			if (f != null) {
				fontEntries.remove(fileName);
				f.dispose();
			}
		} else {
			Gdx.app.error(TAG, "closeFont(): Not initialised");
		}
	}

	static public BitmapFont getFont(String fontFileName) {
		BitmapFont f = null;
		if (initialised) {

			f = fontEntries.get(fontFileName);
			if (f == null) {
				Gdx.app.error(TAG, "getFont(): '" + fontFileName + "' font is not open");
			}
		} else {
			Gdx.app.error(TAG, "getFont(): Not initialised");
		}
		// Null comes back both when not initialised and when the font was never opened, so callers
		// must check it.
		return f;
	}
}
