/*
 * Runs the card editor screen, where the user places a frame, stickers, photos and styled text on
 * a MotionView and saves the result as a JPEG. onCreate wires the views and click handlers, then
 * places the frame passed in the launching intent. Gallery, camera and sticker picks come back
 * through onActivityResult, which decodes a scaled bitmap and adds it as a frame or sticker entity
 * depending on isFrame. Text styling acts on whichever TextEntity the MotionView reports as
 * selected. Storage access goes through EasyPermissions, which re-runs the annotated method once
 * the permissions are granted.
 */
package com.selronix.confirmationcards.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selronix.confirmationcards.R;
import com.selronix.confirmationcards.c.Doodle;
import com.selronix.confirmationcards.c.Sticker;
import com.selronix.confirmationcards.c.Transform;
import com.selronix.confirmationcards.ui.adapter.FontListAdapter;
import com.selronix.confirmationcards.b.FontCache;
import com.selronix.confirmationcards.b.MediaScanTask;
import com.selronix.confirmationcards.b.ScanTarget;
import com.selronix.confirmationcards.widget.MotionView;
import com.selronix.confirmationcards.widget.entity.BitmapEntity;
import com.selronix.confirmationcards.widget.entity.MotionEntity;
import com.selronix.confirmationcards.widget.entity.TextEntity;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that a denied request can be routed to the system
 * settings dialog.
 */
