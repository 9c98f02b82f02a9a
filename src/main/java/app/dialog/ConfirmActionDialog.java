/*
 * Asks the user to confirm an action on a Creative item. On confirm, the item goes to the host
 * MainActivity's updateUserPuzzle before the dialog is dismissed. The dialog is fully built in the
 * constructor and shown later through show(), which first checks that the weakly held activity
 * still exists and is not finishing. Cancelable is left at the platform default, so back also
 * closes the dialog without acting.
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
import android.widget.TextView;

import app.levels.db.Creative;
import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class ConfirmActionDialog {
    private Dialog dialog;
    private WeakReference contextRef;
    /**
     * The item passed to the constructor; on confirm it is handed to
     * MainActivity.updateUserPuzzle.
     */
    private Creative item;

    public ConfirmActionDialog(final Context context, Creative item) {
        contextRef = new WeakReference(context);
        this.item = item;
        build(context);
    }

    private void build(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_action, null);

        ((ImageView)view.findViewById(R.id.confirm_action_image)).setColorFilter(GameUtils.getColorCompat(context, R.color.soft_blue));

        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        TextView yesBtn = (TextView) view.findViewById(R.id.confirm);
        TextView noBtn = (TextView) view.findViewById(R.id.message);

        Typeface font = GameUtils.loadTypeface(context);
        dialogTitle.setTypeface(font);
        yesBtn.setTypeface(font);
        noBtn.setTypeface(font);

        // Requires a MainActivity context. The update runs before dismiss, so if that call throws,
        // the dismiss does not run.
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).updateUserPuzzle(item);
                dialog.dismiss();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        builder.setView(view);
        dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * Skips showing when the reference has been cleared or the activity is finishing, so no window
     * is added to an activity that is going away.
     */
    public void show() {
        Context context = (Context)contextRef.get();
        if(context != null && !((Activity)context).isFinishing())
            dialog.show();
    }
}
