// Stand-in for Google Mobile Ads (not served here): callbacks of a banner or interstitial ad.
// Every callback is a no-op, so a caller overrides only the ones it needs.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
