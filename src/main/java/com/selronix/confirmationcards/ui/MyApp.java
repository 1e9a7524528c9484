package com.selronix.confirmationcards.ui;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.selronix.confirmationcards.R;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.solovyev.android.checkout.Billing;

/**
 * Application class that holds the state shared by all activities: analytics, the one billing
 * object and the reward unlock.
 */
public class MyApp extends Application {


    private static MyApp instance; // singleton of the android.app.Application class
    public static FirebaseAnalytics analytics;
    /**
     * Kept only in memory. It starts false in each new process, unlike the full version flag
     * stored in preferences.
     */
    private boolean rewardUnlocked = false;

    public MyApp() {
        instance = this;
    }


    /**
     * get the application instance from an activity.
     * This is needed to get properties such as billing
     */

    public static MyApp fromActivity(Activity activity) {
        // The cast works only while this class is the application class declared for the app.
        return (MyApp) activity.getApplication();
    }

    // create the only instance of the billing library
    private final Billing billing = new Billing(this, new Billing.DefaultConfiguration() {
        @Override
        public String getPublicKey() {
            return "YOUR_BASE64_PUBLIC_KEY";
        }
    });

    public Billing getBilling() {
        return billing;



    }

    // set reward unlocked state
    public void setRewardUnlocked(boolean unlocked) {
        rewardUnlocked = unlocked;
    }

    // get app version state
    public boolean isFullVersion() {
        SharedPreferences preferences = getSharedPreferences(getString(R.string.appV), MODE_PRIVATE);
        // Defaults to false when the key has never been written.
        return preferences.getBoolean(getString(R.string.sFullVer), false);
    }


    // get reward state
    public boolean isRewardUnlocked() {
        return rewardUnlocked;
    }

    // start the app
    @Override
    public void onCreate() {
        super.onCreate();
        // Activities read this static field directly, and it stays null until this line runs.
        analytics = FirebaseAnalytics.getInstance(this);
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_app_id));

    }

}
