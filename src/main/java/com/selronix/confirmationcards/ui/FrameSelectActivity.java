package com.selronix.confirmationcards.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selronix.confirmationcards.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;

/**
 * Lets the user pick a frame or background from three tabs and opens EditActivity with it. In the
 * basic version the Frames and Backgrounds tabs go through openFrameAfterAd, and premium frames
 * need a rewarded video or a purchase. In the full version every tab opens the editor directly.
 */
public class FrameSelectActivity extends AppCompatActivity {


    TabLayout tabLayout;
    private RecyclerView framesRecyclerView;

    // Ads
    private InterstitialAd interstitialAd;
    RewardedVideoAd rewardedAd;

    // Billing
    private ActivityCheckout billingClient; // billing checkout bound to this activity

    // App version: true for full version, false for basic
    boolean fullVersion = false;
    /**
     * Set by onRewarded and read in the listener's onRewardedVideoAdClosed(). Premium frames are unlocked only when it
     * is true.
     */
    boolean rewardEarned = false;
    /**
     * Set in showPremiumDialog before either option is offered. The reward and purchase callbacks
     * run later and use only this field to know which frame to open. It holds the shifted id from
     * the adapter list.
     */
    int pendingFrameId; // frameId of pending reward/paid action


    /* One adapter per tab of the recycler view.
    Each one holds its own set of images, so switching tabs
    only swaps the adapter set on the recycler view. */
    private FrameAdapter frameAdapter;
    private FrameAdapter backgroundAdapter;
    private FrameAdapter premiumAdapter;


    // List of frames shown in Frames tab
    private final int[] frameDrawables = new int[]{
            R.drawable.frame_marcocruz_02,
            R.drawable.frame_marcocruz_03,
            R.drawable.frame_wheat_01,
            R.drawable.frame_wheat_02,
            R.drawable.frame_wheat_03,
            R.drawable.frame_wheat_04,
            R.drawable.frame_marcocruz_01,
            R.drawable.frame_marcocruz_04,
            R.drawable.frame_circler_01,
            R.drawable.frame_circler_02,
            R.drawable.frame_circler_03,
            R.drawable.frame_circler_04,
            R.drawable.frame_simplecircle_01,
            R.drawable.frame_simplecircle_02,
            R.drawable.frame_simplecircle_03,
            R.drawable.frame_simplecircle_04,
    };


    // List of frames shown in Backgrounds tab
    private final int[] backgroundDrawables = new int[]{
            R.drawable.fondo_dove_01,
            R.drawable.fondo_dove_02,
            R.drawable.fondo_lava_01,
            R.drawable.fondo_lava_02,
            R.drawable.fondo_lava_03,
            R.drawable.fondo_lava_04,
            R.drawable.fondo_dove_03,
            R.drawable.fondo_dove_04,
            R.drawable.fondo_shinycross_01,
            R.drawable.fondo_shinycross_02,
            R.drawable.fondo_shinycross_03,
            R.drawable.fondo_shinycross_04,
            R.drawable.fondo_drawn_01,
            R.drawable.fondo_drawn_02,
    };

    // List of frames in Premium tab
    private final int[] premiumFrameDrawables = new int[]{
            R.drawable.frame_premium_crosses_01,
            R.drawable.frame_premium_crosses_02,
            R.drawable.frame_premium_crosses_03,
            R.drawable.frame_premium_crosses_04,

            R.drawable.frame_premium_elegant_01,
            R.drawable.frame_premium_elegant_02,

            R.drawable.frame_premium_candledoves_01,
            R.drawable.frame_premium_candledoves_02,

            R.drawable.frame_premium_cruz_01,
            R.drawable.frame_premium_cruz_02,
            R.drawable.frame_premium_cruz_03,
            R.drawable.frame_premium_cruz_04,

            R.drawable.frame_premium_circle_01,
            R.drawable.frame_premium_circle_02,
            R.drawable.frame_premium_circle_03,
            R.drawable.frame_premium_circle_04,
    };


    /* selectFrame is called from FrameViewHolder */


