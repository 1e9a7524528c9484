// Stand-in for the flask colour picker (not served here): holds only the wheel type that
// ColorPickerDialogBuilder.wheelType takes. The stand-in's swatch dialog looks the same for both.
package com.flask.colorpicker;

public final class ColorPickerView {

    private ColorPickerView() {
    }

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
