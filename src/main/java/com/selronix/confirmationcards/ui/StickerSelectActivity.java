/*
 * Shows four grids of sticker drawables and hands the tapped drawable's resource id back to the
 * calling activity as its result. Selecting a tab swaps which of four prebuilt adapters the single
 * RecyclerView uses. A tap reports its tab index to onStickerPicked, which either returns the
 * sticker at once or, for the premium tab while locked, opens a prompt offering a rewarded video
 * or a full-version purchase. The chosen id waits in pendingStickerId until the ad listener or
 * purchase listener calls returnSticker, which logs the pick, sets RESULT_OK and finishes.
 */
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
import com.google.android.gms.ads.AdRequest;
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
 * Hosts the grid, the tabs, the rewarded ad and the billing client; the inner adapter's clicks
 * call back into this activity's fields and methods.
 */
public class StickerSelectActivity extends AppCompatActivity {

    /**
     * One adapter per tab, built once in setupRecycler; their identity is later compared with the
     * RecyclerView's current adapter to work out which tab is showing.
     */
    private StickersAdapter stickersAdapter;
    private StickersAdapter angelsStickersAdapter;
    private StickersAdapter bannerStickersAdapter;
    private StickersAdapter premiumStickersAdapter;

    private RecyclerView stickersRecycler;
    /**
     * Created in setupBilling, fed every activity result, and used again in onDestroy and by the
     * purchase button.
     */
    private ActivityCheckout billingClient;
    /**
     * Read only once in onCreate, so a full version bought while this screen is open does not
     * change this flag.
     */
    boolean premiumUnlocked = false;
    /**
     * Set only by onRewarded and checked in the ad listener's onRewardedVideoAdClosed() before the reward unlock is
     * stored.
     */
    boolean rewardEarned = false;
    /**
     * Written by showPremiumPrompt before either dialog button can run, so the ad and purchase
     * listeners return the sticker that opened the prompt.
     */
    int pendingStickerId;

    RewardedVideoAd rewardedAd;
    TabLayout tabLayout;

    // This array will hold all the stickers icons.
    private final int[] mainStickerIds = new int[]{
            R.drawable.sticker_flame_01, R.drawable.sticker_flame_02,
            R.drawable.sticker_flame_03, R.drawable.sticker_dove_01,
            R.drawable.sticker_jhs, R.drawable.sticker_dove_flying,
            R.drawable.sticker_bible_01, R.drawable.sticker_bible_02,
            R.drawable.sticker_bible_03, R.drawable.sticker_bibleopen,
            R.drawable.sticker_cheart, R.drawable.sticker_hostia,
            R.drawable.sticker_wheat, R.drawable.sticker_cross_01,
            R.drawable.sticker_cross_02, R.drawable.sticker_cross_03,
            R.drawable.sticker_sheep, R.drawable.sticker_star_01,
            R.drawable.sticker_candles, R.drawable.sticker_church_01,
            R.drawable.sticker_church_02, R.drawable.sticker_church_03,
            R.drawable.sticker_signpray, R.drawable.sticker_burningcandle,
            R.drawable.sticker_candle_01, R.drawable.sticker_candle_02,
            R.drawable.sticker_candle_03, R.drawable.sticker_rosary_01,
            R.drawable.sticker_rosary_02, R.drawable.sticker_rosary_03,
            R.drawable.sticker_exp03};

