/*
 * Builds the end-of-level dialog for GameActivity: it shows the player's score, the best score to
 * display, an optional benchmark line and a hint panel, and offers four actions. Play dismisses
 * and calls the activity's showInterstitialThenFinish, retry relaunches GameActivity at the same
 * level, share sends a bitmap of the board view, and preview opens a LevelPreviewDialog on top.
 * Everything is assembled once in the constructor; show() later displays the prebuilt AlertDialog
 * only while the weakly referenced Activity is alive.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.puzzle.util.GameUtils;
import ui.picker.GridLevels;

import com.calvofen.puzzle.i.love.hue.blendoku.game.GameActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class LevelResultDialog {
    private Dialog dialog;
    private WeakReference contextRef;
    private  int levelIndex;
    /**
     * The view whose drawing cache is shared; this field holds it strongly for as long as the
     * dialog object lives.
     */
    private  View boardView;
    private boolean hideHint;
    /**
     * Lower is better: a score beats bestScore only when smaller, and a bestScore of -1 means
     * there is no earlier result.
     */
    private int bestScore,score;

    public LevelResultDialog(Context context,int levelIndex, View boardView, boolean hideHint,int bestScore,int score) {
        contextRef = new WeakReference<>(context);
        this.levelIndex=levelIndex;
        this.boardView=boardView;
        this.hideHint=hideHint;
        this.bestScore=bestScore;
        this.score=score;
        // The context must be a GameActivity, since the play and retry handlers cast it.
        buildDialog(context);
    }

    private void buildDialog(final Context context) {

        //dialog
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);

        //layout
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View rootView = inflater.inflate(R.layout.dialog_completed_board_ads, null, false);

        TextView tvTitle =  rootView.findViewById(R.id.tvTitle);
        TextView title_hint =  rootView.findViewById(R.id.hint_text);
        TextView tvShareGame =  rootView.findViewById(R.id.tvShareGame);
        TextView tvRetryLVL =  rootView.findViewById(R.id.tvRetryLVL);
        TextView tvPreviewLVL=  rootView.findViewById(R.id.tvPreviewLVL);

        final Typeface face = GameUtils.loadTypeface(context);
        tvTitle.setTypeface(face);

        title_hint.setTypeface(face);
        tvShareGame.setTypeface(face);
        tvRetryLVL.setTypeface(face);
        tvPreviewLVL.setTypeface(face);

        RelativeLayout play_button_layout =  rootView.findViewById(R.id.play_button_layout);
        RelativeLayout retry_button_layout =  rootView.findViewById(R.id.retry_button_layout);
        RelativeLayout share_button_layout =  rootView.findViewById(R.id.share_button_layout);
        RelativeLayout preview_button_layout = rootView.findViewById(R.id.preview_button_layout);

        final ImageView imStar =  rootView.findViewById(R.id.picture_star);
        final ImageView imRetry =  rootView.findViewById(R.id.picture_retry);
        final ImageView imShare =  rootView.findViewById(R.id.picture_share);
        final ImageView imHomeIcon =  rootView.findViewById(R.id.picture_home);

        imShare.setColorFilter(GameUtils.getColorCompat(context,R.color.dialog_completed_board_button_color));
        imRetry.setColorFilter(GameUtils.getColorCompat(context,R.color.dialog_completed_board_button_color));
        imHomeIcon.setColorFilter(GameUtils.getColorCompat(context,R.color.dialog_completed_board_button_color));
        imStar.setColorFilter(GameUtils.getColorCompat(context,R.color.dialog_completed_board_text_level_color));

        ((ImageView) rootView.findViewById(R.id.progressBar)).setColorFilter(GameUtils.getColorCompat(context,R.color.dialog_completed_board_button_layout_color));

        LinearLayout hint_layout = (LinearLayout) rootView.findViewById(R.id.hint_piece_layout);

        // When hideHint is true the hint panel is GONE, so it takes no space in the layout.
        if (hideHint){
            hint_layout.setVisibility(View.GONE);
        }else {
            hint_layout.setVisibility(View.VISIBLE);
        }

        play_button_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((GameActivity)context).showInterstitialThenFinish();
            }
        });

        retry_button_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Starts a fresh GameActivity for the same level through the "level" extra, then
                // finishes the current one so only the new game remains.
                Intent intent = new Intent(context, GameActivity.class);
                intent.putExtra("level", levelIndex);
                context.startActivity(intent);
                ((GameActivity)context).finish();
            }
        });

        share_button_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawing cache must be enabled for getDrawingCache to return a bitmap of the
                // board as currently drawn; it stays enabled afterwards.
                boardView.setDrawingCacheEnabled(true);
                Bitmap bitmapMain=boardView.getDrawingCache();
                GameUtils.shareBitmap(context,bitmapMain);
            }
        });

        preview_button_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview opens on top without dismissing this dialog, so closing it returns
                // to the results.
                new LevelPreviewDialog(context,levelIndex).show();
            }
        });


        int cycles=-1;
        // a new record only counts when there was a previous best to beat
        boolean newRecord=false;
        // Picks the number shown as best. Best -1 and score 10 shows 10 with no record; best 12
        // and score 9 shows 9 and marks a record; best 12 and score 15 shows 12; a tie at 12 shows
        // 12 without a record.
        if (bestScore==-1){
            cycles=score;
        }else if(score<bestScore){
            cycles=score;
            newRecord=true;
        }else{
            cycles=bestScore;
        }

        TextView scoreCycles=(TextView) rootView.findViewById(R.id.scoreCycles);
        TextView bestCycles=(TextView) rootView.findViewById(R.id.bestCycles);
        TextView benchmarkCycles=(TextView) rootView.findViewById(R.id.benchmarkCycles);
        TextView recordText=(TextView) rootView.findViewById(R.id.recordText);

        scoreCycles.setText(context.getResources().getString(R.string.you_scored)+score);
        bestCycles.setText(context.getResources().getString(R.string.best_score)+cycles);
        // GridLevels.benchmarks is indexed by levelIndex, so levelIndex must lie within that
        // array's bounds.
        benchmarkCycles.setText(context.getResources().getString(R.string.you_beat)+GridLevels.benchmarks[levelIndex]);

        scoreCycles.setTypeface(face);
        bestCycles.setTypeface(face);
        benchmarkCycles.setTypeface(face);
        recordText.setTypeface(face);

        if (newRecord){
            recordText.setVisibility(View.VISIBLE);
        }else{
            recordText.setVisibility(View.GONE);
        }

        // A benchmark of 0 hides the benchmark line and leaves the title alone; otherwise a score
        // strictly below it, e.g. 7 against 8, swaps the title to the well-done string, while an
        // equal score keeps the default title.
        if (GridLevels.benchmarks[levelIndex]==0){
            benchmarkCycles.setVisibility(View.GONE);
        }else{
           if (score<GridLevels.benchmarks[levelIndex]){
               tvTitle.setText(context.getResources().getString(R.string.well_done));
           }
        }
        // Set view and create
        dlgAlert.setView(rootView);
        dialog = dlgAlert.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.action_dialog_animation;
        // Not cancelable, so back press and outside taps are ignored and only the buttons close
        // it.
        dialog.setCancelable(false);
    }

    /**
     * Any exception from dialog.show() is swallowed, so a failed show only means the dialog does
     * not appear.
     */
    public void show() {
        Context context = (Context) contextRef.get();
        if (context != null && !((Activity) context).isFinishing() ) {
            try {
                dialog.show();
            } catch (Exception e) {

            }
        }
    }
}
