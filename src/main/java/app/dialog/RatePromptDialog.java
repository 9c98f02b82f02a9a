/*
 * Prompts the user to rate the app. A rate button opens the app's store listing, and a maybe-later
 * button just dismisses. The rate path tries the store URI resource first and falls back to the
 * web URI resource on ActivityNotFoundException, as in RateAppDialog but without toasts. show()
 * displays the dialog only for a live, unfinished activity, and only in that case records -1
 * through SettingsStore.setLatestVersion.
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
import app.puzzle.util.SettingsStore;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class RatePromptDialog {
    private Dialog dialog;
    private WeakReference contextRef;

    public RatePromptDialog(final Context context) {
        contextRef = new WeakReference(context);
        build(context);
    }

    private void build(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rate_prompt, null);

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        TextView rate = (TextView) view.findViewById(R.id.yes);
        TextView maybeLater = (TextView) view.findViewById(R.id.no);

        Typeface font = GameUtils.loadTypeface(context);
        title.setTypeface(font);
        rate.setTypeface(font);
        maybeLater.setTypeface(font);

        rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The listing URI is the resource prefix with the hard-coded package name
                    // appended.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.play_store_data) + "com.calvofen.puzzle.i.love.hue.blendoku.game")));
                }
                catch (ActivityNotFoundException anfe) {
                    // No store app installed: open the store page in the browser instead
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.play_store_web_data) + "com.calvofen.puzzle.i.love.hue.blendoku.game")));
                }
                dialog.dismiss();
            }
        });

        // Maybe later writes no stored setting; the only write in this class is the one in show().
        maybeLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        builder.setView(view);
        dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelable stays at the platform default, so back dismisses the dialog just as maybe
        // later does.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    public void show() {
        Context context = (Context)contextRef.get();
        if(context != null && !((Activity)context).isFinishing()) {
            dialog.show();
            // Written only after the dialog is actually shown, so a skipped show leaves the stored
            // value unchanged.
            SettingsStore.setLatestVersion(context, -1);
        }
    }
}
