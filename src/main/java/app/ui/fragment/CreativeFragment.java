/*
 * Shows the creative tab: a vertical list from MyCreativeAdapter, a two-column grid of user levels
 * from UserLevelAdapter, hint rows telling how many more hearts unlock each feature, and an
 * overlay panel opened and closed by two buttons. The adapters are built in onCreate from the host
 * MainActivity's data and the views are bound in onCreateView. Later, refreshContent re-reads
 * heartCount and userLevels from MainActivity, pushes them to both adapters and recomputes the
 * hints. The host is cast to MainActivity throughout, so any other host activity fails with a
 * ClassCastException.
 */
package app.ui.fragment;

import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.puzzle.i.love.hue.blendoku.game.CreativeActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;
import com.calvofen.puzzle.i.love.hue.blendoku.game.creative.MyCreativeAdapter;
import com.calvofen.puzzle.i.love.hue.blendoku.game.creative.UserLevelAdapter;

public class CreativeFragment extends Fragment {
    /**
     * Set in onAttach, and read by updateHints and the styling in onCreateView, so both need the
     * fragment to be attached first.
     */
    Context context;

    public RecyclerView creativeRecyclerView;
    public LinearLayoutManager creativeLayoutManager;
    public MyCreativeAdapter creativeAdapter;

    public RecyclerView userLevelRecyclerView;
    public RecyclerView.LayoutManager userLevelLayoutManager;
    public UserLevelAdapter userLevelAdapter;

    TextView titleText;
    ImageView iconView;
    LinearLayout firstHintLayout;
    TextView firstHintText;
    LinearLayout secondHintLayout;
    TextView secondHintText;

    RelativeLayout overlayLayout;
    RelativeLayout panelLayout;
    CheckBox filterCheckBox;
    TextView filterLabel;

    /**
     * Local copy of MainActivity.heartCount. It stays 0 until onCreate (only when creativeList is
     * non-null) or refreshContent copies it.
     */
    int heartCount = 0;

