/*
 * Holds the game's shared audio, texture and saved state, and trades per-frame data with the rest
 * of the game through the int array frameSettings. The constructor restores settings from shared
 * preferences and loads the sound pool and font layout, and saveState writes the same keys back.
 * initFrameSettings copies record, coins, volume and theme into the array. The game edits that
 * array, and update reads it back to play flagged sounds, toggle keep-screen-on, run one command
 * and take the coin counts. loadTextures and loadThemeTextures need a GL context, and on a reload
 * they keep the existing Texture2D objects.
 */
package com.calreza.IceCreamJump.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.diandian.apzone.iceb.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.khronos.opengles.GL10;

public class GameShared {
	// Command Indices (offsets after the sound slots in frameSettings)
	final static public int FRAME_IDLE = 0;
	final static public int FRAME_RECORD = 1;
	final static public int FRAME_COMMAND = 2;
	final static public int FRAME_COMMANDDATA = 3;
	final static public int FRAME_COINBONUS = 4;
	final static public int FRAME_EARNEDCOINS = 5;
	final static public int FRAME_VOLUME = 6;
	final static public int FRAME_THEME = 7;
	final static public int FRAME_THEMECOLOR = 8;
	final static public int FRAME_LOADTHEME = 9;
	/**
	 * FRAME_SETTINGS is the number of command slots, so the array length is SOUND_COUNT +
	 * FRAME_SETTINGS = 11 + 10 = 21.
	 */
	final static public int FRAME_SETTINGS = 10;
	
	// -- Public to class -- //
	public int[] frameSettings = new int[SOUND_COUNT + FRAME_SETTINGS];

	/**
	 * A reload keeps these objects and only swaps their GL name, so code holding a reference keeps
	 * working after loadTextures.
	 */
	public Texture2D mainTexture = null;
	public Texture2D objectivesTexture = null;
	public Texture2D storeTexture = null;
	public Texture2D backgroundExtraTexture = null;
	public Texture2D backgroundTileTexture = null;
	public Texture2D overflowTexture = null;
	
	public GL10 openGL;
	public float screenFactor = 1.0f;
	public float screenMaxX = 480;
	public float screenMaxY = 320;
	
	// Sound support (members used accross classes)
	final static public int SOUND_BASIC = 0;
	final static public int SOUND_SQUEAK1 = 1;
	final static public int SOUND_SQUEAK2 = 2;
	final static public int SOUND_CHEER = 3;
	final static public int SOUND_SHINY = 4;
	final static public int SOUND_BACK1 = 5;
	final static public int SOUND_BACK2 = 6;
	final static public int SOUND_BACK3 = 7;
	final static public int SOUND_UP1 = 8;
	final static public int SOUND_UP2 = 9;
	final static public int SOUND_UP3 = 10;
	final static public int SOUND_COUNT = 11;
	
	// Text rendering members
	public float[] gameFontConfig;
	public Context context;
	
	/**
	 * The pool allows up to 10 simultaneous streams on the music stream.
	 */
	SoundPool soundPool = new SoundPool(10,AudioManager.STREAM_MUSIC,0);
    /**
     * Sample IDs returned by SoundPool.load, indexed by the SOUND_ constants.
     */
    public int[] soundRefs = new int[SOUND_COUNT];
    /**
     * Stream ID of the latest play of each sound; 0 means no stream is tracked, which loopSound
     * and stopSound rely on.
     */
    public int[] stopRefs = new int[SOUND_COUNT];
    /**
     * Value of timer when each sound last played; playSound compares it with minRepeatTimes to
     * throttle repeats.
     */
    double[] soundTimers = new double[SOUND_COUNT];
    double[] minRepeatTimes = new double[SOUND_COUNT];
    /**
     * Sum of every dt passed to update, used as the clock for the sound throttle.
     */
    double timer;
    
    // Other audio members
    float volumeLevel = 1.0f;
    boolean scoreSoundStarted;
    MediaPlayer audioPlayer;
    
    // Game variables
    boolean isIdleTimerDisabled = false;
    
    // Flags
    boolean musicStarted;
    boolean musicLoaded;
    /**
     * Records that the game wants music even while music is switched off, so setMusicOn can resume
     * it.
     */
    boolean musicShouldPlay;
    boolean cantStartMusic;
    
