/*
 * Asks the user to confirm leaving the current screen. Confirm finishes the host Activity; cancel
 * only closes the dialog. The boolean passed to the constructor picks which of two warning strings
 * becomes the title. The dialog is built at construction and shown through show(), which does
 * nothing when the weakly held activity is gone or finishing.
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

import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class ExitDialog {
    private Dialog dialog;
    private WeakReference contextRef;
    /**
     * Used only to choose the title text in build(). The confirm button finishes the activity
     * whatever value is passed.
     */
    boolean finishOnConfirm;

    public ExitDialog(Context context, boolean finishOnConfirm) {
        contextRef = new WeakReference(context);
        this.finishOnConfirm = finishOnConfirm;
        build(context);
    }

    private void build(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null);

        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        TextView yesBtn = (TextView) view.findViewById(R.id.confirm);
        TextView noBtn = (TextView) view.findViewById(R.id.message);

        Typeface font = GameUtils.loadTypeface(context);
        dialogTitle.setTypeface(font);
        yesBtn.setTypeface(font);
        noBtn.setTypeface(font);

        if(finishOnConfirm)
            dialogTitle.setText(context.getResources().getString(R.string.exit_warning));
        else
            dialogTitle.setText(context.getResources().getString(R.string.exit_warning_two));

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
                // The dismiss follows the finish() request, so the dialog closes together with the
                // activity.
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
        // Not cancelable, so back cannot skip the choice; one of the two buttons must be tapped.
        dialog.setCancelable(false);
    }

    public void show() {
        Context context = (Context)contextRef.get();
        if(context != null && !((Activity)context).isFinishing())
            dialog.show();
    }
}
