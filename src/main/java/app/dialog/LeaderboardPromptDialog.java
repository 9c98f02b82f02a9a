/*
 * Shows a single-choice, non-cancelable prompt over a LeaderboardActivity. Its only row dismisses
 * the dialog and then calls the host's onNextClicked(). The host is cast directly, so any other
 * activity type throws on click. show() skips showing when the host is gone or finishing, or when
 * the dialog is already on screen.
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

public class LeaderboardPromptDialog {

    private Dialog dialog;
    private WeakReference contextRef;


    public LeaderboardPromptDialog(final Context context){
        contextRef = new WeakReference(context);

        buildDialog(context);
    }


    private void buildDialog(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_leaderboard_prompt, null);
        TextView title = view.findViewById(R.id.header);
        // Only the second_option, second_row and second_icon ids are used from this layout.
        TextView nextButton = view.findViewById(R.id.second_option);

        Typeface tf = GameUtils.loadTypeface(context);
        title.setTypeface(tf);
        nextButton.setTypeface(tf);

        RelativeLayout nextRelLayout = view.findViewById(R.id.second_row);
        ImageView nextIcon = view.findViewById(R.id.second_icon);
        nextIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.colorAccent));

        nextRelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the host continues, so the next step runs without it on
                // screen.
                dialog.dismiss();
                ((LeaderboardActivity)context).onNextClicked();
            }
        });


        builder.setView(view);
        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // With cancel disabled and one row, Next is the only way to leave the prompt.
        dialog.setCancelable(false);
    }


    public void show(){
        Context context = (Context) contextRef.get();
        // The isShowing check makes repeated show() calls harmless while the prompt is up.
        if(context == null || ((Activity)context).isFinishing() || dialog.isShowing()){
            return;
        }

        dialog.show();
    }

}
