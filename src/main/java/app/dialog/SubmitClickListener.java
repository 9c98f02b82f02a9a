/*
 * Handles the submit button. An empty name gets a toast and nothing is sent. Otherwise it writes a
 * document to the Firestore collection submitted_puzzles with the four colors as hex strings, the
 * size, the fixed string, the typed name and a server timestamp. The write is asynchronous: the
 * dialog closes at once, and SubmitSuccessListener or SubmitFailureListener later reads this
 * object's fields to report the result.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

class SubmitClickListener implements View.OnClickListener {
    final PuzzleSubmitDialog outer;

    final EditText input;
    final Context context;
    final int color1;
    final int color2;
    final int color3;
    final int color4;
    final int width;
    final int height;
    final String fixed;
    /**
     * id and creator come from the source Creative and are not uploaded; only
     * SubmitSuccessListener uses them.
     */
    final int id;
    final String creator;

    SubmitClickListener(PuzzleSubmitDialog outer, EditText input, Context context, int color1, int color2, int color3, int color4, int width, int height, String fixed, int id, String creator) {
        this.outer = outer;
        this.input = input;
        this.context = context;
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.color4 = color4;
        this.width = width;
        this.height = height;
        this.fixed = fixed;
        this.id = id;
        this.creator = creator;
    }

    @Override
    public void onClick(View view) {
        String name = input.getText().toString();
        // Only a zero-length name is rejected; spaces alone pass and are uploaded as typed.
        if (name.length() == 0) {
            GameUtils.showToast(context, context.getResources().getString(R.string.please_enter_puzzle_name));
            return;
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> data = new HashMap<>();
        data.put("color1", GameUtils.formatHexColor(color1));
        data.put("color2", GameUtils.formatHexColor(color2));
        data.put("color3", GameUtils.formatHexColor(color3));
        data.put("color4", GameUtils.formatHexColor(color4));
        // The typed name is stored as username; the Creative's own name is not part of the
        // document.
        data.put("username", name);

        data.put("width", width);
        data.put("height", height);
        data.put("fixed", fixed);
        // The server sets created to its own time when the write is applied, so the device clock
        // plays no part.
        data.put("created", FieldValue.serverTimestamp());

        // Save the puzzle to the submitted puzzles collection
        db.collection("submitted_puzzles")
                .add(data)
                .addOnSuccessListener(new SubmitSuccessListener(this))
                .addOnFailureListener(new SubmitFailureListener(this));
        // Dismissed without waiting for the write; the outcome later appears only as a toast or
        // through MainActivity.
        outer.dialog.dismiss();
    }
}
