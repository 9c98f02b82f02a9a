/*
 * Shows countdown-mode stats: the best score and how long ago it was set, a streak banner, and
 * buttons that open the leaderboard, restore, share and cloud sign-in. refreshData reads
 * SettingsStore and MainActivity.heartCount and toggles these views. onCreateView binds everything
 * before it calls refreshData. A saved countdown state switches the leaderboard button to restore
 * and share, and the cached countdownStarted flag hides the purchase text and tells the
 * leaderboard button whether to record the first start.
 */
package app.ui.fragment;

import app.dialog.LeaderboardDialog;

import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvofen.puzzle.i.love.hue.blendoku.game.LeaderboardActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

public class StatsFragment extends Fragment {
    LinearLayout streakLayout;

    TextView streakText;

    RelativeLayout restoreButton;

    TextView scoreText;

    TextView purchaseText;

    TextView timeText;

    RelativeLayout shareButton;

    /**
     * Cached from SettingsStore in refreshData; the leaderboard click reads it to decide whether
     * to store the started flag.
     */
    boolean countdownStarted;

    RelativeLayout leaderboardButton;

    /**
     * Copied from MainActivity.heartCount in onCreate and again in refreshData.
     */
    int streakCount;

    public StatsFragment() {
        // Required empty public constructor
        this.streakCount = 0;
        this.countdownStarted = false;
    }

    /**
     * Hides the banner once the streak reaches GameUtils.getDailyLimit(); otherwise it shows the
     * gap, e.g. a limit of 7 with 3 hearts shows 4.
     */
    private void refreshStreakDisplay() {
        int totalDays = GameUtils.getDailyLimit();
        if (this.streakCount >= totalDays) {
            this.streakLayout.setVisibility(View.GONE);
        } else {
            this.streakLayout.setVisibility(View.VISIBLE);
            int daysRemaining = totalDays - this.streakCount;
            this.streakText.setText(String.format(getActivity().getResources().getString(R.string.daily_streak_remaining), daysRemaining));
        }
    }

