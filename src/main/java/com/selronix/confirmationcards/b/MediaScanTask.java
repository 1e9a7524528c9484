/*
 * Tells the platform media scanner about one file, off the UI thread. doInBackground hands its
 * arguments to scan, which reads only the first ScanTarget. On KitKat or newer it asks
 * MediaScannerConnection to scan the file's absolute path and logs when the scan completes. On
 * older versions it broadcasts the media-scanner intent for the file's URI instead, logging if
 * sending fails. onPostExecute only forwards to the base class through finishScan.
 */
package com.selronix.confirmationcards.b;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.File;

public class MediaScanTask extends AsyncTask<ScanTarget, Integer, Void> {

    private void notifyMediaScanner(Context context, File file){

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            String[] paths = new String[1];
            paths[0]=file.getAbsolutePath();
            // The null MIME-type array lets the scanner infer the type from the file extension.
            MediaScannerConnection.scanFile(context,paths,null,new MediaScannerConnection.OnScanCompletedListener(){
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.d("Async","MediaStore Updated");
                }
            });
        } else {
            try{
                Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScan.setData(Uri.fromFile(file));
                context.sendBroadcast(mediaScan);
            }catch (Exception e){
                Log.d("Error","Can't update media");
            }

        }
    }

    /**
     * At least one target must be passed to execute, since index 0 is read; any extra targets are
     * ignored.
     */
    protected Void scan(ScanTarget... scanTarget) {
        notifyMediaScanner(scanTarget[0].getContext(),scanTarget[0].getFile());
        return null;
    }

    protected void finishScan(Void voids){
        super.onPostExecute(voids);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //Nothing to do
    }

    protected Void doInBackground(ScanTarget... scanTargets) {
        return scan(scanTargets);
    }

    protected void onPostExecute(Void voids) {
        finishScan(voids);
    }
}
