/*
 * Shows the levels as a five-column grid driven by SlotAdapter, built from MainActivity's
 * levelList, tileSize and heartCount. Tapping a cell opens a preview dialog when the cell has a
 * recorded entry, shows a toast with the missing hearts when the level is locked, and otherwise
 * starts the game. When the grid opens, it scrolls to the first level that is not in levelList in
 * order.
 */
package app.ui.fragment;

import app.dialog.LevelGridPreviewDialog;
import app.levels.db.Level;
import ui.picker.GridLevels;
import ui.picker.SlotAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

public class LevelGridFragment extends Fragment {

    public SlotAdapter adapter;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;

    /**
     * Pushes the current levelList and heartCount into the adapter. The adapter exists only if
     * levelList was non-null in onCreate.
     */
    public void updateGrid() {
        adapter.updateItems(((MainActivity) getActivity()).levelList, ((MainActivity) getActivity()).heartCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null && ((MainActivity) getActivity()).levelList != null) {
            adapter = new SlotAdapter(getActivity(), ((MainActivity) getActivity()).tileSize, ((MainActivity) getActivity()).levelList, ((MainActivity) getActivity()).heartCount);
            adapter.setListener(new SlotAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int i) {
                    // Cancels the previous toast so that repeated taps replace it instead of
                    // queueing.
                    if (((MainActivity) getActivity()).toast != null) {
                        ((MainActivity) getActivity()).toast.cancel();
                    }
                    // levelMap is keyed by grid position. A hit opens the preview with the Integer
                    // stored for that position.
                    if (((MainActivity) getActivity()).levelMap.containsKey(i)) {
                        LevelGridPreviewDialog boardPreviewDialog = new LevelGridPreviewDialog(getActivity(), i, (Integer) ((MainActivity) getActivity()).levelMap.get(i));
                        boardPreviewDialog.show();
                    } else {
                        if (((MainActivity) getActivity()).heartCount < GridLevels.heartRequirements[i]) {
                            // heartRequirements is indexed by grid position. For example, a
                            // requirement of 20 with 14 hearts gives y = 6 in the toast text.
                            int y = GridLevels.heartRequirements[i] - ((MainActivity) getActivity()).heartCount;
                            ((MainActivity) getActivity()).toast = new Toast(getActivity());
                            View toastLayout = getLayoutInflater().inflate(R.layout.toast_hearts, null);
                            TextView text = (TextView) toastLayout.findViewById(R.id.toast_text);
                            text.setText(String.format(getActivity().getResources().getString(R.string.product6), y));
                            text.setTypeface(((MainActivity) getActivity()).typeface);
                            ((MainActivity) getActivity()).toast.setDuration(Toast.LENGTH_SHORT);
                            ((MainActivity) getActivity()).toast.setView(toastLayout);
                            ((MainActivity) getActivity()).toast.show();
                        } else {
                            ((MainActivity) getActivity()).startGame(i, -1);
                        }
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_slots_grid, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.my_grid);
        // Five columns.
        layoutManager = new GridLayoutManager(getActivity(), 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Scroll to the first index that has no matching entry in the level list
        int targetPosition = 0;
        // Assumes that levelList holds entries in index order. If its entries carry indices 0, 1
        // and 2, index 3 fails the check and becomes the target. If every index matches,
        // targetPosition stays 0.
        for (int i = 0; i < GridLevels.getLevelCount(); i++) {
            if (i < ((MainActivity) getActivity()).levelList.size() && ((Level) ((MainActivity) getActivity()).levelList.get(i)).getLevelIndex() == i) {
                continue;
            } else {
                targetPosition = i;
                break;
            }
        }
        recyclerView.scrollToPosition(targetPosition);

        return root;
    }
}
