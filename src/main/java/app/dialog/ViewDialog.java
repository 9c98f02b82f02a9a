/*
 * Wraps any view the caller supplies in a titled dialog with a close button, and shows it on
 * demand. The view is added to the layout's container at construction. show() applies dimming, a
 * transparent background and a full-width size each time it displays the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.puzzle.util.GameUtils;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class ViewDialog {

    private WeakReference contextRef;
    RelativeLayout container;

    private Dialog dialog;

    public ViewDialog(Context context, View view) {
        contextRef = new WeakReference(context);
        buildDialog(context, view);
    }

    private void buildDialog(final Context context, final View view){
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
        container = rootView.findViewById(R.id.mainLayout);

        RelativeLayout closeButton = rootView.findViewById(R.id.close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        ImageView icClose = rootView.findViewById(R.id.ic_close);
        icClose.setColorFilter(GameUtils.getColorCompat(context, R.color.primary));

        Typeface typeface = GameUtils.loadTypeface(context);
        TextView techUpdateTextView = rootView.findViewById(R.id.tech_update);
        techUpdateTextView.setTypeface(typeface);

        // The view must not already have a parent, because ViewGroup.addView throws
        // IllegalStateException for a child attached elsewhere.
        container.addView(view);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // Cancelable, so the back key or an outside tap closes it as well as the close button.
        dialog.setCancelable(true);

    }

    /**
     * Skips showing once the context has been collected or its activity is finishing. The context
     * must be an Activity for the cast to succeed.
     */
    public void show(){
        Context context = (Context) contextRef.get();
        if (context != null) {
            if (!((Activity) context).isFinishing()){
                // The window settings follow show() and are reapplied on each call. The second
                // background call replaces the transparent drawable with the trans color resource.
                dialog.show();
                dialog.getWindow().setDimAmount(0.75f);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setBackgroundDrawableResource(R.color.trans);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
