/*
 * Checks the launcher screen under Robolectric: the first-run sRandom code and analytics, the
 * purchase query that may rewrite sFullVer, the about dialog, the share chooser and the
 * storage-permission path to the gallery. Tests that touch the purchase query wait with
 * Host.await, because that query finishes off the main thread.
 */
package com.selronix.confirmationcards;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import com.selronix.confirmationcards.ui.CreationSelectActivity;
import com.selronix.confirmationcards.ui.MainActivity;
import com.selronix.confirmationcards.ui.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.selronix.confirmationcards.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void before() throws Exception {
        setUp();
    }

    @Test
    public void firstRunStoresASevenDigitCodeThatLaterRunsKeep() throws Exception {
        MainActivity home = start(MainActivity.class);
        // analytics is a static on MyApp, and it must be set once the home screen has started.
        assertNotNull(MyApp.analytics);
        for (int id : new int[]{R.id.bcreate, R.id.bgallery, R.id.binfo, R.id.bshare_main}) {
            assertTrue(home.findViewById(id).isShown());
        }
        String code = prefs().getString("sRandom", null);
        assertTrue(code, code.matches("\\d{7}"));

        // A second launch over the same preferences must not replace the stored code.
        start(MainActivity.class);
        assertEquals(code, prefs().getString("sRandom", null));
        // generateRandomCode is called on a bare instance that was never started, so it must not
        // depend on the activity's lifecycle.
        assertTrue(new MainActivity().generateRandomCode().matches("\\d{7}"));
    }

    @Test
    public void withNoStoreThePurchaseQueryLeavesTheFlagAsItWas() throws Exception {
        MainActivity home = start(MainActivity.class);
        // A condition that never holds makes await use its whole window of about two seconds,
        // giving the query every chance to change the flag before the check.
        await(() -> false);
        assertFalse(MyApp.fromActivity(home).isFullVersion());

        // With sFullVer already true in the same preferences, the flag must still be true
        // afterwards when no store answers.
        prefs().edit().putBoolean("sFullVer", true).commit();
        start(MainActivity.class);
        await(() -> false);
        assertTrue(MyApp.fromActivity(home).isFullVersion());
    }

    @Test
    public void aStoreWithoutThePurchaseSetsTheFlagBackToUnpaid() throws Exception {
        prefs().edit().putBoolean("sFullVer", true).commit();
        // The billing stub is bound before the activity starts, so the query finds a store that
        // reports no purchases and clears the flag.
        storeWithoutPurchases();
        MainActivity home = start(MainActivity.class);
        // Here await stops as soon as the flag drops, instead of using the full wait.
        await(() -> !MyApp.fromActivity(home).isFullVersion());
        assertFalse(MyApp.fromActivity(home).isFullVersion());
    }

    @Test
    public void aboutShowsNameVersionAndDescription() {
        MainActivity home = start(MainActivity.class);
        click(home, R.id.binfo);
        AlertDialog about = (AlertDialog) dialog();
        assertTrue(about.isShowing());
        // containsAll ignores order and any other texts in the dialog, such as button labels.
        assertTrue(texts(about).containsAll(java.util.Arrays.asList("Confirmation Cards 1.3.3.0",
                home.getString(R.string.maindescription), home.getString(R.string.about_text))));
    }

    @Test
    public void shareSendsTheStoreLink() {
        MainActivity home = start(MainActivity.class);
        click(home, R.id.bshare_main);
        // The share button wraps its send intent in a chooser. The text is the share string, a
        // space, then the store listing link.
        Intent chooser = next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Confirmation Cards", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(home.getString(R.string.share_app_text)
                        + " https://play.google.com/store/apps/details?id=com.selronix.confirmationcards",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void galleryAsksForStorageAndOpensAfterTheGrant() {
        MainActivity home = start(MainActivity.class);
        click(home, R.id.bgallery);
        // Without a grant, the gallery button does not open the gallery; it starts the system
        // permission request under request code 113.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(home).getAction());
        assertEquals(113, shadowOf(home).getLastRequestedPermission().requestCode);

        // The grant is recorded before the result callback, so any permission check inside the
        // callback also sees it.
        grantStorage();
        home.onRequestPermissionsResult(113, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(CreationSelectActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void aPermanentDenialOffersTheSettingsDialog() {
        MainActivity home = start(MainActivity.class);
        click(home, R.id.bgallery);
        // The permissions are denied in the shadow before the callback, and the test then expects
        // the easypermissions settings dialog holder to start.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        home.onRequestPermissionsResult(113, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity",
                next(home).getComponent().getClassName());
    }
}
