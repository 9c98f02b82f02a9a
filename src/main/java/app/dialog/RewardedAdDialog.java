/*
 * Stores an int action code at construction and, on confirm, passes it unchanged to the host
 * activity. GameActivity, PlayCreativeActivity and DailyChallengeActivity receive it through
 * showRewardedAd. DailyChallengePreviewActivity receives it through onRewardAction. setCancelable
 * is never called, so AlertDialog's default applies and the back key can dismiss it. show() only
 * checks that the host still exists and is not finishing.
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

import com.calvofen.puzzle.i.love.hue.blendoku.game.DailyChallengeActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.DailyChallengePreviewActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.GameActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.PlayCreativeActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import app.puzzle.util.GameUtils;

import java.lang.ref.WeakReference;

/**
 * Offers a rewarded ad and hands the reward action back to whichever known activity type hosts
 * the dialog.
 */
public class RewardedAdDialog {

    private Dialog dialog;
    private WeakReference contextRef;
    /**
     * An opaque code that this class never interprets; the receiving activity decides what it
     * means.
     */
    int rewardAction;


    public RewardedAdDialog(final Context context, int rewardAction){
        contextRef = new WeakReference(context);
        this.rewardAction = rewardAction;

        buildDialog(context);
    }


    private void buildDialog(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Reuses the dialog_level_choice layout; its ok_btn acts as the confirm button.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_level_choice, null);
        TextView title = view.findViewById(R.id.title);
        TextView nextButton = view.findViewById(R.id.ok_btn);
        TextView closeButton = view.findViewById(R.id.close_btn);

        Typeface tf = GameUtils.loadTypeface(context);
        title.setTypeface(tf);
        nextButton.setTypeface(tf);
        closeButton.setTypeface(tf);

        // Only the first matching activity type receives the choice. Any other context type
        // just closes the dialog.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GameActivity
                if(context != null && (context instanceof GameActivity)){
                    ((GameActivity)context).showRewardedAd(rewardAction);
                }

                // PlayCreativeActivity
                else if(context != null && (context instanceof PlayCreativeActivity)){
                    ((PlayCreativeActivity)context).showRewardedAd(rewardAction);
                }

                // DailyChallengeActivity
                else if(context != null && (context instanceof DailyChallengeActivity)){
                    ((DailyChallengeActivity)context).showRewardedAd(rewardAction);
                }

                else if(context != null && (context instanceof DailyChallengePreviewActivity)){
                    ((DailyChallengePreviewActivity)context).onRewardAction(rewardAction);
                }

                // Dismissed after the dispatch, including when no branch matched.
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
        // Cancelable state is left at the builder default.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }


    public void show(){
        Context context = (Context) contextRef.get();
        // The host is assumed to be an Activity; nothing is shown once it is collected or
        // finishing.
        if(context == null || ((Activity)context).isFinishing()){
            return;
        }

        dialog.show();
    }
}
