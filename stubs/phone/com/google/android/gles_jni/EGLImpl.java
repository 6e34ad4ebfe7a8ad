/*
 * Stand-in for the phone's EGL driver. Android's EGLImpl calls native code that the JVM doesn't
 * have, and javax.microedition.khronos.egl loads it outside Robolectric's sandbox, where no shadow
 * reaches; this class, earlier on the class path, takes its place. It offers one RGB565 config
 * with a 16-bit depth buffer, and every other call succeeds.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

	private static final EGLDisplay DISPLAY = new EGLDisplay() {};
	private static final EGLConfig CONFIG = new EGLConfig() {};
	private static final EGLSurface SURFACE = new EGLSurface() {};
	private static final EGLContext CONTEXT = new EGLContextImpl(1);

	@Override
	public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
		if (configs != null && configs.length > 0) {
			configs[0] = CONFIG;
		}
		num_config[0] = 1;
		return true;
	}

	@Override
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
		return eglChooseConfig(display, null, configs, config_size, num_config);
	}

	@Override
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		switch (attribute) {
			case EGL_RED_SIZE: value[0] = 5; break;
			case EGL_GREEN_SIZE: value[0] = 6; break;
			case EGL_BLUE_SIZE: value[0] = 5; break;
			case EGL_DEPTH_SIZE: value[0] = 16; break;
			default: value[0] = 0; break;
		}
		return true;
	}

	@Override
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) {
		return true;
	}

	@Override
	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
		return CONTEXT;
	}

	@Override
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) {
		return SURFACE;
	}

	@Override
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) {
		return SURFACE;
	}

	@Override
	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) {
		return SURFACE;
	}

	@Override
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		return true;
	}

	@Override
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	@Override
	public EGLContext eglGetCurrentContext() {
		return CONTEXT;
	}

	@Override
	public EGLDisplay eglGetCurrentDisplay() {
		return DISPLAY;
	}

	@Override
	public EGLSurface eglGetCurrentSurface(int readdraw) {
		return SURFACE;
	}

	@Override
	public EGLDisplay eglGetDisplay(Object native_display) {
		return DISPLAY;
	}

	@Override
	public int eglGetError() {
		return EGL_SUCCESS;
	}

	@Override
	public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
		if (major_minor != null && major_minor.length >= 2) {
			major_minor[0] = 1;
			major_minor[1] = 4;
		}
		return true;
	}

	@Override
	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		return true;
	}

	@Override
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		value[0] = 0;
		return true;
	}

	@Override
	public String eglQueryString(EGLDisplay display, int name) {
		return "";
	}

	@Override
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		value[0] = 0;
		return true;
	}

	@Override
	public boolean eglReleaseThread() {
		return true;
	}

	@Override
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		return true;
	}

	@Override
	public boolean eglTerminate(EGLDisplay display) {
		return true;
	}

	@Override
	public boolean eglWaitGL() {
		return true;
	}

	@Override
	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}
}
