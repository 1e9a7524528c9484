// Stand-in for the flask colour picker (not served here): builds a dialog of colour swatches,
// `density` hues spaced evenly around the colour circle (full saturation and value) plus the
// initial colour, which starts selected. The selected swatch has a thick border and is shown in a
// preview with its hex code. With lightnessSliderOnly, a SeekBar scales the selected colour's
// value (100 keeps it as is). Each swatch's tag is its colour as an Integer.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a fixed grid of colour swatches where the library shows a colour wheel, so a colour is
 * chosen by tapping one swatch rather than picking a point on a wheel; the builder's setters only
 * store values, and build() reads them to assemble an AlertDialog.
 */
public class ColorPickerDialogBuilder {

    private static final int SWATCHES_PER_ROW = 6;

    private final Context context;
    private int titleRes;
    private int initialColor = Color.WHITE;
    private ColorPickerView.WHEEL_TYPE wheelType = ColorPickerView.WHEEL_TYPE.FLOWER;
    private int density = 8;
    private boolean lightnessSlider;
    private int positiveRes;
    private ColorPickerClickListener positiveListener;
    private int negativeRes;
    private DialogInterface.OnClickListener negativeListener;

    // State of the built dialog.
    private final List<View> swatches = new ArrayList<View>();
    private int selectedColor;
    private int lightness = 100;
    private View preview;
    private TextView previewLabel;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        this.initialColor = color;
        return this;
    }

    /**
     * The stored wheel type is never read: the swatch grid looks the same for FLOWER and CIRCLE,
     * unlike the library, where this choice changes how the colour wheel is drawn.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        this.wheelType = type;
        return this;
    }

    /**
     * Here density is the number of evenly spaced hues turned into swatches (8 gives hues 0, 45,
     * 90 and so on up to 315 degrees, plus the initial colour), not how dense the library's drawn
     * colour wheel is.
     */
    public ColorPickerDialogBuilder density(int density) {
        this.density = Math.max(1, density);
        return this;
    }

    public ColorPickerDialogBuilder lightnessSliderOnly() {
        this.lightnessSlider = true;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int res, ColorPickerClickListener listener) {
        this.positiveRes = res;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int res,
            DialogInterface.OnClickListener listener) {
        this.negativeRes = res;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        // The initial colour first, then the hues; a hue equal to the initial colour is skipped.
        final List<Integer> colors = new ArrayList<Integer>();
        colors.add(initialColor);
        for (int i = 0; i < density; i++) {
            int hue = Color.HSVToColor(new float[] {360f * i / density, 1f, 1f});
            if (!colors.contains(hue)) {
                colors.add(hue);
            }
        }
        selectedColor = initialColor;
        lightness = 100;
        swatches.clear();

        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout previewRow = new LinearLayout(context);
        previewRow.setOrientation(LinearLayout.HORIZONTAL);
        preview = new View(context);
        preview.setContentDescription("Selected colour");
        previewRow.addView(preview, new LinearLayout.LayoutParams(dp(48), dp(32)));
        previewLabel = new TextView(context);
        previewLabel.setPadding(dp(12), 0, 0, 0);
        previewRow.addView(previewLabel, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(previewRow);

        LinearLayout row = null;
        for (int i = 0; i < colors.size(); i++) {
            if (i % SWATCHES_PER_ROW == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(SWATCHES_PER_ROW);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                rowParams.topMargin = dp(8);
                root.addView(row, rowParams);
            }
            final int color = colors.get(i);
            View swatch = new View(context);
            swatch.setTag(Integer.valueOf(color));
            swatch.setContentDescription("Colour " + hex(color));
            swatch.setClickable(true);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    refresh();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(40), 1f);
            params.setMargins(dp(4), 0, dp(4), 0);
            row.addView(swatch, params);
            swatches.add(swatch);
        }

        if (lightnessSlider) {
            SeekBar slider = new SeekBar(context);
            slider.setContentDescription("Lightness");
            slider.setMax(100);
            slider.setProgress(lightness);
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    lightness = progress;
                    refresh();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            sliderParams.topMargin = dp(16);
            root.addView(slider, sliderParams);
        }
        refresh();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.setView(root);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    positiveListener.onClick(dialog, currentColor(),
                            colors.toArray(new Integer[colors.size()]));
                }
            });
        }
        if (negativeListener != null) {
            builder.setNegativeButton(negativeRes, negativeListener);
        }
        return builder.create();
    }

    /** The selected swatch's colour with its value scaled by the lightness slider. */
    private int currentColor() {
        if (lightness == 100) {
            return selectedColor;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(selectedColor, hsv);
        hsv[2] = hsv[2] * lightness / 100f;
        return Color.HSVToColor(Color.alpha(selectedColor), hsv);
    }

    /** Borders the selected swatch and shows the current colour in the preview. */
    private void refresh() {
        for (View swatch : swatches) {
            int color = (Integer) swatch.getTag();
            boolean selected = color == selectedColor;
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            shape.setCornerRadius(dp(4));
            if (selected) {
                shape.setStroke(dp(3), Color.BLACK);
            } else {
                shape.setStroke(dp(1), Color.GRAY);
            }
            swatch.setBackground(shape);
            swatch.setSelected(selected);
        }
        int current = currentColor();
        GradientDrawable previewShape = new GradientDrawable();
        previewShape.setColor(current);
        previewShape.setStroke(dp(1), Color.GRAY);
        preview.setBackground(previewShape);
        previewLabel.setText(hex(current));
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private static String hex(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
