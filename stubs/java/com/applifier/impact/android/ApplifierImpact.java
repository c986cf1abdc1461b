// Stand-in for the Applifier Impact video ad SDK, which is not rebuilt here: with no network it
// fetches no campaigns, so it never has a video to show.
package com.applifier.impact.android;

import android.app.Activity;

import java.util.Map;

public class ApplifierImpact {
    public static ApplifierImpact instance;

    public ApplifierImpact(Activity activity, String gameId, IApplifierImpactListener listener) {
        instance = this;
    }

    public void changeActivity(Activity activity) {
    }

    public boolean canShowImpact() {
        return false;
    }

    public void setDefaultRewardItemAsRewardItem() {
    }

    public boolean showImpact(Map<String, Object> options) {
        return canShowImpact();
    }
}
