/*
 * Reports a failed Firestore write with a toast, using the context held by the SubmitClickListener
 * that started it.
 */
package app.dialog;

import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;
import com.google.android.gms.tasks.OnFailureListener;

class SubmitFailureListener implements OnFailureListener {
    final SubmitClickListener outer;

    SubmitFailureListener(SubmitClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onFailure(Exception e) {
        GameUtils.showToast(outer.context, outer.context.getResources().getString(R.string.failed_to_submit));
    }
}
