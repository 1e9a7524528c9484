// Stand-in for the flask colour picker (not served here): called by the dialog's positive button
// with the chosen colour and the colours of all swatches.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
