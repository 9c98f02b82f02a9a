/*
 * Asks for confirmation before starting a leaderboard run. Confirming starts a fresh
 * LeaderboardActivity with "shouldRestore" set to false. If the host is itself a
 * LeaderboardActivity, that host is finished, so only the new one remains. Close just dismisses.
 * The host is cast to a specific activity only after an instanceof check, and show() needs only an
 * Activity, so any Activity can host this dialog.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calvofen.puzzle.i.love.hue.blendoku.game.LeaderboardActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import app.puzzle.util.GameUtils;

import java.lang.ref.WeakReference;

public class LeaderboardDialog {

    private Dialog dialog;
    private WeakReference contextRef;


    public LeaderboardDialog(final Context context){
        contextRef = new WeakReference(context);

        buildDialog(context);
    }


    private void buildDialog(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_leaderboard, null);
        TextView title = view.findViewById(R.id.title);
        TextView confirmButton = view.findViewById(R.id.ok_btn);
        // Buttons are plain TextViews with click listeners; this layout has no row containers or
        // icons.
        TextView closeButton = view.findViewById(R.id.close_btn);

        Typeface tf = GameUtils.loadTypeface(context);
        title.setTypeface(tf);
        confirmButton.setTypeface(tf);
        closeButton.setTypeface(tf);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context != null){
                    Intent intent = new Intent(context, LeaderboardActivity.class);
                    // false tells the new LeaderboardActivity not to restore saved state.
                    intent.putExtra("shouldRestore", false);
                    context.startActivity(intent);

                    // Other hosts stay in place behind the new activity. A LeaderboardActivity
                    // host, for example one reached from GameOverDialog, is replaced instead.
                    if(context instanceof LeaderboardActivity){
                        ((LeaderboardActivity)context).finish();
                    }
                }


                // Runs whether or not the launch branch ran.
                dialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        builder.setView(view);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Not cancelable, so the user must choose Confirm or Close.
        dialog.setCancelable(false);
    }


    public void show(){
        Context context = (Context) contextRef.get();
        // Same guard as the other dialogs: no show on a collected or finishing Activity.
        if(context == null || ((Activity)context).isFinishing()){
            return;
        }

        dialog.show();
    }

}