    /**
     * A saved state needs a non-negative level and a non-negative time; a negative value in
     * either, or a detached fragment, means none is saved.
     */
    private boolean hasSavedScore() {
        if (getActivity() != null) {
            int level = SettingsStore.getCountdownStateLevel(getActivity());
            long time = SettingsStore.getCountdownStateTime(getActivity());
            if (level >= 0 && time >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-reads all displayed values; it does nothing while detached, so it is safe to call before
     * attachment.
     */
    public void refreshData() {
        if (getActivity() != null) {
            streakCount = ((MainActivity) getActivity()).heartCount;
            refreshStreakDisplay();

            float score = SettingsStore.getBestCountdownScore(getActivity());
            long scoreTime = SettingsStore.getBestCountdownTime(getActivity());
            // A negative best score means none is recorded: the time label is hidden and scoreText
            // keeps whatever it showed before.
            if (score >= 0.0f) {
                // Formatted to two decimals in the default locale.
                scoreText.setText(String.format("%.2f", score));
                if (scoreTime > 0) {
                    timeText.setVisibility(View.VISIBLE);
                    // Shown relative to now, e.g. "3 days ago"; a time of zero or less hides the
                    // label.
                    timeText.setText(DateUtils.getRelativeTimeSpanString(scoreTime));
                } else {
                    timeText.setVisibility(View.INVISIBLE);
                }
            } else {
                timeText.setVisibility(View.INVISIBLE);
            }

            // A saved state swaps the leaderboard button for the restore and share buttons.
            if (hasSavedScore()) {
                leaderboardButton.setVisibility(View.GONE);
                restoreButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
            } else {
                leaderboardButton.setVisibility(View.VISIBLE);
                restoreButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
            }
            countdownStarted = SettingsStore.isHasStartedCountdownMode(getActivity());
            if (countdownStarted) {
                purchaseText.setVisibility(View.GONE);
            } else {
                purchaseText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initial value only; refreshData overwrites it from the same source.
        if (getActivity() != null) {
            this.streakCount = ((MainActivity) getActivity()).heartCount;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_stats, parent, false);
        streakLayout = root.findViewById(R.id.stats_streak_layout);
        streakText = (TextView) root.findViewById(R.id.stats_streak_text);
        ImageView streakIcon = (ImageView) root.findViewById(R.id.stats_streak_icon);
        purchaseText = (TextView) root.findViewById(R.id.stats_purchase_text);
        TextView scoreTitleText = (TextView) root.findViewById(R.id.stats_score_title_text);
        scoreText = (TextView) root.findViewById(R.id.stats_score_text);
        timeText = (TextView) root.findViewById(R.id.stats_time_text);
        leaderboardButton = (RelativeLayout) root.findViewById(R.id.stats_leaderboard_button);
        restoreButton = (RelativeLayout) root.findViewById(R.id.stats_restore_button);
        shareButton = (RelativeLayout) root.findViewById(R.id.stats_share_button);
        TextView titleText = (TextView) root.findViewById(R.id.stats_title_text);
        TextView leaderboardText = (TextView) root.findViewById(R.id.stats_leaderboard_text);
        TextView restoreText = (TextView) root.findViewById(R.id.stats_restore_text);
        TextView shareText = (TextView) root.findViewById(R.id.stats_share_text);
        View signInButton = (RelativeLayout) root.findViewById(R.id.stats_sign_in_button);
        ImageView leaderboardIcon = (ImageView) root.findViewById(R.id.stats_leaderboard_icon);
        ImageView restoreIcon = (ImageView) root.findViewById(R.id.stats_restore_icon);
        ImageView shareIcon = (ImageView) root.findViewById(R.id.stats_share_icon);
        ImageView cloudIcon = (ImageView) root.findViewById(R.id.stats_cloud_icon);

        // Any exception while loading the typeface or tinting is swallowed, which leaves the
        // remaining views with their layout defaults.
        try {
            Typeface typeface = GameUtils.loadTypeface(getActivity());
            streakText.setTypeface(typeface);
            purchaseText.setTypeface(typeface);
            scoreText.setTypeface(typeface);
            scoreTitleText.setTypeface(typeface);
            timeText.setTypeface(typeface);
            titleText.setTypeface(typeface);
            leaderboardText.setTypeface(typeface);
            restoreText.setTypeface(typeface);
            shareText.setTypeface(typeface);
            streakIcon.setColorFilter(GameUtils.getColorCompat(getActivity(), R.color.colorAccent));
            leaderboardIcon.setColorFilter(GameUtils.getColorCompat(getActivity(), R.color.icon_green));
            restoreIcon.setColorFilter(GameUtils.getColorCompat(getActivity(), R.color.icon_green));
            shareIcon.setColorFilter(GameUtils.getColorCompat(getActivity(), R.color.icon_green));
            cloudIcon.setColorFilter(GameUtils.getColorCompat(getActivity(), R.color.icon_green));
        } catch (Exception e) {
        }

        leaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // The first tap stores the started flag, but purchaseText only hides on the
                    // next refreshData.
                    if (!countdownStarted) {
                        SettingsStore.setHasStartedCountdownMode(getActivity(), true);
                    }
                    Intent intent = new Intent(getActivity(), LeaderboardActivity.class);
                    StatsFragment.this.startActivity(intent);
                }
            }
        });
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), LeaderboardActivity.class);
                    // Same activity as the leaderboard button; the "shouldRestore" extra is the
                    // only difference.
                    intent.putExtra("shouldRestore", true);
                    StatsFragment.this.startActivity(intent);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LeaderboardDialog dialog = new LeaderboardDialog(getActivity());
                dialog.show();
            }
        });
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast assumes the host activity is MainActivity.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).launchCloudSignIn();
                }
            }
        });

        // Runs last because it needs every view bound above.
        refreshData();
        return root;
    }
}
