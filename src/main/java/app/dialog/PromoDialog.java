/*
 * Builds a promotional dialog whose catch phrase opens a link to more games and whose cancel text
 * just closes it. The AlertDialog is built once in the constructor; show() displays it only if the
 * weakly held Activity is still present and not finishing, and then stores -1 through
 * SettingsStore.setLatestVersion.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;

import java.lang.ref.WeakReference;

public class PromoDialog {
    private Dialog dialog;
    private WeakReference contextRef;

    public PromoDialog(Context context) {
        contextRef = new WeakReference<>(context);
        buildDialog(context);
    }

    private void buildDialog(final Context context) {

        //dialog
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);

        //layout
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View rootView = inflater.inflate(R.layout.dialog_promo, null, false);

        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        TextView tvCatchPhrase = (TextView) rootView.findViewById(R.id.tvCatchPhrase);
        TextView tvCancel = (TextView) rootView.findViewById(R.id.tvCancel);

        Typeface face = GameUtils.loadTypeface(context);
        tvTitle.setTypeface(face);
        tvCatchPhrase.setTypeface(face);
        tvCancel.setTypeface(face);

        tvCatchPhrase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app handles the link, startActivity throws and MoreGamesDialog is shown
                // instead. This dialog is dismissed either way.
                try{
                    // ACTION_VIEW on an https Uri is routed to whichever installed app handles web
                    // links.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/catalog?from=colorpuzzle"));
                    context.startActivity(intent);
                }catch (Exception e){
                    new MoreGamesDialog(context).show();
                }
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //create
        dlgAlert.setView(rootView);
        // No setCancelable call here, so the Dialog default applies and back press can close it.
        dialog = dlgAlert.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.action_dialog_animation;

    }

    public void show() {
        Context context = (Context) contextRef.get();
        if (context != null && !((Activity) context).isFinishing() ) {
            dialog.show();
            // The value is written only after an actual show, so a skipped show leaves the stored
            // setting untouched.
            SettingsStore.setLatestVersion(context,-1);
        }
    }
}
