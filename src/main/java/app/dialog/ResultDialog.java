/*
 * A full-screen, non-cancelable dialog that shows the level result layout and hands all its views
 * to DialogAnimator. ImageResolver picks the emoji image from the level number. The animator runs
 * only between onStart and onStop, and it can close the dialog through the supplied callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.decor.ImageResolver;
import app.puzzle.util.DialogAnimator;
import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

public class ResultDialog extends Dialog {
    /**
     * Created in the constructor, so it is set before onStart() can run.
     */
    private DialogAnimator animator;

    public ResultDialog(Context context, int level) {
        super(context);

        // Must come before setContentView, since requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_result_layered);

        RelativeLayout layOverlay = (RelativeLayout) findViewById(R.id.lay_overlay);
        RelativeLayout layContent = (RelativeLayout) findViewById(R.id.lay_content);
        ImageView imgCup = (ImageView) findViewById(R.id.img_ic_cup);
        ImageView imgGear1 = (ImageView) findViewById(R.id.img_ic_gear1);
        ImageView imgGear2 = (ImageView) findViewById(R.id.img_ic_gear2);
        ImageView imgGear3 = (ImageView) findViewById(R.id.img_ic_gear3);
        ImageView imgGear4 = (ImageView) findViewById(R.id.img_ic_gear4);
        ImageView imgEmoji = (ImageView) findViewById(R.id.img_ic_emoji);
        ImageView imgShare = (ImageView) findViewById(R.id.imgbtn_share);
        TextView txtTempromise = (TextView) findViewById(R.id.txt_tempromise);
        TextView txtQuotes = (TextView) findViewById(R.id.txt_quotes);

        int emojiRes = ImageResolver.getImageRes(context, level);
        imgEmoji.setImageResource(emojiRes);

        Typeface typeface = GameUtils.loadTypeface(context);
        txtTempromise.setTypeface(typeface);
        txtQuotes.setTypeface(typeface);

        // The isShowing() check lets the animator call this after the dialog has already closed
        // without dismissing it twice.
        Runnable closeCallback = () -> {
            if (isShowing()) {
                dismiss();
            }
        };

        animator = new DialogAnimator(layOverlay, layContent, imgCup, imgGear1, imgGear2, imgGear3, imgGear4, imgEmoji,
                txtTempromise, txtQuotes, imgShare, closeCallback);


        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // After the transparent background, MATCH_PARENT on both axes makes the layout cover the
        // whole screen.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Back presses and outside taps do not close it; it closes through closeCallback or an
        // explicit dismiss().
        setCancelable(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        animator.start();
    }

    @Override
    protected void onStop() {
        // Stops the animator before the dialog finishes stopping, so animation does not keep
        // running while the dialog is not visible.
        animator.stop();
        super.onStop();
    }
}
