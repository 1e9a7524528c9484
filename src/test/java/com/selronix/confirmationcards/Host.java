/*
 * Shared helpers that every test class imports statically: setUp resets per-test state, and start
 * builds an activity through its full lifecycle. Most helpers end by idling the main looper, so
 * work posted by a launch or a click has run before the test looks. dialog, toast and next read
 * what Robolectric recorded, so a check sees only the latest dialog or toast, or the next started
 * intent. The activities read the preference file, the storage folder and the billing binding set
 * here.
 */
package com.selronix.confirmationcards;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in the tests: starting screens, idling the main thread, dialogs, toasts. */
final class Host {
    /**
     * Both storage permissions, in the order the grant and denial helpers and the permission
     * callbacks in the tests pass them.
     */
    static final String[] STORAGE =
            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * As on a device, Pictures lies inside external storage, where the FileProvider path points.
     * Each test has its own storage folder, so the roots that FileProvider keeps are dropped.
     */
    static void setUp() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // AsyncTask work then runs on the thread that calls execute, so it is done before start or
        // click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The field is private and static, so it is reached by reflection. Clearing it makes the
        // next URI lookup build its roots from this test's folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create and resume and makes the window visible, so
        // views are attached before the test touches them.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static void idle() {
        // Runs the tasks already due on the main looper; tasks posted with a delay stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work that Checkout runs on its own background thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 10 ms, about two seconds. A condition still false after that is
        // not an error here, so the caller's own assertion decides.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static Dialog dialog() {
        // Idles first, so a dialog shown from posted work exists before the latest one is read.
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static void press(Dialog dialog, int which) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    static String toast() {
        // Reads the text by R.id.toastmsg from the toast's custom view, so it only works for
        // toasts built on that layout.
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.toastmsg)).getText().toString();
    }

    /** All the texts shown under a view. */
    static List<String> texts(View view, List<String> out) {
        // Buttons are TextViews too, so their labels are collected. Each view is added before its
        // children, depth first.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    static List<String> texts(Dialog dialog) {
        // Starts from the window's decor view, so the title, the message and the buttons are all
        // gathered.
        return texts(dialog.getWindow().getDecorView(), new ArrayList<String>());
    }

    static Intent next(Activity activity) {
        // Removes the intent it returns from the shadow's record, so later calls do not see it
        // again; returns null when nothing is recorded.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The file name must match the one the app reads, or the sFullVer
        // and sRandom values written here would never reach it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ConfirmationCards", 0);
    }

    static File cardsFolder() {
        // Pictures/ConfirmationCards under the public directory that setUp placed inside external
        // storage.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ConfirmationCards");
    }

    /** A store that supports in-app billing and holds no purchase. */
    static void storeWithoutPurchases() {
        // The bind intent names the store package, and Robolectric hands the stub below to any
        // bindService call with an equal intent.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Store"), new IInAppBillingService.Stub() {
                    // Reports support with 0 and answers getPurchases with empty data and
                    // signature lists of equal length; the other methods return null or 0.
                    public int isBillingSupported(int v, String p, String t) { return 0; }
                    public Bundle getSkuDetails(int v, String p, String t, Bundle b) { return null; }
                    public Bundle getBuyIntent(int v, String p, String s, String t, String d) { return null; }
                    public Bundle getPurchases(int v, String p, String t, String token) {
                        Bundle b = new Bundle();
                        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                        return b;
                    }
                    public int consumePurchase(int v, String p, String t) { return 0; }
                    public int stub(int v, String p, String t) { return 0; }
                    public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String s, String t, String d) { return null; }
                    public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle e) { return null; }
                    public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle e) { return null; }
                    public int isBillingSupportedExtraParams(int v, String p, String t, Bundle e) { return 0; }
                });
    }

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Host() {
    }
}
