/*
 * Drives the monthly daily-challenge screen: a grid of the month's levels, a countdown to the next
 * monthly event, and a play, cooldown or completed state, plus a bonus panel that replaces all of
 * this while GameUtils.getTimeUntilEventEnd is positive. refreshState copies saved progress from
 * SettingsStore and the heart count from MainActivity into fields, rebuilds the grid, then
 * restarts refreshTask, which re-runs about once a second on the main looper and switches panels.
 * Level ids are encoded as year * 10000 + month * 100 + level, and before 04:00 on the 1st every
 * date helper still treats the time as part of the previous month. onCreateView must bind every
 * view before it calls refreshState, and onStop halts the refresh loop until refreshState is
 * called again.
 */
package app.ui.fragment;

import app.dialog.ResultDialog;
import app.dialog.ThemePickerDialog;

import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;

import app.presets.LevelRules;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.puzzle.i.love.hue.blendoku.game.DailyChallengeActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.DailyChallengePreviewActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DailyChallengeFragment extends Fragment {
    LinearLayout streakLayout;
    TextView streakText;
    ScrollView scrollView;
    LinearLayout gridView;
    ImageView tipImage;
    TextView monthText;
    TextView timeText;
    RelativeLayout dailyPlayLayout;
    RelativeLayout dailyPlayingLayout;
    RelativeLayout dailyCompletedLayout;
    TextView dailyPlayText;
    LinearLayout streakView;
    TextView streakTextView2;
    TextView allCompletedView;
    TextView timeTextView2;
    RelativeLayout dailyLayout;
    RelativeLayout bonusLayout;
    TextView bonusTimerText;
    RelativeLayout bonusPlayLayout;
    RelativeLayout bonusPlayingLayout;
    RelativeLayout bonusCompletedLayout;
    Typeface typeface;
    /**
     * Next level to play, encoded as year * 10000 + month * 100 + (progress + 1) by getEventId;
     * recomputed on every refresh tick.
     */
    int currentEventId;
    /**
     * Number of levels in the current month's event, taken from LevelRules for currentEventId;
     * sets the grid size.
     */
    int levelCount = 0;
    /**
     * Time of the last daily finish from SettingsStore; zero or less means nothing finished yet,
     * so no cooldown applies.
     */
    long dailyFinishTime;
    /**
     * Last finished daily id in the same encoding as currentEventId; getMonthProgress decodes it
     * into this month's solved count.
     */
    int lastFinishedDailyId;
    /**
     * Bonus counterparts of the daily fields; bonusEventLimit is set once in onCreate and compared
     * against bonusProgress on every tick.
     */
    long bonusFinishTime;
    int bonusProgress;
    int bonusEventLimit;
    /**
     * Copied from MainActivity.heartCount in refreshState and compared with
     * GameUtils.getDailyUnlockHearts().
     */
    int streakCount = 0;

    /**
     * Bound to the main looper so refreshTask can touch views directly; onStop and refreshState
     * remove its pending callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Self-rescheduling tick that reads the app clock and decides which panel and which play state
     * to show, using the fields loaded by refreshState.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            long appTime = GameUtils.getAppTimeMillis(getActivity());
            long timeUntilEventEnd = GameUtils.getTimeUntilEventEnd(appTime);
            boolean canPlay = true;

            // When getTimeUntilEventEnd returns zero or less, the monthly daily panel is shown; any
            // positive value switches to the bonus panel.
            if (timeUntilEventEnd <= 0) {
                bonusLayout.setVisibility(View.GONE);
                dailyLayout.setVisibility(View.VISIBLE);

                // Recomputed from the clock on each tick, so after 04:00 on the 1st the id and
                // level count move to the new month without a refreshState call.
                currentEventId = getEventId(appTime);
                levelCount = LevelRules.getLevelCount(currentEventId);
                String monthName = getMonthName(appTime);

                // The grid is rebuilt only when the shown month text differs from the computed
                // name, e.g. when the event rolls over at 04:00 on the 1st; otherwise only the
                // countdown text changes.
                if (!monthText.getText().equals(monthName)) {
                    monthText.setText(monthName);
                    buildLevelGrid(appTime);
                }
                timeText.setText(formatTimeRemaining(appTime));
                // A stored finish time of zero or less means nothing has been finished yet, so no
                // cooldown is shown and canPlay stays true.
                if (dailyFinishTime > 0) {
                    // A positive remaining time means the cooldown after the last finish is still
                    // running: the countdown goes into timeTextView2 and the playing panel
                    // replaces the play button.
                    long remaining = GameUtils.getMillisUntilReset(dailyFinishTime, appTime);
                    if (remaining > 0) {
                        timeTextView2.setText(GameUtils.formatDuration(remaining));
                        canPlay = false;
                    }
                }
                // Reaching the available level count shows the completed panel, and this check
                // wins over the cooldown state.
                if (getMonthProgress(appTime) >= LevelRules.getAvailableLevelCount(currentEventId)) {
                    dailyPlayLayout.setVisibility(View.GONE);
                    dailyPlayingLayout.setVisibility(View.GONE);
                    dailyCompletedLayout.setVisibility(View.VISIBLE);
                } else {
                    if (canPlay) {
                        // The low two digits of the id are the level, e.g. 20240305 % 100 = 5
                        // shows "Level 5".
                        dailyPlayText.setText(getMonthName(appTime) + "\nLevel " + currentEventId % 100);
                        dailyPlayLayout.setVisibility(View.VISIBLE);
                        dailyPlayingLayout.setVisibility(View.GONE);
                        dailyCompletedLayout.setVisibility(View.GONE);
                    } else {
                        dailyPlayLayout.setVisibility(View.GONE);
                        dailyPlayingLayout.setVisibility(View.VISIBLE);
                        dailyCompletedLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                bonusLayout.setVisibility(View.VISIBLE);
                dailyLayout.setVisibility(View.GONE);
                // Same cooldown and completion rules as the daily panel, driven by the bonus
                // fields instead.
                if (bonusFinishTime > 0) {
                    long remaining = GameUtils.getMillisUntilReset(bonusFinishTime, appTime);
                    if (remaining > 0) {
                        bonusTimerText.setText(GameUtils.formatDuration(remaining));
                        canPlay = false;
                    }
                }
                if (bonusProgress >= bonusEventLimit) {
                    bonusPlayLayout.setVisibility(View.GONE);
                    bonusPlayingLayout.setVisibility(View.GONE);
                    bonusCompletedLayout.setVisibility(View.VISIBLE);
                } else {
                    if (canPlay) {
                        bonusPlayLayout.setVisibility(View.VISIBLE);
                        bonusPlayingLayout.setVisibility(View.GONE);
                        bonusCompletedLayout.setVisibility(View.GONE);
                    } else {
                        bonusPlayLayout.setVisibility(View.GONE);
                        bonusPlayingLayout.setVisibility(View.VISIBLE);
                        bonusCompletedLayout.setVisibility(View.GONE);
                    }

                }
            }

            // Re-run at the start of the next full second
            handler.postDelayed(this, 1000L - (SystemClock.elapsedRealtime() % 1000L));
        }
    };

    /**
     * Rebuilds the grid as rows of five inflated cells. Each cell is either solved (dimmed with
     * stars), tappable to scroll down when LevelRules.getDaysUntilUnlock is negative, or
     * highlighted with its number hidden. startTime only picks the year-month key.
     */
    private void buildLevelGrid(long startTime) {
        gridView.removeAllViews();
        int levelsPerRow = 5;
        int cellSize = getCellSize(getActivity());
        // Solved count comes from a fresh clock read, not from startTime.
        int solvedCount = getMonthProgress(GameUtils.getAppTimeMillis(getActivity()));
        // e.g. 23 levels give ceil(4.6) = 5 rows, the last one holding three cells.
        int rowCount = (int) Math.ceil(levelCount / 5.0);
        // With levelCount zero and nothing solved, 0 >= 0 shows the all-completed text and builds
        // no rows.
        if (solvedCount >= levelCount) {
            allCompletedView.setVisibility(View.VISIBLE);
        } else {
            allCompletedView.setVisibility(View.GONE);
        }
        for (int r = 0; r < rowCount; r++) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            row.setLayoutParams(rowParams);

            for (int c = 0; c < levelsPerRow; c++) {
                View cell = getActivity().getLayoutInflater().inflate(R.layout.level_grid_item, null);
                cell.setLayoutParams(new RecyclerView.LayoutParams(cellSize, cellSize));
                TextView tv1 = (TextView) cell.findViewById(R.id.level_item_text_number);
                TextView tv2 = (TextView) cell.findViewById(R.id.level_item_text_title);
                tv1.setTypeface(typeface);
                tv2.setTypeface(typeface);

                int levelNumber = r * levelsPerRow + c + 1;
                tv1.setText("" + levelNumber);
                // Cells past levelCount are inflated and then dropped by the break, so the final
                // row is left short.
                if (levelNumber > levelCount) break;

                // Same encoding as level ids, e.g. key 202403 for level 7 gives 20240307.
                int gridProgressIndex = getYearMonthKey(startTime) * 100 + levelNumber;
                if (levelNumber <= solvedCount) {
                    ((RelativeLayout) cell.findViewById(R.id.level_item_layout))
                            .setAlpha(0.5f);
                    ((RelativeLayout) cell.findViewById(R.id.level_item_image_stars)).setVisibility(View.VISIBLE);
                } else if (LevelRules.getDaysUntilUnlock(gridProgressIndex) < 0) {
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Scrolling to the view height takes the ScrollView toward its bottom,
                            // since smoothScrollTo clamps to the scroll range.
                            scrollView.smoothScrollTo(0, scrollView.getHeight());
                        }
                    });
                } else {
                    RelativeLayout mainLayout = (RelativeLayout) cell.findViewById(R.id.level_item_layout);
                    // The month's final level gets its own background; every other highlighted
                    // cell uses the current-level background.
                    if (levelNumber == levelCount) {
                        mainLayout.setBackgroundResource(R.drawable.bg_level_selected);
                    } else {
                        mainLayout.setBackgroundResource(R.drawable.bg_level_current);
                    }
                    tv1.setVisibility(View.INVISIBLE);
                    tv2.setVisibility(View.INVISIBLE);
                }
                row.addView(cell);
            }
            gridView.addView(row);
        }
    }

    // Fifth of the shorter screen side, minus a margin
    private int getCellSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int margin = GameUtils.dpToPx(activity, 12);
        int height = metrics.heightPixels - margin;
        int width = metrics.widthPixels - margin;
        if (height < width) {
            return height / 5;
        }
        return width / 5;
    }

    // A new monthly event starts at 04:00 on the first day of the month
    private String formatTimeRemaining(long eventTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(eventTime);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        long startTime;
        // hour > 3 puts 04:00 exactly into the new event, so the target moves a month ahead.
        if (day != 1 || hour > 3) {
            Calendar nextEvent = Calendar.getInstance();
            nextEvent.setTimeInMillis(eventTime);
            nextEvent.set(Calendar.DAY_OF_MONTH, 1);
            nextEvent.set(Calendar.HOUR_OF_DAY, 4);
            nextEvent.set(Calendar.MINUTE, 0);
            nextEvent.set(Calendar.SECOND, 0);
            nextEvent.set(Calendar.MILLISECOND, 0);
            nextEvent.add(Calendar.MONTH, 1);
            startTime = nextEvent.getTimeInMillis();
        } else {
            Calendar currentEvent = Calendar.getInstance();
            currentEvent.setTimeInMillis(eventTime);
            currentEvent.set(Calendar.HOUR_OF_DAY, 4);
            currentEvent.set(Calendar.MINUTE, 0);
            currentEvent.set(Calendar.SECOND, 0);
            currentEvent.set(Calendar.MILLISECOND, 0);
            startTime = currentEvent.getTimeInMillis();
        }

        long duration = startTime - eventTime;

        long oneDay = 24L * 60 * 60 * 1000;
        long oneHour = 60L * 60 * 1000;
        long oneMinute = 60L * 1000;
        long oneSecond = 1000L;

        if (duration >= oneHour) {
            int days = (int) (duration / oneDay);
            int hours = (int) ((duration % oneDay) / oneHour);
            return "" + days + "d " + hours + "h";
        } else if (duration >= oneMinute) {
            int minutes = (int) (duration / oneMinute);
            return "0d " + minutes + "m";
        } else {
            int seconds = (int) (duration / oneSecond);
            return "0m " + seconds + "s";
        }
    }

    /**
     * Before 04:00 on the 1st this returns the previous month's name, matching getEventId. The
     * name is formatted in the default locale and upper-cased.
     */
    private String getMonthName(long currentTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        if (day == 1 && hour <= 3) {
            cal.add(Calendar.MONTH, -1);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
        String monthName = sdf.format(cal.getTimeInMillis());
        return monthName.toUpperCase();
    }

    // The last finished id is encoded as year * 10000 + month * 100 + level
    private int getMonthProgress(long currentTime) {
        // e.g. 20240307 decodes to year 2024, month 3, count 7.
        int gridYear = lastFinishedDailyId / 10000;
        int gridMonth = (lastFinishedDailyId / 100) % 100;
        int gridCount = lastFinishedDailyId % 100;

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        // Calendar months are 0-based, so the stored 1-based month matches month + 1.
        if (gridYear == year && gridMonth == month + 1) return gridCount;
        // The 0-based current month equals the previous 1-based month (in January, December of the
        // year before). That month's progress stays valid until 04:00 on the 1st.
        if (gridYear == (month == 0 ? year - 1 : year) && gridMonth == (month == 0 ? 12 : month)) {
            if (day == 1 && hour <= 3) return gridCount;
            return 0;
        }
        // Any older or unrelated id counts as no progress; an unset id of 0 decodes to year 0 and
        // also lands here.
        return 0;
    }

    /**
     * Builds the id of the level to play next from the clock and the solved count.
     */
    private int getEventId(long currentTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        // +1 for month (0-based to 1-based)
        int monthComponent;
        // Before 04:00 on day 1, the previous month's event is still running, so the 0-based month
        // is used as-is; in January that is December of the year before.
        if (day != 1 || hour > 3) {
            monthComponent = month + 1;
        } else if (month == 0) {
            monthComponent = 12;
            year--;
        } else {
            monthComponent = month;
        }

        // progress + 1 is the next unsolved level, e.g. on 10 March 2024 with four solved the
        // result is 20240305.
        int gridProgress = getMonthProgress(currentTime);
        int key = year * 10000 + monthComponent * 100 + (gridProgress + 1);
        return key;
    }

    /**
     * Same month rule as getEventId, but returns year * 100 + month, e.g. 202403, for grid keys.
     */
    private int getYearMonthKey(long currentTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        int monthComponent;

        if (day != 1 || hour > 3) {
            monthComponent = month + 1;
        } else if (month == 0) {
            monthComponent = 12;
            year--;
        } else {
            monthComponent = month;
        }

        return year * 100 + monthComponent;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Halts the tick; it only starts again through refreshState, which onCreateView calls.
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Shows the result dialog for a level id and reveals tipImage, which a tap on tipLayout hides
     * again.
     */
    public void showLevelDialog(int levelId) {
        ResultDialog dialog = new ResultDialog(getActivity(), levelId);
        dialog.show();
        tipImage.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads every stored value into the fields, updates the streak banners, rebuilds the grid
     * and restarts the tick. It does nothing if the fragment is detached.
     */
    public void refreshState() {
        if (getActivity() == null) return;
        // The cast assumes the host activity is MainActivity.
        streakCount = ((MainActivity) getActivity()).heartCount;
        bonusFinishTime = SettingsStore.getLastFinishPreviewLevelTime(getActivity());
        bonusProgress = SettingsStore.getDailyPreviewLevelProgress(getActivity());
        dailyFinishTime = SettingsStore.getLastFinishDailyChallengeTime(getActivity());
        lastFinishedDailyId = SettingsStore.getLastFinishDailyChallengeId(getActivity());

        long appTime = GameUtils.getAppTimeMillis(getActivity());
        currentEventId = getEventId(appTime);
        levelCount = LevelRules.getLevelCount(currentEventId);

        // The streak banners are hidden once heartCount reaches getDailyUnlockHearts(). Otherwise
        // they show how many are still missing.
        int requiredStreak = GameUtils.getDailyUnlockHearts();
        if (streakCount >= requiredStreak) {
            streakLayout.setVisibility(View.GONE);
            streakView.setVisibility(View.GONE);
        } else {
            int remaining = requiredStreak - streakCount;
            streakLayout.setVisibility(View.VISIBLE);
            // Both streak banners get the same text built from the daily_streak_remaining format
            // string.
            streakText.setText(String.format(getActivity().getResources().getString(R.string.daily_streak_remaining), remaining));
            streakView.setVisibility(View.VISIBLE);
            streakTextView2.setText(String.format(getActivity().getResources().getString(R.string.daily_streak_remaining), remaining));
        }

        buildLevelGrid(appTime);
        int reward = SettingsStore.getRewardWaitingForClaim(getActivity());
        // A non-negative stored reward is a pending level id. It is reset to -1 before the dialog
        // opens, so each reward is shown only once.
        if (reward >= 0) {
            SettingsStore.setRewardWaitingForClaim(getActivity(), -1);
            showLevelDialog(reward);
        }
        // Removing before posting keeps a single tick loop running however often refreshState is
        // called.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Loaded here so onCreateView can apply it; it stays null if no activity is attached.
            typeface = GameUtils.loadTypeface(getActivity());
        }
        // Read once; every later tick compares bonusProgress against this cached limit.
        bonusEventLimit = LevelRules.getPreviewLevelCount();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_daily_challenge, parent, false);
        bonusLayout = root.findViewById(R.id.daily_bonus_layout);
        dailyLayout = root.findViewById(R.id.daily_layout);

        TextView drawTextView = (TextView) root.findViewById(R.id.daily_draw_text);
        TextView eclipseText = (TextView) root.findViewById(R.id.daily_eclipse_text);
        TextView tipText = (TextView) root.findViewById(R.id.daily_tip_text);

        // Three-part hint text with the middle part highlighted
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        SpannableString ss1 = new SpannableString(getActivity().getString(R.string.daily_tip_text_1));
        SpannableString ss2 = new SpannableString(getActivity().getString(R.string.daily_tip_text_2));
        SpannableString ss3 = new SpannableString(getActivity().getString(R.string.daily_tip_text_3));

        ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#6f6670")), 0, ss1.length(), 0);
        ss2.setSpan(new ForegroundColorSpan(Color.parseColor("#d65d6e")), 0, ss2.length(), 0);
        ss3.setSpan(new ForegroundColorSpan(Color.parseColor("#6f6670")), 0, ss3.length(), 0);

        ssb.append(ss1);
        ssb.append(ss2);
        ssb.append(ss3);

        eclipseText.setText(ssb, TextView.BufferType.SPANNABLE);

        drawTextView.setTypeface(typeface);
        eclipseText.setTypeface(typeface);
        tipText.setTypeface(typeface);

        bonusTimerText = (TextView) root.findViewById(R.id.daily_bonus_timer_text);
        bonusTimerText.setTypeface(typeface);

        ImageView bonusIcon = (ImageView) root.findViewById(R.id.daily_bonus_icon);
        bonusIcon.setColorFilter(GameUtils.getColorCompat(getActivity(), R.color.icon_green));

        bonusPlayingLayout = (RelativeLayout) root.findViewById(R.id.daily_bonus_playing_layout);
        bonusPlayLayout = (RelativeLayout) root.findViewById(R.id.daily_bonus_play_layout);
        TextView bonusGetText = (TextView) root.findViewById(R.id.daily_bonus_get_text);
        ImageView bonusGetIcon = (ImageView) root.findViewById(R.id.daily_bonus_get_icon);
        bonusGetText.setTypeface(typeface);
        bonusGetIcon.setColorFilter(GameUtils.getColorCompat(getActivity(), R.color.icon_green));

        // Progress is read again from SettingsStore at tap time and passed as the "level" extra,
        // so a tap cannot start a level past the preview count.
        bonusPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    int progress = SettingsStore.getDailyPreviewLevelProgress(getActivity());

                    if (progress < LevelRules.getPreviewLevelCount()) {
                        Intent intent = new Intent(getActivity(), DailyChallengePreviewActivity.class);
                        intent.putExtra("level", progress);

                        DailyChallengeFragment.this.startActivity(intent);
                    }
                }
            }
        });

        bonusCompletedLayout = (RelativeLayout) root.findViewById(R.id.daily_bonus_completed_layout);
        TextView bonusCompletedText = (TextView) root.findViewById(R.id.daily_bonus_completed_text);
        ImageView bonusCompletedIcon = (ImageView) root.findViewById(R.id.daily_bonus_completed_icon);
        bonusCompletedText.setTypeface(typeface);
        bonusCompletedIcon.setColorFilter(GameUtils.getColorCompat(getActivity(), R.color.icon_green));

        bonusCompletedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens app_link_url followed by the package name, and falls back to
                    // app_link_fallback_url if no activity can handle the first link.
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getResources().getString(R.string.app_link_url) + "com.calvofen.puzzle.i.love.hue.blendoku.game")));
                } catch (
                        android.content.ActivityNotFoundException activityNotFoundException) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getResources().getString(R.string.app_link_fallback_url) + "com.calvofen.puzzle.i.love.hue.blendoku.game")));
                }
            }
        });

        streakLayout = root.findViewById(R.id.daily_streak_layout);
        ImageView streakIcon = (ImageView) root.findViewById(R.id.daily_streak_icon);
        streakText = (TextView) root.findViewById(R.id.daily_streak_text);
        streakIcon.setColorFilter(GameUtils.getColorCompat(getActivity(), R.color.colorAccent));
        streakText.setTypeface(typeface);

        scrollView = (ScrollView) root.findViewById(R.id.daily_scrollview);
        gridView = (LinearLayout) root.findViewById(R.id.daily_grid_view);
        tipImage = (ImageView) root.findViewById(R.id.daily_tip_image);
        monthText = (TextView) root.findViewById(R.id.daily_month_text);
        timeText = (TextView) root.findViewById(R.id.daily_time_text);
        monthText.setTypeface(typeface);
        timeText.setTypeface(typeface);
        allCompletedView = (TextView) root.findViewById(R.id.daily_all_completed_text);
        allCompletedView.setTypeface(typeface);

        RelativeLayout tipLayout = (RelativeLayout) root.findViewById(R.id.daily_tip_layout);
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipImage.setVisibility(View.GONE);

                ThemePickerDialog themePickerDialog = new ThemePickerDialog(getActivity());
                themePickerDialog.show();
            }
        });

        timeTextView2 = (TextView) root.findViewById(R.id.daily_time_text_2);
        timeTextView2.setTypeface(typeface);

        ImageView timeIcon = (ImageView) root.findViewById(R.id.daily_time_icon);
        ((ImageView) root.findViewById(R.id.daily_timer_icon)).setColorFilter(GameUtils.getColorCompat(getActivity(), R.color.icon_green));
        timeIcon.setColorFilter(GameUtils.getColorCompat(getActivity(), R.color.colorAccent));

        dailyPlayingLayout = (RelativeLayout) root.findViewById(R.id.daily_playing_layout);
        dailyPlayLayout = (RelativeLayout) root.findViewById(R.id.daily_play_layout);
        dailyPlayText = (TextView) root.findViewById(R.id.daily_play_text);
        ImageView dailyPlayIcon = (ImageView) root.findViewById(R.id.daily_play_icon);
        dailyPlayText.setTypeface(typeface);
        dailyPlayIcon.setColorFilter(GameUtils.getColorCompat(getActivity(), R.color.icon_green));

        // Checks again that levels remain this month before launching, then passes currentEventId
        // as the "level" extra.
        dailyPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    long currentTime = GameUtils.getAppTimeMillis(getActivity());
                    if (getMonthProgress(currentTime) < LevelRules.getAvailableLevelCount(currentEventId)) {
                        Intent intent = new Intent(getActivity(), DailyChallengeActivity.class);
                        intent.putExtra("level", currentEventId);
                        DailyChallengeFragment.this.startActivity(intent);
                    }
                }
            }
        });

        dailyCompletedLayout = (RelativeLayout) root.findViewById(R.id.daily_completed_layout);
        TextView dailyGetText = (TextView) root.findViewById(R.id.daily_get_text);
        ImageView dailyGetIcon = (ImageView) root.findViewById(R.id.daily_get_icon);
        dailyGetText.setTypeface(typeface);
        dailyGetIcon.setColorFilter(GameUtils.getColorCompat(getActivity(), R.color.icon_green));

        // Same store-link behaviour as the completed bonus panel.
        dailyCompletedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getResources().getString(R.string.app_link_url) + "com.calvofen.puzzle.i.love.hue.blendoku.game")));
                } catch (ActivityNotFoundException e) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getResources().getString(R.string.app_link_fallback_url) + "com.calvofen.puzzle.i.love.hue.blendoku.game")));
                }
            }
        });

        streakView = root.findViewById(R.id.daily_streak_layout_2);
        ImageView streakIcon2 = (ImageView) root.findViewById(R.id.daily_streak_icon_2);
        streakTextView2 = (TextView) root.findViewById(R.id.daily_streak_text_2);
        streakIcon2.setColorFilter(GameUtils.getColorCompat(getActivity(), R.color.colorAccent));
        streakTextView2.setTypeface(typeface);

        // Must come after every view is bound, because refreshState and refreshTask use them all.
        refreshState();
        return root;
    }
}
