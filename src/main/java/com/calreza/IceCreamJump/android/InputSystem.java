/*
 * Turns Android touch and accelerometer events into per-frame input for an IView. touchEvent runs
 * on each MotionEvent and only records coordinates and the pressed/moved/released/cancelled flags.
 * processEvents later replays those flags to a view through the shared CachedTouchEvent, as DOWN,
 * MOVE, CANCEL or UP, and clears them. Accelerometer readings are remapped for orientation and
 * checked for shakes with hysteresis. The latest reading is passed to the view on every
 * processEvents call.
 */
package com.calreza.IceCreamJump.android;

import android.hardware.SensorEvent;
import android.view.MotionEvent;

public class InputSystem {
    
    /**
     * The view that received DOWN for the current gesture. Null means no DOWN has been delivered
     * yet, so moves are not flagged.
     */
    IView processingView = null;
    long lastUpdate = 0;
            
    /**
     * Selects the axis mapping in onSensorChanged. Only 0, 1 and 3 are handled; any other value
     * leaves x and y as new Vec3() sets them.
     */
    public int orientation = 0;

    double lowPassResults;
    Vec3 lastAcceleration;
    boolean hysteresisExcited;
        
    boolean released = false;
    boolean moved = false;
    boolean pressed = false;
    boolean cancelled = false;
    
    boolean shake = false;
    
    CGPoint location = new CGPoint();
    CGPoint nextLocation = new CGPoint();
    
    CachedTouchEvent touchEvent = new CachedTouchEvent();
    
    InputSystem() {
        // The cached event shares the location object, so every later set() on location shows
        // through the event.
        touchEvent.location = location;
    }
    
    public boolean touchEvent(MotionEvent event) {
        CGPoint lastLocation = CGPoint.make(location.x, location.y);
        // location takes the previous event's point and nextLocation takes the new one, so
        // location lags one event behind, except on the first event of a gesture.
        location.set(nextLocation);
        // Converts to game units and flips y so it grows upward. With screenFactor 0.5 and
        // screenMaxY 480, a touch at (100, 200) becomes (50, 380).
        nextLocation.set(event.getX() * ViewManager.getInstance().gameData.screenFactor, ViewManager.getInstance().gameData.screenMaxY - (event.getY() * ViewManager.getInstance().gameData.screenFactor));
        nextLocation.set(nextLocation.x, nextLocation.y + 0.0f);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_CANCEL:
            // Any of these actions with no gesture pending starts one and snaps location to the
            // new point. So a lone UP still yields a DOWN and then an UP on the next
            // processEvents.
            if (!pressed && !released && !cancelled) {
                pressed = true;
                released = false;
                moved = false;
                cancelled = false;
                processingView = null;
                location.set(nextLocation);
            }
            break;
        default:
            break;
        }
        
        float diffX = location.x - lastLocation.x;
        float diffY = location.y - lastLocation.y;
        float distance = (float)Math.sqrt(diffX * diffX + diffY * diffY);
        // Accumulates path length. It is reset to 0 when DOWN is dispatched.
        touchEvent.distance += distance; 
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            if (moved) {
                moved = false;
            }
            released = true;
            break;
        case MotionEvent.ACTION_MOVE:
        
            // Moves are not flagged until processEvents has delivered DOWN to a view.
            if (processingView == null)
            {
                break;
            }
            if (!released && (location.x != nextLocation.x || location.y != nextLocation.y)) {
                moved = true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            cancelled = true;
            break;
        default:
            break;
        }
        return true;
    }
    
    public void processEvents(IView view) {
        
        // DOWN is delivered before MOVE, CANCEL and UP, so a press and a release that both arrive
        // between frames still reach the view as DOWN then UP in one call.
        if (pressed && processingView == null) {
            processingView = view;
            touchEvent.setAction(MotionEvent.ACTION_DOWN);
            touchEvent.distance = 0;
            view.touchEvent(touchEvent);
        }
        
        // Only the view that got DOWN receives moves. Clearing moved turns each batch of moves
        // into one MOVE.
        if (pressed && moved && view == processingView) {
            touchEvent.setAction(MotionEvent.ACTION_MOVE);
            view.touchEvent(touchEvent);
            moved = false;
        }
        
        if (pressed && cancelled) {
            
            if (view == processingView) {
                touchEvent.setAction(MotionEvent.ACTION_CANCEL);
                view.touchEvent(touchEvent);
            }
            // Cancel and release end the gesture whichever view is passed, but only the owning
            // view is told.
            processingView = null;
            pressed = false;
            cancelled = false;
        }
        
        if (pressed && released) {
            
            if (view == processingView) {
                touchEvent.setAction(MotionEvent.ACTION_UP);
                view.touchEvent(touchEvent);
            }
            processingView = null;
            pressed = false;
            released = false;
        }
        
        if(shake){
        	view.shake();
        	shake = false;
        }
        
        // Sent on every call once any reading exists, even when it has not changed.
        if(lastAcceleration != null)
		{
        	view.accelerometer(lastAcceleration);
		}        
    }
    
    private static final int SHAKE_THRESHOLD = 800;

    public void onSensorChanged(SensorEvent event) {
    	Vec3 newValues = new Vec3();
    	
    	if (orientation == 0) {
    		// Orientation 0 keeps the device axes; 1 and 3 swap x and y with opposite signs. Every
    		// axis is scaled by 0.085, so 9.81 becomes about 0.83.
    		newValues.x = event.values[0] * 0.085f;
        	newValues.y = event.values[1] * 0.085f;
    	} else if (orientation == 1) {
    		newValues.y = event.values[0]  * 0.085f;
    		newValues.x = -event.values[1] * 0.085f;
    	} else if (orientation == 3) {
    		newValues.y = -event.values[0] * 0.085f;
    		newValues.x = event.values[1] * 0.085f;
    	}
    	newValues.z = event.values[2] * 0.085f;
    	
    	accelerometer(newValues);
    }

    void accelerometer(Vec3 acceleration)
    {
    	if(lastAcceleration != null)
		{
    		// Hysteresis: trigger a shake above 0.7, re-arm once below 0.2
    		if(!hysteresisExcited && AccelerationIsShaking(lastAcceleration,acceleration, 0.7))
			{
    			hysteresisExcited = true;
    			shake = true;
			}else if(hysteresisExcited && !AccelerationIsShaking(lastAcceleration,acceleration, 0.2)){
				hysteresisExcited = false;
			}
		}
    	// Stored after the check so the next reading is compared with this one.
    	lastAcceleration = new Vec3(acceleration);
    }
    
    static boolean AccelerationIsShaking(Vec3 last, Vec3 current, double threshold)
    {
      double deltaX = Math.abs(last.x - current.x);
      double deltaY = Math.abs(last.y - current.y);
      double deltaZ = Math.abs(last.z - current.z);

      // True when at least two axes changed by more than the threshold. At 0.7, deltas (0.8, 0.9,
      // 0.1) pass on x and y, while (0.8, 0.1, 0.1) do not.
      return (deltaX > threshold && deltaY > threshold) || (deltaX > threshold && deltaZ > threshold) || (deltaY > threshold && deltaZ > threshold);
    }
}
