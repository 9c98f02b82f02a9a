/*
 * Shows the colour challenges in a vertical list driven by LevelAdapter, which is built in
 * onCreate from MainActivity's historyList and heartCount and refreshed through updateList.
 * openLevel launches ChallengeActivity for a single level.
 */
package app.ui.fragment;

import app.colors.LevelAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.puzzle.i.love.hue.blendoku.game.ChallengeActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

public class LevelListFragment extends Fragment {

    public LevelAdapter adapter;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;

    public void updateList() {
        // The adapter exists only if historyList was non-null when onCreate ran.
        adapter.updateLevels(((MainActivity) getActivity()).historyList, ((MainActivity) getActivity()).heartCount);
    }

    /**
     * Opens a colour challenge the way its play button in the list does.
     */
    public void openLevel(int level) {
        Intent intent = new Intent(getActivity(), ChallengeActivity.class);
        // The level number travels to ChallengeActivity as the "level" extra.
        intent.putExtra("level", level);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null && ((MainActivity) getActivity()).historyList != null) {
            adapter = new LevelAdapter(getActivity(), ((MainActivity) getActivity()).historyList, ((MainActivity) getActivity()).heartCount);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_slots_list, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.my_list);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is null when historyList was null in onCreate, and the list then shows
        // nothing.
        recyclerView.setAdapter(adapter);

        return root;
    }
}
