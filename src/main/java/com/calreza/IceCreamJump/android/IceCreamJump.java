/*
 * Hosts the game as a full-screen portrait activity: it builds the GL surface with an
 * OpenGLRenderer, sends accelerometer readings and touches to the ViewManager singleton, and
 * forwards lifecycle calls to the Chartboost and ApplifierImpact SDKs. isRunning guards the sensor
 * listener and the GL view, so pause and stop tear them down once, and the next resume sets them
 * up again once. Interstitials are cached and shown under the "game over" location. Completed or
 * rewarded videos add coins to gameData.coinsToAdd. The back key goes to the game first, then
 * Chartboost, then an exit dialog that kills the process.
 */
package com.calreza.IceCreamJump.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.applifier.impact.android.ApplifierImpact;
import com.applifier.impact.android.IApplifierImpactListener;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.diandian.apzone.iceb.R;
import com.games.a;
import com.google.ads.AdView;
import com.umeng.a.a_2;

import java.util.HashMap;

public class IceCreamJump extends Activity implements SensorEventListener, IApplifierImpactListener {
	
    GLSurfaceView view = null;
    /**
     * Uptime in milliseconds of the latest touch. The menu and back keys are ignored within 500 ms
     * of it.
     */
    long lastTouchTime = 0;
    /**
     * Starts true because onCreate already registers the sensor listener, so the first onResume
     * does not register it again. onPause or onStop clears it, and the next onResume restores the
     * sensor and the GL view.
     */
    boolean isRunning = true;
    private AdView adView;
    /**
     * Created with the activity, so the runnables posted by requestAd and adColonyVideo run their
     * SDK and dialog calls on the thread that built the activity.
     */
    private Handler mHandler = new Handler();
    IceCreamJump baseContext;
    private Chartboost cb = null;
    /**
     * When true, the delegate blocks interstitial requests and display, and onCreate and requestAd
     * skip caching.
     */
    boolean suppressAds = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        a.a(this);
        
        // Window features must be requested before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
        // Registered here and unregistered in onPause/onStop. isRunning stays true, so onResume
        // does not register a second time.
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
            
        setContentView(R.layout.main);
        view = findViewById(R.id.glSurface);
        // False asks for a config without a depth buffer. This must be set before setRenderer on
        // the next line.
        view.setEGLConfigChooser(false);
        view.setRenderer(new OpenGLRenderer(view.getContext()));
        
        baseContext = this;       
        