public class EditActivity extends AppCompatActivity

    implements EasyPermissions.PermissionCallbacks {

    /**
     * Request codes for startActivityForResult; the camera capture uses the literal 146, and the
     * three permission flows use 111, 112 and 153.
     */
    public final int galleryRequestCode = 1;
    public final int stickerRequestCode = 123;
    /**
     * Mode values handed to Transform when an entity is built; the frame passed in the intent uses
     * modeNone, and photos use modeFrame or modeSticker.
     */
    public final int modeNone = 0;
    public final int modeFrame = 1;
    public final int modeSticker = 2;
    /**
     * Both storage permissions are checked together by every permission-gated action: camera,
     * gallery and save.
     */
    final String[] permissions =
            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected MotionView motionView;
    protected View textEditPanel;
    public FloatingActionButton deleteButton;
    /**
     * Last colour picked; new text entities take this colour, and it sets the picker's starting
     * colour.
     */
    int textColor = Color.rgb(0, 0, 0);
    Sticker textModel;
    Uri fileUri;
    String fontName;
    /**
     * Read from the launching intent; it stays false when there are no extras, so photos then
     * become stickers.
     */
    boolean isFrame; //true for frame, false for sticker
    /**
     * Read from the system resources, so these are the full display size in pixels; they bound how
     * large decoded photos are.
     */
    final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    final int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    private FontCache fontManager;

    /**
     * String form "file:<absolute path>" of the camera's target file; it is decoded after capture
     * and is kept across recreation by onSaveInstanceState.
     */
    private String photoFileUri;

    /**
     * Keeps the edit controls in step with the selection: the text panel only shows for a
     * TextEntity, and the delete button shows for any selected entity.
     */
    private final MotionView.MotionCallback motionCallback = new MotionView.MotionCallback() {
        @Override
        public void onEntitySelectedNone() {
            textEditPanel.setVisibility(View.GONE);
            deleteButton.hide();
        }
        @Override
        public void onEntitySelected(MotionEntity entity) {
            textEditPanel.setVisibility(entity instanceof TextEntity ? View.VISIBLE : View.GONE);
            deleteButton.show();
        }
        @Override
        public void onStartEditing() {
            showToast(getString(R.string.toast_start));
        }
        @Override
        public void onDoubleTap(MotionEntity entity) {
            if (entity instanceof TextEntity) {
                EditActivity.this.showTextEditDialog();
            } else {
                entity.getLayer().toggleFlip();
            }
        }
    };

    /**
     * Chooses a single divisor from the dimension that runs the larger way. Example: a 4000x3000
     * image with a 1080x1920 limit exceeds it, width is the larger dimension, so the ratio is
     * 4000/1080 ≈ 3.70 and Math.round gives 4. An image already inside both bounds keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){  //Sample size needed to fit the image within the requested bounds
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1; //native size

        if (height > reqHeight || width > reqWidth) {
            final float ratio = (width > height) ? ((float) width / (float) reqWidth):
                    ((float) height / (float) reqHeight);
            inSampleSize = Math.round(ratio);
        }
        return inSampleSize;
    }

    /**
     * Writes the bitmap as a JPEG (quality 95) into an app-named folder under the public Pictures
     * directory and returns just the file name, or null when writing fails.
     */
    private String saveBitmapToFile(Bitmap bitmap){

        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getString(R.string.appV)); //Folder definition inside Pictures
        String filename ,random;

        // mkdir creates only this last level, which is enough because the public Pictures
        // directory is its parent.
        if(!directory.exists()) directory.mkdir(); //First time, create the folder

        //Filename: random id (stored in SharedPreferences) + iterator (stored in SharedPreferences)
        random = getSharedPreferences(getString(R.string.appV), Context.MODE_PRIVATE)
                .getString(getString(R.string.sRandom), "0000000");
        // The counter is bumped and committed before the write, so a failed save still uses up an
        // index. For example, a stored 41 becomes 42 and the file is "<random>_000042.jpg".
        int itx = nextImageIndex();
        filename = random + "_" + String.format(Locale.getDefault(), "%06d", itx) + ".jpg";
        //random_NNNNNN.jpg

        File file = new File (directory, filename);
        FileOutputStream out;

        try {
            out = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.flush();
            out.close();

            // Logged only after the stream is closed, so file.length() reports the full written
            // size.
            Bundle params = new Bundle();
            params.putString("size", String.valueOf(file.length()));
            params.putString("width", String.valueOf(bitmap.getWidth()));
            params.putString("height", String.valueOf(bitmap.getHeight()));
            MyApp.analytics.logEvent("image_saved", params);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // Runs only after a successful write, so the gallery is never asked to scan a file that
        // failed to save.
        ScanTarget scan = new ScanTarget(file,getApplicationContext()); //Publishes the image so it's visible on gallery
        new MediaScanTask().execute(scan);

        return filename;
    }


    /**
     * Builds the entity inside motionView.post so it runs after layout, when getWidth() and
     * getHeight() hold real sizes. A null bitmap means the entity comes from the drawable resId;
     * otherwise resId is ignored.
     */
    private void addEntity(final int resId, final int mode, final Bitmap bitmap) {
        motionView.post(new Runnable() {
            @Override
            public void run() {
                Transform model  = new Transform(mode); //mode: 0 none, 1 frame, 2 sticker
                BitmapEntity entity;

                if (bitmap == null) { //Canned frame, building entity from resource

                    Bitmap resBitmap = BitmapFactory.decodeResource(getResources(), resId);

                    entity = new BitmapEntity(model, resBitmap, motionView.getWidth(),
                            motionView.getHeight());
                }

                else{ //Shouldn't be empty, as this must be detected before calling this method via getWidth() & getHeight()

                    if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0){ //An empty bitmap can't be used to create a motionview entity

                        entity = new BitmapEntity(model, bitmap, motionView.getWidth(),
                                motionView.getHeight());

                    }
                    else {
                        showToast(getString(R.string.toast_no_imagefile));
                        return;

                    }
                }

                motionView.addEntity(entity);
            }
        });
    }

    /**
     * EasyPermissions calls this again with code 153 once the storage permissions are granted, so
     * the capture continues without a second tap.
     */
    @AfterPermissionGranted(153)
    private void askForCamera() {
        if (EasyPermissions.hasPermissions(this, permissions)) {
            // Create intent to take a picture and return control
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Goes on only when some app can handle the capture intent; otherwise the tap does
            // nothing.
            if (intent.resolveActivity(getPackageManager()) != null) {
                // Create a file to save the image
                File photoFile = null;
                try {
                    // If creating the file throws, photoFile stays null and no camera is launched.
                    photoFile = createImageFile();
                } catch (IOException ex) {
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The content URI goes to the camera app as the output target, while
                    // photoFileUri (set by createImageFile) is what gets decoded after capture.
                    fileUri = FileProvider.getUriForFile(getApplicationContext(), "com.selronix.confirmationcards.provider", photoFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    startActivityForResult(intent, 146);
                }
            }
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_rationale_camera),
                    153, permissions);
        }
    }

    /**
     * Re-invoked with code 111 after the grant, in the same way as askForCamera.
     */
    @AfterPermissionGranted(111)
    private void askForImage() {
        if (EasyPermissions.hasPermissions(this, permissions)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT); //Native OS image PICKER (from file system, presumably Photos app)
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_photo)),
                    galleryRequestCode);
        } else {
            EasyPermissions.requestPermissions(this,
                        getString(R.string.permission_rationale),
                        111, permissions);
        }
    }

    /**
     * Inflates the custom toast layout with an info icon, centred vertically; every user message
     * on this screen goes through here.
     */
    private void showToast(final String message) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_layout,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.toastmsg);
        text.setText(message);
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_info_device);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);

        toast.show();
    }

    /**
     * Places the frame or sticker chosen on the previous screen. If the "extra_frame_id" key is
     * absent, getInt gives 0, which is passed on as the resource id.
     */
    private void readIntentExtras() {
        Bundle bundleData = getIntent().getExtras();
        if (bundleData != null) {
            int frameId = bundleData.getInt("extra_frame_id");
            isFrame = bundleData.getBoolean("is_frame");
            this.addEntity(frameId, this.modeNone, null);
        }

    }

    /**
     * Must run before setupClickListeners and readIntentExtras, because both use motionView, and
     * text creation needs fontManager and fontName.
     */
    private void setupViews() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        fontManager = new FontCache(getResources());
        fontName = fontManager.getDefaultFontName();

        motionView = (MotionView) findViewById(R.id.main_motion_view);
        textEditPanel = findViewById(R.id.main_motion_text_entity_edit_panel);

        // Raises the panel and the button above the MotionView so entities drawn on the canvas
        // cannot cover them.
        textEditPanel.bringToFront();
        deleteButton = (FloatingActionButton) findViewById(R.id.fBorrar);
        deleteButton.bringToFront();

        motionView.setMotionViewCallback(motionCallback);
        deleteButton.hide();
    }

    private void setupClickListeners() {
        findViewById(R.id.text_entity_font_size_increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseFontSize();
            }
        });
        findViewById(R.id.text_entity_font_size_decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseFontSize();
            }
        });
        findViewById(R.id.text_entity_color_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker();
            }
        });
        findViewById(R.id.text_entity_font_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontPicker();
            }
        });
        findViewById(R.id.text_entity_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextEditDialog();
            }
        });
        // Deleting leaves nothing selected, so the panel and button are hidden here directly.
        findViewById(R.id.fBorrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionView.deleteSelectedEntity();
                textEditPanel.setVisibility(View.GONE);
                deleteButton.hide();
            }
        });
        findViewById(R.id.edit_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.edit_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera-or-gallery chooser is offered only when the device has a camera and
                // runs API 21 or later; otherwise the gallery picker opens straight away.
                if (getApplicationContext().getPackageManager().
                        hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) { //Camera hardware present and APIver>20

                    showPhotoSourceDialog();

                }
                else {

                    askForImage();
                }

            }
        });
        findViewById(R.id.edit_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EditActivity.this, StickerSelectActivity.class);
                startActivityForResult(i, stickerRequestCode);
            }
        });
        findViewById(R.id.edit_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog edits whichever TextEntity motionView reports as selected once the
                // new entity has been added.
                addTextEntity();
                showTextEditDialog();
            }
        });
        findViewById(R.id.edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });

    }

    /**
     * Both size buttons change the Doodle zoom by a fixed 0.008 step, against a starting zoom of
     * 0.075 set in buildTextModel; updateEntity rebuilds the entity before the redraw.
     */
    private void increaseFontSize() {
        TextEntity textEntity = getSelectedTextEntity();
        if (textEntity != null) {
            textEntity.getTextLayer().getDoodle().zoomIn(0.008F);
            textEntity.updateEntity();
            motionView.invalidate();
        }
    }

    private void decreaseFontSize() {
        TextEntity textEntity = getSelectedTextEntity();
        if (textEntity != null) {
            textEntity.getTextLayer().getDoodle().zoomOut(0.008F);
            textEntity.updateEntity();
            motionView.invalidate();
        }
    }

    /**
     * Does nothing unless a text entity is selected.
     */
    private void showColorPicker() {

        TextEntity textEntity = getSelectedTextEntity();
        int txtColor = this.textColor;

        if (textEntity == null) {
            return;
        }
        // The picker opens on white when the stored colour is black; any other colour opens on
        // itself.
        if (this.textColor == Color.rgb(0, 0, 0)) { //Black text starts the picker on white
            txtColor = Color.rgb(255, 255, 255);
        } else {
            txtColor = this.textColor;
        }

        ColorPickerDialogBuilder.with(this)
                .setTitle(R.string.select_color)
                .initialColor(txtColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(5)
                .lightnessSliderOnly()
                .setPositiveButton(R.string.ok, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int color, Integer[] allColors) {

                        // The colour is stored even if no text is selected, so the next new text
                        // entity uses it.
                        textColor = color;

                        // The selection is looked up again when OK is tapped, and the colour
                        // button is tinted to show the choice.
                        TextEntity textEntity = getSelectedTextEntity();
                        if (textEntity != null) {
                            textEntity.getTextLayer().getDoodle().setColor(color);
                            textEntity.updateEntity();
                            motionView.invalidate();
                            ImageButton colorButton = (ImageButton) findViewById(R.id.text_entity_color_change); //tint the color button
                            colorButton.setColorFilter(color);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build()
                .show();
    }

    /**
     * Lists every font from the FontCache; a pick becomes the default for future text and, when
     * text is selected, is applied to it and logged.
     */
    private void showFontPicker() {
        final List<String> fonts = fontManager.getFontNames();
        FontListAdapter adapter = new FontListAdapter(this, fonts, fontManager); //builds the adapter with all the fonts

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_font);
        builder
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        EditActivity.this.fontName = fonts.get(which);

                        TextEntity textEntity = getSelectedTextEntity();
                        if (textEntity != null) {
                            textEntity.getTextLayer().getDoodle().setTypeface(EditActivity.this.fontName);
                            textEntity.updateEntity();
                            motionView.invalidate();

                            Bundle params = new Bundle();
                            params.putString("font_name", textEntity.getTextLayer().getDoodle().getTypeface());
                            MyApp.analytics.logEvent("font_selected", params);
                        }
                    }
                })
                .show()
                .getListView().setScrollbarFadingEnabled(false);
    }

    /**
     * Returns null when there is no view yet, nothing is selected, or the selection is not text;
     * callers treat null as "do nothing".
     */
    private TextEntity getSelectedTextEntity() {
        if (motionView == null) {
            return null;
        }
        MotionEntity entity = motionView.getSelectedEntity();
        if (entity instanceof TextEntity) {
            return (TextEntity) entity;
        } else {
            return null;
        }
    }

    /**
     * Re-invoked with code 112 after the grant.
     */
    @AfterPermissionGranted(112)
    private void saveMethod() {

        if (EasyPermissions.hasPermissions(this, permissions)) {

            // Saves the canvas image that motionView.getThumbnailImage returns.
            String filename = saveBitmapToFile(motionView.getThumbnailImage());
            if (filename == null) { //Nothing was written, so the editor stays open
                showToast(getString(R.string.toast_save_error));
                return;
            }
            // On success it opens the display screen with the saved file name and finishes, so
            // Back does not return to the editor.
            Intent intent = new Intent(EditActivity.this, DisplayActivity.class);
            intent.putExtra(getString(R.string.gFilename), filename);
            startActivity(intent);
            finish();
        }
        else {

            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_rationale),
                    112, permissions);
        }

    }

    /**
     * Builds the model for new text from the current colour and font, and also keeps it in the
     * textModel field.
     */
    private Sticker buildTextModel() {

        this.textModel = new Sticker();
        Doodle doodle = new Doodle();
        doodle.setColor(textColor);
        doodle.setZoom(0.075F);
        doodle.setTypeface(fontName);
        this.textModel.setDoodle(doodle);
        return textModel;

    }

    /**
     * Confirms before leaving, since closing the editor drops all unsaved work; it is reached from
     * Back and from the close button.
     */
    private void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.quit_dialog);
        builder.setMessage(R.string.quit_dialog_message);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.quit_dialog_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(R.string.quit_dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                EditActivity.this.finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.save_dialog);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.save_dialog_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // The save runs from the positive button, so its permission request, if needed, starts
        // from here.
        builder.setPositiveButton(R.string.save_dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                saveMethod();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fills the input with the selected entity's label, if any, and applies the entered text
     * through setEntityText on OK.
     */
    private void showTextEditDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.text_dialog));
        final EditText input = new EditText(this);

        TextEntity textEntity = getSelectedTextEntity();

        if (textEntity != null){
            input.setText(textEntity.getTextLayer().getLabel());
        }
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.text_dialog_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setEntityText(input.getText().toString());
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.text_dialog_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();

        alert.show();

        // Clears the flags that stop a dialog window from taking focus and raising the keyboard,
        // so the keyboard appears at once for the EditText.
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Both buttons start their flow first and then dismiss the dialog; the flows themselves check
     * for permission.
     */
    private void showPhotoSourceDialog() { //Shown only on API 21+ AND if the device has a suitable Camera

        View photoSelect = getLayoutInflater().inflate(R.layout.dialog_select_photo, null, false);

        Button fromGal = (Button) photoSelect.findViewById(R.id.bFromGallery);
        Button fromCam = (Button) photoSelect.findViewById(R.id.bFromCamera);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(photoSelect);
        builder.create();
        final AlertDialog dialog = builder.show();

        fromGal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askForImage();
                dialog.dismiss();
            }
        });

        fromCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askForCamera();
                dialog.dismiss();
            }
        });

    }

    /**
     * Returns the next value of a counter stored in SharedPreferences and kept across launches.
     * With nothing stored it starts at 0, so the first call returns 1.
     */
    private int nextImageIndex(){

        SharedPreferences prefs  =
                getSharedPreferences(getString(R.string.appV), Context.MODE_PRIVATE);

        int itx = prefs.getInt(getString(R.string.sIterator),0);
        itx++;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getString(R.string.sIterator),itx);
        // commit writes synchronously, so the new value is stored before the file name that uses
        // it is built.
        editor.commit();

        return itx;

    }

    /**
     * Creates an empty file directly in the public Pictures directory as the camera's target;
     * createTempFile adds a unique part between the prefix and ".jpg", so names do not collide.
     */
    private File createImageFile() throws IOException { //Storage location within Pictures dir
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File image = File.createTempFile(
                imageFileName,     /* prefix */
                ".jpg",         /* suffix */
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) /* directory */
        );
        // file: URI of the photo, read back in onActivityResult
        photoFileUri = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Decodes in two passes over two separate streams from the same URI, because the bounds-only
     * pass consumes the first stream. Returns null if a stream cannot be opened or read, and
     * decodeStream itself returns null for data it cannot decode.
     */
    public Bitmap decodeSampledBitmap(Uri uri, int reqWidth, int reqHeight) { //Bitmap: Loads image from Uri to memory

        try {
            InputStream stream1 = getContentResolver().openInputStream(uri);
            InputStream stream2 = getContentResolver().openInputStream(uri);

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;

            // With inJustDecodeBounds set, only outWidth and outHeight are filled in, with no
            // pixel memory, and calculateInSampleSize reads them.
            BitmapFactory.decodeStream(stream1, null, options);
            stream1.close();
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, options);
            stream2.close();
            return bitmap;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms){
        //Do nothing
    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms){
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Skips the rebuild and redraw when the text is unchanged.
     */
    public void setEntityText(String textInput) {
        TextEntity textEntity = getSelectedTextEntity();
        if (textEntity != null) {
            Sticker textModel = textEntity.getTextLayer();
            if (!textInput.equals(textModel.getLabel())) {
                textModel.setLabel(textInput);
                textEntity.updateEntity();
                motionView.invalidate();
            }
        }
    }

    /**
     * Creates the text entity at the canvas size, then moves its centre to half its y value. For
     * example, a centre at y 800 moves to 400, halfway toward the top.
     */
    protected void addTextEntity() {
        Sticker model = buildTextModel();
        TextEntity entity = new TextEntity(model, motionView.getWidth(), motionView.getHeight(), fontManager);
        motionView.addEntity(entity);
        PointF center = entity.absoluteCenter();
        center.y = center.y * 0.5F;
        entity.moveCenterTo(center);
        motionView.invalidate();
    }

    @Override //Return from started activity result
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case galleryRequestCode: {
                    if (data != null) { //Coming from native device gallery
                        Uri galU = data.getData();
                        // getType returns null when the provider cannot tell the type; that case
                        // ends without a toast.
                        String mime = getContentResolver().getType(galU);
                        if (mime != null){ //null when the type can't be determined
                            if (mime.toLowerCase().contains("image")) {
                                // Gallery images are limited to the full screen size; any result
                                // with a zero dimension falls through to the "no image" toast.
                                Bitmap thumbnail = decodeSampledBitmap(galU, screenWidth, screenHeight);

                                if (thumbnail != null && thumbnail.getWidth() > 0 && thumbnail.getHeight() > 0){ //Method decodeSampledBitmap() could return an empty bitmap, preventing correct entity construction
                                    if(isFrame) addEntity(0, this.modeFrame,thumbnail);
                                    else addEntity(0, this.modeSticker,thumbnail);
                                    MyApp.analytics.logEvent("photo_added_gallery", null);
                                    break;
                                }
                            }
                            showToast(getString(R.string.toast_no_imagefile));
                        }
                        break;
                    }
                    // No data: handled like a photo returned from the camera
                }
                case 146: {
                    //Coming from native device CAMERA
                    try {
                        // Camera photos are limited to 70% of the screen in each dimension, e.g.
                        // 756x1344 on a 1080x1920 display.
                        Bitmap thumbnail = decodeSampledBitmap(Uri.parse(photoFileUri),(int) (screenWidth * 0.7), (int) (screenHeight * 0.7));
                        if (thumbnail != null && thumbnail.getWidth() > 0 && thumbnail.getHeight() > 0){ //Method decodeSampledBitmap() could return an empty bitmap, preventing correct entity construction
                            File temp = new File(Uri.parse(photoFileUri).getPath());
                            // The capture file is deleted once its pixels are decoded into memory,
                            // so temporary photos do not build up in Pictures.
                            temp.getCanonicalFile().delete(); //the temporary photo file is no longer needed
                            if(isFrame) addEntity(0, this.modeFrame,thumbnail);
                            else addEntity(0, this.modeSticker,thumbnail);

                            MyApp.analytics.logEvent("photo_added_camera", null);
                            break;
                        }
                        else{
                            showToast(getString(R.string.toast_no_imagefile));
                            break;
                        }

                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        break;
                    }
                }
                case stickerRequestCode: {
                    //Coming from sticker selection activity
                    if (data != null) {

                        // An id of 0 means the sticker screen sent no id, so nothing is added.
                        int stickerId = data.getIntExtra("extra_sticker_id", 0);
                        if (stickerId != 0) { //Drawing graphic id is found
                            addEntity(stickerId, this.modeSticker, null);
                        }

                    }
                    break;
                }

            }
        }
    }


    @Override
    public void onBackPressed() {

        // Back never closes the editor directly; it always goes through the quit confirmation.
        showQuitDialog();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit);
        setupViews();
        setupClickListeners();
        // Adding the intent's frame comes last, after the views and the callback are in place.
        readIntentExtras();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and re-runs the matching annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        // Restores the capture URIs saved below, so a camera result that arrives after recreation
        // can still find its file.
        fileUri = savedInstanceState.getParcelable("file_uri");
        photoFileUri = savedInstanceState.getString("photo_file_uri");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", fileUri);
        outState.putString("photo_file_uri", photoFileUri);

    }

}
