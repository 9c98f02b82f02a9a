/*
 * Shows a prompt with the current puzzle name already filled in. On confirm it passes the edited
 * name to the host activity's saveGrid(), or a resource default when the field is empty; cancel
 * only closes the prompt. The view tree and the dialog are built once in the constructor, and
 * show() later displays that same dialog. The host context must be a CreativeActivity, because the
 * confirm handler casts it to one, and it must be an Activity for show().
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.CreativeActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;

public class NameInputDialog {

    /**
     * Held weakly so a dialog kept after its activity is gone does not keep that activity
     * reachable; show() checks it before displaying.
     */
    private WeakReference<Context> contextRef;

    /**
     * Assigned at the end of buildDialog(); the button listeners read it only when clicked, by
     * which time it is set.
     */
    private android.app.Dialog dialog;

    private String puzzleName;

    public NameInputDialog(Context context, String name) {
        contextRef = new WeakReference<>(context);
        puzzleName = name;
        buildDialog(context);
    }

    private void buildDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 1) Inflate a custom layout for the name input dialog
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the layout's root params take effect only once the
        // builder hosts the view.
        View dialogView = inflater.inflate(R.layout.dialog_input_name, null);

        // 2) Get references to UI elements
        TextView txtHeader = (TextView) dialogView.findViewById(R.id.txt_header);
        TextView txtConfirm = (TextView) dialogView.findViewById(R.id.txt_confirm);
        TextView txtCancel = (TextView) dialogView.findViewById(R.id.txt_cancel);
        EditText editName = (EditText) dialogView.findViewById(R.id.edit_name);

        Typeface typeface = GameUtils.loadTypeface(context);
        txtHeader.setTypeface(typeface);
        txtConfirm.setTypeface(typeface);
        txtCancel.setTypeface(typeface);

        editName.setText(puzzleName);
        // Puts the cursor after the last character; puzzleName.length() throws if the constructor
        // was given a null name, so callers must pass a non-null one.
        editName.setSelection(puzzleName.length());

        // 3) Set click listeners on the buttons
        txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editName.getText().toString();
                // A cleared field saves under the no_name string instead of a blank name;
                // whitespace-only text is not empty and is saved as typed.
                if (name.length() == 0) {
                    name =  context.getResources().getString(R.string.no_name);
                }
                ((CreativeActivity)context).saveGrid(name);
                dialog.dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // 5) Set our custom view into the dialog
        builder.setView(dialogView);

        // 6) Create the dialog
        dialog = builder.create();
        // The transparent window background lets only the inflated layout's own shape show;
        // DialogAnimation supplies the enter and exit transitions.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

    }

    public void show() {
        Context context = contextRef.get();
        // Skips showing when the activity has been collected or is finishing, since adding a
        // dialog window to a finishing activity can fail with a bad window token.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

}