    /**
     * Angel and character stickers for tab 1; 31 entries, which in three columns is ten full rows
     * and one row holding a single sticker.
     */
    private final int[] angelStickerIds = new int[]{
            R.drawable.sticker_angel_01, R.drawable.sticker_angel_02,
            R.drawable.sticker_angel_03, R.drawable.sticker_angel_04,
            R.drawable.sticker_angel_05, R.drawable.sticker_angel_06,
            R.drawable.sticker_praying_01, R.drawable.sticker_praying_02,
            R.drawable.sticker_praying_03, R.drawable.sticker_praying_04,
            R.drawable.sticker_praying_05, R.drawable.sticker_praying_06,
            R.drawable.sticker_girl_01, R.drawable.sticker_girl_02,
            R.drawable.sticker_girl_03, R.drawable.sticker_girl_04,
            R.drawable.sticker_girl_05, R.drawable.sticker_girl_06,
            R.drawable.sticker_boy_01, R.drawable.sticker_boy_02,
            R.drawable.sticker_boy_03, R.drawable.sticker_boy_04,
            R.drawable.sticker_boy_05, R.drawable.sticker_boy_06,
            R.drawable.sticker_smiley13, R.drawable.sticker_smiley01,
            R.drawable.sticker_smiley13, R.drawable.sticker_smiley14,
            R.drawable.sticker_smiley17, R.drawable.sticker_smiley18,
            R.drawable.sticker_smiley20};

    /**
     * Banner and shape stickers for tab 2; 27 entries fill exactly nine rows of three.
     */
    private final int[] bannerStickerIds = new int[]{
            R.drawable.sticker_banderindove_01, R.drawable.sticker_banderindove_02,
            R.drawable.sticker_banderindove_03, R.drawable.sticker_banderon_01,
            R.drawable.sticker_banderon_02, R.drawable.sticker_banderon_03,
            R.drawable.sticker_banderin_01, R.drawable.sticker_banderin_02,
            R.drawable.sticker_banderin_03, R.drawable.sticker_conversation_01,
            R.drawable.sticker_conversation_02, R.drawable.sticker_conversation_03,
            R.drawable.sticker_conversation_04, R.drawable.sticker_conversation_05,
            R.drawable.sticker_conversation_06, R.drawable.sticker_conversation_07,
            R.drawable.sticker_conversation_08, R.drawable.sticker_conversation_09,
            R.drawable.sticker_shape01, R.drawable.sticker_shape02,
            R.drawable.sticker_shape03, R.drawable.sticker_shape04,
            R.drawable.sticker_shape05, R.drawable.sticker_shape06,
            R.drawable.sticker_shape07, R.drawable.sticker_shape08,
            R.drawable.sticker_shape09};

