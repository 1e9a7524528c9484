// Stand-in for Google Mobile Ads (not served here): the entry point. It keeps the app id and hands
// out rewarded video ads that always fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {

    private static String appId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    /** A new rewarded video ad on every call. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new StandInRewardedVideoAd();
    }

    /**
     * Loads on the main looper, then reports loaded. show() plays the ad in one posted main-looper
     * step: opened, started, completed, rewarded, closed.
     */
    private static final class StandInRewardedVideoAd implements RewardedVideoAd {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loaded = true;
                    if (listener != null) {
                        listener.onRewardedVideoAdLoaded();
                    }
                }
            });
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each step checks the listener again, since a callback may destroy the ad.
                    if (listener != null) {
                        listener.onRewardedVideoAdOpened();
                    }
                    if (listener != null) {
                        listener.onRewardedVideoStarted();
                    }
                    if (listener != null) {
                        listener.onRewardedVideoCompleted();
                    }
                    if (listener != null) {
                        listener.onRewarded(new RewardItem() {
                            @Override
                            public String getType() {
                                return "coins";
                            }

                            @Override
                            public int getAmount() {
                                return 1;
                            }
                        });
                    }
                    if (listener != null) {
                        listener.onRewardedVideoAdClosed();
                    }
                }
            });
        }

        @Override
        public void destroy(Context context) {
            listener = null;
            loaded = false;
        }
    }
}
