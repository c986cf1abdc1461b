/*
 * Declares what each game screen handles: touch, back, menu, shake, tilt, resize, reset,
 * deactivation, update and render.
 */
package com.calreza.IceCreamJump.android;

import javax.microedition.khronos.opengles.GL10;

public interface IView {
	boolean getMenu();
	boolean goBack();
	boolean touchEvent(CachedTouchEvent event);
	void shake();
	void accelerometer(Vec3 acceleration);
	void updateDimensions();
	void resetView();
	void noLongerActive();
	void render(GL10 gl);
	void update(float dt);
}