    public int record;
    int coinsToAdd = 0;
    int earnedCoins = 0;
    
    /**
     * -1 means no theme is loaded yet, so the first loadThemeTextures call for any theme from 0 up
     * is not skipped as unchanged.
     */
    int loadedTheme = -1;
    int loadedThemeColor = -1;
    
	public GameShared(Context contextPassed) {
		context = contextPassed;

		// Uses the same file name and keys as saveState; each key is the decimal string of a
		// constant, so RECORD_KEY 4 is stored under "4".
		SharedPreferences mPrefs = context.getSharedPreferences("com.calreza.IceCreamJump.settings", Context.MODE_PRIVATE);
		
		// On first run, with nothing stored yet, these defaults apply: volumes of 0.9 and 0.6,
		// both switches on, and record and coins at 0.
		soundVolume = mPrefs.getFloat(String.format("%d", SOUND_VOLUME), 0.9f);
		musicVolume = mPrefs.getFloat(String.format("%d", MUSIC_VOLUME), 0.6f);
		soundOn = mPrefs.getBoolean(String.format("%d", SOUND_BOOL), true);
		musicOn = mPrefs.getBoolean(String.format("%d", MUSIC_BOOL), true);
		record = mPrefs.getInt(String.format("%d", RECORD_KEY), 0);
		earnedCoins = mPrefs.getInt(String.format("%d", COIN_COUNT), 0);

		musicStarted = false;
		musicLoaded = false;
		musicShouldPlay = false;
		cantStartMusic = false;
		
		// Sounds are not loaded while sound is off; setSoundOn loads them later if sound is
		// switched on.
		if (soundOn) loadSounds(contextPassed);
		for (int i = 0; i < SOUND_COUNT; i++) {
			soundTimers[i] = 0.0f;
			minRepeatTimes[i] = 0.0f;
		}
		
		gameFontConfig = loadFontConfig("gamefontconfig.txt");
	}
	
