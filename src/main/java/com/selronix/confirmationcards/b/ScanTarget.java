/*
 * Pairs a file with the Context used to notify the media scanner about it; it is the argument
 * MediaScanTask reads.
 */
package com.selronix.confirmationcards.b;

import android.content.Context;

import java.io.File;

public class ScanTarget {
    private File file;
    private Context context;

    public ScanTarget(File f, Context c){
        file = f;
        context = c;
    }

    public File getFile() {
        return file;
    }
    public Context getContext() { return context; }
}
