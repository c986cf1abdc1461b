// Stand-in for the Chartboost ad SDK's delegate: the callbacks that the game implements.
package com.chartboost.sdk;

public interface ChartboostDelegate {
    boolean shouldDisplayInterstitial(String location);
    boolean shouldRequestInterstitial(String location);
    boolean shouldRequestInterstitialsInFirstSession();
    boolean shouldRequestMoreApps();
    boolean shouldDisplayLoadingViewForMoreApps();
    boolean shouldDisplayMoreApps();
    void didCacheInterstitial(String location);
    void didCacheMoreApps();
    void didClickInterstitial(String location);
    void didClickMoreApps();
    void didCloseInterstitial(String location);
    void didCloseMoreApps();
    void didDismissInterstitial(String location);
    void didDismissMoreApps();
    void didFailToLoadInterstitial(String location);
    void didFailToLoadMoreApps();
    void didShowInterstitial(String location);
    void didShowMoreApps();
}
