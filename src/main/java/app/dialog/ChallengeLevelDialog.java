/*
 * Shows a non-cancelable dialog for a challenge level inside ChallengeActivity, with two choices.
 * One choice restarts ChallengeActivity at the same level; the other dismisses the dialog and asks
 * the current activity to show an ad. The constructor looks up the level's cell count, then
 * build() inflates the layout, applies the game font and tints, and wires both containers. show()
 * displays the dialog only while the weakly held context is an Activity that is not finishing.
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

import app.colors.LevelTable;
import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.ChallengeActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class ChallengeLevelDialog {

    private Dialog dialog;
    private WeakReference contextRef;
    private int level;
    /**
     * Cell count for the level, taken from LevelTable.cellCounts. It reaches the title only when
     * useDefaultText is false.
     */
    int levelValue;
    boolean useDefaultText;

    public ChallengeLevelDialog(final Context context, int level, boolean useDefaultText) {
        contextRef = new WeakReference(context);
        this.level = level;
        this.useDefaultText = useDefaultText;

        // level must index cellCounts; a value out of range throws before build() runs.
        levelValue = LevelTable.cellCounts[level];

        build(context);
    }

    private void build(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.challenge_level_dialog, null);

        TextView title = (TextView) view.findViewById(R.id.challenge_title);
        TextView dailyChallenge = (TextView) view.findViewById(R.id.daily_challenge);
        TextView play = (TextView) view.findViewById(R.id.play_challenge);

        Typeface font = GameUtils.loadTypeface(context);
        title.setTypeface(font);
        dailyChallenge.setTypeface(font);
        play.setTypeface(font);

        // When useDefaultText is false, the cell count is the argument to the format resource. For
        // example, a level whose table entry is 16 gets 16 formatted into its title.
        if(useDefaultText)
            title.setText(context.getResources().getString(R.string.daily_challenge));
        else
            title.setText(String.format(context.getResources().getString(R.string.daily_challenge_level_one), levelValue));

        RelativeLayout containerOne = (RelativeLayout) view.findViewById(R.id.challenge_container_one);
        RelativeLayout containerTwo = (RelativeLayout) view.findViewById(R.id.challenge_container_two);

        ImageView challengeIcon = (ImageView) view.findViewById(R.id.challenge_icon);
        ImageView death = (ImageView) view.findViewById(R.id.death);

        challengeIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.grey));
        death.setColorFilter(GameUtils.getColorCompat(context, R.color.flat_pumpkin));

        containerTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((ChallengeActivity)context).showAd();
            }
        });

        // Starts a new ChallengeActivity that carries the same level under the "level" extra, then
        // finishes this one so the current instance leaves the back stack.
        containerOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(context, ChallengeActivity.class);
                i.putExtra("level", level);
                context.startActivity(i);
                ((ChallengeActivity)context).finish();
            }
        });

        builder.setView(view);
        dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Not cancelable, so back does nothing and the two containers are the only ways to close
        // it.
        dialog.setCancelable(false);
    }

    public void show() {
        Context context = (Context)contextRef.get();
        if(context != null && !((Activity)context).isFinishing())
            dialog.show();
    }
}
