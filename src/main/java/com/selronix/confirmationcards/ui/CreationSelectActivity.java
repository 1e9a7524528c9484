/*
 * Shows the images in the app's folder under the public Pictures directory as a three-column grid,
 * newest first, and opens DisplayActivity for a tapped one. onCreate reads whether the full
 * version is owned and sets the layout. onResume rebuilds the file list, adapter and ad each time,
 * so changes made elsewhere show on return. loadGalleryFiles decides between the empty-gallery
 * toast and setting up ads, and setUpGallery logs the gallery size. Thumbnails are decoded at
 * reduced size when each grid cell binds.
 */
package com.selronix.confirmationcards.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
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
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class CreationSelectActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Replaced on every resume; each adapter keeps the array it was built with.
     */
    File[] galleryFiles;
    /**
     * When true, the ad view is hidden instead of loaded.
     */
    boolean hideAds=false;

    private AdView adView;

    public static Bitmap decodeSampledBitmap(String pathName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // The fixed sample size decodes at a quarter of the width and height; a 2000x1600 file
        // gives 500x400, one sixteenth of the pixels. The bounds read above is not used to pick
        // this value.
        options.inSampleSize = 4;

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Passes only the bare file name; DisplayActivity rebuilds the path from the same folder
     * resource.
     */
    private void openDisplay(File file){
        Intent i = new Intent(this,DisplayActivity.class);
        i.putExtra(getString(R.string.gFilename),file.getName());
        startActivity(i);
    }

    /**
     * Builds a short toast from the custom layout with the platform info icon, centred vertically.
     */
    private void showToast(String msg){
        // Set the toast and duration
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.toastmsg);
        text.setText(msg);
        ImageView image = (ImageView) layout.findViewById(R.id.image);
        image.setImageResource(android.R.drawable.ic_menu_info_details);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Called only from loadGalleryFiles when the folder holds at least one file, so an empty or
     * missing gallery never requests an ad.
     */
    private void setUpAds() {
        adView = (AdView) findViewById(R.id.adView);

        if (hideAds) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load hides the banner so it takes no space.
                    adView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void setUpGallery(){
        // The grid and the analytics event happen only when the folder could be listed, an empty
        // folder included.
        if (loadGalleryFiles()) {
            recyclerView = (RecyclerView) findViewById(R.id.creations_recycler_view);
            GridLayoutManager llmanager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(llmanager);
            GalleryAdapter adapter = new GalleryAdapter(galleryFiles, this);
            recyclerView.setAdapter(adapter);

            Bundle bundle = new Bundle();
            bundle.putInt("gallery_size", galleryFiles.length);
            MyApp.analytics.logEvent("gallery", bundle);
        }
    }

    private boolean loadGalleryFiles(){
        // The folder name comes from the appV string; DisplayActivity uses the same string, so
        // both screens point at one folder.
        final File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.appV));

        if (appDir.isDirectory()){
            galleryFiles = appDir.listFiles();
            if(galleryFiles!=null){
                // Zero files shows the empty toast but still returns true, giving an empty grid.
                // One file needs no sort; two or more are sorted.
                switch(galleryFiles.length){
                    case 0:
                        showToast(getString(R.string.toast_no_gallery));
                        break;
                    case 1:
                        setUpAds();
                        break;
                    default:
                        setUpAds();
                        Arrays.sort(galleryFiles, new Comparator<File>() {
                            public int compare(File f1, File f2) {
                                // The arguments are swapped so a larger lastModified comes first;
                                // Long.compare avoids the overflow a subtraction could hit.
                                return Long.compare(f2.lastModified(), f1.lastModified()); //Newest first
                            }
                        });
                        break;
                }

                return true;
            }
        }
        // Reached when the folder is missing or listFiles returned null.
        showToast(getString(R.string.toast_no_gallery));
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here, before onResume runs setUpGallery, so setUpAds sees the right value.
        hideAds = MyApp.fromActivity(this).isFullVersion();

        setContentView(R.layout.activity_creation_select);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case android.R.id.home:
                // The Up arrow acts as the back key, then finish makes sure this screen closes.
                onBackPressed();
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so deleted or newly saved images show without a
        // restart.
        setUpGallery();
    }

    /**
     * Shows one thumbnail per file in the array it was given, and routes taps to the outer
     * activity's openDisplay.
     */
    class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ThumbnailHolder>{
        private final File[] files;
        private final Context context;
        private final LayoutInflater inflater;

        GalleryAdapter(File[] files, Context context) {
            this.files = files;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }
        private File getFile(int position){
            return files[position];
        }

        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createThumbnailHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ThumbnailHolder holder, int position) {
            bindThumbnail(holder, position);
        }

        public void bindThumbnail(ThumbnailHolder holder, int position){
            // Decodes synchronously on the UI thread every time a cell binds, with no cache, so
            // scrolling back decodes again.
            Bitmap bmp = decodeSampledBitmap(getFile(position).getPath());
            holder.image.setImageBitmap(bmp);
        }

        public ThumbnailHolder createThumbnailHolder(ViewGroup parent, int viewType){
            return new ThumbnailHolder(inflater.inflate(R.layout.frame_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return files.length;
        }

        class ThumbnailHolder extends RecyclerView.ViewHolder {
            ImageView image;

            ThumbnailHolder(View itemView) {
                super(itemView);

                image = (ImageView)itemView.findViewById(R.id.frame_image);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        // getAdapterPosition returns -1 (NO_POSITION) while the adapter is
                        // updating, so taps at that moment are skipped.
                        if (pos >= 0) {
                            openDisplay(getFile(pos));
                        }
                    }
                });
            }
        }
    }

}
