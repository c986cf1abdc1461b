/*
 * Plain data with no logic: location stays null and action stays 0 (the value of
 * MotionEvent.ACTION_DOWN) until they are set.
 */
package com.calreza.IceCreamJump.android;

/**
 * The touch that InputSystem hands to a view: one MotionEvent action, its location in game units
 * and the distance the touch has travelled since it went down.
 */
public class CachedTouchEvent {
    public CGPoint location;
    public float distance;
    private int action;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
