package app.dialog;

import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

/**
 * Shows the failed_to_submit toast using the click listener's context, whatever the exception.
 */
class SubmitFailureListener implements b2.f_2 {
    final SubmitClickListener outer;

    SubmitFailureListener(SubmitClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void c(Exception e) {
        GameUtils.showToast(outer.context, outer.context.getResources().getString(R.string.failed_to_submit));
    }
}
