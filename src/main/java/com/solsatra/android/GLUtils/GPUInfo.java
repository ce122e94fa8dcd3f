/*
 * Probes the device GPU by adding a GLSurfaceView with an OpenGL ES 2 context to the given view
 * group, with this object as its renderer. When the GL thread creates the surface,
 * onSurfaceCreated stores the renderer and extension strings. hasExtension and supportsAstc then
 * query the extension string from any thread, polling briefly if it is still empty. attachView
 * must have been called for the strings ever to be filled.
 */
package com.solsatra.android.GLUtils;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUInfo implements GLSurfaceView.Renderer {
	private Context context;
	private GLSurfaceView glView;
	/**
	 * Written on the GL thread and read by callers on other threads, hence volatile; an empty
	 * string means the surface has not been created yet.
	 */
	private volatile String renderer = "";
	private volatile String extensions = "";

	public GPUInfo(Context context) {
		this.context = context;
	}

	public void attachView(ViewGroup root) {
		glView = new GLSurfaceView(this.context);
		// The client version has to be set before setRenderer, which starts the GL thread.
		glView.setEGLContextClientVersion(2);
		glView.setRenderer(this);

		RelativeLayout.LayoutParams glLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		glLP.addRule(RelativeLayout.CENTER_VERTICAL);
		glLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		root.addView(glView, glLP);

		final int totalWaitTime = 5000;
		final int waitInterval = 10;
		Thread rendererWaiter = new Thread() {
			@Override
			public void run() {
				long waitStart = System.currentTimeMillis();
				while (renderer.equals("")
						&& System.currentTimeMillis() - waitStart < totalWaitTime) {
					try {
						Thread.sleep(waitInterval);
					} catch (Exception ex) {
					}
				}
			}
		};
		rendererWaiter.start();
	}

	public boolean supportsAstc() {
		return hasExtension("GL_KHR_texture_compression_astc_ldr");
	}

	public boolean hasExtension(String ext) {
		if (extensions.equals("")) {
			try {
				// Waits up to 500 ms, checking every 100 ms, for onSurfaceCreated to fill in the
				// strings; run here on the calling thread, so each call waits again.
				rendererWaiter.run();
			} catch (Exception e) {
			}
		}
		// A plain substring test on the space-separated extension list; if the wait runs out while
		// it is still empty, every query for a non-empty name returns false.
		return extensions.contains(ext);
	}

	private final int renderWaitTime = 500;
	private final int renderCheckInterval = 100;
	private Thread rendererWaiter = new Thread() {
		@Override
		public void run() {
			long waitStart = System.currentTimeMillis();
			while (renderer.equals("")
					&& System.currentTimeMillis() - waitStart < renderWaitTime) {
				try {
					Thread.sleep(renderCheckInterval);
				} catch (Exception ex) {
				}
			}
		}
	};

	// region GLSurfaceView.Renderer

	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
		renderer = gl10.glGetString(GL10.GL_RENDERER);
		gl10.glGetString(GL10.GL_VENDOR);
		gl10.glGetString(GL10.GL_VERSION);
		extensions = gl10.glGetString(GL10.GL_EXTENSIONS);
	}

	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl10) {
	}

	// endregion
}
