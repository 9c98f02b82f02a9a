/*
 * Builds the whole dialog once, in the constructor, and keeps it, so show can be called later or
 * more than once. The three channels live in fields that the slider listeners, the swatch and the
 * OK button share: each slider writes one channel and repaints the swatch, and OK reads all three
 * when it is pressed.
 */
package colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.puzzle.util.GameUtils;

import java.lang.ref.WeakReference;

/**
 * Picks one opaque colour with three sliders for red, green and blue over a swatch that shows the
 * colour. OK hands the colour to the listener; Cancel and back leave it unchanged. The context
 * must be an Activity.
 */
public class ColorPickerDialog {
    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

    private Dialog dialog;
    private WeakReference<Context> contextRef;
    private int red, green, blue;

    /**
     * Splits the initial colour into its channels and drops its alpha: 0x80FF8000 gives red 255,
     * green 128 and blue 0, and the picked colour comes back opaque.
     */
    public ColorPickerDialog(Context context, int initialColor, OnColorPickedListener listener) {
        contextRef = new WeakReference<>(context);
        red = Color.red(initialColor);
        green = Color.green(initialColor);
        blue = Color.blue(initialColor);
        build(context, listener);
    }

    private void build(Context context, final OnColorPickedListener listener) {
        int padding = GameUtils.dpToPx(context, 16);
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(padding, padding, padding, 0);

        final View swatch = new View(context);
        swatch.setBackgroundColor(Color.rgb(red, green, blue));
        view.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GameUtils.dpToPx(context, 64)));

        // Slider 0 is red, 1 green and 2 blue; each runs from 0 to 255.
        int[] start = {red, green, blue};
        for (int i = 0; i < 3; i++) {
            final int channel = i;
            SeekBar slider = new SeekBar(context);
            slider.setMax(255);
            // The start value is set before the listener is attached, so no change callback fires
            // while the dialog is being built.
            slider.setProgress(start[i]);
            slider.setPadding(padding, padding, padding, padding);
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is not checked, so any progress change, by touch or by code,
                    // updates its channel.
                    if (channel == 0) red = progress;
                    else if (channel == 1) green = progress;
                    else blue = progress;
                    // The swatch is repainted from all three fields, so it shows the combined
                    // colour and not just the channel that moved.
                    swatch.setBackgroundColor(Color.rgb(red, green, blue));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            view.addView(slider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Reads the channels when OK is pressed, so the listener gets the colour as the
                // sliders last left it.
                listener.onColorPicked(Color.rgb(red, green, blue));
            }
        });
        // With no listener, Cancel only closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();
    }

    public void show() {
        Context context = contextRef.get();
        // Nothing is shown once the context has been released or the activity is finishing; a
        // context that is not an Activity fails here on the cast.
        if (context != null && !((Activity) context).isFinishing())
            dialog.show();
    }
}
