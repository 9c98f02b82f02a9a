/*
 * Builds a themed menu dialog once, when the object is constructed, and shows it later on demand.
 * Each of its three buttons checks which activity type the creating context is. It then forwards
 * the tap to that activity's matching handler, so one layout serves the level, creative, daily
 * challenge and daily preview screens. Every tap ends by dismissing the dialog. show() reads the
 * context back from a weak reference, while the click listeners use the context passed to
 * buildDialog.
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

import com.calvofen.puzzle.i.love.hue.blendoku.game.DailyChallengeActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.DailyChallengePreviewActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.GameActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.PlayCreativeActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;

import java.lang.ref.WeakReference;

public class GameMenuDialog {

    /**
     * Read only by show(). Once the referenced context has been collected, show() does nothing.
     */
    private WeakReference contextRef;
    /**
     * Assigned at the end of buildDialog. The listeners dismiss it before that assignment in the
     * code, which works because they can only fire after show().
     */
    private Dialog dialog;

    public GameMenuDialog(Context context){
        contextRef = new WeakReference(context);
        buildDialog(context);
    }

    private void buildDialog(final Context context){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_mainmenu, null);
        TextView nextTitle = dialogView.findViewById(R.id.next);
        TextView blink = dialogView.findViewById(R.id.hint_text);
        TextView removeAd = dialogView.findViewById(R.id.remove_ad_text);
        TextView next = dialogView.findViewById(R.id.next_text);
        // One typeface from GameUtils is applied to all four labels.
        Typeface typeface = GameUtils.loadTypeface(context);
        nextTitle.setTypeface(typeface);
        next.setTypeface(typeface);
        blink.setTypeface(typeface);
        removeAd.setTypeface(typeface);

        RelativeLayout nextLevelButton = dialogView.findViewById(R.id.next_level_button);
        RelativeLayout hintButton = dialogView.findViewById(R.id.hint_button);
        RelativeLayout removeAdsButton = dialogView.findViewById(R.id.remove_ad_button);

        ImageView nextImageView = dialogView.findViewById(R.id.next_image_view);
        ImageView blinkImageView = dialogView.findViewById(R.id.blink_image_view);
        ImageView settingsImageView = dialogView.findViewById(R.id.setting_image_view);

        // All three icons are tinted with the primary_1 color resource.
        nextImageView.setColorFilter(GameUtils.getColorCompat(context, R.color.primary_1));
        blinkImageView.setColorFilter(GameUtils.getColorCompat(context, R.color.primary_1));
        settingsImageView.setColorFilter(GameUtils.getColorCompat(context, R.color.primary_1));

        // What the first button does depends on the host. A GameActivity gets onNextLevelClicked,
        // a PlayCreativeActivity gets onSaveClicked, and so on. A context of any other type falls
        // through every branch, so the tap only dismisses the dialog.
        nextLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context != null && (context instanceof GameActivity)){
                    ((GameActivity) context).onNextLevelClicked();
                } else if (context != null && (context instanceof PlayCreativeActivity)){
                    ((PlayCreativeActivity) context).onSaveClicked();
                } else if (context != null && (context instanceof DailyChallengeActivity)){
                    ((DailyChallengeActivity) context).onSolutionClicked();
                } else if (context != null && (context instanceof DailyChallengePreviewActivity)){
                    ((DailyChallengePreviewActivity) context).onView();
                }
                dialog.dismiss();
            }
        });

        // The second button uses the same dispatch order and maps to each activity's hint or blink
        // handler.
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context != null && (context instanceof GameActivity)){
                    ((GameActivity) context).onHintRequested();
                } else if (context != null && (context instanceof PlayCreativeActivity)){
                    ((PlayCreativeActivity) context).onBlinkClicked();
                } else if (context != null && (context instanceof DailyChallengeActivity)){
                    ((DailyChallengeActivity) context).onHintClicked();
                } else if (context != null && (context instanceof DailyChallengePreviewActivity)){
                    ((DailyChallengePreviewActivity) context).onHint();
                }
                dialog.dismiss();
            }
        });

        // The third button routes to each activity's remove-ads or purchase handler.
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context != null && (context instanceof GameActivity)){
                    ((GameActivity) context).onRemoveAdsClicked();
                } else if (context != null && (context instanceof PlayCreativeActivity)){
                    ((PlayCreativeActivity) context).purchaseRemoveAds();
                } else if (context != null && (context instanceof DailyChallengeActivity)){
                    ((DailyChallengeActivity) context).onRemoveAdsClicked();
                } else if (context != null && (context instanceof DailyChallengePreviewActivity)){
                    ((DailyChallengePreviewActivity) context).onRemoveAdsClick();
                }
                dialog.dismiss();
            }
        });

        // The purchase state is read only once, while the dialog is built. An instance built
        // before a purchase keeps this button visible.
        if (SettingsStore.isBoughtRemoveAd(context)) {
            removeAdsButton.setVisibility(View.GONE);
        } else {
            removeAdsButton.setVisibility(View.VISIBLE);
        }

        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        // The transparent window background lets the inflated layout define the dialog's visible
        // shape. The DialogAnimation style supplies its window animations.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    public void show(){
        Context context = (Context) contextRef.get();
        // The dialog is shown only while the context is still reachable and its activity is not
        // finishing. The context must be an Activity for the cast to succeed.
        if (context != null) {
            if (!((Activity) context).isFinishing()){
                dialog.show();
            }
        }
    }
}
