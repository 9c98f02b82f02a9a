/*
 * Shows the result of a countdown run with the current and best scores. When the best is beaten,
 * the new best and the current time are stored in SettingsStore. Next dismisses the dialog and
 * calls showAdThenNextLevel() on the host. Restart starts a new LeaderboardActivity and finishes
 * the current one. The host is cast to LeaderboardActivity in both listeners, so that is the only
 * host that works.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvofen.puzzle.i.love.hue.blendoku.game.LeaderboardActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;

import java.lang.ref.WeakReference;

public class ScoreDialog {

    private Dialog dialog;
    private WeakReference contextRef;
    double score;
    double bestScore;


    /**
     * The parameter order is best first, then score, the reverse of the field order, so callers
     * must pass them in this order.
     */
    public ScoreDialog(final Context context, double bestScore, double score){
        contextRef = new WeakReference(context);
        this.score = score;
        this.bestScore = bestScore;

        buildDialog(context);
    }


    private void buildDialog(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_score, null);

        TextView title = view.findViewById(R.id.header);
        TextView nextButton = view.findViewById(R.id.first_option);
        TextView restartButton = view.findViewById(R.id.second_option);

        Typeface tf = GameUtils.loadTypeface(context);
        title.setTypeface(tf);
        nextButton.setTypeface(tf);
        restartButton.setTypeface(tf);

        // first_row restarts and second_row advances. The label variables above only receive
        // typefaces, so their names do not affect behavior.
        RelativeLayout restartRelLayout = view.findViewById(R.id.first_row);
        RelativeLayout nextRelLayout = view.findViewById(R.id.second_row);

        ImageView restartIcon = view.findViewById(R.id.first_icon);
        ImageView nextIcon = view.findViewById(R.id.second_icon);

        restartIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.colorPrimary));
        nextIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.colorAccent));

        nextRelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((LeaderboardActivity)context).showAdThenNextLevel();
            }
        });


        restartRelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Starts a new instance with no extras and finishes the old one, so one
                // LeaderboardActivity remains.
                Intent intent = new Intent(context, LeaderboardActivity.class);
                context.startActivity(intent);
                ((LeaderboardActivity)context).finish();
            }
        });

        // Runs at construction, not when shown. Only when score is strictly greater than bestScore
        // is it written, with the current time, and the new-best label shown; equal values store
        // nothing.
        boolean isBest = false;
        // Example: with best 12.5 and score 10.0, currentScore stays 12.5, isBest stays false, and
        // nothing is stored. With score 13.25, currentScore becomes 13.25 and is saved.
        double currentScore = bestScore;
        if(score > bestScore){
            isBest = true;
            currentScore = score;

            // Stored as a float, so the saved value can differ slightly from the double shown.
            SettingsStore.setBestCountdownScore(context, (float)score);
            SettingsStore.setBestCountdownTime(context, System.currentTimeMillis());
        }

        // Handle current and best scores
        TextView curScoreText = view.findViewById(R.id.score_text);
        TextView bestScoreText = view.findViewById(R.id.best_score_text);
        TextView newScoreText = view.findViewById(R.id.new_best_score);
        // Two decimals in the default locale; a score of 7.5 shows as "7.50" after the prefix, and
        // some locales use a comma.
        curScoreText.setText(context.getResources().getString(R.string.leaderboard_score) + String.format("%.2f", score));
        bestScoreText.setText(context.getResources().getString(R.string.best_score) + String.format("%.2f", currentScore));

        curScoreText.setTypeface(tf);
        bestScoreText.setTypeface(tf);
        newScoreText.setTypeface(tf);

        if(isBest){
            // The new-best label appears only when this construction stored a new record.
            newScoreText.setVisibility(View.VISIBLE);
        } else {
            newScoreText.setVisibility(View.GONE);
        }

        builder.setView(view);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Not cancelable, so the user must pick Next or Restart.
        dialog.setCancelable(false);
    }


    public void show(){
        Context context = (Context) contextRef.get();
        // Skipped when the host is collected or finishing.
        if(context == null || ((Activity)context).isFinishing()){
            return;
        }

        dialog.show();
    }

}
