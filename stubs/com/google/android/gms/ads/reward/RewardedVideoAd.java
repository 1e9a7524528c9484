// Stand-in for Google Mobile Ads (not served here): a rewarded video ad, got from
// MobileAds.getRewardedVideoAdInstance(context). It always fills.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {

    /** Loads on the main looper, then reports onRewardedVideoAdLoaded. */
    void loadAd(String adUnitId, AdRequest request);

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    boolean isLoaded();

    /** Plays a loaded ad: opened, started, completed, rewarded, closed, each posted in turn. */
    void show();

    /** Drops the listener, so no later step is heard. */
    void destroy(Context context);
}
