/*
 * Invites the user to rate the app. Confirming shows a thanks toast and opens the app's store
 * listing; skipping shows a different toast. Both buttons dismiss the dialog. The listing is first
 * tried through the store URI resource, and the web URI resource is used when no activity can
 * handle the first intent. The dialog is built in the constructor and shown through show() only
 * while the weakly held activity is alive.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class RateAppDialog {

    private Dialog dialog;
    private WeakReference contextRef;

    public RateAppDialog(final Context context) {
        contextRef = new WeakReference(context);
        build(context);
    }

    private void build(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rate_app, null);

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView yesBtn = (TextView) view.findViewById(R.id.yes);
        TextView skipBtn = (TextView) view.findViewById(R.id.no);

        Typeface font = GameUtils.loadTypeface(context);
        title.setTypeface(font);
        yesBtn.setTypeface(font);
        skipBtn.setTypeface(font);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shown before any intent is launched, so the thanks appears whichever URI ends up
                // being used.
                GameUtils.showToast(context, context.getResources().getString(R.string.thanks));
                try {
                    // Each URI is the string resource prefix followed by the hard-coded
                    // application package name, so both variants point at the same listing.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.play_store_data) + "com.calvofen.puzzle.i.love.hue.blendoku.game")));
                }
                catch (ActivityNotFoundException anfe) {
                    // No store app installed: open the store page in the browser instead
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.play_store_web_data) + "com.calvofen.puzzle.i.love.hue.blendoku.game")));
                }
                // Runs after either launch path, so the dialog closes whether the store or the web
                // variant was used.
                dialog.dismiss();
            }
        });

        skipBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GameUtils.showToast(context, context.getResources().getString(R.string.no_crying));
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
        if(context != null && !((Activity)context).isFinishing()) {
            dialog.show();
        }
    }
}
