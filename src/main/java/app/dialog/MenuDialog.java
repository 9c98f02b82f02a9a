/*
 * Offers the in-app remove-ads purchase in a non-cancelable dialog. build() applies the game font,
 * tints the image and fills the caption with the price stored in SettingsStore. It also wires two
 * exits: the purchase container, which starts the purchase on the host MainActivity, and a button
 * that only dismisses. show() displays the dialog only while the weakly held activity is alive and
 * not finishing.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;

import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class MenuDialog {

    private Dialog dialog;
    private WeakReference contextRef;

    public MenuDialog(final Context context) {
        contextRef = new WeakReference(context);
        build(context);
    }

    private void build(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_menu_btn, null);

        // View ids here are used as the layout names them: the remove-ads title has id yes and the
        // decline button has id no.
        ImageView removeAdsImage = (ImageView) view.findViewById(R.id.remove_ads_image);
        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        TextView removeAdsTitle = (TextView) view.findViewById(R.id.yes);
        TextView removeAdsCaption = (TextView) view.findViewById(R.id.remove_ads_caption);
        TextView removeAdsButton = (TextView) view.findViewById(R.id.no);

        Typeface font = GameUtils.loadTypeface(context);
        dialogTitle.setTypeface(font);
        removeAdsTitle.setTypeface(font);
        removeAdsCaption.setTypeface(font);
        removeAdsButton.setTypeface(font);

        removeAdsImage.setColorFilter(GameUtils.getColorCompat(context, R.color.flat_pumpkin));
        // The price is read once, at build time. A price stored later does not appear until a new
        // MenuDialog is created.
        removeAdsCaption.setText(SettingsStore.getRemoveAdsPrice(context));

        LinearLayout removeAds = (LinearLayout) view.findViewById(R.id.remove_ads_container);
        // The whole container is the purchase target, not just its title. purchaseRemoveAds runs
        // before dismiss and needs a MainActivity context.
        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).purchaseRemoveAds();
                dialog.dismiss();
            }
        });

        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        builder.setView(view);
        dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // With cancel disabled, the removeAdsButton is the only way to close the dialog without
        // starting a purchase.
        dialog.setCancelable(false);
    }

    public void show() {
        Context context = (Context)contextRef.get();
        if(context != null && !((Activity)context).isFinishing())
            dialog.show();
    }
}
