/*
 * Builds a non-cancelable dialog whose Play row launches PlayCreativeActivity with a stored
 * creative puzzle and whose Close row ends the host screen. The constructor copies every puzzle
 * parameter into fields and then builds the dialog at once. The Play listener reads those fields
 * only when clicked. The context is kept weakly only for show(), which skips showing once the host
 * is collected or finishing. The listeners capture the context strongly and cast it to Activity,
 * so the dialog must be created from an Activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvofen.puzzle.i.love.hue.blendoku.game.PlayCreativeActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import app.puzzle.util.GameUtils;

import java.lang.ref.WeakReference;

public class CreativeDialog {

    private Dialog dialog;
    /**
     * Raw WeakReference, so get() needs a cast. It is read only in show(); the click listeners use
     * the captured context parameter instead.
     */
    private WeakReference contextRef;

    int width;
    int height;
    String fixedCells;
    int colorOne;
    int colorTwo;
    int colorThree;
    int colorFour;
    int creativeId;
    String creativeName;
    String uploadId;


    public CreativeDialog(final Context context, int width, int height, String fixedCells,
                          int colorOne, int colorTwo, int colorThree, int colorFour,
                          int creativeId, String creativeName, String uploadId){
        contextRef = new WeakReference(context);
        this.width = width;
        this.height = height;
        this.fixedCells = fixedCells;
        this.colorOne = colorOne;
        this.colorTwo = colorTwo;
        this.colorThree = colorThree;
        this.colorFour = colorFour;
        this.creativeId = creativeId;
        this.creativeName = creativeName;
        this.uploadId = uploadId;

        // Building here means the dialog exists as soon as the constructor returns, so show() can
        // be called straight away.
        buildDialog(context);
    }


    private void buildDialog(final Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Inflated with a null parent because the AlertDialog supplies the container once setView
        // is called below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_creative, null);

        TextView title = view.findViewById(R.id.header);
        TextView playButton = view.findViewById(R.id.play_btn);
        TextView closeButton = view.findViewById(R.id.close_text);

        Typeface tf = GameUtils.loadTypeface(context);
        title.setTypeface(tf);
        playButton.setTypeface(tf);
        closeButton.setTypeface(tf);

        RelativeLayout playRelLayout = view.findViewById(R.id.play_row);
        RelativeLayout closeRelLayout = view.findViewById(R.id.close_row);

        ImageView closeIcon = view.findViewById(R.id.close_icon);
        ImageView playIcon = view.findViewById(R.id.play_icon);

        closeIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.colorPrimary));
        playIcon.setColorFilter(GameUtils.getColorCompat(context, R.color.colorAccent));

        playRelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlayCreativeActivity.class);
                // These extra keys are the contract with PlayCreativeActivity. "isMine" is always
                // true from this dialog.
                intent.putExtra("width", width);
                intent.putExtra("height", height);
                intent.putExtra("fixed", fixedCells);
                intent.putExtra("color1", colorOne);
                intent.putExtra("color2", colorTwo);
                intent.putExtra("color3", colorThree);
                intent.putExtra("color4", colorFour);
                intent.putExtra("isMine", true);
                intent.putExtra("cid", creativeId);
                intent.putExtra("name", creativeName);
                intent.putExtra("uploadid", uploadId);
                // The host is finished right after the player starts. The cast throws
                // ClassCastException if the context is not an Activity.
                context.startActivity(intent);

                ((Activity)context).finish();
                dialog.dismiss();
            }
        });

        closeRelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
                dialog.dismiss();
            }
        });

        builder.setView(view);
        dialog = builder.create();
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // Back presses and outside touches are ignored, so the only ways out are the Play and
        // Close rows.
        dialog.setCancelable(false);
    }


    public void show(){
        Context context = (Context) contextRef.get();
        // The Activity cast assumes an Activity context. Showing is skipped when the host is
        // collected or finishing, because its window can no longer hold a dialog.
        if(context == null || ((Activity)context).isFinishing()){
            return;
        }

        dialog.show();
    }

}