    private void selectFrame(final int frameId, int selectedTab) {
        final boolean isFrame;
        // Tab 0 is Frames, 1 Backgrounds and 2 Premium, as in setupTabs and the click handler.
        // Although default is written before case 2, a value of 2 still matches case 2. Default
        // takes 1 and any other value.
        switch (selectedTab) {

            case 0: // Frames
                if (fullVersion) {
                    launchEditor(frameId, true);
                } else {
                    openFrameAfterAd(frameId, true);
                }
                break;

            // Opens with isFrame false; apart from that this branch behaves like tab 0.
            default: // Frames, background
                isFrame = false;
                if (fullVersion) {
                    launchEditor(frameId, isFrame);
                } else {
                    openFrameAfterAd(frameId, isFrame);
                }
                break;

            case 2: // Frames, premium
                isFrame = true;
                // Premium needs either the purchased full version or the reward unlock in MyApp.
                // That unlock is kept in memory and is lost when the process ends.
                if (fullVersion || MyApp.fromActivity(this).isRewardUnlocked()) {
                    launchEditor(frameId, isFrame);
                } else {
                    showPremiumDialog(frameId);
                }
                break;
        }
    }

    /**
     * Only reached when fullVersion is false, which is also the only case in which onCreate
     * created interstitialAd. When isLoaded() returns true, the editor launch waits for the listener's
     * onAdClosed() callback. Otherwise the editor opens at once without an ad.
     */
    private void openFrameAfterAd(final int frameId, final boolean isFrame) {
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAd = null;
                    launchEditor(frameId, isFrame);
                }
            });
        } else {
            launchEditor(frameId, isFrame);
        }
    }


    /**
     * Shows msg in the custom toast layout with an info icon, centered vertically and for the long
     * duration. Used when a rewarded ad fails to load.
     */
    private void showToast(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.toastmsg);
        text.setText(msg);

        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(android.R.drawable.ic_menu_info_details);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    /**
     * Logs the chosen frame, then starts EditActivity and finishes this activity, so Back from the
     * editor does not return to the picker.
     */
    private void launchEditor(int frameId, boolean isFrame) {

        Bundle bundle = new Bundle();
        bundle.putString("frame_name", getResources().getResourceEntryName(frameId - 1));
        MyApp.analytics.logEvent("frame_selected", bundle);

        Intent resultIntent = new Intent(this, EditActivity.class);
        // The adapter lists store each drawable id plus one (see setupRecyclerViews). Subtracting
        // one passes EditActivity the id from the drawable arrays: a list value of N+1 is sent as
        // N.
        resultIntent.putExtra("extra_frame_id", frameId - 1);
        resultIntent.putExtra("is_frame", isFrame);
        startActivity(resultIntent);
        finish();
    }


    /**
     * Offers two ways to open a premium frame: watching a rewarded video or buying the full
     * version. Both finish later in callbacks, so the frame is kept in pendingFrameId.
     */
    private void showPremiumDialog(final int frameId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.premium_frame));
        builder.setMessage(getString(R.string.premium_frame_description));
        builder.setCancelable(true);
        pendingFrameId = frameId;

        builder.setNeutralButton(getString(R.string.premium_watch_video), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                showRewardedAd();
            }
        });

        // The purchase request takes PurchaseSuccessCallback, which stores the full version flag
        // and then opens the pending frame.
        builder.setPositiveButton(getString(R.string.premium_get_full_version), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                // Launch the in-app purchase workflow
                billingClient.startPurchaseFlow("inapp", getString(R.string.sku),
                        null, new PurchaseSuccessCallback()
                );
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Passed to the purchase request in showPremiumDialog. Its onSuccess() writes the same preference file
     * and key that MyApp.isFullVersion reads, so later screens start in the full version. This
     * activity's own fullVersion field is not updated.
     */
    private class PurchaseSuccessCallback extends EmptyRequestListener<Purchase> {

        @Override
        public void onSuccess(Purchase purchase) {
            // Save full version state to Shared preferences
            SharedPreferences preferences = getSharedPreferences(getString(R.string.appV), MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // MainActivity's purchase query writes the same key. apply() stores asynchronously, so
            // the editor can start before the write reaches disk.
            editor.putBoolean(getString(R.string.sFullVer), true);
            editor.apply();

            // log event to Firebase
            MyApp.analytics.logEvent("full_version_purchased", null);
            // redirect to editor
            launchEditor(pendingFrameId, true);
        }
    }


    //Adapters for recycler views
    class FrameAdapter extends RecyclerView.Adapter {
        /**
         * The list is kept as passed, not copied, and holds ids already shifted by one.
         */
        private final List<Integer> frameIds; // Frame drawableId array
        private final Context context;
        private final LayoutInflater inflater;


        FrameAdapter(List<Integer> drawables, Context context) {
            frameIds = drawables;
            this.context = context;
            inflater = LayoutInflater.from(context);

        }

        private int getFrameId(int position) {
            return frameIds.get(position);
        }

        @Override
        public int getItemCount() {
            return frameIds.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return createHolder(parent, type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFrame((FrameViewHolder) holder, position);
        }

        public void bindFrame(FrameViewHolder holder, int position) {
            holder.frameImage.setImageDrawable(ContextCompat.getDrawable(context, getFrameId(position) - 1));
        }

        public FrameViewHolder createHolder(final ViewGroup parent, int type) {
            return new FrameViewHolder(inflater.inflate(R.layout.frame_item, parent, false));
        }

        // Shows one frame image and opens it on click
        class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView frameImage;

            FrameViewHolder(View itemView) {
                super(itemView);
                frameImage = (ImageView) itemView.findViewById(R.id.frame_image);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One RecyclerView is shared by all three tabs, so the tab is worked out
                        // from which adapter it currently holds. If none of the three matches, tab
                        // 0 is assumed.
                        int selectedTab = 0;
                        if (framesRecyclerView.getAdapter() != frameAdapter) {
                            if (framesRecyclerView.getAdapter() == backgroundAdapter) {
                                selectedTab = 1;
                            } else if (framesRecyclerView.getAdapter() == premiumAdapter) {
                                selectedTab = 2;
                            }
                        }
                        int adapterPosition = getAdapterPosition();
                        // A negative value from getAdapterPosition() is skipped rather than used as an index into
                        // frameIds.
                        if (adapterPosition >= 0) {
                            selectFrame(getFrameId(adapterPosition), selectedTab);
                        }
                    }
                });

            }

        }
    }


    //set recyclers, adapters and tabs.
    private void setupRecyclerViews() {


        framesRecyclerView = (RecyclerView) findViewById(R.id.frames_recycler_view);
        // Two columns per row for all three tabs.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        // Specify the recyclerView's layout
        framesRecyclerView.setLayoutManager(mLayoutManager);
        framesRecyclerView.setHasFixedSize(true);
        // tabLayout is assigned here and setupTabs depends on it, so this method must run first.
        tabLayout = (TabLayout) findViewById(R.id.tabLayoutFrame);


        //Changing array of int for List of Ids
        List<Integer> frames = new ArrayList<>(frameDrawables.length); // Frame drawableId array

        // Every id is stored plus one. launchEditor subtracts one before passing it on, so all
        // three lists must keep the same shift.
        for (int id : frameDrawables) {
            frames.add(id + 1);
        }

        List<Integer> backgrounds = new ArrayList<>(backgroundDrawables.length); // Frame drawableId array

        for (int id : backgroundDrawables) {
            backgrounds.add(id + 1);
        }
        List<Integer> premiumFrames = new ArrayList<>(premiumFrameDrawables.length); // Frame drawableId array

        for (int id : premiumFrameDrawables) {
            premiumFrames.add(id + 1);
        }


        // All three adapters are built once and kept. Switching tabs only swaps which one the view
        // holds. The Frames adapter is shown first to match tab 0.
        frameAdapter = new FrameAdapter(frames, this);
        backgroundAdapter = new FrameAdapter(backgrounds, this);
        premiumAdapter = new FrameAdapter(premiumFrames, this);
        framesRecyclerView.setAdapter(frameAdapter);

    }

    private void setupTabs() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                RecyclerView.Adapter adapter;
                // 0, 1 and 2 map to the same adapters the click handler compares against. Any
                // other value returns and leaves the current adapter in place.
                switch (tab.getPosition()) {
                    case 0:
                        adapter = frameAdapter;
                        break;
                    case 1:
                        adapter = backgroundAdapter;
                        break;
                    case 2:
                        adapter = premiumAdapter;
                        break;
                    default:
                        return;
                }
                framesRecyclerView.setAdapter(adapter);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {


            }
        });
    }

    /**
     * Interstitials are loaded only in the basic version. With the full version, interstitialAd is
     * never created.
     */
    private void maybeLoadInterstitial() {
        if (!fullVersion) {
            loadInterstitialAd();
        }
    }


    private void loadInterstitialAd() {
        // Create the InterstitialAd and set the adUnitId.
        interstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        interstitialAd.setAdUnitId(getString(R.string.intersticial_ad_unit_id));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);

    }


    /**
     * Requests a rewarded video and covers the screen with a progress dialog until the ad loads or
     * fails. A new instance is fetched on every call.
     */
    private void showRewardedAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());
        // Defined in res/values/strings.xml
        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedAd.loadAd(getString(R.string.banner_rewarded_ad_unit_id),
                adRequest);

        // Show dialog to user while the rewarded ad is being fetched
        AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(this);
        progressDialogBuilder.setView(R.layout.progress);
        // Back and outside taps do not dismiss the dialog. It closes only from the listener's onRewardedVideoAdLoaded()
        // or from the failure callback.
        progressDialogBuilder.setCancelable(false);
        final Dialog progressDialog = progressDialogBuilder.create();

        progressDialog.show();
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                rewardedAd.destroy(getApplicationContext());
            }
        });


        // Show the ad once loaded, or an error message if it failed to load
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Only records the reward; the unlock and editor launch wait for onRewardedVideoAdClosed().
                rewardEarned = true;
            }

            @Override
            public void onRewardedVideoAdOpened() {
                // no need to implement here
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // no need to implement here
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // if the reward was earned, unlock premium frames and open the pending one
                if (rewardEarned) {
                    // The unlock is held only in MyApp's memory, so premium stays open until the
                    // process ends. The pending frame always opens as a frame.
                    MyApp.fromActivity(FrameSelectActivity.this).setRewardUnlocked(true);
                    rewardedAd.destroy(getApplicationContext());
                    launchEditor(pendingFrameId, true);
                }
            }

            @Override
            public void onRewardedVideoStarted() {
                // no need to implement here
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                // The progress dialog is no longer needed once the ad is loaded
                progressDialog.dismiss();
                rewardedAd.show();
            }

            // On failure the pending frame is not opened; the user stays on the picker and sees a
            // toast.
            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // The progress dialog is no longer needed once the ad fails to load
                progressDialog.dismiss();

                // log event to Firebase
                MyApp.analytics.logEvent("ad_reward_failed", null);

                String msg = getString(R.string.toast_failed_load_ad);
                showToast(msg);
            }

            @Override
            public void onRewardedVideoCompleted() {
                // no need to implement here
            }
        });
    }

    /**
     * Creates the checkout from the single billing object in MyApp. onActivityResult and onDestroy
     * both use billingClient directly, so this has to run in onCreate.
     */
    private void setupBilling() {
        billingClient = Checkout.forActivity(this, MyApp.fromActivity(this).getBilling());
        billingClient.start();
        billingClient.loadInventory(Inventory.Request.create().loadAllPurchases(), new PurchaseUpdateListener());


    }


    /**
     * Its callback ignores the result. In this activity the full version flag is written only by
     * PurchaseSuccessCallback.
     */
    private class PurchaseUpdateListener implements Inventory.Callback {

        @Override
        public void onLoaded(Inventory.Products products) {
            // Purchases are handled by PurchaseSuccessCallback
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed to the checkout before super.
        billingClient.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isFullVersion = MyApp.fromActivity(this).isFullVersion();
        setContentView(R.layout.activity_frame_select);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0F);

        // Must be set before maybeLoadInterstitial, which reads it. It is read only once, so a
        // purchase made here does not change it for this instance.
        fullVersion = isFullVersion;
        maybeLoadInterstitial();
        // setupRecyclerViews finds tabLayout, so it has to run before setupTabs.
        setupRecyclerViews();
        setupTabs();
        setupBilling();

    }


    @Override
    protected void onDestroy() {
        billingClient.stop();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves like Back.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
