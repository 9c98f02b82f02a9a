/*
 * Builds a cancelable dialog that, on confirm, asks the host MainActivity to set the badge image
 * for a given level as the wallpaper. The constructor turns the level into a drawable id and
 * builds the dialog right away. show() displays it later, and only if the activity is still alive.
 * If the wallpaper call fails, the dialog stays open and a toast appears instead.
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

import app.colors.LevelTable;
import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class BadgeWallpaperDialog {

    /**
     * Assigned at the end of build(). The click listeners read it only when clicked, and by then
     * it is always set.
     */
    private Dialog dialog;
    private WeakReference contextRef;

    public BadgeWallpaperDialog(final Context context, int level) {
        contextRef = new WeakReference(context);
        // level must be a valid index into LevelTable.badgeIds; otherwise the constructor throws
        // before any dialog exists.
        final int resId = LevelTable.badgeIds[level];

        build(context, resId);
    }

    private void build(final Context context, final int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_level, null);

        TextView yesBtn = (TextView) view.findViewById(R.id.yes);
        TextView noBtn = (TextView) view.findViewById(R.id.message);

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception is swallowed here, including a failed cast when the context is not
                // a MainActivity. Because dismiss comes after setWallpaper inside the try, a
                // failure skips it, so the user can try again.
                try {
                    ((MainActivity)context).setWallpaper(resId);
                    dialog.dismiss();
                } catch (Exception ignore) {
                    GameUtils.showToast(context, context.getResources().getString(R.string.set_wallpaper_fail));
                }
            }
        });

        Typeface font = GameUtils.loadTypeface(context);
        noBtn.setTypeface(font);
        yesBtn.setTypeface(font);

        builder.setView(view);
        dialog = builder.create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setCancelable(true);
    }

    public void show() {
        Context context = (Context)contextRef.get();
        if(context != null && !((Activity)context).isFinishing())
            dialog.show();
    }
}
