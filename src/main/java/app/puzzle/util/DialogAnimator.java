package app.puzzle.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Plays the result dialog's entrance: the overlay fades in, the content grows into place, the cup
 * drops in, the emoji pops up, then the texts and the share icon fade in. The four gears turn
 * until stop(). A tap on the overlay runs onClose, the dialog's only way to close; a tap on the
 * share icon shares a picture of the content.
 */
public class DialogAnimator {
    private final RelativeLayout overlay;
    private final RelativeLayout content;
    private final ImageView cup;
    private final ImageView[] gears;
    private final ImageView emoji;
    private final TextView firstText;
    private final TextView secondText;
    private final ImageView share;
    private final Runnable onClose;

    private AnimatorSet entrance;
    private final ObjectAnimator[] gearSpins = new ObjectAnimator[4];

    public DialogAnimator(RelativeLayout overlay, RelativeLayout content, ImageView cup,
                          ImageView gear1, ImageView gear2, ImageView gear3, ImageView gear4,
                          ImageView emoji, TextView firstText, TextView secondText, ImageView share,
                          Runnable onClose) {
        this.overlay = overlay;
        this.content = content;
        this.cup = cup;
        this.gears = new ImageView[]{gear1, gear2, gear3, gear4};
        this.emoji = emoji;
        this.firstText = firstText;
        this.secondText = secondText;
        this.share = share;
        this.onClose = onClose;
    }

    /**
     * Starts from the first frame each time, so a dialog shown again plays the whole entrance.
     */
    public void start() {
        stop();
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose.run();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.setDrawingCacheEnabled(true);
                GameUtils.shareBitmap(v.getContext(), content.getDrawingCache());
            }
        });
        // Views whose turn has not come yet stay hidden until their step starts.
        overlay.setAlpha(0f);
        content.setAlpha(0f);
        cup.setTranslationY(-300f);
        emoji.setScaleX(0f);
        emoji.setScaleY(0f);
        firstText.setAlpha(0f);
        secondText.setAlpha(0f);
        share.setAlpha(0f);

        Animator fade = ObjectAnimator.ofFloat(overlay, View.ALPHA, 0f, 1f).setDuration(300);
        AnimatorSet grow = new AnimatorSet();
        grow.playTogether(ObjectAnimator.ofFloat(content, View.SCALE_X, 0.6f, 1f),
                ObjectAnimator.ofFloat(content, View.SCALE_Y, 0.6f, 1f),
                ObjectAnimator.ofFloat(content, View.ALPHA, 0f, 1f));
        grow.setDuration(400);
        grow.setInterpolator(new OvershootInterpolator());
        Animator drop = ObjectAnimator.ofFloat(cup, View.TRANSLATION_Y, -300f, 0f).setDuration(500);
        drop.setInterpolator(new DecelerateInterpolator());
        AnimatorSet pop = new AnimatorSet();
        pop.playTogether(ObjectAnimator.ofFloat(emoji, View.SCALE_X, 0f, 1f),
                ObjectAnimator.ofFloat(emoji, View.SCALE_Y, 0f, 1f));
        pop.setDuration(300);
        pop.setInterpolator(new OvershootInterpolator());
        AnimatorSet texts = new AnimatorSet();
        texts.playTogether(ObjectAnimator.ofFloat(firstText, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(secondText, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(share, View.ALPHA, 0f, 1f));
        texts.setDuration(300);

        entrance = new AnimatorSet();
        entrance.playSequentially(fade, grow, drop, pop, texts);
        entrance.start();

        // Neighbouring gears turn in opposite directions.
        for (int i = 0; i < gears.length; i++) {
            float turn = i % 2 == 0 ? 360f : -360f;
            gearSpins[i] = ObjectAnimator.ofFloat(gears[i], View.ROTATION, 0f, turn);
            gearSpins[i].setDuration(4000);
            gearSpins[i].setInterpolator(new LinearInterpolator());
            gearSpins[i].setRepeatCount(ValueAnimator.INFINITE);
            gearSpins[i].start();
        }
    }

    /**
     * Ends every animation where it is; the views keep their current look.
     */
    public void stop() {
        if (entrance != null) {
            entrance.cancel();
            entrance = null;
        }
        for (int i = 0; i < gearSpins.length; i++) {
            if (gearSpins[i] != null) {
                gearSpins[i].cancel();
                gearSpins[i] = null;
            }
        }
    }
}
