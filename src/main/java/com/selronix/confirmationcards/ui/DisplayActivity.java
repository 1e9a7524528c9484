/*
 * Shows one saved image and lets the user share or delete it. onCreate binds the buttons, then
 * rebuilds the path from the file-name extra and the app folder under public Pictures, then loads
 * the image if the file exists. Sharing sends a FileProvider content URI with read permission on
 * Android N and later, and a file URI before that. Deleting asks first, then removes the file,
 * tells the media scanner through MediaScanTask, and goes back.
 */
package com.selronix.confirmationcards.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selronix.confirmationcards.R;
import com.selronix.confirmationcards.b.MediaScanTask;
import com.selronix.confirmationcards.b.ScanTarget;

import java.io.File;
import java.io.IOException;

public class DisplayActivity extends AppCompatActivity {

    /**
     * Set by showSavedImage during onCreate; share and delete use it from then on.
     */
    File imageFile;
    String fileName;

    /**
     * Same custom toast as the gallery screen but with the delete icon, since both messages shown
     * here report on deleting.
     */
    private void showToast(String msg){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.toastmsg);
        text.setText(msg);
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_delete);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    private void readIntentExtras(){
        Bundle extras = getIntent().getExtras();
        // Reset first, so without extras the name stays empty and the file stays unset until
        // showSavedImage builds it.
        fileName="";
        imageFile=null;
        if(extras!=null){
            // A missing file-name extra becomes "nofile"; unless such a file exists, the image
            // view is left as the layout set it.
            String temp = extras.getString(getString(R.string.gFilename),"nofile");
            // Relative to the public Pictures directory; the folder part must match the one the
            // gallery lists.
            fileName = getString(R.string.appV) + "/" + temp;
        }
    }

    private void showSavedImage(){
        //open saved image file
        imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        if(imageFile.exists()) {
            ((ImageView)findViewById(R.id.savedView)).setImageURI(Uri.fromFile(imageFile));
        }
    }

    private void bindButtons(){
        findViewById(R.id.bShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });
        findViewById(R.id.bDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        findViewById(R.id.bClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Cancelling, or tapping outside since the dialog is cancelable, leaves the file untouched.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete_dialog);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.delete_dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(R.string.delete_dialog_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Deletes through the canonical path. An IOException from resolving it is only
                    // printed, with neither toast shown.
                    if(imageFile.getCanonicalFile().delete()){
                        MediaScanTask mediaScanTask = new MediaScanTask();
                        ScanTarget scanTarget = new ScanTarget(imageFile,getApplicationContext());
                        //Notify MediaStore to update MediaStore information and existence of the file
                        mediaScanTask.execute(scanTarget);
                        showToast(getString(R.string.toast_image_deleted));
                    }else{
                        showToast(getString(R.string.toast_image_deleted_error));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Closes this screen whatever the outcome; the gallery reloads its list in
                // onResume.
                onBackPressed();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void shareImage(){
        Intent share=null;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this, "com.selronix.confirmationcards.provider", imageFile);

            share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("image/jpeg");
            // Lets the receiving app read the content URI without storage permission.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM,uri);
            share=Intent.createChooser(share,getString(R.string.shareTitle));
        }else{
            share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            // The chooser lets the user pick a target app each time instead of using a saved
            // default.
            share=Intent.createChooser(share,getString(R.string.shareTitle));
        }

        startActivity(share);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_display);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bindButtons();

        readIntentExtras();

        showSavedImage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
