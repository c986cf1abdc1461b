/*
 * Drives the game loop on the GL thread. Each frame it waits until about 16 ms have passed since
 * the last one, updates the ViewManager with the elapsed seconds, clears the screen and renders.
 * Constructing it creates GameShared for the ViewManager and initialises it. The surface callbacks
 * set an orthographic projection in game units and load textures when the GL context is created.
 */
package com.calreza.IceCreamJump.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
  	
	ViewManager controller = null;
	
	static long m_gameTimer = 0;
	/**
	 * Integer division gives 16 ms, which caps the rate at about 62 frames per second.
	 */
	static int m_timerLoopMS = 1000/60;
	
	public OpenGLRenderer(Context context) {
	    controller = ViewManager.getInstance();
	    controller.gameData = new GameShared(context);
	    controller.init();
	}

	public void onDrawFrame(GL10 gl) {		
		long nowMS = SystemClock.uptimeMillis();
		// Starting one interval back makes the first update 16 ms long.
		if (m_gameTimer == 0)
			m_gameTimer = nowMS - m_timerLoopMS;
		while (m_gameTimer > nowMS - m_timerLoopMS)
		{
			SystemClock.sleep(1);
			nowMS = SystemClock.uptimeMillis();
		}
		// Caps the step at 50 ms: after a 200 ms stall, update gets 0.05 s, not 0.2 s.
		if (nowMS - m_gameTimer > 50)
			m_gameTimer = nowMS - 50;
		controller.update((nowMS - m_gameTimer) * 0.001f);
		m_gameTimer = nowMS;
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		controller.render(gl);
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		controller.updateDimensions(width, height);
		// Reads screenMaxX/Y after updateDimensions, so one unit is one game unit and y runs
		// upward.
		gl.glOrthof(0, controller.gameData.screenMaxX, 0, controller.gameData.screenMaxY, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		// Blends with premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1, 1, 1, 1);
		
		controller.gameData.loadTextures(gl);
	}
}
