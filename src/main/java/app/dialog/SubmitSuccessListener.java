/*
 * Runs on the Firestore success callback, after the submit dialog has already closed, and needs
 * the context stored by SubmitClickListener to be a MainActivity.
 */
package app.dialog;

import app.levels.db.Creative;
import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;

/**
 * On success, builds a Creative from the submitted values plus the document's id and hands it to
 * MainActivity.addUserPuzzle().
 */
class SubmitSuccessListener implements OnSuccessListener<DocumentReference> {
    final SubmitClickListener outer;

    SubmitSuccessListener(SubmitClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(DocumentReference document) {
        // Any exception here, including a ClassCastException when the context is not a
        // MainActivity, shows the same failure toast even though the upload itself succeeded.
        try {
            String docId = document.getId();
            // outer.creator is the source Creative's name, not the name typed in the dialog; the
            // new document id ties the local puzzle to the uploaded one.
            Creative newPuzzle = new Creative(outer.id, outer.color1, outer.color2, outer.color3, outer.color4, outer.width, outer.height, outer.fixed, outer.creator, 1, docId);

            ((MainActivity) outer.context).addUserPuzzle(newPuzzle);

        } catch (Exception e) {
            GameUtils.showToast(outer.context, outer.context.getResources().getString(R.string.failed_to_submit));
        }
    }
}
