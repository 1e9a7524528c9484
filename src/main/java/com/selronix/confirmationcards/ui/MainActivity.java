/*
 * Home screen of the app. Its four buttons open frame selection, the storage-gated gallery, an
 * about dialog and a share chooser. On creation it sets the first-run preferences once, starts a
 * billing checkout and loads all purchases. The inventory callback writes the full-version flag
 * into the same preference file and key that MyApp.isFullVersion reads, and FrameSelectActivity
 * checks that flag when it starts. billingClient is started in onCreate and stopped in onDestroy,
 * and permission results are routed through EasyPermissions.
 */
package com.selronix.confirmationcards.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selronix.confirmationcards.R;

import hotchemi.android.rate.AppRate;

import java.util.List;
import java.util.Random;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {


    private ActivityCheckout billingClient; // billing checkout bound to this activity
    /**
     * openGallery needs both entries granted, and the same array is passed when the permissions
     * are requested.
     */
    final String[] storagePermissions =  {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    }; // permissions required to access external storage

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // do nothing
    }

    /**
     * When the user has chosen not to be asked again, a new request would not show a prompt, so
     * the app settings screen is offered instead.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // offer the app settings if a permission was permanently denied
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {

            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Runs on every launch and overwrites the stored full-version flag with the current purchase
     * state, so an sku no longer reported as purchased turns the app back to the basic version.
     */
    private class PurchaseQueryListener implements Inventory.Callback {
        @Override
        public void onLoaded(Inventory.Products result) {

            // Get all in-app purchases
            Inventory.Product product = result.get("inapp");
            // When product.supported is false nothing is written, and the stored flag keeps its previous value.
            if (!product.supported) {
                // do nothing
                return;
            }

            SharedPreferences.Editor editor;

            // If user has valid sku, app version is set as full version.
            // Any other in-app purchases with a different sku are ignored.
            if (product.isPurchased(getString(R.string.sku))) {
                // Both branches open the same file and key, so the only difference is the stored
                // value; editor.apply() below commits either one.
                editor = getSharedPreferences(getString(R.string.appV), MODE_PRIVATE).edit();
                editor.putBoolean(getString(R.string.sFullVer), true);
            } else {
                editor = getSharedPreferences(getString(R.string.appV), MODE_PRIVATE).edit();
                editor.putBoolean(getString(R.string.sFullVer), false);
            }
            editor.apply();
        }
    }


    /**
     * show about dialog with the version
     */
    protected void showAboutDialog() {
        View layout = getLayoutInflater().inflate(R.layout.dialog_about, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getString(R.string.app_name) + " 1.3.3.0");
        builder.setMessage(R.string.maindescription);
        builder.setView(layout);
        builder.create();
        builder.show();
    }

    /**
     * nextInt(10000000) yields 0 to 9999999, and %07d left-pads with zeros so the result always
     * has seven characters, e.g. 42 becomes "0000042".
     */
    public String generateRandomCode() {
        Random random = new Random();
        int randomNumber = random.nextInt(10000000);
        return String.format("%07d", randomNumber);


    }



    private void setupBilling() {
        billingClient = Checkout.forActivity(this, MyApp.fromActivity(this).getBilling());
        billingClient.start();
        billingClient.loadInventory(Inventory.Request.create().loadAllPurchases(), new PurchaseQueryListener());
    }


    //on first run generate a random number and save it to shared data
    private void initFirstRunPrefs() {

        // get saved state
        SharedPreferences prefs = getSharedPreferences(getString(R.string.appV), MODE_PRIVATE);
        // A missing key defaults to true, so the code below runs only on the first launch; after
        // false is stored, the random code is never regenerated.
        boolean firstRun = prefs.getBoolean(getString(R.string.sFirstRun), true);


        // Save states to shared preferences for the first time
        if (firstRun) {

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(getString(R.string.sFirstRun), false);
            String rand = generateRandomCode();
            editor.putString(getString(R.string.sRandom), rand);
            editor.apply();
        }

    }

    /**
     * The thresholds are 1 install day, 3 launches and a 5-day remind interval; monitor() records
     * this launch before the check decides whether to show the dialog.
     */
    private void initRateDialog() {
        AppRate.with(this)
                .setInstallDays(1)
                .setLaunchTimes(3)
                .setRemindInterval(5)
                .monitor();

        AppRate.showRateDialogIfMeetsConditions(this);
    }


    /**
     * 113 must match the request code passed to requestPermissions below; once both permissions
     * are granted, EasyPermissions calls this method again and the hasPermissions branch opens the
     * gallery.
     */
    @AfterPermissionGranted(113)
    private void openGallery() {
        if (EasyPermissions.hasPermissions(this, storagePermissions)) {
            Intent launchGalleryIntent = new Intent(this, CreationSelectActivity.class);
            startActivity(launchGalleryIntent);

        } else {
            // request permissions
            EasyPermissions.requestPermissions(this, getString(R.string.permission_rationale),
                    113, storagePermissions);
        }
    }


    private void bindButtons() {

        findViewById(R.id.bcreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // MainActivity stays on the back stack; FrameSelectActivity finishes itself once
                // it launches the editor, so Back from the editor returns here.
                Intent launchEditIntent = new Intent(MainActivity.this, FrameSelectActivity.class);
                startActivity(launchEditIntent);

            }
        });

        findViewById(R.id.bgallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        findViewById(R.id.binfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAboutDialog();
            }
        });

        findViewById(R.id.bshare_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

    }

    private void shareApp() {

        // The package name makes the shared store link point to whichever build is installed.
        String package_name = getApplicationContext().getPackageName();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        String text = getString(R.string.share_app_text);
        String link = "https://play.google.com/store/apps/details?id=" + package_name;

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text + " " + link);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_app_intent_title)));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        bindButtons();
        initFirstRunPrefs();
        setupBilling();
        initRateDialog();

    }

    @Override
    protected void onDestroy() {
        // Pairs with billingClient.start() in setupBilling; onCreate always assigns billingClient
        // before this can run.
        billingClient.stop();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied
        // and re-invokes the method annotated with the matching request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // pass result to easypermissions library
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
