/*
 * Stand-in for the phone's GL driver. With com.badlogic.gdx.backends.android instrumented,
 * Robolectric turns AndroidGL20's native calls into no-ops that answer 0; this shadow answers the
 * few calls whose 0 would stop the game: shader and program names, and compile and link status,
 * so SpriteBatch's shader builds. Nothing is drawn.
 */
package com.zallaria.phone;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(value = AndroidGL20.class, isInAndroidSdk = false)
public class ShadowAndroidGL20 {

	private static final AtomicInteger names = new AtomicInteger();

	@Implementation
	protected int glCreateShader(int type) {
		return names.incrementAndGet();
	}

	@Implementation
	protected int glCreateProgram() {
		return names.incrementAndGet();
	}

	@Implementation
	protected void glGetShaderiv(int shader, int pname, IntBuffer params) {
		params.put(0, 1);
	}

	@Implementation
	protected void glGetProgramiv(int program, int pname, IntBuffer params) {
		params.put(0, pname == GL20.GL_LINK_STATUS ? 1 : 0);
	}
}