    /**
     * Three tiers, checked in order. For example, with a creative threshold of 10 and an upload
     * threshold of 30: 4 hearts shows the first hint with 6; 12 hides it and shows the second hint
     * with 18, hiding the filter; 30 or more hides both hints and shows the filter.
     */
    private void updateHints() {
        int creativeUnlockHearts = GameUtils.getCreativeUnlockHearts();
        int uploadUnlockHearts = GameUtils.getUploadUnlockHearts();
        if (heartCount < creativeUnlockHearts) {
            firstHintLayout.setVisibility(View.VISIBLE);
            int remaining = creativeUnlockHearts - heartCount;
            // The count is formatted into the product8 string, which is shared by both hint texts.
            firstHintText.setText(String.format(context.getResources().getString(R.string.product8), remaining));
            // The early return leaves the second hint and the filter controls at whatever
            // visibility they already had.
            return;
        } else {
            firstHintLayout.setVisibility(View.GONE);
            if (heartCount < uploadUnlockHearts) {
                secondHintLayout.setVisibility(View.VISIBLE);
                int remaining = uploadUnlockHearts - heartCount;
                secondHintText.setText(String.format(context.getResources().getString(R.string.product8), remaining));
                filterLabel.setVisibility(View.GONE);
                filterCheckBox.setVisibility(View.GONE);
            } else {
                secondHintLayout.setVisibility(View.GONE);
                filterLabel.setVisibility(View.VISIBLE);
                filterCheckBox.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isOverlayVisible() {
        // This is null before onCreateView runs, so callers get false instead of a crash.
        if (overlayLayout == null) {
            return false;
        } else {
            return overlayLayout.getVisibility() == View.VISIBLE;
        }
    }

    public void hideOverlay() {
        if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
            overlayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when detached. A null checkbox (view not yet created) counts as unchecked, so
     * the user levels are then sent unfiltered.
     */
    public void refreshContent() {
        if (getActivity() != null) {
            heartCount = ((MainActivity) getActivity()).heartCount;
            if (creativeAdapter != null) {
                creativeAdapter.updateContent(heartCount);
            }
            if (userLevelAdapter != null) {
                if (filterCheckBox != null && filterCheckBox.isChecked()) {
                    userLevelAdapter.updateContent(((MainActivity) getActivity()).userLevels, true);
                } else {
                    userLevelAdapter.updateContent(((MainActivity) getActivity()).userLevels, false);
                }
            }

            // Runs after the adapters are updated, and relies on the hint and filter views bound
            // in onCreateView.
            updateHints();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // creativeList only gates adapter creation. When it is null both adapters stay null, and
        // refreshContent skips them.
        if (getActivity() != null && ((MainActivity) getActivity()).creativeList != null) {
            // Seeds the hint tiers and the creative adapter with the hearts known at creation
            // time.
            heartCount = ((MainActivity) getActivity()).heartCount;
            creativeAdapter = new MyCreativeAdapter(getActivity(), heartCount);
            userLevelAdapter = new UserLevelAdapter(getActivity(), ((MainActivity) getActivity()).userLevels, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_creative, container, false);
        LinearLayout creativeText = (LinearLayout) root.findViewById(R.id.my_creative_text);
        titleText = (TextView) root.findViewById(R.id.title_text);
        iconView = (ImageView) root.findViewById(R.id.info_image);
        firstHintLayout = (LinearLayout) root.findViewById(R.id.first_hint_layout);
        firstHintText = (TextView) root.findViewById(R.id.first_hint_text);
        secondHintLayout = (LinearLayout) root.findViewById(R.id.second_hint_layout);
        secondHintText = (TextView) root.findViewById(R.id.second_hint_text);
        TextView infoText = (TextView) root.findViewById(R.id.about_text);
        ImageView firstHintImage = (ImageView) root.findViewById(R.id.first_hint_icon);
        ImageView secondHintImage = (ImageView) root.findViewById(R.id.second_hint_icon);

        overlayLayout = (RelativeLayout) root.findViewById(R.id.overlay_layout);
        panelLayout = (RelativeLayout) root.findViewById(R.id.panel_layout);
        RelativeLayout showOverlayLayout = (RelativeLayout) root.findViewById(R.id.show_overlay_layout);
        ImageView showOverlayImage = (ImageView) root.findViewById(R.id.show_overlay_image);
        TextView showOverlayText = (TextView) root.findViewById(R.id.show_overlay_text);
        RelativeLayout hideOverlayLayout = (RelativeLayout) root.findViewById(R.id.hide_overlay_layout);
        ImageView hideOverlayImage = (ImageView) root.findViewById(R.id.hide_overlay_image);
        TextView hideOverlayText = (TextView) root.findViewById(R.id.hide_overlay_text);
        filterCheckBox = (CheckBox) root.findViewById(R.id.checkbox);
        filterLabel = (TextView) root.findViewById(R.id.checkbox_text);
        TextView lockedText = (TextView) root.findViewById(R.id.locked_text);

        // Any exception during styling is swallowed, so the view is still returned. Steps after
        // the failing call are skipped, which can leave lockedText at its layout default
        // visibility.
        try {
            Typeface typeface = GameUtils.loadTypeface(context);
            titleText.setTypeface(typeface);
            iconView.setColorFilter(GameUtils.getColorCompat(context, R.color.color1));
            firstHintText.setTypeface(typeface);
            secondHintText.setTypeface(typeface);
            infoText.setTypeface(typeface);
            showOverlayText.setTypeface(typeface);
            hideOverlayText.setTypeface(typeface);
            firstHintImage.setColorFilter(GameUtils.getColorCompat(context, R.color.color29));
            secondHintImage.setColorFilter(GameUtils.getColorCompat(context, R.color.color29));
            showOverlayImage.setColorFilter(GameUtils.getColorCompat(context, R.color.color12));
            hideOverlayImage.setColorFilter(GameUtils.getColorCompat(context, R.color.color12));
            filterLabel.setTypeface(typeface);
            // The locked notice is shown only while the submit-creation setting is off.
            if (!SettingsStore.isEnableSubmitCreation(context)) {
                lockedText.setTypeface(typeface);
                lockedText.setVisibility(View.VISIBLE);
            } else {
                lockedText.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }

        creativeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the creative text opens CreativeActivity as a separate screen.
                Intent intent = new Intent(getActivity(), CreativeActivity.class);
                startActivity(intent);
            }
        });

        showOverlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayLayout.setVisibility(View.VISIBLE);
            }
        });

        hideOverlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayLayout.setVisibility(View.GONE);
            }
        });

        creativeRecyclerView = (RecyclerView) root.findViewById(R.id.my_list_creative);
        creativeLayoutManager = new LinearLayoutManager(getActivity());
        creativeLayoutManager.setOrientation(RecyclerView.VERTICAL);
        creativeRecyclerView.setLayoutManager(creativeLayoutManager);
        // creativeAdapter is null when creativeList was null in onCreate, and the list then shows
        // no items.
        creativeRecyclerView.setAdapter(creativeAdapter);

        userLevelRecyclerView = (RecyclerView) root.findViewById(R.id.user_level_grid);
        // Two columns for the user-level grid.
        userLevelLayoutManager = new GridLayoutManager(getActivity(), 2);
        userLevelRecyclerView.setLayoutManager(userLevelLayoutManager);
        userLevelRecyclerView.setAdapter(userLevelAdapter);

        filterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle runs refreshContent again, which passes the new checked state to
                // userLevelAdapter.updateContent.
                refreshContent();
            }
        });
        filterLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the checkbox, which fires the listener above, so tapping
                // the label filters the same way as tapping the box.
                filterCheckBox.performClick();
            }
        });

        // Initial hint state uses the heartCount read in onCreate.
        updateHints();

        return root;
    }
}
