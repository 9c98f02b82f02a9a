/*
 * Displays an information dialog with the game font on its texts and a tinted icon. Its only
 * interactive element is a container that passes two developer-name string resources to
 * GameUtils.openStorePage. There is no close button. Cancelable stays at the platform default, so
 * back closes it.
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

import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class InfoDialog {

    private Dialog dialog;
    private WeakReference contextRef;

    public InfoDialog(final Context context) {
        contextRef = new WeakReference(context);
        build(context);
    }

    private void build(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_info, null);

        // Loaded once and shared by all three text views.
        Typeface font = GameUtils.loadTypeface(context);

        TextView dialogTitle = (TextView) view.findViewById(R.id.info_title);
        TextView dialogCaption = (TextView) view.findViewById(R.id.dialog_caption);
        TextView devWebsite = (TextView) view.findViewById(R.id.developer_website);

        ImageView colorwise = (ImageView) view.findViewById(R.id.colorWise);
        RelativeLayout moreApps = (RelativeLayout) view.findViewById(R.id.more_apps);

        dialogTitle.setTypeface(font);
        dialogCaption.setTypeface(font);
        devWebsite.setTypeface(font);

        colorwise.setColorFilter(GameUtils.getColorCompat(context, R.color.flat_pumpkin));

        // The click does not dismiss the dialog; it stays showing while the store page is opened.
        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameUtils.openStorePage(context, context.getResources().getString(R.string.developer_name),
                        context.getResources().getString(R.string.secondary_developer_name));
            }
        });

        builder.setView(view);
        dialog = builder.create();

        // The transparent window background lets the inflated layout's own shape show in place of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * Shows only while the weakly held context is an Activity that is not finishing.
     */
    public void show() {
        Context context = (Context)contextRef.get();
        if(context != null && !((Activity)context).isFinishing())
            dialog.show();
    }
}
