/*
 * A lazily created singleton that routes the GL thread's frame calls and the activity's touch, key
 * and lifecycle calls to MainView, InputSystem and GameShared. gameData must be assigned and init
 * called before touchEvent, update or the lifecycle calls, which dereference both. update and
 * render also need updateDimensions to have created mainView first. The menu, back, save and
 * background calls tolerate a missing MainView by returning false or skipping it.
 */
package com.calreza.IceCreamJump.android;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * The singleton that joins the renderer, GameShared, InputSystem and the MainView. The renderer
 * sets gameData and calls init; the MainView is created on the GL thread once the surface size
 * is known.
 */
public class ViewManager {
    /**
     * Package-private, so code in this package, such as the test Device, can set it back to null
     * and get a fresh manager on the next getInstance.
     */
    static ViewManager instance = null;

    public GameShared gameData = null;
    public InputSystem input = null;
    MainView mainView = null;

    public static ViewManager getInstance() {
        if (instance == null) {
            instance = new ViewManager();
        }
        return instance;
    }

    public void init() {
        // Each call replaces any earlier InputSystem with a new one.
        input = new InputSystem();
    }

    /**
     * The game is 320 units wide; the height follows the surface's aspect. For example, a 640 x
     * 960 surface gives screenFactor 0.5 and screenMaxY 480.
     */
    public void updateDimensions(int width, int height) {
        gameData.screenFactor = 320.0f / width;
        gameData.screenMaxX = 320.0f;
        gameData.screenMaxY = height * gameData.screenFactor;
        // The dimensions are stored before the view is created or told to update, so it sees the
        // new values. Only the first call creates a MainView; later calls reuse it.
        if (mainView == null) {
            mainView = new MainView();
        } else {
            mainView.updateDimensions();
        }
    }

    /**
     * Input first, then the core; MainView.update fills frameSettings before GameShared acts on
     * them.
     */
    public void update(float dt) {
        // The view is passed in, so events reach it before its own update runs in the same frame.
        input.processEvents(mainView);
        mainView.update(dt);
        gameData.update(dt);
    }

    public void render(GL10 gl) {
        mainView.render(gl);
        gameData.render(gl);
    }

    public boolean touchEvent(MotionEvent event) {
        return input.touchEvent(event);
    }

    public void saveState() {
        gameData.saveState();
        // This can run before the first surface size has arrived, when no MainView exists yet;
        // gameData is not checked.
        if (mainView != null) {
            mainView.saveState();
        }
    }

    public void pause() {
        gameData.pause();
    }

    public void resume() {
        gameData.resume();
    }

    public boolean getMenu() {
        // Before the first updateDimensions there is no view, so both this and goBack report
        // false.
        return mainView != null && mainView.getMenu();
    }

    public boolean goBack() {
        return mainView != null && mainView.goBack();
    }

    public MainView getMainView() {
        return mainView;
    }

    public void returnFromBackground() {
        if (mainView != null) {
            mainView.returnFromBackground();
        }
    }
}