	/**
	 * Reads the whole asset, joins its lines with spaces, splits on single spaces and parses the
	 * first 72 tokens as floats; later tokens are ignored and missing ones stay 0. Any failure is
	 * caught: if the file cannot be opened the result is null, and if a token does not parse, the
	 * array comes back filled only up to that token.
	 */
	private float[] loadFontConfig(String filename) {
		float[] positions = null;
		try {
            InputStream istr = context.getAssets().open(filename);
            InputStreamReader inputreader = new InputStreamReader(istr);
            StringBuffer buffreader = new StringBuffer();
            BufferedReader bufread = new BufferedReader (inputreader);
            String line = "";
            
            while((line = bufread.readLine()) != null) {
                   buffreader.append(line + " ");
            }
            String conf = buffreader.toString();
            bufread.close();
            inputreader.close();
            
            TextUtils.SimpleStringSplitter character = new TextUtils.SimpleStringSplitter(' ');
            character.setString(conf);
            
            int inc = 0;
            positions = new float[72];
            for (String pos : character) {
            	if (inc < 72) {
            		positions[inc] = Float.parseFloat(pos);
            		inc++;
            	}
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		return positions;
	}
	
	// -- Sound Management -- //
	// Preference keys (stored as their decimal string)
	final static private int RECORD_KEY = 4;
    final static private int SOUND_VOLUME = 0;
    final static private int MUSIC_VOLUME = 1;
    final static private int SOUND_BOOL = 2;
    final static private int MUSIC_BOOL = 3;
    final static private int COIN_COUNT = 5;
	
    float soundVolume = 0.9f;
    float musicVolume = 0.6f;
    boolean soundLoaded;
    boolean soundOn = true;
    boolean musicOn = true;
    
    /**
     * Values outside 0 to 1 are ignored and the old volume is kept, so 1.5 leaves soundVolume
     * unchanged.
     */
    void setSoundVolume(float volume){
    	if (volume <= 1.0f && volume >= 0.0f) {
    		soundVolume = volume;
    	}
    }
    
    /**
     * Stores the value as given and applies it at once to a loaded player.
     */
    void setMusicVolume(float volume){
    	musicVolume = volume;
    	if (musicLoaded) {
    		audioPlayer.setVolume(musicVolume, musicVolume);
    	}
    }
    
    boolean musicOn() {
    	return musicOn;
    }
    
    boolean soundOn() {
    	return soundOn;
    }
    
    void setSoundOn(boolean value) {
    	
    	// Loads the sample files only when sound is switched on for the first time after the
    	// constructor skipped them.
    	if (value && (!soundOn && !soundLoaded)) {
    		loadSounds(context);
    	}
    	soundOn = value;
    }
    
    /**
     * musicShouldPlay is set even when music is off, so that a later setMusicOn(true) starts
     * playback.
     */
    void startMusic() {
    	if (musicOn()) {
    		if (!musicLoaded) {
    			loadMusic();
    		}
    		audioPlayer.start();
    		musicStarted = true;
    	}
    	musicShouldPlay = true;
    }
    
    void stopMusic() {
    	// Pauses rather than stops, so startMusic can restart the same player.
    	if (musicStarted && musicOn()) {
    		audioPlayer.pause();
    		musicStarted = false;
    	}
    	musicShouldPlay = false;
    }
    
    /**
     * If music is playing and this is called with false, the player pauses and musicShouldPlay
     * stays true. The startMusic call then only records the wish, since musicOn is false, and a
     * later call with true starts playback.
     */
    void setMusicOn(boolean val) {
    	if (musicOn() != val) {
    		if (musicOn && !val && (musicLoaded)) {
    			// stopMusic clears musicShouldPlay, so the flag is saved and restored to let music
    			// resume once it is switched back on.
    			boolean rememberShouldPlay = musicShouldPlay;
    			stopMusic();
    			musicShouldPlay = rememberShouldPlay;
    		}
    		musicOn = val;
    		if (musicShouldPlay) {
    			startMusic();
    		}
    	}
    }
    
    /**
     * Releases any earlier player first, then builds a looping player whose volume is volumeLevel
     * times musicVolume, for example 1.0 × 0.6 = 0.6.
     */
    void loadMusic()
    {
    	if (audioPlayer != null) {
    		audioPlayer.stop();
			audioPlayer.release();
			audioPlayer = null;
			musicLoaded = false;
			musicStarted = false;
    	}
    	
    	audioPlayer = new MediaPlayer();
    	if (audioPlayer != null)
    	{
    		audioPlayer.setLooping(true);
			audioPlayer.setVolume(volumeLevel * musicVolume, volumeLevel * musicVolume);
			musicLoaded = true;
    	}
    }
    
    /**
     * Loads the eleven clips into the pool under their SOUND_ indices and closes each descriptor
     * after loading it; on an IOException the clips after the failing one are not loaded and
     * soundLoaded stays false.
     */
    private void loadSounds(Context context)
    {
    	try {		
    		AssetFileDescriptor afd = context.getAssets().openFd("audio/basicmatch.ogg");
    		soundRefs[SOUND_BASIC] = soundPool.load(afd, 1);
    		afd.close();
    		
    		afd = context.getAssets().openFd("audio/squeak1.ogg");
    		soundRefs[SOUND_SQUEAK1] = soundPool.load(afd, 1);
    		afd.close();
    		
    		afd = context.getAssets().openFd("audio/squeak3.ogg");
    		soundRefs[SOUND_SQUEAK2] = soundPool.load(afd, 1);
    		afd.close();
    		
    		afd = context.getAssets().openFd("audio/cheer.ogg");
    		soundRefs[SOUND_CHEER] = soundPool.load(afd, 1);
    		afd.close();
    		
    		afd = context.getAssets().openFd("audio/shiny.ogg");
    		soundRefs[SOUND_SHINY] = soundPool.load(afd, 1);
    		afd.close();
    		
    		afd = context.getAssets().openFd("audio/back1.ogg");
    		soundRefs[SOUND_BACK1] = soundPool.load(afd, 1);
    		afd.close();
    		
    		afd = context.getAssets().openFd("audio/back2.ogg");
    		soundRefs[SOUND_BACK2] = soundPool.load(afd, 1);
    		afd.close();
    		
    		afd = context.getAssets().openFd("audio/back3.ogg");
    		soundRefs[SOUND_BACK3] = soundPool.load(afd, 1);
    		afd.close();
    		
    		afd = context.getAssets().openFd("audio/up1.ogg");
    		soundRefs[SOUND_UP1] = soundPool.load(afd, 1);
    		afd.close();
    		
    		afd = context.getAssets().openFd("audio/up2.ogg");
    		soundRefs[SOUND_UP2] = soundPool.load(afd, 1);
    		afd.close();
    		
    		afd = context.getAssets().openFd("audio/up3.ogg");
    		soundRefs[SOUND_UP3] = soundPool.load(afd, 1);
    		afd.close();

    		soundLoaded = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * The keep-screen-on flag belongs to the window and must be changed on the UI thread, so the
	 * change goes through runOnUiThread, and context must be an Activity or the cast throws.
	 * isIdleTimerDisabled is set right away, which may be before the flag change takes effect.
	 */
	public void idleTimerDisabled(boolean val) {
		if (val) {
			((Activity)context).runOnUiThread(new Runnable() {
		        public void run() {
		            ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		            Log.d("DT","IdleTimerOff");
		        }
		    });
		} else {
			((Activity)context).runOnUiThread(new Runnable() {
		        public void run() {
		            ((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		            Log.d("DT","IdleTimerOn");
		        }
		    });
		}
		isIdleTimerDisabled = val;
	}
	
	/**
	 * Writes the keys the constructor reads; commit writes synchronously and blocks until the
	 * write is done.
	 */
	public void saveState()
	{
		SharedPreferences mPrefs = context.getSharedPreferences("com.calreza.IceCreamJump.settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor mPrefsEditor = mPrefs.edit(); 
		
        mPrefsEditor.putFloat(String.format("%d", SOUND_VOLUME), soundVolume);
        mPrefsEditor.putFloat(String.format("%d", MUSIC_VOLUME), musicVolume);
		mPrefsEditor.putBoolean(String.format("%d", SOUND_BOOL), soundOn);
		mPrefsEditor.putBoolean(String.format("%d", MUSIC_BOOL), musicOn);
		mPrefsEditor.putInt(String.format("%d", RECORD_KEY), record);
		mPrefsEditor.putInt(String.format("%d", COIN_COUNT), earnedCoins);
		
		mPrefsEditor.commit();
	}
	
	// -- Pause and Resume for sound -- // 
	public void pause()
	{
		// Leaves musicStarted unchanged, so resume can tell whether music was playing.
		if (audioPlayer != null)
		{
			audioPlayer.pause();
		}
	}
	
	public void resume()
	{
		if (audioPlayer != null && musicStarted)
		{
			// Only music that was playing before pause starts again.
			audioPlayer.start();
		}
	}
	
	// -- Sound Interface -- //
	public void loopSound(int sound) {
		// Starts an endlessly looping stream (loop -1) unless a stream is already tracked for this
		// sound; nothing plays while sound is off.
		if (stopRefs[sound] == 0) {
			try {
				if (soundOn()) stopRefs[sound] = soundPool.play(soundRefs[sound], soundVolume, soundVolume, 1, -1, 1.0f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopSound(int sound) {
		if (stopRefs[sound] != 0) {
			try {
				soundPool.stop(stopRefs[sound]);
				// Resetting the slot to 0 lets loopSound start this sound again.
				stopRefs[sound] = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void playSound(int sound) {
		// Plays once if sound is on and at least minRepeatTimes[sound] has passed on timer since
		// the last play; with the zero minimum set in the constructor, every call plays. The new
		// stream ID replaces stopRefs[sound], so stopSound can cut this play short.
		if (soundOn() && (timer - soundTimers[sound] >= minRepeatTimes[sound])) {
			stopRefs[sound] = soundPool.play(soundRefs[sound], soundVolume, soundVolume, 1, 0, 1.0f);
			soundTimers[sound] = timer;
		}
	}
	
	// -- Texture Support -- //
	public int backgroundExtraTextureName() {
		// Each of these name getters returns -1 when its texture is not loaded.
		return (backgroundExtraTexture != null) ? backgroundExtraTexture.name : -1;
	}
	
	public int backgroundTileTextureName() {
		return (backgroundTileTexture != null) ? backgroundTileTexture.name : -1;
	}
	
	public int overflowTextureName() {
		return (overflowTexture != null) ? overflowTexture.name : -1;
	}
	
	public boolean hasOverflowTexture() {
		return (overflowTexture != null);
	}
	
	public void dropOverflowTexture(GL10 gl) {
		if (overflowTexture != null) {
			// Frees the GL texture, and clearing the field makes hasOverflowTexture return false.
			overflowTexture.unload(gl);
			overflowTexture = null;
		}
	}
	
	/**
	 * Builds fresh textures sized to the display width. Where fields already hold textures, it
	 * moves the new GL names into those objects instead of replacing them. An existing main
	 * texture marks the call as a reload and makes the view manager run returnFromBackground. For
	 * example, a width of 480 falls in the middle band and gets the _480 main texture with a
	 * texture matrix scale of 0.75.
	 */
	public void loadTextures(GL10 gl) {
		openGL = gl;
		boolean reloadedView = false;
		
		Texture2D workingMainTexture;
		Texture2D workingObjectivesTexture;
		Texture2D workingOverflowTexture = null;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		
		// Load Main Texture 
		if (screenWidth > 320) {
			if (screenWidth > 480) {
				workingMainTexture = new Texture2D(R.drawable.main_texture2x, gl, context, false, false);
				workingObjectivesTexture = new Texture2D(R.drawable.objectives_texture, gl, context, false, false);
			} else {
				workingMainTexture = new Texture2D(R.drawable.main_texture2x_480, gl, context, false, false);
				workingMainTexture.textureMatrixScale = 0.75f;
				workingObjectivesTexture = new Texture2D(R.drawable.objectives_texture, gl, context, false, false);
			}
		} else {
			workingMainTexture = new Texture2D(R.drawable.main_texture2x_small, gl, context, false, false);
			workingObjectivesTexture = new Texture2D(R.drawable.objectives_texture_small, gl, context, false, false);
		}
		
		// Load Texture Based on View
		boolean loadOverflowView = false;
		// With no main view yet the overflow texture is always loaded; otherwise the view decides,
		// and its theme textures are reloaded with reloadAll set.
		if (ViewManager.getInstance().getMainView() == null) {
			loadOverflowView = true;
		} else {
            if (ViewManager.getInstance().getMainView().needOverflowTexture())
            	loadOverflowView = true;
            
            // -- Load Theme Textures here -- //
            int themeColor = ViewManager.getInstance().getMainView().getThemeColor();
            int theme = ViewManager.getInstance().getMainView().getTheme();
            loadThemeTextures(gl, theme, themeColor, true);
		}
		
		
		if (loadOverflowView) {
			if (screenWidth > 320) {			
				workingOverflowTexture = new Texture2D(R.drawable.overflow_texture_half, gl, context, false, false);
			} else {
				workingOverflowTexture = new Texture2D(R.drawable.overflow_texture_half_small, gl, context, false, false);
			}
		}
		
		if (mainTexture != null) {
			// Hands the new GL name to the existing object and sets the working copy to -1 so it
			// no longer claims that name.
			mainTexture.name = workingMainTexture.name;
			workingMainTexture.name = -1;
			reloadedView = true;
		} else {
			mainTexture = workingMainTexture;
		}
		
		if (objectivesTexture != null) {
			objectivesTexture.name = workingObjectivesTexture.name;
			workingObjectivesTexture.name = -1;
		} else {
			objectivesTexture = workingObjectivesTexture;
		}

		if (overflowTexture != null) {
			if (workingOverflowTexture == null) {
				// The view no longer needs an overflow texture, so the field is cleared.
				overflowTexture = null;
			} else {
				overflowTexture.name = workingOverflowTexture.name;
				workingOverflowTexture.name = -1;
			}
		} else {
			overflowTexture = workingOverflowTexture;
		}
		
		// The store texture is dropped here and loaded again on demand by loadStoreTexture.
		storeTexture = null;
		
		if (reloadedView) {
			ViewManager.getInstance().returnFromBackground();
		}
	}
	
	/**
	 * Returns false without doing anything when the same theme and color are loaded and reloadAll
	 * is false; otherwise returns true. themeColor only takes part in that check and is recorded;
	 * it does not choose a drawable. A theme outside 0 to 8 loads nothing but is still recorded as
	 * loaded.
	 */
	public boolean loadThemeTextures(GL10 gl, int theme, int themeColor, boolean reloadAll) {
		if (theme == loadedTheme && themeColor == loadedThemeColor && !reloadAll) return false;
		
		Texture2D workingBackgroundTileTexture = null;
		Texture2D workingBackgroundExtraTexture = null;
		
		// Themes 0 and 1 have only a tile texture; themes 2 to 8 also have an extra texture.
		switch (theme) {
		case 0:
			workingBackgroundTileTexture = new Texture2D(R.drawable.tile_0_0, gl, context, false, false);
			break;
		case 1:
			workingBackgroundTileTexture = new Texture2D(R.drawable.tile_1_0, gl, context, false, false);
			break;
		case 2: // Flowers
			workingBackgroundTileTexture = new Texture2D(R.drawable.tile_2_0, gl, context, false, false);
			workingBackgroundExtraTexture = new Texture2D(R.drawable.flowers_extra, gl, context, false, false);
			break;
		case 3: // Stars
			workingBackgroundTileTexture = new Texture2D(R.drawable.tile_3_0, gl, context, false, false);
			workingBackgroundExtraTexture = new Texture2D(R.drawable.stars_extra, gl, context, false, false);
			break;
		case 4: // Hearts
			workingBackgroundTileTexture = new Texture2D(R.drawable.tile_4_0, gl, context, false, false);
			workingBackgroundExtraTexture = new Texture2D(R.drawable.hearts_extra, gl, context, false, false);
			break;
		case 5: // Plaid
			workingBackgroundTileTexture = new Texture2D(R.drawable.tile_5_0, gl, context, false, false);
			workingBackgroundExtraTexture = new Texture2D(R.drawable.plaid_extra, gl, context, false, false);
			break;
		case 6: // Fabric
			workingBackgroundTileTexture = new Texture2D(R.drawable.tile_6_0, gl, context, false, false);
			workingBackgroundExtraTexture = new Texture2D(R.drawable.fabric_extra, gl, context, false, false);
			break;
		case 7: // Chalkboard
			workingBackgroundTileTexture = new Texture2D(R.drawable.tile_7_0, gl, context, false, false);
			workingBackgroundExtraTexture = new Texture2D(R.drawable.chalkboard_extra, gl, context, false, false);
			break;
		case 8: // Paper
			workingBackgroundTileTexture = new Texture2D(R.drawable.tile_8_0, gl, context, false, false);
			workingBackgroundExtraTexture = new Texture2D(R.drawable.paper_extra, gl, context, false, false);
			break;
		}
		
		if (workingBackgroundTileTexture != null) {
			if (backgroundTileTexture != null) {
				// On a reload the old GL name is replaced without unloading; on a theme change the
				// old texture is unloaded before the new one takes its place.
				if (reloadAll) {
					backgroundTileTexture.name = workingBackgroundTileTexture.name;
					workingBackgroundTileTexture.name = -1;					
				} else {
					backgroundTileTexture.unload(gl);
					backgroundTileTexture = workingBackgroundTileTexture;
				}
			} else {
				backgroundTileTexture = workingBackgroundTileTexture;
			}
		}
		
		if (workingBackgroundExtraTexture != null) {
			if (backgroundExtraTexture != null) {
				if (reloadAll) {
					backgroundExtraTexture.name = workingBackgroundExtraTexture.name;
					workingBackgroundExtraTexture.name = -1;					
				} else {
					backgroundExtraTexture.unload(gl);
					backgroundExtraTexture = workingBackgroundExtraTexture;
				}
			} else {
				backgroundExtraTexture = workingBackgroundExtraTexture;
			}
		}
		
		loadedTheme = theme;
		loadedThemeColor = themeColor;
		
		return true;
	}
	
	public void loadStoreTexture(GL10 gl) {
		// Skipped while storeTexture is set, and loadTextures clears it; widths up to 320 get the
		// small version.
		if (storeTexture == null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int screenWidth = display.getWidth();
			if (screenWidth > 320) {
				storeTexture = new Texture2D(R.drawable.store_texture, gl, context, false, false);
			} else {
				storeTexture = new Texture2D(R.drawable.store_texture_small, gl, context, false, false);
			}
		}
	}
	
	public void render(GL10 gl) {

	}
	
	/**
	 * Fill these slots before update reads them back; if left at 0 they would set record and
	 * earned coins to 0 and the volume to 0. Volume is stored in thousandths, so 0.9 becomes 900.
	 */
	public void initFrameSettings() 
	{
		frameSettings[SOUND_COUNT + FRAME_RECORD] = record;
		frameSettings[SOUND_COUNT + FRAME_COMMAND] = 0;
		frameSettings[SOUND_COUNT + FRAME_COINBONUS] = coinsToAdd;
		frameSettings[SOUND_COUNT + FRAME_EARNEDCOINS] = earnedCoins;
		frameSettings[SOUND_COUNT + FRAME_VOLUME] = (int)(soundVolume * 1000.0f);
		frameSettings[SOUND_COUNT + FRAME_THEME] = loadedTheme;
		frameSettings[SOUND_COUNT + FRAME_THEMECOLOR] = loadedThemeColor;
		frameSettings[SOUND_COUNT + FRAME_LOADTHEME] = 0;
	}
	
	/**
	 * Advances the sound clock by dt, then applies whatever the frame left in frameSettings.
	 */
	public void update(float dt) {
		timer += dt;
		
		// Converts thousandths back, so 900 × 0.001 = 0.9; setSoundVolume refuses an out-of-range
		// value, so the same check fires again on the next call.
		if (soundVolume != frameSettings[SOUND_COUNT + FRAME_VOLUME] * 0.001f) {
			setSoundVolume(frameSettings[SOUND_COUNT + FRAME_VOLUME] * 0.001f);
		}
		
		// Play any sounds that were appended to the update frame
		for (int i = 0; i < SOUND_COUNT; i++)
		{
			// These slots are not cleared here, so a nonzero flag requests the sound again on
			// every call, still subject to the playSound throttle.
			if (frameSettings[i] != 0) {
				playSound(i);
			}
		}
		
		// Toggle Idle Timer if needed
		boolean newIdleTimer;
		if (frameSettings[SOUND_COUNT + FRAME_IDLE] != 0) {
			newIdleTimer = true;
		} else {
			newIdleTimer = false;
		}
			
		// Only a change calls idleTimerDisabled, so a UI task is not posted on every call.
		if (newIdleTimer != isIdleTimerDisabled) {
			idleTimerDisabled(newIdleTimer);
		}
		
		record = frameSettings[SOUND_COUNT + FRAME_RECORD];
		
		// Perform commands from upd frame settings
		if (frameSettings[SOUND_COUNT + FRAME_COMMAND] != 0) {
			// Code 1 opens the publisher page in the app market, 5 asks for an ad on about half of
			// the calls, 6 asks for a video ad and 8 opens a social page; other codes do nothing.
			// For codes 5 and 6, context must be the IceCreamJump activity or the cast throws.
			switch (frameSettings[SOUND_COUNT + FRAME_COMMAND]) {
			case 1: // Publisher page in the market
		    	Intent publisherPageIntent = new Intent("android.intent.action.VIEW");  
		    	
		    	publisherPageIntent.setData(Uri.parse("http://market.android.com/search?q=pub:Example+Studio")); 
		    	context.startActivity(publisherPageIntent);
				break;
			case 5: // Ad request
				if (Math.random() >= 0.5) ((IceCreamJump)context).requestAd();
				break;
			case 6: // AdColony video
				((IceCreamJump)context).adColonyVideo();
				break;
			case 8: // Facebook page
		    	Intent facebookLinkIntent = new Intent("android.intent.action.VIEW");  
		    	
		    	facebookLinkIntent.setData(Uri.parse("http://m.facebook.com/examplestudio?v=feed")); 
		    	context.startActivity(facebookLinkIntent);
				break;
			}
			// Resetting the slot makes each command run only once.
			frameSettings[SOUND_COUNT + FRAME_COMMAND] = 0;
		}
		
		// Update Coin Values
		coinsToAdd -= frameSettings[SOUND_COUNT + FRAME_COINBONUS];
		earnedCoins = frameSettings[SOUND_COUNT + FRAME_EARNEDCOINS];
	}
}
