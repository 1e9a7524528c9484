/*
 * Drives the saved-card screens under Robolectric: card writes real JPEGs into the cards folder,
 * the gallery activity lists them, and display opens the viewer on one file by name. Each test
 * first calls Host.setUp, so storage, the FileProvider roots and AsyncTask execution are reset
 * before any card is written. Cards must exist before the gallery starts, because the list is read
 * at launch. Started intents are read back with next, one at a time.
 */
package com.selronix.confirmationcards;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.selronix.confirmationcards.ui.CreationSelectActivity;
import com.selronix.confirmationcards.ui.DisplayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;

import static com.selronix.confirmationcards.Host.*;
import static org.junit.Assert.*;

/** Saved cards: the gallery, and the viewer that shows, shares and deletes one. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Before
    public void before() throws Exception {
        setUp();
    }

    /**
     * Creates the folder first, then writes a blank 80 by 80 JPEG at quality 90; the screens only
     * need an image that decodes, not any content.
     */
    private static File card(String name) throws Exception {
        cardsFolder().mkdirs();
        File file = new File(cardsFolder(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The viewer gets only the file's name in gFilename, so the file must lie in cardsFolder for
     * it to be found.
     */
    private static DisplayActivity display(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayActivity.class);
        return start(DisplayActivity.class, intent.putExtra("gFilename", file.getName()));
    }

    @Test
    public void theGridShowsThumbnailsInThreeColumnsWithABanner() throws Exception {
        card("0000001_000001.jpg");
        card("0000001_000002.jpg");
        CreationSelectActivity gallery = start(CreationSelectActivity.class);
        RecyclerView grid = gallery.findViewById(R.id.creations_recycler_view);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.frame_image)).getDrawable());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.adView).getVisibility());

        // Clicking the first cell must start the viewer. Either name is accepted because this test
        // does not set the two files' modification times apart, so their order is not fixed.
        grid.getChildAt(0).performClick();
        Intent open = next(gallery);
        assertEquals(DisplayActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("gFilename").matches("0000001_00000[12]\\.jpg"));
    }

    @Test
    public void theNewestCardComesFirst() throws Exception {
        card("0000001_000001.jpg");
        card("0000001_000002.jpg");
        card("0000001_000003.jpg");
        // The times are set on the array in the order listFiles returns it, so listed[2] gets the
        // largest time (3,000,000 ms) and must be the first cell, while listed[0] must be the
        // last.
        File[] listed = cardsFolder().listFiles();
        for (int i = 0; i < listed.length; i++) {
            listed[i].setLastModified(1000000L * (i + 1));
        }
        CreationSelectActivity gallery = start(CreationSelectActivity.class);
        RecyclerView grid = gallery.findViewById(R.id.creations_recycler_view);
        // Cell i is expected to hold listed[2 - i]: cell 0 is the newest card and cell 2 the
        // oldest.
        for (int i = 0; i < listed.length; i++) {
            grid.getChildAt(i).performClick();
            assertEquals(listed[listed.length - 1 - i].getName(), next(gallery).getStringExtra("gFilename"));
        }
    }

    @Test
    public void theFullVersionShowsNoBanner() throws Exception {
        card("0000001_000001.jpg");
        // sFullVer is read when the gallery launches, so it is written before start.
        prefs().edit().putBoolean("sFullVer", true).commit();
        CreationSelectActivity gallery = start(CreationSelectActivity.class);
        assertEquals(View.GONE, gallery.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void aMissingOrEmptyFolderShowsTheToast() {
        String none = RuntimeEnvironment.getApplication().getString(R.string.toast_no_gallery);
        // The folder does not exist yet here, and that must give the same toast as an empty
        // folder.
        start(CreationSelectActivity.class);
        assertEquals(none, toast());

        cardsFolder().mkdirs();
        // The toast from the first launch is cleared, so the next check passes only if the second
        // launch shows its own toast.
        org.robolectric.shadows.ShadowToast.reset();
        CreationSelectActivity gallery = start(CreationSelectActivity.class);
        assertEquals(none, toast());
        assertEquals(0, ((RecyclerView) gallery.findViewById(R.id.creations_recycler_view))
                .getAdapter().getItemCount());
    }

    @Test
    public void aSavedCardIsShownAndSharedThroughTheFileProvider() throws Exception {
        File file = card("0000001_000001.jpg");
        DisplayActivity display = display(file);
        assertNotNull(((ImageView) display.findViewById(R.id.savedView)).getDrawable());

        click(display, R.id.bShare);
        // The share button starts a chooser, and the send intent rides inside it as EXTRA_INTENT.
        Intent send = next(display).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Other apps receive a content URI under the app's provider authority, not a file path.
        // This works only because setUp put Pictures inside external storage, where the provider
        // path points.
        assertEquals("content", uri.getScheme());
        assertEquals("com.selronix.confirmationcards.provider", uri.getAuthority());
    }

    @Test
    public void deleteAsksFirstAndNoKeepsTheCard() throws Exception {
        File file = card("0000001_000001.jpg");
        DisplayActivity display = display(file);
        click(display, R.id.bDelete);
        // Negative must leave both the file and the viewer untouched, so the same viewer can be
        // tried again below.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertFalse(display.isFinishing());

        click(display, R.id.bDelete);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        // After deletion, the removed path is passed to the media scanner. Then a toast shows and
        // the viewer closes.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertEquals(display.getString(R.string.toast_image_deleted), toast());
        assertTrue(display.isFinishing());
    }

    @Test
    public void upGoesBack() throws Exception {
        CreationSelectActivity gallery = start(CreationSelectActivity.class);
        // The home item is passed straight to onOptionsItemSelected, with no action bar click, and
        // it must finish each screen.
        gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(gallery.isFinishing());
        DisplayActivity display = display(card("0000001_000001.jpg"));
        display.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(display.isFinishing());
    }
}
