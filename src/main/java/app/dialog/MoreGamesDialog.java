/*
 * Builds a dialog listing other games once per instance and shows it on request. The constructor
 * inflates the layout, applies the shared typeface to the title labels, tints one icon per block
 * and wires each of three rows to open a store page for one app, named by a pair of string
 * resources. show() is the only later entry point. It reads the Context back through a weak
 * reference and skips showing when that Context is gone or its Activity is finishing.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class MoreGamesDialog {

    /**
     * The field holds the Context weakly, and show() treats a null result as a reason not to show
     * anything.
     */
    private WeakReference<Context> contextRef;
    /**
     * Created once in buildDialog and reused by every show() call, so repeated shows display the
     * same view.
     */
    private Dialog dialog;

    public MoreGamesDialog (final Context context) {
        contextRef = new WeakReference<>(context);

        // Runs eagerly, so the dialog exists before show() is ever called.
        buildDialog(context);
    }

    private void buildDialog (final Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the AlertDialog becomes the view's host through setView
        // below.
        View dialogView = inflater.inflate(R.layout.view_installing, null);

        Typeface tf = GameUtils.loadTypeface(context);

        TextView adventureLabel = (TextView) dialogView.findViewById(R.id.adventure_title);
        TextView loveLabel = (TextView) dialogView.findViewById(R.id.love_hue_title);
        TextView colorMatchLabel = (TextView) dialogView.findViewById(R.id.colormatch_title);

        ImageView adventureIcon = (ImageView) dialogView.findViewById(R.id.adventure_icon);
        RelativeLayout adventureView = (RelativeLayout) dialogView.findViewById(R.id.adventure);

        adventureLabel.setTypeface(tf);
        loveLabel.setTypeface(tf);
        colorMatchLabel.setTypeface(tf);
        // The tint is a resolved color int from GameUtils, applied as a color filter over the
        // icon's drawable.
        adventureIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.dialog_text_color));
        adventureView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the short and the long app-id strings are passed.
                        // GameUtils.openStorePage decides how they are used to reach the store
                        // page.
                        GameUtils.openStorePage(context, context.getResources().getString(R.string.adventure_app_id), context.getResources().getString(R.string.long_adventure_app_id));
                    }
                }
        );

        TextView top10Label = (TextView) dialogView.findViewById(R.id.top10_title);
        TextView castleLabel = (TextView) dialogView.findViewById(R.id.castle_title);
        TextView cookingLabel = (TextView) dialogView.findViewById(R.id.cooking_title);

        ImageView top10Icon = (ImageView) dialogView.findViewById(R.id.top10_icon);
        RelativeLayout top10View = (RelativeLayout) dialogView.findViewById(R.id.top10);

        top10Label.setTypeface(tf);
        castleLabel.setTypeface(tf);
        cookingLabel.setTypeface(tf);
        top10Icon.setColorFilter(GameUtils.getColorCompat(context, R.color.dialog_text_color));
        top10View.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameUtils.openStorePage(context, context.getResources().getString(R.string.top10_app_id), context.getResources().getString(R.string.long_top10_app_id));
                    }
                }
        );

        TextView catsLabel = (TextView) dialogView.findViewById(R.id.cats_title);
        TextView sunflowerLabel = (TextView) dialogView.findViewById(R.id.sunflower_title);
        TextView homeLabel = (TextView) dialogView.findViewById(R.id.home_title);

        ImageView catsIcon = (ImageView) dialogView.findViewById(R.id.cats_icon);
        RelativeLayout catsView = (RelativeLayout) dialogView.findViewById(R.id.cats);

        catsLabel.setTypeface(tf);
        sunflowerLabel.setTypeface(tf);
        homeLabel.setTypeface(tf);
        catsIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.dialog_text_color));
        catsView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameUtils.openStorePage(context, context.getResources().getString(R.string.cats_app_id), context.getResources().getString(R.string.long_cats_app_id));
                    }
                }
        );

        dialogBuilder.setView(dialogView);

        dialog = dialogBuilder.create();
        // A transparent window background lets the inflated layout's own background and edges show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Set on the window attributes after create() and before any show(), so the enter and exit
        // animations come from this style.
        dialog.getWindow().getAttributes().windowAnimations = R.style.Dialog_Animation;
    }

    public void show () {
        Context context = contextRef.get();
        // The cast requires the stored Context to be an Activity. The isFinishing() check avoids
        // opening a window for an Activity that is going away.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

}
