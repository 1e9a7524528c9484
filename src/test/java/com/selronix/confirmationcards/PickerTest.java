/*
 * Exercises the frame and sticker pickers under Robolectric. showTab selects a tab and forces a
 * layout so the grid binds its cells, and tapFrame clicks one cell and returns whatever that
 * started. Locked premium items raise a dialog whose buttons Host.press clicks. A frame goes on to
 * the editor as an intent, while a sticker comes back to the caller as the picker's result.
 * sFullVer in preferences decides whether the premium tab opens without a dialog.
 */
package com.selronix.confirmationcards;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.selronix.confirmationcards.ui.EditActivity;
import com.selronix.confirmationcards.ui.FrameSelectActivity;
import com.selronix.confirmationcards.ui.MyApp;
import com.selronix.confirmationcards.ui.StickerSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static com.selronix.confirmationcards.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The frame and sticker pickers, and their up navigation. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @Before
    public void before() throws Exception {
        setUp();
    }

    /**
     * tabs and recycler are layout ids, and tab is a tab index. The explicit measure and the 480
     * by 800 layout make the RecyclerView create view holders; without them,
     * findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView showTab(Activity picker, int tabs, int recycler, int tab) {
        ((TabLayout) picker.findViewById(tabs)).getTabAt(tab).select();
        RecyclerView grid = picker.findViewById(recycler);
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 800);
        idle();
        return grid;
    }

    /**
     * The cell's image must hold a BitmapDrawable, or the cast fails. Its bitmap is compared pixel
     * by pixel with the decoded resource.
     */
    private static Bitmap shown(RecyclerView grid, int position, int image) {
        ImageView view = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(image);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static Intent tapFrame(FrameSelectActivity picker, int tab, int position) {
        showTab(picker, R.id.tabLayoutFrame, R.id.frames_recycler_view, tab)
                .findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // Returns null when the tap started nothing, as with a locked frame.
        return next(picker);
    }

    @Test
    public void theTabsSwitchTheGridAndEachCellShowsItsFrame() {
        FrameSelectActivity picker = start(FrameSelectActivity.class);
        // Both arrays are indexed by tab: 16, 14 and 16 cells, each tab with its own first
        // drawable.
        int[] counts = {16, 14, 16};
        int[] first = {R.drawable.frame_marcocruz_02, R.drawable.fondo_dove_01, R.drawable.frame_premium_crosses_01};
        // Visits the tabs from the last to the first, checking each cell count and that cell 0
        // shows that tab's first drawable.
        for (int tab = 2; tab >= 0; tab--) {
            RecyclerView grid = showTab(picker, R.id.tabLayoutFrame, R.id.frames_recycler_view, tab);
            assertEquals(counts[tab], grid.getAdapter().getItemCount());
            assertTrue(BitmapFactory.decodeResource(picker.getResources(), first[tab])
                    .sameAs(shown(grid, 0, R.id.frame_image)));
        }
    }

    @Test
    public void theBasicVersionShowsTheInterstitialThenOpensTheEditor() {
        FrameSelectActivity picker = start(FrameSelectActivity.class);
        Intent edit = tapFrame(picker, 0, 0);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // Tab 0, cell 0 hands the editor frame_marcocruz_02 marked as a frame, and the picker
        // finishes.
        assertEquals(R.drawable.frame_marcocruz_02, edit.getIntExtra("extra_frame_id", 0));
        assertTrue(edit.getBooleanExtra("is_frame", false));
        assertTrue(picker.isFinishing());

        // A fresh picker is needed because the first one has finished. Tab 1, cell 1 gives
        // fondo_dove_02 with is_frame false, so that tab's items are not frames.
        edit = tapFrame(start(FrameSelectActivity.class), 1, 1);
        assertEquals(R.drawable.fondo_dove_02, edit.getIntExtra("extra_frame_id", 0));
        assertFalse(edit.getBooleanExtra("is_frame", true));
    }

    @Test
    public void theFullVersionOpensEveryTabAtOnce() {
        prefs().edit().putBoolean("sFullVer", true).commit();
        // With sFullVer set before launch, premium tab 2, cell 0 opens the editor straight away,
        // with no dialog.
        Intent edit = tapFrame(start(FrameSelectActivity.class), 2, 0);
        assertEquals(R.drawable.frame_premium_crosses_01, edit.getIntExtra("extra_frame_id", 0));
        assertTrue(edit.getBooleanExtra("is_frame", false));
    }

    @Test
    public void aLockedPremiumFrameOpensAfterTheRewardedVideo() {
        FrameSelectActivity picker = start(FrameSelectActivity.class);
        // Without the full version, tab 2, cell 1 starts nothing and raises the premium dialog
        // instead.
        assertNull(tapFrame(picker, 2, 1));
        assertTrue(texts(dialog()).contains(picker.getString(R.string.premium_frame)));
        // After the neutral button, the editor opens on the tapped frame and MyApp's reward flag
        // is set.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);

        Intent edit = next(picker);
        assertEquals(R.drawable.frame_premium_crosses_02, edit.getIntExtra("extra_frame_id", 0));
        assertTrue(MyApp.fromActivity(picker).isRewardUnlocked());
    }

    @Test
    public void theFullVersionPurchaseFindsNoStoreAndStaysUnpaid() {
        FrameSelectActivity picker = start(FrameSelectActivity.class);
        tapFrame(picker, 2, 0);
        // With no billing service bound, the positive button starts no activity and the flag stays
        // false.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(next(picker));
        assertFalse(MyApp.fromActivity(picker).isFullVersion());
    }

    @Test
    public void aStickerTapReturnsItsIdAndPremiumIsLocked() {
        StickerSelectActivity picker = start(StickerSelectActivity.class);
        // Cell counts per sticker tab, indexed by tab.
        int[] counts = {31, 31, 27, 27};
        for (int tab = 3; tab >= 0; tab--) {
            assertEquals(counts[tab], showTab(picker, R.id.tabLayoutSticker, R.id.stickers_recycler_view, tab)
                    .getAdapter().getItemCount());
        }
        RecyclerView grid = showTab(picker, R.id.tabLayoutSticker, R.id.stickers_recycler_view, 0);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A sticker tap starts nothing. It sets RESULT_OK with the drawable id in extra_sticker_id
        // for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(R.drawable.sticker_flame_01, shadowOf(picker).getResultIntent().getIntExtra("extra_sticker_id", 0));

        picker = start(StickerSelectActivity.class);
        // On tab 3, the first cell leaves the picker open until the dialog's neutral button is
        // pressed, and that still ends with RESULT_OK.
        showTab(picker, R.id.tabLayoutSticker, R.id.stickers_recycler_view, 3)
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(picker.isFinishing());
        assertTrue(texts(dialog()).contains(picker.getString(R.string.premium_sticker)));
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void upGoesBack() {
        FrameSelectActivity frames = start(FrameSelectActivity.class);
        frames.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(frames.isFinishing());
        StickerSelectActivity stickers = start(StickerSelectActivity.class);
        stickers.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(stickers.isFinishing());
    }
}
