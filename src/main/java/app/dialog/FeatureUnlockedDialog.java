/*
 * Builds a one-button notice dialog when constructed and displays it later through show(). The
 * constructor inflates the layout, sets the game typeface on the title and button, and wires the
 * button to dismiss. show() then displays it only while the Activity still exists and is not
 * finishing.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

/**
 * Tells the player once that the unlocked banner's puzzles are open now. Its one button only
 * closes it.
 */
public class FeatureUnlockedDialog {

    private Dialog dialog;
    /**
     * Held weakly so a kept dialog object does not keep the Activity alive; only show() reads it.
     */
    private WeakReference contextRef;

    public FeatureUnlockedDialog(final Context context) {
        contextRef = new WeakReference(context);
        build(context);
    }

    private void build(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_feature_unlocked, null);

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView okBtn = (TextView) view.findViewById(R.id.yes);

        Typeface font = GameUtils.loadTypeface(context);
        title.setTypeface(font);
        okBtn.setTypeface(font);

        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // dialog is assigned further down in build, but a click can only arrive after
                // show, by which time it is set.
                dialog.dismiss();
            }
        });

        builder.setView(view);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    public void show() {
        Context context = (Context)contextRef.get();
        // The context must be an Activity, or this cast throws.
        if(context != null && !((Activity)context).isFinishing()) {
            dialog.show();
        }
    }
}
