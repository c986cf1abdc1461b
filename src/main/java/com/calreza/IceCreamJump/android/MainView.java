/*
 * Bridges the game to the native library ndksetup: Java reads resources and manages GL textures,
 * and the native side runs game logic and drawing. The constructor sets the file path and loads
 * saved data. It then passes in sprite-sheet XML and bitmap fonts read from raw resources, and
 * calls firstLoad and setupView. Each update runs frameUpdate, then reads the native frame options
 * into gameData.frameSettings and acts on store and theme requests. render hands over texture
 * names and calls frameRender. Touches and accelerometer readings arrive through the IView methods
 * and are forwarded as native calls.
 */
package com.calreza.IceCreamJump.android;

import android.view.MotionEvent;

import com.diandian.apzone.iceb.R;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class MainView implements IView {	
	
	/**
	 * Set once the store sprites and the plain and outline fonts are loaded. render passes a store
	 * texture only after this.
	 */
	private boolean storeLoaded = false;
	/**
	 * False makes the next render load theme textures. update clears it when a theme reload is
	 * requested.
	 */
	private boolean themeLoaded = false;
	
	// Load the ndksetup library
    static {
        // Runs when the class loads, so the library is present before any native method below is
        // called.
        System.loadLibrary("ndksetup");
    }
    
    public MainView () {
    	// Product flags reach the native side before the file path is set and data is loaded.
    	updateProduct( true, false);
    	// Initialize the file handler
        setFilePath(ViewManager.getInstance().gameData.context.getFilesDir().getAbsolutePath());
        basicLoadData();
		configureInstance();
		updateDimensions();
						         
        try {
        	// Objective sprites become sprite sheet 0. The XML is read into a buffer sized by
        	// available() and passed as one string. A failure is printed and construction
        	// continues.
        	InputStream in_s = ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.objectives_texture);
			byte[] b = new byte[in_s.available()];
	        in_s.read(b);
	        in_s.close();
	        addSpritesXML(new String(b));
	        
	        buildSpriteLookup(0);
		} catch (Exception e) {
		    e.printStackTrace();
		}
        
        try {
        	InputStream in_s = ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.gamefont);
			byte[] b = new byte[in_s.available()];
	        in_s.read(b);
	        in_s.close();
	        // The game font is loaded as font id 2; the store fonts later use ids 0 and 1.
	        bitmapFontFromString(new String(b), 2);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// The font config from gameData is applied after the font data has been loaded.
		makeGameFont(ViewManager.getInstance().gameData.gameFontConfig);
        firstLoad();
        
        setupView();
    }
    
    public void resetView() {
        
    }
    
    public void update(float dt) {
        frameUpdate(dt);

        // frameSettings is re-initialised, then filled by the native side, every frame.
        ViewManager.getInstance().gameData.initFrameSettings();
        getFrameOptions(ViewManager.getInstance().gameData.frameSettings);
        
        // Command 2 or 22 requests the store and loads its assets once; 22 then reports the
        // texture and 2 the view. The slot is cleared so each request is handled once.
        if(ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND] == 2 || ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND] == 22){
        	
        	// Store sprite sheet 1 and fonts 0 and 1 load only on the first request. Later
        	// requests go straight to the notification.
        	if(!storeLoaded)
        	{
        		try {
        			InputStream in_s = ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.store_texture);
        			byte[] b = new byte[in_s.available()];
        	        in_s.read(b);
        	        in_s.close();
        	        
        			addSpritesXML(new String(b));
        	        buildSpriteLookup(1);
        		} catch (Exception e) {
        		    e.printStackTrace();
        		}
        		
        		try {
        			InputStream in_s = ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.plainfont);
        			byte[] b = new byte[in_s.available()];
        	        in_s.read(b);
        	        in_s.close();
        			
        			bitmapFontFromString(new String(b), 0);
        		} catch (Exception e) {
        		    e.printStackTrace();
        		}

        		try {
        			InputStream in_s = ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.outlinefont);
        			byte[] b = new byte[in_s.available()];
        	        in_s.read(b);
        	        in_s.close();
        			
        			bitmapFontFromString(new String(b), 1);
        		} catch (Exception e) {
        		    e.printStackTrace();
        		}

        		storeLoaded = true;
        	}
        	if(ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND] == 22)
        	{
        		storeTextureAvailable();
        	}
        	else
        	{
	        	storeViewAvailable();
        	}
        	ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_COMMAND] = 0;
        }
        
        // Reload the theme textures on the next render when requested
        if (ViewManager.getInstance().gameData.frameSettings[GameShared.SOUND_COUNT + GameShared.FRAME_LOADTHEME] != 0){
			themeLoaded = false;
		}
    }

    public void render(GL10 gl) {
        
        // -1 tells setTextures there is no store texture: either the store is not loaded, or the
        // native side does not need the texture yet.
        int storeTexture = -1;
        if(storeLoaded)
        {
        	if(ViewManager.getInstance().gameData.storeTexture != null)
        	{
        		storeTexture = ViewManager.getInstance().gameData.storeTexture.name;
        	}
        	else if(needStoreTexture())
        	{
        		// Created on the GL thread the first time the native side asks for it, and reused
        		// on later frames.
        		ViewManager.getInstance().gameData.loadStoreTexture(gl);
        		storeTexture = ViewManager.getInstance().gameData.storeTexture.name;
        	}
        }
        
        // Frees the overflow texture once the native side no longer needs it.
        if(ViewManager.getInstance().gameData.hasOverflowTexture() && !needOverflowTexture()){
			ViewManager.getInstance().gameData.dropOverflowTexture(gl);
		}
        
        // themeLoaded is cleared in update when the FRAME_LOADTHEME slot is set, so the theme
        // reloads on the next frame.
        if(!themeLoaded){
			int themeColor = getThemeColor();
			int theme = getTheme();
			// Loads textures for the native side's current theme and colour, then calls
			// resetTheme. The flag prevents another load until update clears it.
			ViewManager.getInstance().gameData.loadThemeTextures(gl, theme, themeColor, false);
			resetTheme();
			
			themeLoaded = true;
		}
	
        
        // Hands the native renderer every GL texture name it draws with this frame, and only then
        // draws.
        setTextures(ViewManager.getInstance().gameData.mainTexture.name,ViewManager.getInstance().gameData.objectivesTexture.name,storeTexture, ViewManager.getInstance().gameData.mainTexture.textureMatrixScale,ViewManager.getInstance().gameData.overflowTextureName(),
        		ViewManager.getInstance().gameData.backgroundTileTextureName(),
        		ViewManager.getInstance().gameData.backgroundExtraTextureName());
        frameRender();
    }
    
    public boolean touchEvent(CachedTouchEvent event) {
        // Maps each cached action to the matching native call. Other actions are ignored, and the
        // event always counts as handled.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchedAt(event.location.x, event.location.y);
            break;
        case MotionEvent.ACTION_UP:
            touchEndedAt(event.location.x, event.location.y);
            
            break;
        case MotionEvent.ACTION_MOVE:
            touchMovedTo(event.location.x, event.location.y);
            break;
        case MotionEvent.ACTION_CANCEL:
            touchAborted();
            break;
        }
        return true;
    }
    
    public void shake()
    {
    }
    
    public void accelerometer(Vec3 acceleration)
    {
    	accelerometer(acceleration.x, acceleration.y, acceleration.z);
    }
    
    public void updateDimensions() {
        // Window offsets are always passed as 0.
        setViewSize(ViewManager.getInstance().gameData.screenMaxX, ViewManager.getInstance().gameData.screenMaxY, ViewManager.getInstance().gameData.screenFactor, 0.0f,0.0f);
    }
    
    public void noLongerActive() {
        
    }
    
    public boolean goBack() {
        // Returns the native side's answer on whether the back press was handled in the game.
        return backPressed();
    }
    
    public boolean getMenu() {
		// Always false, so the menu key never triggers anything in this view.
		return false;
    }
    
    public void returnFromBackground() {
        nativeReturnFromBackground();
    }
    
    public void updateProduct(boolean adsEnabled, boolean cheaterActive)
	{
    	// Only adsEnabled and cheaterActive vary. The other flags and the product id are fixed,
    	// and coins come from gameData.earnedCoins.
    	nativeUpdateProduct( adsEnabled, cheaterActive, false, false, true, false, false, 0, ViewManager.getInstance().gameData.earnedCoins);
	}
    
    public void saveState()
	{
		saveData();
	}
    
	// A native method that is implemented by the compiled lib.
    private native void setFilePath(String filePath);
    private native void configureInstance();
    private native void basicLoadData();
    private native void addSpritesXML(String xml);
    private native void buildSpriteLookup(int spriteSheet);
    private native void bitmapFontFromString(String xml,int id);
    private native void makeGameFont(float[] fontConfig);
    private native void firstLoad();
    private native void setupView();
    private native void frameUpdate(float dt);
    private native void frameRender();
    
    private native boolean backPressed();
    private native void nativeUpdateProduct(boolean adsEnabled, boolean cheaterActive, boolean looper85, boolean looper86, boolean looper87, boolean looper88, boolean backActive, int productID, int coins);
    private native void saveData();
    private native void nativeReturnFromBackground();
    private native void getFrameOptions(int[] options);
    
    private native void setViewSize(float x, float y, float factor, float winX, float winY);
    private native void touchedAt(float x, float y);
    private native void touchEndedAt(float x, float y);
    private native void touchMovedTo(float x, float y);
    public native int getTheme();
    public native int getThemeColor();
    private native void touchAborted();
    private native void setTextures(int main,int objectives, int store, float textureMatrixScale,int overflow, int backgroundTiles, int backgroundExtra);
    private native boolean needStoreTexture();
	public native boolean needOverflowTexture();
	private native void resetTheme();
	
    private native void storeTextureAvailable();
    private native void storeViewAvailable();
    private native void accelerometer(float x, float y, float z);
	
    public native void setIAPPriceString(int productID, String priceString);
    public native void endIAPProcess(int productID);
    public native void startIAPProcess(int productID);
}