        // Chartboost is set up only on API 8 and above. Below that, cb stays null and every
        // Chartboost call in this class is skipped by its null check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        	cb = Chartboost.sharedChartboost();
            cb.onCreate(baseContext, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE", new ChartboostDelegate() {
            	 @Override
            	    public boolean shouldDisplayInterstitial(String location)
            	    { 
            			Log.d("hpf", "interstitial received");
            	        // An interstitial is shown only while the game's idle timer is not
            	        // disabled and ads are not suppressed.
            	        return !ViewManager.getInstance().gameData.isIdleTimerDisabled && !suppressAds; 
            	    }
            	
            	    @Override
            	    public boolean shouldRequestInterstitial(String location)
            	    { 
            	    	Log.d("hpf", "interstitial request");
            	        return !suppressAds;
            	    }
            	    // Interstitials may be requested in the first session. The More Apps page is
            	    // never requested, loaded or shown.
            	    @Override
            	    public boolean shouldRequestInterstitialsInFirstSession()
            	    { 
            	        return true; 
            	    }
            	    @Override
            	    public boolean shouldRequestMoreApps()
            	    { 
            	        return false; 
            	    }
            	    
            		@Override
            		public boolean shouldDisplayLoadingViewForMoreApps() {
            			return false;
            		}
            		
            		@Override
            	    public boolean shouldDisplayMoreApps()
            	    {
            	       return false;
            	    }
            	    
            		@Override
            		public void didCacheInterstitial(String location) {
            		}
            		
            		@Override
            		public void didCacheMoreApps() {
            		}
            		
            		@Override
            		public void didClickInterstitial(String location) {
            		}
            		
            		@Override
            		public void didClickMoreApps() {
            		}
            		
            		@Override
            		public void didCloseInterstitial(String location) {
            		}
            		
            		@Override
            		public void didCloseMoreApps() {
            		}
            		
            		@Override
            		public void didDismissInterstitial(String location) {
            		}
            		
            		@Override
            		public void didDismissMoreApps() {
            		}
            		
            		@Override
            		public void didFailToLoadInterstitial(String location) {
            		}
            		
            		@Override
            		public void didFailToLoadMoreApps() {
            		}
            		
            		@Override
            		public void didShowInterstitial(String location) {
            		}
            		
            		@Override
            		public void didShowMoreApps() {
            		}
            });
            // The session starts before caching, and "game over" is cached only if nothing is
            // already held for it.
            cb.startSession();
            
        	if (!suppressAds && !cb.hasCachedInterstitial("game over"))
     		{
        		cb.cacheInterstitial("game over");
     		}
        }
        
        // Later calls go through ApplifierImpact.instance.
        new ApplifierImpact(this, "YOUR_APPLIFIER_GAME_ID", this);
        
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Recorded before dispatch so that onKeyDown can ignore menu and back presses that follow
    	// a touch within 500 ms.
    	lastTouchTime = SystemClock.uptimeMillis();
        // The activity reports whatever the ViewManager returns as handled.
        return ViewManager.getInstance().touchEvent(event);
    }
    
    @Override
    protected void onStart() {
      super.onStart();
      if (cb != null)
      	cb.onStart(this);
    }
    
    @Override
    protected void onDestroy()
    {
    	if (cb != null)
        	cb.onDestroy(this);
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        // Runs only after onPause or onStop has cleared isRunning. It re-registers the
        // accelerometer, resumes the GL thread and re-caches the interstitial if none is held. The
        // first onResume after onCreate skips it.
        if (!isRunning) {
            isRunning = true;
            SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
            sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        
	        if (view != null) {
	            view.onResume();
	        }
	        if (cb != null && !cb.hasCachedInterstitial("game over"))
			cb.cacheInterstitial("game over");
        }
        super.onResume();
        a_2.b(this);
        
        // Points the video SDK at this activity on every resume.
        ApplifierImpact.instance.changeActivity(this);
    }
    
    @Override
    protected void onPause() {
        // The isRunning guard makes onPause followed by onStop unregister the sensor and pause the
        // GL view only once. saveState still runs in both.
        if (isRunning) {
            isRunning = false;
            SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
            sm.unregisterListener(this);
        
	        if (view != null) {
	            view.onPause();
	        }
        }
        ViewManager.getInstance().saveState();
        super.onPause();
        a_2.a(this);
    }
    
    @Override
    protected void onStop(){
    	if (isRunning) {
            isRunning = false;
            SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
            sm.unregisterListener(this);
        
	        if (view != null) {
	            view.onPause();
	        }
        }
       ViewManager.getInstance().saveState();
       super.onStop();
       if (cb != null)
       	cb.onStop(this);
    }
    
    @Override 
    public void onWindowFocusChanged(boolean hasFocus) {
    	  // Losing window focus pauses the game and regaining it resumes it. This is separate from
    	  // the sensor and GL handling in onPause/onResume.
    	  if(hasFocus){
    		  ViewManager.getInstance().resume();
    	  }else{
    		  ViewManager.getInstance().pause();
    	  }
    	  super.onWindowFocusChanged(hasFocus);
    }
    
    @Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Raw readings go to ViewManager.input. Accuracy changes are ignored.
		ViewManager.getInstance().input.onSensorChanged(event);
	}
	
	@Override
	public void onBackPressed()
	{
	    // An open Chartboost view consumes the back press; otherwise the default behaviour runs.
	    if (cb != null && cb.onBackPressed())
	    	return;
	    else
	        super.onBackPressed();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
    	boolean processed;
    	switch(keyCode) {
    	// Menu is always reported as handled, whatever getMenu returns.
    	case KeyEvent.KEYCODE_MENU:
    		long time2 = SystemClock.uptimeMillis();
    		// Example: a touch at 10000 ms and a menu press at 10300 ms gives 300, which is not
    		// over 500, so getMenu is not called.
    		if (time2 - lastTouchTime > 500 ){
		    	if (ViewManager.getInstance().getMenu())
	                {
	                }
    		}
    		processed = true;
	    	break;
	    case KeyEvent.KEYCODE_BACK:		    	
	        if (cb != null && cb.onBackPressed())
	        {
	        	// If a Chartboost view exists, close it and return
	        	processed = true;
	        	break;
	        }
	        long time = SystemClock.uptimeMillis();
	        // The game's own back handling runs first. Only when goBack returns false is state
	        // saved and the exit dialog shown. A press within 500 ms of a touch is swallowed
	        // without calling goBack, because && short-circuits.
	        if ((time - lastTouchTime > 500 ) && !ViewManager.getInstance().goBack()) {
	            	ViewManager.getInstance().saveState();
	                exitApp();
	        }
	        processed = true;
	        break;
	    default:
	    	// Other keys, volume keys included, get the default handling.
	    	processed = super.onKeyDown(keyCode, e);
	    	break;
    	}
    	return processed;
    }
    
    public void turdPolished()
    {
    }
    
    /**
     * No has no listener, so it only dismisses the dialog and the game keeps running.
     */
    private void exitApp() {
        // Create an alert dialog box
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        
        // Set the adapter for "yes" click
        alertDialog.setPositiveButton("Yes", 
        		new DialogInterface.OnClickListener()
    		    {
			        public void onClick(DialogInterface dialog, int which)
			        {
			        	// Yes stops the Chartboost session and then kills the process outright, so
			        	// onPause, onStop and onDestroy do not run. State was saved in onKeyDown
			        	// before the dialog opened.
			        	if (cb != null)
			        		cb.onStop(baseContext);
                        android.os.Process.killProcess(android.os.Process.myPid());
			        } 
        		});
        
        // Set the adapter for "no" click
        alertDialog.setNegativeButton("No",  null);
        alertDialog.setMessage("Do you want to exit?");
        alertDialog.setTitle("Ice Cream Jump");
        alertDialog.show();
    }
    
    public void requestAd() {
    	// Nothing is posted when cb is null or ads are suppressed. Each posted run either caches
    	// or shows. A call that finds nothing cached only starts caching. A later call that finds
    	// it cached shows it, unless the idle timer is disabled.
    	if (cb != null && !suppressAds)
    	mHandler.post(new Runnable() {
            public void run() {
                if (!cb.hasCachedInterstitial("game over"))
                	cb.cacheInterstitial("game over");
                else 
                {
                	if (!ViewManager.getInstance().gameData.isIdleTimerDisabled) 
                	cb.showInterstitial("game over");
                }
            }
        });
    }
    
    public void adColonyVideo() {
    	mHandler.post(new Runnable() {
            public void run() {
            	// Saves state before the video takes the screen, asks for the video to follow
            	// device orientation, and plays it with the default reward item. If no video can
            	// be shown, the player sees an OK-only dialog instead.
            	if (ApplifierImpact.instance.canShowImpact())
            	{
            		ViewManager.getInstance().saveState();
            		HashMap<String, Object> options = new HashMap<String, Object>();
            		options.put("useDeviceOrientationForVideo", true);

            		ApplifierImpact.instance.setDefaultRewardItemAsRewardItem();
            		ApplifierImpact.instance.showImpact(options);
            	}
            	else
            	{
            		AlertDialog.Builder alertDialog = new AlertDialog.Builder(IceCreamJump.this);
            		alertDialog.setPositiveButton("OK", null);
            		alertDialog.setMessage("No videos available, sorry. Please try again later.");
            		alertDialog.setTitle("Ice Cream Jump");
            		alertDialog.show();
            	}
            }
        });
    }

	@Override
	public void onImpactClose() {
	}

	@Override
	public void onImpactOpen() {
	}

	@Override
	public void onVideoCompleted(String rewardItemKey) {
		// A completed video adds a fixed 100 coins to the pending total.
		ViewManager.getInstance().gameData.coinsToAdd += 100;
	}

	@Override
	public void onVideoStarted() {
	}

	@Override
	public void onCampaignsAvailable() {
	}

	@Override
	public void onCampaignsFetchFailed() {
	}

	public void onV4VCResult(boolean success, String rewardItemKey,
			int quantity) {
		// Only a successful reward adds its quantity; a failed one changes nothing.
		if (success)
		{
			Log.d("IceCreamJump", rewardItemKey);
		    ViewManager.getInstance().gameData.coinsToAdd += quantity;
		}
	}
}