    /**
     * Premium stickers for tab 3, the only tab onStickerPicked can gate.
     */
    private final int[] premiumStickerIds = new int[]{
            R.drawable.sticker_premium_dove_01, R.drawable.sticker_premium_dove,
            R.drawable.sticker_premium_dove_02, R.drawable.sticker_premium_flame_01,
            R.drawable.sticker_premium_flame_02, R.drawable.sticker_premium_flame_03,
            R.drawable.sticker_premium_shinycross_01, R.drawable.sticker_premium_shinycross_02,
            R.drawable.sticker_premium_shinycross_03, R.drawable.sticker_premium_grapes,
            R.drawable.sticker_premium_calizbrillante, R.drawable.sticker_premium_breadwheat,
            R.drawable.sticker_premium_church, R.drawable.sticker_premium_papers,
            R.drawable.sticker_premium_rosarypapers, R.drawable.sticker_premium_bible,
            R.drawable.sticker_premium_caliz, R.drawable.sticker_premium_copa,
            R.drawable.sticker_bibleopen, R.drawable.sticker_premium_dovechalice,
            R.drawable.sticker_premium_candle, R.drawable.sticker_premium_chalice_01,
            R.drawable.sticker_premium_chalice_02, R.drawable.sticker_premium_chalice_03,
            R.drawable.sticker_premium_chalice_04, R.drawable.sticker_premium_chalice_05,
            R.drawable.sticker_premium_chalice_06
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sampled before the views are built; the premium check in onStickerPicked uses this value
        // for the rest of the activity's life.
        premiumUnlocked = MyApp.fromActivity(this).isFullVersion();
        // Set the content layout
        setContentView(R.layout.activity_select_sticker);

        //Show the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Remove the elevation
        getSupportActionBar().setElevation(0.0F);
        // Must run before setupTabs, because setupRecycler is where tabLayout is assigned;
        // reversing the two would call a method on a null field.
        setupRecycler();
        setupTabs();
        setupBilling();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each activity result goes to the billing client before the superclass handles it.
        billingClient.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Tab 3 is the premium tab; e.g. a tap there with neither premiumUnlocked nor a stored reward
     * unlock opens the prompt, while a tap on tabs 0 to 2 always returns the sticker directly.
     */
    private void onStickerPicked(int stickerId, int currentTabPosition) {
        // if full version is unlocked OR (current tab isn't the premium tab) OR reward is already unlocked, return the sticker
        if (currentTabPosition == 3 && !premiumUnlocked && !MyApp.fromActivity(this).isRewardUnlocked()) {
            showPremiumPrompt(stickerId);
        } else {
            returnSticker(stickerId);
        }
    }


    /**
     * Builds a long, vertically centred toast from a custom layout so the message appears beside
     * an info icon.
     */
    private void showToast(String message) {
        // Inflate the custom toast layout
        View layout = getLayoutInflater().inflate(R.layout.custom_toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
        // Set the toast text
        TextView text = (TextView) layout.findViewById(R.id.toastmsg);
        text.setText(message);
        //Set the image of icon
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(android.R.drawable.ic_menu_info_details);
        //Create and show the toast
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Offers two ways past the premium lock; both buttons close this dialog before starting their
     * own flow.
     */
    private void showPremiumPrompt(int stickerId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.premium_sticker));
        builder.setMessage(getString(R.string.premium_sticker_description));
        builder.setCancelable(true);
        // Stored here because the ad and purchase callbacks run later and receive no sticker id of
        // their own.
        pendingStickerId = stickerId;
        builder.setNeutralButton(getString(R.string.premium_watch_video), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                showRewardedAd();
            }
        });
        builder.setPositiveButton(getString(R.string.premium_get_full_version), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The purchase listener runs returnSticker with the pending id, so after a
                // purchase the user still gets the sticker they tapped.
                billingClient.startPurchaseFlow("inapp", getString(R.string.sku), null, new PurchaseListener());
            }
        });
        builder.create().show();
    }


    /**
     * Ends the screen: the sticker's resource entry name, such as sticker_flame_01, goes to
     * analytics, and the raw drawable id goes back under the extra_sticker_id key.
     */
    private void returnSticker(int stickerId) {
        // Log the sticker name
        Bundle stickerName = new Bundle();
        String resourceKey = getResources().getResourceEntryName(stickerId);
        stickerName.putString("sticker_name", resourceKey);
        MyApp.analytics.logEvent("sticker_selected", stickerName);
        // Create a new Intent and add the stickerId to it
        Intent stickerIntent = new Intent();
        stickerIntent.putExtra("extra_sticker_id", stickerId);
        // Set the result, add the intent, and finish the activity
        setResult(RESULT_OK, stickerIntent);
        // Finishing here closes the picker, so any callback that calls this method also closes the
        // screen.
        finish();
    }

    /**
     * Builds a three-column grid and four adapters, then shows the main stickers first to match
     * the tab that starts selected.
     */
    private void setupRecycler() {
        stickersRecycler = (RecyclerView) findViewById(R.id.stickers_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        stickersRecycler.setLayoutManager(layoutManager);
        // Fixed size is valid because a sticker's cell size never depends on the adapter's
        // contents.
        stickersRecycler.setHasFixedSize(true);

        tabLayout = (TabLayout) findViewById(R.id.tabLayoutSticker);

        // Each int array is boxed into its own list because the adapter takes a List<Integer>; the
        // same pattern repeats for the other three tabs.
        List<Integer> stickerIds = new ArrayList<>(mainStickerIds.length);
        for (int id : mainStickerIds) {
            stickerIds.add(id);
        }

        List<Integer> angelStickerIds = new ArrayList<>(this.angelStickerIds.length);
        for (int id : this.angelStickerIds) {
            angelStickerIds.add(id);
        }

        List<Integer> bannerStickerIds = new ArrayList<>(this.bannerStickerIds.length);
        for (int id : this.bannerStickerIds) {
            bannerStickerIds.add(id);
        }

        List<Integer> premiumStickerIds = new ArrayList<>(this.premiumStickerIds.length);
        for (int id : this.premiumStickerIds) {
            premiumStickerIds.add(id);
        }

        stickersAdapter = new StickersAdapter(stickerIds, this);

        angelsStickersAdapter = new StickersAdapter(angelStickerIds, this);

        bannerStickersAdapter = new StickersAdapter(bannerStickerIds, this);

        premiumStickersAdapter = new StickersAdapter(premiumStickerIds, this);

        // Tab 0 shows at start; later swaps happen only in the tab listener.
        stickersRecycler.setAdapter(stickersAdapter);

    }

    /**
     * Creates the billing client from the application's billing object and makes two calls on it;
     * the inline comment gives their order.
     */
    private void setupBilling() {
        billingClient = Checkout.forActivity(this, MyApp.fromActivity(this).getBilling());
        // Start billing, then load the purchases
        billingClient.start();
        billingClient.loadInventory(Inventory.Request.create().loadAllPurchases(), new BillingListener());
    }

    /**
     * Only the listener's onTabSelected() does work: it maps the tab index to an adapter, with 0 main, 1
     * angels, 2 banners and 3 premium; an index outside 0 to 3 leaves the current adapter showing.
     */
    private void setupTabs() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        stickersRecycler.setAdapter(stickersAdapter);
                        break;
                    case 1:
                        stickersRecycler.setAdapter(angelsStickersAdapter);
                        break;
                    case 2:
                        stickersRecycler.setAdapter(bannerStickersAdapter);
                        break;
                    case 3:
                        stickersRecycler.setAdapter(premiumStickersAdapter);
                        break;
                }
            }

            // These two callbacks are left empty, so no other tab event changes the grid.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * A fresh rewarded ad is requested on every call, and a progress dialog covers the screen
     * until the listener reacts to a load or a failure.
     */
    private void showRewardedAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load the rewarded video ad.
        rewardedAd.loadAd(getString(R.string.banner_rewarded_ad_unit_id),
                adRequest);
        AlertDialog.Builder progressBuilder = new AlertDialog.Builder(this);
        progressBuilder.setView(R.layout.progress);
        progressBuilder.setCancelable(false);
        final Dialog progressDialog = progressBuilder.create();
        progressDialog.show();
        // Cancelling the progress dialog hands this activity to the ad object through its destroy()
        // method.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                rewardedAd.destroy(StickerSelectActivity.this);
            }
        });
        // Of this listener's callbacks, only onRewarded, onRewardedVideoAdLoaded(), onRewardedVideoAdClosed() and the load-failure callback do
        // any work.
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Removes the progress dialog before calling rewardedAd.show().
                progressDialog.dismiss();
                rewardedAd.show();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Only sets the flag; storing the unlock and returning the sticker wait for onRewardedVideoAdClosed().
                rewardEarned = true;
            }

            @Override
            public void onRewardedVideoAdOpened() {
                // Optional
            }

            @Override
            public void onRewardedVideoStarted() {
                // Optional
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Unlock the premium stickers only once the reward was earned
                if (rewardEarned) {
                    // Storing the unlock makes later premium taps pass the isRewardUnlocked check
                    // in onStickerPicked without another ad.
                    MyApp.fromActivity(StickerSelectActivity.this).setRewardUnlocked(true);
                    rewardedAd.destroy(getApplicationContext());
                    // Without a prior reward, onRewardedVideoAdClosed() does nothing and the picker stays open.
                    returnSticker(pendingStickerId);
                }

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                // Optional
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Optional
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // On a load failure the progress dialog is removed, the failure goes to analytics,
                // and the user sees a toast; nothing is unlocked and no sticker is returned.
                progressDialog.dismiss();
                MyApp.analytics.logEvent("ad_reward_failed", null);
                showToast(getString(R.string.toast_failed_load_ad));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The billing client is closed before the superclass finishes destruction.
        billingClient.stop();
        super.onDestroy();
    }

    /**
     * The up arrow in the action bar acts like the system back key, leaving without setting a
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to a click on the back button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Displays one list of drawable ids; the same class serves all four tabs, and only the list
     * given to the constructor differs.
     */
    class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.StickerViewHolder> {

        private final List<Integer> stickerIds;
        private final Context context;
        private final LayoutInflater inflater;

        /**
         * The list is kept, not copied, so its size and order decide which id each grid position
         * maps to.
         */
        StickersAdapter(List<Integer> stickerIds, Context context) {
            this.stickerIds = stickerIds;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.sticker_item, parent, false);
            return new StickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position) {
            // Loads the drawable for this position, e.g. position 0 on the main tab shows
            // sticker_flame_01.
            holder.stickerImage.setImageDrawable(ContextCompat.getDrawable(context, getStickerId(position)));
        }

        @Override
        public int getItemCount() {
            return stickerIds.size();
        }

        /**
         * Position 2 of the angels list, for example, yields sticker_angel_03.
         */
        private int getStickerId(int position) {
            return stickerIds.get(position);
        }

        /**
         * Holds one cell's image and attaches the click handler when the cell is created, not on
         * every bind.
         */
        class StickerViewHolder extends RecyclerView.ViewHolder {

            ImageView stickerImage;

            StickerViewHolder(View itemView) {
                super(itemView);
                stickerImage = (ImageView) itemView.findViewById(R.id.sticker_image);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tab index is inferred by comparing the grid's current adapter with
                        // the four fields, e.g. the premium adapter gives 3; any other adapter
                        // leaves it at 0.
                        int tabPosition = 0;
                        //Check what sticker adapter is set to decide what current tab index is
                        if (stickersRecycler.getAdapter() != stickersAdapter) {
                            if (stickersRecycler.getAdapter() == angelsStickersAdapter) {
                                tabPosition = 1;
                            } else if (stickersRecycler.getAdapter() == bannerStickersAdapter) {
                                tabPosition = 2;
                            } else if (stickersRecycler.getAdapter() == premiumStickersAdapter) {
                                tabPosition = 3;
                            }
                        }
                        int adapterPosition = getAdapterPosition();

                        // A negative position is ignored, so a tap that has no valid position
                        // reaches neither onStickerPicked nor returnSticker.
                        if (adapterPosition >= 0) {
                            onStickerPicked(getStickerId(adapterPosition), tabPosition);
                        }

                    }
                });
            }
        }
    }

    /**
     * Passed when the billing client is set up; its callback ignores the product data it receives.
     */
    private class BillingListener implements Inventory.Callback {
        @Override
        public void onLoaded(Inventory.Products products) {
        }
    }

    /**
     * Handles a completed purchase of the full-version item started from the premium prompt.
     */
    private class PurchaseListener extends EmptyRequestListener<Purchase> {

        @Override
        public void onSuccess(Purchase purchase) {
            // The full-version flag is stored in a private preferences file, with both the file
            // name and the key taken from string resources.
            SharedPreferences mprefs = getSharedPreferences(getString(R.string.appV), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mprefs.edit();
            editor.putBoolean(getString(R.string.sFullVer), true);
            editor.apply();
            MyApp.analytics.logEvent("full_version_purchased", null);
            // Returns the sticker that opened the prompt, which also closes this screen.
            returnSticker(pendingStickerId);
        }
    }
}
