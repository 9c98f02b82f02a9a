/*
 * Shows the game-over choices over a LeaderboardActivity: restart the countdown, open the
 * leaderboard confirmation, or end the game. Every row dismisses this dialog and then hands
 * control back to the host, which is cast to LeaderboardActivity, so no other host type works.
 * show() refuses when the host is gone or finishing, or when the dialog is already visible.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvofen.puzzle.i.love.hue.blendoku.game.LeaderboardActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import app.puzzle.util.GameUtils;

import java.lang.ref.WeakReference;

public class GameOverDialog {

    private Dialog dialog;
    /**
     * Held weakly for show(); the listeners keep their own strong reference to the context.
     */
    private WeakReference contextRef;


    public GameOverDialog(final Context context){
        contextRef = new WeakReference(context);

        buildDialog(context);
    }


    private void buildDialog(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_game_over, null);

        TextView title = view.findViewById(R.id.header);
        // Ids map first_option to the leaderboard entry, second_option to start, and third_option
        // to exit. The rows and icons below follow the same order.
        TextView leaderboardButton = view.findViewById(R.id.first_option);
        TextView startButton = view.findViewById(R.id.second_option);
        TextView exitButton = view.findViewById(R.id.third_option);

        Typeface tf = GameUtils.loadTypeface(context);
        title.setTypeface(tf);
        leaderboardButton.setTypeface(tf);
        startButton.setTypeface(tf);
        exitButton.setTypeface(tf);

        RelativeLayout leaderboardRelLayout = view.findViewById(R.id.first_row);
        RelativeLayout startRelLayout = view.findViewById(R.id.second_row);
        RelativeLayout exitRelLayout = view.findViewById(R.id.third_row);

        ImageView leaderboardIcon = view.findViewById(R.id.first_icon);
        ImageView startIcon = view.findViewById(R.id.second_icon);
        ImageView exitIcon = view.findViewById(R.id.third_icon);

        leaderboardIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.colorPrimary));
        exitIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.colorPrimary));
        startIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.colorAccent));


        startRelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then asks the host to start a new countdown.
                dialog.dismiss();
                ((LeaderboardActivity)context).startCountdown();
            }
        });


        leaderboardRelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local name shadows the field, which is why the outer dialog is reached
                // through GameOverDialog.this below.
                LeaderboardDialog dialog = new LeaderboardDialog(context);
                dialog.show();
                // The leaderboard dialog is shown before this one closes, so the host is never
                // left without a dialog in between.
                GameOverDialog.this.dialog.dismiss();
            }
        });

        exitRelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before the host ends the game; the false argument is passed through
                // unchanged.
                dialog.dismiss();
                ((LeaderboardActivity)context).finishGame(false);
            }
        });


        builder.setView(view);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(false);
    }


    public void show(){
        Context context = (Context) contextRef.get();
        // The isShowing check stops a second show() call from stacking the same dialog twice.
        if(context == null || ((Activity)context).isFinishing() || dialog.isShowing()){
            return;
        }

        dialog.show();
    }

}
