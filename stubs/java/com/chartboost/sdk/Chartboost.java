// Stand-in for the Chartboost ad SDK, which is not rebuilt here: it has no network and no ad
// content, so caching only marks a location as cached; the delegate decides every request and
// display and hears the answer. It never opens a view.
package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static Chartboost shared;
    private ChartboostDelegate delegate;
    private final Set<String> cached = new HashSet<String>();

    public static Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.delegate = delegate;
    }

    public void startSession() {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public boolean onBackPressed() {
        return false;
    }

    public boolean hasCachedInterstitial(String location) {
        return cached.contains(location);
    }

    public void cacheInterstitial(String location) {
        if (delegate.shouldRequestInterstitial(location)) {
            cached.add(location);
            delegate.didCacheInterstitial(location);
        }
    }

    public void showInterstitial(String location) {
        if (cached.contains(location) && delegate.shouldDisplayInterstitial(location)) {
            cached.remove(location);
            delegate.didShowInterstitial(location);
        }
    }
}
