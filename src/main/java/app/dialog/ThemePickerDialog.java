/*
 * Shows a 3 by 3 grid of theme cells: the first three show small decor images, the other six show
 * an open label. The dialog is created right away, but the grid is filled later. A background
 * thread reads decor ids from DecorStore and then posts the layout work to the main thread. show()
 * can therefore display the dialog before its grid appears. The context must be an Activity, since
 * the posted block and show() cast it.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.decor.DecorStore;
import app.decor.ImageResolver;
import app.puzzle.util.GameUtils;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class ThemePickerDialog {
    /**
     * Held weakly so the dialog does not keep a finished activity reachable; show() checks it
     * before displaying.
     */
    private WeakReference<Context> contextRef;

    private Dialog dialog;

    public ThemePickerDialog(Context context) {
        contextRef = new WeakReference<>(context);
        buildDialog(context);
    }

    private void buildDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 1) Inflate a custom layout for the alert dialog
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_theme, null);

        Typeface typeface = GameUtils.loadTypeface(context);

        TextView txtHeader = (TextView) dialogView.findViewById(R.id.txt_header_theme);
        TextView txtInfo = (TextView) dialogView.findViewById(R.id.txt_info);
        TextView txtFooter = dialogView.findViewById(R.id.txt_footer);

        txtHeader.setTypeface(typeface);
        txtInfo.setTypeface(typeface);
        txtFooter.setTypeface(typeface);

        //normal close operation
        ImageView imgTmp = dialogView.findViewById(R.id.img_close_theme);
        // Tints the close icon with greenDark, read through GameUtils.getColorCompat.
        imgTmp.setColorFilter(GameUtils.getColorCompat(context, R.color.greenDark));

        RelativeLayout relClose = dialogView.findViewById(R.id.rel_close_theme);
        relClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses only while showing, so repeated taps during the exit animation do
                // nothing more.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // Decor ids are read off the main thread, and the grid is built on the main thread
        // afterwards. A failed read is caught and the finally block still posts the grid;
        // decor_ids is then empty and every image cell falls back to smallbricks_0.
        new Thread(() -> {
            final ArrayList<Integer> decor_ids = new ArrayList<>();
            try {
                // The map's keys are the decor ids; their iteration order decides which three ids
                // fill the image cells.
                Map<Integer, Integer> smalls = DecorStore.getSmallCounts(context);
                decor_ids.addAll(smalls.keySet());
            } catch (Exception ignore) {
            } finally {
                // The handler is bound to the main looper because views may be changed only on the
                // UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    Activity activity = (Activity) context;
                    // Same size for every cell: one third of the shorter screen side minus 100 dp.
                    int cell_width = computeCellSize(activity);

                    LinearLayout ll_list = dialogView.findViewById(R.id.ll_list);
                    for (int i = 0; i < 3; i++) {
                        LinearLayout ll = new LinearLayout(context);
                        ll.setOrientation(LinearLayout.HORIZONTAL);
                        ll.setGravity(Gravity.CENTER);
                        ll.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        // A weight sum of 3, with each cell weighted 1, splits the row width into
                        // equal thirds.
                        ll.setWeightSum(3);
                        for (int j = 0; j < 3; j++) {
                            View v = activity.getLayoutInflater().inflate(R.layout.cell_bigimage, null);
                            // Width 0 with weight 1 lets the row assign widths, while the height
                            // is fixed to the computed size, so cells are square only when a third
                            // of the row width matches it.
                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, cell_width);
                            param.weight = 1;
                            v.setLayoutParams(param);

                            ImageView img = v.findViewById(R.id.img);
                            TextView txtOpen = v.findViewById(R.id.txt_open);

                            txtOpen.setTypeface(typeface);

                            // index runs 0 to 8 row by row; i = 1, j = 0 gives 3, the first
                            // open-label cell.
                            final int index = 3 * i + j;
                            if (index >= 3) {
                                img.setVisibility(View.GONE);
                                txtOpen.setVisibility(View.VISIBLE);
                            } else {
                                txtOpen.setVisibility(View.GONE);
                                img.setVisibility(View.VISIBLE);
                                // With fewer than three ids, e.g. two, index 2 falls back to
                                // smallbricks_0.
                                if (index >= decor_ids.size()) {
                                    img.setImageResource(R.drawable.smallbricks_0);
                                } else {
                                    int decorId = decor_ids.get(index);
                                    int iconRes = ImageResolver.getImageRes(context, decorId);
                                    img.setImageResource(iconRes);
                                }
                            }

                            ll.addView(v);
                        }
                        ll_list.addView(ll);
                    }
                });
            }
        }).start();

        builder.setView(dialogView);

        dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    /**
     * Subtracts 100 dp from both screen sides and returns a third of the smaller; at 1080 by 1920
     * px and 3 px per dp the padding is 300, giving 1620 and 780, so the result is 260 px.
     */
    private int computeCellSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int padding = GameUtils.dpToPx(activity, 100);
        int cell_width = (metrics.heightPixels - padding);
        int cell_height = (metrics.widthPixels - padding);
        return cell_width < cell_height ? (cell_width / 3) : (cell_height / 3);
    }

    public void show() {
        Context context = contextRef.get();
        // Skips showing when the activity is gone or finishing, since a dialog cannot be added
        // over a finishing activity.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

}
