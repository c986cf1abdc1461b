/*
 * A single smoke test that prints its findings as "device:" lines instead of asserting anything.
 * The steps run in this order: build the game, report its window setup, create the surface and run
 * frames, report game units and saved values, then send a tap, a drag, a tilt and the back key,
 * and end with pause and stop.
 */
package com.calreza.IceCreamJump.android;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import device.StubGL10;

/**
 * The game's start, run by the README's start command: the device starts the game, plays the GL
 * thread with the GL10 stand-in and hands it a tap, a drag, a tilt and the back key. The core
 * stand-in prints what it receives; this prints what the device sees.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() {
        // This uses the plain GL10, since no GL call is checked here.
        Device device = new Device(StubGL10.create());
        IceCreamJump game = device.activity;
        System.out.println("device: full screen " + ((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
                + ", orientation " + game.getRequestedOrientation() + ", view " + game.view.getClass().getSimpleName());

        // The surface must come before frames, because ViewManager.update needs the MainView that
        // the surface's size creates.
        device.surface().frames(5);
        GameShared data = ViewManager.getInstance().gameData;
        System.out.println("device: game units " + data.screenMaxX + " x " + data.screenMaxY + ", main texture " + data.mainTexture.name
                + ", record " + data.record + ", earned coins " + data.earnedCoins);

        // A frame follows each touch, so every action reaches the core in its own frame, not
        // merged with the next.
        device.touch(MotionEvent.ACTION_DOWN, 100, 200).frames(1).touch(MotionEvent.ACTION_UP, 100, 200).frames(5);
        device.touch(MotionEvent.ACTION_DOWN, 40, 300).frames(1).touch(MotionEvent.ACTION_MOVE, 80, 260).frames(1)
                .touch(MotionEvent.ACTION_MOVE, 120, 220).frames(1).touch(MotionEvent.ACTION_UP, 120, 220).frames(5);
        device.tilt(1.5f, -2.0f, 9.8f).frames(40);

        System.out.println("device: back key handled " + device.key(KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog dialog = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Robolectric's clock moves only when advanced, so this time shows how far the run has
        // moved it.
        System.out.println("device: dialog \"" + dialog.getMessage() + "\" at " + SystemClock.uptimeMillis() + " ms");
        // Pause and stop run the save steps of leaving the game.
        device.controller.pause().stop();
    }
}
