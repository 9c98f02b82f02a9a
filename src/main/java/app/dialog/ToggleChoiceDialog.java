/*
 * Asks whether to enable notifications and stores the answer through
 * SettingsStore.setEnableNotificationLevel. Yes saves true and then asks the host MainActivity to
 * request the notification permission; no saves false and only dismisses. The dialog is built up
 * front and shown through show() only while the weakly held activity is alive and not finishing.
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
import app.puzzle.util.SettingsStore;

import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class ToggleChoiceDialog {

    private Dialog dialog;
    private WeakReference contextRef;

    public ToggleChoiceDialog(final Context context) {
        contextRef = new WeakReference(context);
        build(context);
    }

    private void build(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_notification_choice, null);

        Typeface font = GameUtils.loadTypeface(context);

        TextView yes = (TextView) view.findViewById(R.id.yes);
        TextView no = (TextView) view.findViewById(R.id.no);
        TextView title = (TextView) view.findViewById(R.id.dialog_heading);
        TextView message = (TextView) view.findViewById(R.id.dialog_message);

        yes.setTypeface(font);
        no.setTypeface(font);
        title.setTypeface(font);
        message.setTypeface(font);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is saved before the permission request, so it already reads true
                // when requestNotificationPermission runs, whatever that call then does.
                SettingsStore.setEnableNotificationLevel(context, true);
                ((MainActivity)context).requestNotificationPermission(false);
                dialog.dismiss();
            }
        });

        // Both buttons write the setting, so after either one the stored value matches the user's
        // answer.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsStore.setEnableNotificationLevel(context, false);
                dialog.dismiss();
            }
        });

        builder.setView(view);
        dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelable stays at the platform default, and closing with back writes neither value.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    public void show() {
        Context context = (Context)contextRef.get();
        if(context != null && !((Activity)context).isFinishing())
            dialog.show();
    }
}
