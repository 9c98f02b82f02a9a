/*
 * Builds a rating dialog once, when the object is constructed, with a close button and five star
 * labels in the game typeface. It tints one label according to the stars count passed in. show()
 * later displays it only if the creating activity is still reachable and not finishing.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.puzzle.util.GameUtils;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class RatingDialog {

    private WeakReference contextRef;
    private Dialog dialog;
    /**
     * Read only while the dialog is built, so changing it afterwards has no effect on what is
     * shown.
     */
    int stars;

    public RatingDialog(Context context, int stars){
        contextRef = new WeakReference(context);
        this.stars = stars;
        buildDialog(context);
    }

    private void buildDialog(final Context context){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_rating, null);

        RelativeLayout closeButton = dialogView.findViewById(R.id.close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Typeface typeface = GameUtils.loadTypeface(context);
        TextView titleTextView = dialogView.findViewById(R.id.tech_update);
        TextView star1 = dialogView.findViewById(R.id.star_1);
        TextView star2 = dialogView.findViewById(R.id.star_2);
        TextView star3 = dialogView.findViewById(R.id.star_3);
        TextView star4 = dialogView.findViewById(R.id.star_4);
        TextView star5 = dialogView.findViewById(R.id.star_5);

        titleTextView.setTypeface(typeface);
        star1.setTypeface(typeface);
        star2.setTypeface(typeface);
        star3.setTypeface(typeface);
        star4.setTypeface(typeface);
        star5.setTypeface(typeface);

        // A stars value from 1 to 4 tints the label one above it, so 1 tints star_2 and 4 tints
        // star_5. Zero, 5 or any other value leaves every label in its default color.
        if (stars == 1){
            star2.setTextColor(GameUtils.getColorCompat(context, R.color.primary_1));
        } else if (stars == 2){
            star3.setTextColor(GameUtils.getColorCompat(context, R.color.primary_1));
        } else if (stars == 3){
            star4.setTextColor(GameUtils.getColorCompat(context, R.color.primary_1));
        } else if (stars == 4){
            star5.setTextColor(GameUtils.getColorCompat(context, R.color.primary_1));
        }

        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        // The transparent background leaves only the inflated layout visible, and DialogAnimation
        // sets the window animations.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // Besides the close button, the back key or an outside tap may also close it.
        dialog.setCancelable(true);
    }

    /**
     * Does nothing when the weakly held context has been collected or its activity is finishing.
     */
    public void show(){
        Context context = (Context) contextRef.get();
        if (context != null) {
            if (!((Activity) context).isFinishing()){
                dialog.show();
            }
        }
    }
}
