// Stand-in for the Applifier Impact video ad SDK's listener: the callbacks that the game implements.
package com.applifier.impact.android;

public interface IApplifierImpactListener {
    void onImpactClose();
    void onImpactOpen();
    void onVideoCompleted(String rewardItemKey);
    void onVideoStarted();
    void onCampaignsAvailable();
    void onCampaignsFetchFailed();
}
