/*
 * Stand-in for the phone's EGL context (see EGLImpl): Android's one builds a GLImpl, whose
 * natives the JVM doesn't have. This one holds no GL; the phone hands the renderer its own.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {

	long mEGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		return null;
	}
}
