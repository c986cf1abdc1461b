package com.calreza.IceCreamJump.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import device.StubGL10;

/**
 * Plays the device's part for the game under Robolectric: a fresh process, the activity's
 * lifecycle, the GL thread with a GL10, touches, the accelerometer and keys.
 */
class Device {
    final ActivityController<IceCreamJump> controller;
    final IceCreamJump activity;
    final GLSurfaceView.Renderer renderer;
    final GL10 gl;

    Device(GL10 gl) {
        this.gl = gl;
        // Without this reset, a ViewManager left from an earlier Device would carry its gameData,
        // input and MainView into this one.
        ViewManager.instance = null;
        OpenGLRenderer.m_gameTimer = 0;
        Context context = RuntimeEnvironment.getApplication();
        // The sensor is added before the activity is built, so the activity's registration during
        // setup finds an accelerometer.
        shadowOf(context.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // setup runs create, start, resume and visible; focus is then given, as a real window
        // would receive it.
        controller = Robolectric.buildActivity(IceCreamJump.class).setup().windowFocusChanged(true);
        activity = controller.get();
        // The GLSurfaceView's private renderer field is read so the GL callbacks can be driven
        // here without a GL thread.
        renderer = ReflectionHelpers.getField(activity.view, "mRenderer");
    }

    /** The GL thread's start: a new context, then the surface's size, the display's. */
    Device surface() {
        renderer.onSurfaceCreated(gl, null);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The full display size becomes the surface size; with the default display of 320 x 470
        // pixels this gives 1.0 game units per pixel.
        renderer.onSurfaceChanged(gl, metrics.widthPixels, metrics.heightPixels);
        return this;
    }

    Device frames(int count) {
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(gl);
        }
        return this;
    }

    Device touch(int action, float x, float y) {
        // Coordinates are in pixels, and each call is a separate event sent to the activity, not
        // to the view.
        activity.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        return this;
    }

    Device tilt(float x, float y, float z) {
        activity.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, z }).build());
        return this;
    }

    boolean key(int keyCode) {
        // Only a key-down event is sent; the result is whatever onKeyDown returns.
        return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** The GL10 stand-in, noting each texture upload's size and each texture deleted. */
    static GL10 recording(List<String> calls) {
        GL10 stub = StubGL10.create();
        // Every call is forwarded to a StubGL10, so texture names still come from it.
        // glTexImage2D's fourth and fifth arguments are the width and height, and only the first
        // name of a glDeleteTextures array is logged.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
            if (method.getName().equals("glTexImage2D")) {
                calls.add("upload " + args[3] + "x" + args[4]);
            } else if (method.getName().equals("glDeleteTextures")) {
                calls.add("delete " + ((int[]) args[1])[0]);
            }
            return method.invoke(stub, args);
        });
    }

    /** The choices a player makes in the core's own screens, taken by the core stand-in on the next frame. */
    Device choose(String options) {
        // The property is not cleared here; IceCreamJumpTest clears it after each test.
        System.setProperty("ndksetup.options", options);
        return frames(1);
    }
}
