/*
 * Shows a tips dialog whose layout loops a short animation while it is open. show() clears the
 * state flags, captures layout params and shows the dialog. The show listener then posts
 * animateIn(), which runs one cycle and at its end posts restartRunnable to start the next.
 * Dismissing calls stop(), which sets the flags, drops every pending handler message and cancels
 * the view animations. Any end action still in flight then sees the flags and returns.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class TipDialog {

    /**
     * Bound to the main looper; the first animateIn(), retries and restartRunnable all go through
     * it, so stop() cancels them with one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * dismissed and destroyed are both set by stop() and both cleared by show(); each step of a
     * cycle checks them before touching views.
     */
    private boolean dismissed = false;
    private boolean destroyed = false;
    /**
     * Guards scheduleRetry() so at most one deferred retry is posted per show().
     */
    private boolean scheduled = false;

    /**
     * Starts the next cycle only if the context is still reachable and the dialog has not been
     * stopped since this was posted.
     */
    private final Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            Context ctx = contextRef.get();
            if (ctx == null || destroyed || dismissed) return;
            animateIn(ctx);
        }
    };

    /**
     * Resets one view to its base vertical position; exceptions are swallowed so one failing view
     * does not keep stop() from resetting the rest.
     */
    private void cancelAnimation(View v) {
        try {
            if (v == null) return;
            v.animate().cancel();
            v.clearAnimation();
            // Cancelling leaves a view wherever the animation had reached, so the offset is zeroed
            // explicitly.
            v.setTranslationY(0f);
        } catch (Exception ignore) {}
    }

    /**
     * Called from the dismiss listener. The flags are set first so any step still in flight
     * returns early. removeCallbacksAndMessages(null) drops restartRunnable and pending retries
     * together.
     */
    private void stop() {
        destroyed = true;
        dismissed = true;
        scheduled = false;
        handler.removeCallbacksAndMessages(null);

        cancelAnimation(secondView);
        cancelAnimation(firstView);
        cancelAnimation(thirdView);
        cancelAnimation(iconView);
    }

    private final WeakReference<Context> contextRef;

    private android.app.Dialog dialog;

    private RelativeLayout firstView;
    private RelativeLayout secondView;
    private RelativeLayout thirdView;
    private ImageView iconView;

    /**
     * Captured in show(). animateIn() restores firstLayoutParams and iconLayoutParams at the start
     * of each cycle, and the end action assigns secondLayoutParams to firstView.
     */
    private RelativeLayout.LayoutParams secondLayoutParams;
    private RelativeLayout.LayoutParams firstLayoutParams;
    private RelativeLayout.LayoutParams iconLayoutParams;

    public TipDialog(Context context) {
        contextRef = new WeakReference<>(context);

        buildDialog(context);
    }

    /**
     * Uses the application context when one is available; a null ctx is passed through unchanged.
     */
    private int dpToPx(Context ctx, int dp) {
        Context appCtx = (ctx != null ? ctx.getApplicationContext() : null);
        return GameUtils.dpToPx(appCtx != null ? appCtx : ctx, dp);
    }

    private void buildDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 1) Inflate a custom layout for the alert dialog
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_tip, null);

        //normal close operation
        ((RelativeLayout) dialogView.findViewById(R.id.rel_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing fires the dismiss listener, which calls stop().
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // Tint the close icon
        ImageView imgClose = (ImageView) dialogView.findViewById(R.id.img_close);
        try {
            imgClose.setColorFilter(GameUtils.getColorCompat(context, R.color.dialogText));
        } catch (Exception ignore) {}

        // 2) Get references to UI elements
        TextView txtInfo1 = (TextView) dialogView.findViewById(R.id.txt_info1);
        TextView txtInfo2 = (TextView) dialogView.findViewById(R.id.txt_info2);
        TextView txtInfo3 = (TextView) dialogView.findViewById(R.id.txt_info3);
        TextView txtOk = (TextView) dialogView.findViewById(R.id.txt_ok);
        TextView txtAdvise = (TextView) dialogView.findViewById(R.id.txt_advise);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        SpannableString str1 = new SpannableString(context.getString(R.string.used_color_will_be_locked));
        SpannableString str2 = new SpannableString(context.getString(R.string.color_will_be_unlocked));
        // str1 is drawn in black and str2 in dark gray, then joined so both colors appear in one
        // text view.
        str1.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, str1.length(), 0);
        str2.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, str2.length(), 0);
        sb.append(str1).append(str2);
        txtInfo3.setText(sb, TextView.BufferType.SPANNABLE);

        // Typeface failures are swallowed, leaving the default font.
        try {
            Typeface typeface = GameUtils.loadTypeface(context);
            txtInfo1.setTypeface(typeface);
            txtInfo2.setTypeface(typeface);
            txtOk.setTypeface(typeface);
            txtAdvise.setTypeface(typeface);
            txtInfo3.setTypeface(typeface);
        } catch (Exception ignore) {
        }

        // Kept as fields because animateIn(), stop() and show() work on these views after
        // buildDialog() returns.
        firstView = (RelativeLayout) dialogView.findViewById(R.id.lay_one);
        secondView = (RelativeLayout) dialogView.findViewById(R.id.lay_two);
        thirdView = (RelativeLayout) dialogView.findViewById(R.id.lay_three);
        iconView = (ImageView) dialogView.findViewById(R.id.img_icon);

        // 5) Set our custom view into the dialog
        builder.setView(dialogView);

        // 6) Create the dialog
        dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        // Back presses and outside taps also close it, and they still reach stop() through the
        // dismiss listener.
        dialog.setCancelable(true);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                stop();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Posted so animateIn() runs after onShow returns. If the views are not ready yet,
                // animateIn() retries once through scheduleRetry().
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Context ctx = contextRef.get();
                        if (ctx == null) return;
                        animateIn(ctx);
                    }
                });
            };

        });

    }

    /**
     * A view is usable only while this instance is not destroyed and the dialog is showing;
     * ViewCompat.isAttachedToWindow(v) must also hold.
     */
    private boolean isReady(View v) {
        return !destroyed && v != null && ViewCompat.isAttachedToWindow(v) && dialog != null && dialog.isShowing();
    }

    /**
     * Sets scheduled before posting and leaves it set, so if the views are still not ready on that
     * attempt no further retry is posted until show() clears it; with a collected context the flag
     * is set and nothing is posted.
     */
    private void scheduleRetry() {
        if (destroyed || dismissed || scheduled) return;
        scheduled = true;
        final Context ctx = contextRef.get();
        if (ctx == null) return;
        handler.post(new Runnable() {
            @Override public void run() { animateIn(ctx); }
        });
    }

    /**
     * One cycle runs as follows. firstView, thirdView and iconView rise 24 dp over 900 ms after a
     * 400 ms delay. When firstView ends, it takes the second layout, thirdView hides, and
     * secondView drops 24 dp over 250 ms. restartRunnable then repeats the cycle after 1000 ms.
     */
    private void animateIn(final Context context) {
        if (dismissed || destroyed) return;

        if (!isReady(firstView) || !isReady(secondView) ||
                !isReady(iconView) || !isReady(thirdView)) {
            scheduleRetry();
            return;
        }

        // Cancels running animators first, because translationYBy adds to the current offset and
        // would stack on a half-finished earlier cycle.
        secondView.animate().cancel();
        firstView.animate().cancel();
        thirdView.animate().cancel();
        iconView.animate().cancel();

        // Restores the start layout, since the previous cycle's end action left firstView holding
        // secondLayoutParams.
        firstView.setLayoutParams(firstLayoutParams);
        iconView.setLayoutParams(iconLayoutParams);
        thirdView.setVisibility(View.VISIBLE);

        firstView.setTranslationY(0f);
        thirdView.setTranslationY(0f);
        iconView.setTranslationY(0f);
        secondView.setTranslationY(0f);

        // The distance each view rises and secondView drops: 24 dp, e.g. 72 px at density 3.
        final int offset = dpToPx(context, 24);
        final DecelerateInterpolator interpolator = new DecelerateInterpolator();

        firstView.animate()
                .translationYBy(-offset)
                .setDuration(900)
                .setStartDelay(400)
                .setInterpolator(interpolator)
                .withEndAction(new Runnable() {
                    @Override public void run() {
                        // Checked again because this runs about 1.3 s after the cycle starts, and
                        // by then the dialog may have closed.
                        if (!isReady(firstView) || !isReady(secondView) || !isReady(thirdView)) return;

                        // firstView takes the params object captured from secondView and drops its
                        // offset, while thirdView is hidden and reset.
                        firstView.setLayoutParams(secondLayoutParams);
                        firstView.setTranslationY(0f);
                        thirdView.setVisibility(View.INVISIBLE);
                        thirdView.setTranslationY(0f);

                        // secondView moves down by the same offset over 250 ms; the next
                        // animateIn() zeroes it again.
                        secondView.animate()
                                .translationYBy(offset)
                                .setDuration(250)
                                .setStartDelay(0)
                                .withEndAction(new Runnable() {
                                    @Override public void run() {
                                        if (destroyed || dismissed) return;
                                        // Removing first keeps at most one restart queued; one
                                        // full cycle lasts 400 + 900 + 250 + 1000 = 2550 ms.
                                        handler.removeCallbacks(restartRunnable);
                                        handler.postDelayed(restartRunnable, 1000);
                                    }
                                })
                                .start();
                    }
                })
                .start();

        // thirdView and iconView share firstView's delay, duration and interpolator so the three
        // rise together; only firstView's end action drives the rest of the cycle.
        thirdView.animate()
                .translationYBy(-offset)
                .setDuration(900)
                .setStartDelay(400)
                .setInterpolator(interpolator)
                .start();

        iconView.animate()
                .translationYBy(-offset)
                .setDuration(900)
                .setStartDelay(400)
                .setInterpolator(interpolator)
                .start();
    }

    public void show() {
        Context context = contextRef.get();
        if (context == null) return;

        if (context instanceof Activity) {
            Activity a = (Activity) context;
            // A finishing or destroyed activity cannot host the dialog, so the call returns
            // without showing.
            if (a.isFinishing() || a.isDestroyed()) return;
        }
        // Clears the flags left by an earlier dismiss so the same instance can be shown and
        // animated again.
        destroyed = false;
        dismissed = false;
        scheduled = false;

        // The params must be captured before any cycle swaps them, and before dialog.show() leads
        // to animateIn(); firstView's only at the first show, as a cycle leaves it swapped. A
        // failed cast leaves the previous values in place.
        try {
            secondLayoutParams = (RelativeLayout.LayoutParams) secondView.getLayoutParams();
            if (firstLayoutParams == null) firstLayoutParams = (RelativeLayout.LayoutParams) firstView.getLayoutParams();
            iconLayoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        } catch (Exception ignore) {
        }
        // The show listener posts the first animateIn() once this call has displayed the dialog.
        dialog.show();
    }

}
