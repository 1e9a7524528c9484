/*
 * Robolectric tests that drive the card editor through its buttons, dialogs, activity results and
 * hand-built MotionEvents, then check the MotionView's entities, files, preferences and started
 * intents. open() starts an EditActivity with a frame extra and caches the activity and its
 * canvas, which every helper below relies on, so open() or start() must come first in each test.
 * touch() feeds events straight to the canvas on a private clock, and tap, tapAlone and answer
 * build taps and result deliveries on it. The shared setup, permission grants, dialogs and toasts
 * come from the Host helpers imported statically.
 */
package com.selronix.confirmationcards;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selronix.confirmationcards.c.Transform;
import com.selronix.confirmationcards.ui.DisplayActivity;
import com.selronix.confirmationcards.ui.EditActivity;
import com.selronix.confirmationcards.ui.StickerSelectActivity;
import com.selronix.confirmationcards.widget.MotionView;
import com.selronix.confirmationcards.widget.entity.BitmapEntity;
import com.selronix.confirmationcards.widget.entity.MotionEntity;
import com.selronix.confirmationcards.widget.entity.TextEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.selronix.confirmationcards.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The editor, run through its buttons, dialogs and real touch events. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Kept beyond setup so a test can recreate the activity and then re-read editor and canvas
     * from it.
     */
    private ActivityController<EditActivity> controller;
    private EditActivity editor;
    private MotionView canvas;
    /**
     * Event clock in milliseconds for every synthetic event; each touch() adds 50, and the pauses
     * add 1000 so GestureDetector's double-tap window has closed.
     */
    private long time;

    @Before
    public void before() throws Exception {
        setUp();
    }

    private void open(int frame, boolean isFrame) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        // setup() runs the activity through create, start and resume before idle() lets posted
        // work finish.
        controller = Robolectric.buildActivity(EditActivity.class,
                intent.putExtra("extra_frame_id", frame).putExtra("is_frame", isFrame)).setup();
        idle();
        editor = controller.get();
        canvas = editor.findViewById(R.id.main_motion_view);
    }

    /**
     * xy holds x, y pairs, one per pointer; pointer ids equal their indices, so action index 1 in
     * a POINTER_DOWN or POINTER_UP means the second pair.
     */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        // Down time 0, no meta or button state, precision 1 and source 0; only the action, pointer
        // count and coordinates matter to MotionView.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, time, action, count, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
        time += 50;
    }

    /**
     * Down then up 50 ms apart; two tap() calls in a row land within GestureDetector's double-tap
     * timeout and count as a double tap.
     */
    private void tap(PointF at) {
        touch(MotionEvent.ACTION_DOWN, at.x, at.y);
        touch(MotionEvent.ACTION_UP, at.x, at.y);
    }

    /** A tap, then the pause that keeps the next one from being a double tap. */
    private void tapAlone(PointF at) {
        tap(at);
        // Moves both the event clock and the main looper a second on, so the detector's pending
        // single-tap confirmation fires and the next down starts a fresh gesture.
        time += 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Both storage permissions are reported granted under the same request code, so the editor can
     * carry on with the action that asked for them.
     */
    private void grantAndRerun(int requestCode) {
        grantStorage();
        editor.onRequestPermissionsResult(requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /**
     * Writes a JPEG, or plain text bytes when image is null, into the public Pictures folder and
     * returns a content Uri under the app's FileProvider authority, as a gallery app would hand
     * back.
     */
    private static Uri shared(String name, Bitmap image) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (image != null) {
                image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write("not an image".getBytes());
            }
        }
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.selronix.confirmationcards.provider", file);
    }

    private static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        return photo;
    }

    /**
     * Takes the oldest pending startActivityForResult off the shadow's queue and delivers the
     * result for it, so it must follow the call that started that activity.
     */
    private void answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(asked.intent, resultCode, data);
        idle();
    }

    @Test
    public void theChosenFrameShowsOnTheCanvas() {
        open(R.drawable.frame_marcocruz_02, true);
        BitmapEntity frame = (BitmapEntity) canvas.getSelectedEntity();
        // A frame opened with is_frame true is expected to come in at type scale 1, filling the
        // canvas along one side.
        assertEquals(1f, frame.getLayer().getTypeScale(), 0f);
        Bitmap card = canvas.getThumbnailImage();
        assertEquals(canvas.getWidth(), card.getWidth());
        // The thumbnail is drawn on white without the selection mark, so a non-white centre pixel
        // means the frame bitmap was drawn.
        assertNotEquals(Color.WHITE, card.getPixel(card.getWidth() / 2, card.getHeight() / 2));
    }

    @Test
    public void aGalleryImageBecomesAnEntityAndOtherFilesShowTheToast() throws Exception {
        open(R.drawable.fondo_dove_01, false);
        click(editor, R.id.edit_photo);
        // The first press only asks for storage permission (code 111); the picker appears after
        // grantAndRerun.
        assertEquals(111, shadowOf(editor).getLastRequestedPermission().requestCode);
        shadowOf(editor).getNextStartedActivity();
        grantAndRerun(111);
        // The content picker is expected inside a chooser, so the real request sits in
        // EXTRA_INTENT; peek leaves it queued for answer().
        Intent pick = shadowOf(editor).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        MotionEntity background = canvas.getSelectedEntity();

        answer(Activity.RESULT_OK, new Intent().setData(shared("photo.jpg", photo())));
        MotionEntity added = canvas.getSelectedEntity();
        assertNotSame(background, added);
        // A gallery photo is expected at sticker type scale 0.5, half the frame's fitted size.
        assertEquals(0.5f, added.getLayer().getTypeScale(), 0f);

        click(editor, R.id.edit_photo);
        // A text file under a content Uri must be refused with a toast and leave the selection
        // unchanged.
        answer(Activity.RESULT_OK, new Intent().setData(shared("notes.txt", null)));
        assertEquals(editor.getString(R.string.toast_no_imagefile), toast());
        assertSame(added, canvas.getSelectedEntity());
    }

    /** The camera app is open long enough for the system to recreate the editor. */
    @Test
    public void aCameraPhotoBecomesAnEntityAndItsFileIsDeleted() throws Exception {
        open(R.drawable.frame_wheat_01, true);
        grantStorage();
        // With the camera feature present and an activity resolving IMAGE_CAPTURE, the photo
        // button offers a dialog with a camera choice instead of opening the gallery.
        shadowOf(editor.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("camera", "Camera");
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        click(editor, R.id.edit_photo);
        dialog().findViewById(R.id.bFromCamera).performClick();
        idle();

        Intent capture = shadowOf(editor).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.selronix.confirmationcards.provider", output.getAuthority());
        // The Uri's last segment is taken as a file name in Pictures, where the test writes the
        // photo as the camera app would.
        File taken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(taken)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result arrives at a recreated activity, so the editor has to keep the capture target
        // across recreation to find the file.
        controller.recreate();
        idle();
        editor = controller.get();
        canvas = editor.findViewById(R.id.main_motion_view);
        MotionEntity frame = canvas.getSelectedEntity();
        answer(Activity.RESULT_OK, null);
        assertNotSame(frame, canvas.getSelectedEntity());
        assertEquals(1f, canvas.getSelectedEntity().getLayer().getTypeScale(), 0f);
        // After a camera result with no data, the editor is expected to load the photo from the
        // file it asked for and then delete that file.
        assertFalse(taken.exists());
    }

    @Test
    public void aPickedStickerShowsOnTheCanvas() {
        open(R.drawable.frame_wheat_01, true);
        click(editor, R.id.edit_sticker);
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(StickerSelectActivity.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_sticker_id", R.drawable.sticker_flame_01));
        idle();
        Transform sticker = canvas.getSelectedEntity().getLayer();
        // Kind 2 is the value the sticker result is expected to give its layer.
        assertEquals(2, sticker.getKind());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fBorrar).getVisibility());
    }

    @Test
    public void textIsAddedEditedAndStyled() {
        open(R.drawable.frame_wheat_01, true);
        click(editor, R.id.edit_text);
        TextEntity text = (TextEntity) canvas.getSelectedEntity();
        // A new text entity is expected with its centre a quarter of the way down the canvas,
        // within one pixel.
        assertEquals(canvas.getHeight() / 4f, text.absoluteCenter().y, 1f);
        Dialog edit = dialog();
        ((EditText) edit.getCurrentFocus()).setText("Amen");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Amen", text.getTextLayer().getLabel());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.main_motion_text_entity_edit_panel).getVisibility());
        assertEquals(Color.BLACK, text.getTextLayer().getDoodle().getColor());
        assertEquals("Pacifico", text.getTextLayer().getDoodle().getTypeface());

        // TextEntity renders its bitmap at zoom times canvas width, so a larger zoom must widen
        // it.
        int narrow = text.getWidth();
        click(editor, R.id.text_entity_font_size_increase);
        // From the default, one increase is expected to give 0.083 and one decrease to bring it
        // back to 0.075.
        assertEquals(0.083f, text.getTextLayer().getDoodle().getZoom(), 1e-6f);
        assertTrue(text.getWidth() > narrow);
        click(editor, R.id.text_entity_font_size_decrease);
        assertEquals(0.075f, text.getTextLayer().getDoodle().getZoom(), 1e-6f);

        click(editor, R.id.text_entity_font_change);
        ListView fonts = ((AlertDialog) dialog()).getListView();
        // The list has to be measured and laid out before a row can be fetched and clicked.
        fonts.measure(0, 0);
        fonts.layout(0, 0, 480, 2000);
        TextView row = (TextView) fonts.getAdapter().getView(0, null, fonts);
        // The font dialog's rows are expected to show each name in its own typeface, so row 0 must
        // not use the default one.
        assertNotEquals(android.graphics.Typeface.DEFAULT, row.getTypeface());
        fonts.performItemClick(row, 0, 0);
        idle();
        assertEquals(row.getText().toString(), text.getTextLayer().getDoodle().getTypeface());

        click(editor, R.id.text_entity_color_change);
        Dialog colours = dialog();
        // Swatches are found by a tag equal to their colour int, so findViewWithTag(Color.RED)
        // finds the red one.
        View swatch = colours.getWindow().getDecorView().findViewWithTag(Color.RED);
        swatch.performClick();
        press(colours, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.RED, text.getTextLayer().getDoodle().getColor());
    }

    @Test
    public void touchSelectsMovesScalesRotatesFlipsAndDeletes() {
        open(R.drawable.frame_wheat_01, true);
        click(editor, R.id.edit_sticker);
        answer(Activity.RESULT_OK, new Intent().putExtra("extra_sticker_id", R.drawable.sticker_flame_01));
        MotionEntity sticker = canvas.getSelectedEntity();
        PointF center = sticker.absoluteCenter();
        View delete = editor.findViewById(R.id.fBorrar);

        // The test expects this corner point to lie outside every entity's rotated rectangle, so
        // the tap selects none and the delete button hides.
        tapAlone(new PointF(2, 2));
        assertNull(canvas.getSelectedEntity());
        assertNotEquals(View.VISIBLE, delete.getVisibility());
        tapAlone(center);
        assertSame(sticker, canvas.getSelectedEntity());
        assertEquals(View.VISIBLE, delete.getVisibility());

        touch(MotionEvent.ACTION_DOWN, center.x, center.y);
        touch(MotionEvent.ACTION_MOVE, center.x + 30, center.y + 10);
        touch(MotionEvent.ACTION_UP, center.x + 30, center.y + 10);
        // One move of (30, 10) gives onDrag that delta; the layer's x and y start at 0 for a
        // centred entity, so they become 30 and 10.
        assertEquals(30f, sticker.getLayer().getX(), 0.01f);
        assertEquals(10f, sticker.getLayer().getY(), 0.01f);

        PointF c = sticker.absoluteCenter();
        touch(MotionEvent.ACTION_DOWN, c.x - 20, c.y);
        // Pointers 40 px apart on a horizontal line: lastSpan 40, lastAngle 0.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c.x - 20, c.y, c.x + 20, c.y);
        touch(MotionEvent.ACTION_MOVE, c.x - 30, c.y, c.x + 30, c.y);
        // The span grows to 60, so onPinch asks scaleBy for 1 * (60 / 40 - 1) = 0.5, giving 1.5
        // from a scale of 1; the angle stays 0.
        assertEquals(1.5f, sticker.getLayer().getScale(), 0.01f);
        touch(MotionEvent.ACTION_MOVE, c.x, c.y - 30, c.x, c.y + 30);
        // Same span of 60, but the line now points down: atan2(60, 0) is 90 degrees, so
        // rotateBy(90) and no scale step.
        assertEquals(90f, sticker.getLayer().getRotation(), 0.01f);
        touch(MotionEvent.ACTION_MOVE, c.x, c.y - 300, c.x, c.y + 300);
        // A tenfold spread from 60 to 600 would ask scaleBy for a step of 1.5 * 9 = 13.5; the
        // assertion expects the scale to stay at 1.5.
        assertEquals(1.5f, sticker.getLayer().getScale(), 0.01f);
        // Lifting pointer 1 makes MotionView resume dragging from pointer 0 and clears the pinch
        // baseline.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c.x, c.y - 300, c.x, c.y + 300);
        touch(MotionEvent.ACTION_UP, c.x, c.y - 300);
        time += 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        tap(c);
        tap(c);
        // The double tap goes to the activity's callback, which is expected to mirror the sticker.
        assertTrue(sticker.getLayer().isFlipped());

        delete.performClick();
        assertNull(canvas.getSelectedEntity());
        tapAlone(c);
        assertNotSame(sticker, canvas.getSelectedEntity());
    }

    @Test
    public void aDoubleTapOnTextEditsIt() {
        open(R.drawable.frame_wheat_01, true);
        click(editor, R.id.edit_text);
        // The editor opens its text dialog for the new entity at once; cancelling it makes
        // dialog() later return the one the double tap opens.
        dialog().cancel();
        PointF at = canvas.getSelectedEntity().absoluteCenter();
        tap(at);
        tap(at);
        idle();
        assertTrue(texts(dialog()).contains(editor.getString(R.string.text_dialog)));
        assertTrue(dialog().isShowing());
    }

    @Test
    public void anEmptyCanvasSaysHowToStart() {
        // Started without a frame, the canvas holds no entities, so the first down triggers
        // onStartEditing and its toast.
        editor = start(EditActivity.class);
        canvas = editor.findViewById(R.id.main_motion_view);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(editor.getString(R.string.toast_start), toast());
    }

    @Test
    public void saveWritesTheNumberedJpegAndShowsIt() throws Exception {
        // Saved files are named from this preference, an underscore and a six-digit count kept in
        // sIterator.
        prefs().edit().putString("sRandom", "0004521").commit();
        open(R.drawable.frame_wheat_01, true);
        click(editor, R.id.edit_save);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(112, shadowOf(editor).getLastRequestedPermission().requestCode);
        shadowOf(editor).getNextStartedActivity();
        grantAndRerun(112);

        File saved = new File(cardsFolder(), "0004521_000001.jpg");
        assertTrue(saved.exists());
        assertEquals(1, prefs().getInt("sIterator", 0));
        // The saved JPEG is expected at the canvas width, as getThumbnailImage draws it.
        assertEquals(canvas.getWidth(), android.graphics.BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        Intent show = next(editor);
        assertEquals(DisplayActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("0004521_000001.jpg", show.getStringExtra("gFilename"));
        assertTrue(editor.isFinishing());

        open(R.drawable.frame_wheat_01, true);
        click(editor, R.id.edit_save);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Permission is already granted, so this second save writes at once and the count moves on
        // to 2.
        assertTrue(new File(cardsFolder(), "0004521_000002.jpg").exists());

        // A plain file takes the folder's place, so writing into it has to fail and the editor
        // must show the error toast and stay open.
        assertTrue(cardsFolder().renameTo(new File(cardsFolder().getParentFile(), "moved")));
        assertTrue(cardsFolder().createNewFile());
        open(R.drawable.frame_wheat_01, true);
        click(editor, R.id.edit_save);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(editor.getString(R.string.toast_save_error), toast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void leavingAsksFirst() {
        open(R.drawable.frame_wheat_01, true);
        // Both back and the close button ask first; only the positive answer finishes the editor.
        editor.onBackPressed();
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        click(editor, R.id.edit_close);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
    }
}
