/*
 * Runs one daily-challenge board, built as either a hex or a triangle grid, where the player drags
 * cells to swap their colors until every position holds its own color index. onCreate gets the
 * level from the launching intent or from saved state and parses it into a PuzzleSetup. setupBoard
 * then sizes the container, computes cellSize and calls createPuzzleView, whose swap listeners
 * change the shared order array and call checkSolved. Hints and the solution view are gated by
 * removeAds, a one-time free use and a rewarded ad. Leaving goes through an interstitial when one
 * is loaded, and onSaveInstanceState writes order as text that onCreate parses back.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import app.presets.PuzzleSetup;

import app.dialog.ExitDialog;
import app.dialog.GameMenuDialog;
import app.dialog.RewardedAdDialog;
import app.dialog.ViewDialog;

import app.puzzle.util.BoardCell;
import app.puzzle.util.GameUtils;
import app.puzzle.util.HexView;
import app.puzzle.util.SettingsStore;
import app.puzzle.util.TriangleView;

import billing.BillingManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;
import java.util.Random;

public class DailyChallengePreviewActivity extends AppCompatActivity {
    TriangleView triangleView;
    HexView hexView;
    /**
     * Board shape: 1 builds a HexView and 2 a TriangleView. The -1 stays only until onCreate
     * copies the parsed setup's board type, and any other value makes createPuzzleView return
     * null.
     */
    int puzzleType = -1;
    /**
     * Side length of the board, replaced in onCreate by the parsed setup's side length. It drives
     * the color row lengths, the cell count and computeCellSize.
     */
    int size = 3;
    RelativeLayout boardContainer;
    float cellSize;
    PuzzleSetup puzzleSetup;
    Typeface typeface;
    /**
     * Per-cell flags passed to setIsFixed on each built view. Their length also sizes the order
     * array rebuilt from saved state.
     */
    boolean[] mask;
    /**
     * Solved palette: colors[i] is the color that belongs at board position i. It is generated
     * lazily once and then reused, so the solution view shows the same colors as the playing
     * board.
     */
    int[] colors;
    /**
     * order[i] is the index into colors shown at board position i, and the board is solved when
     * order[i] == i everywhere. It is shared by the swap listeners, checkSolved, hintMove and
     * onSaveInstanceState, and createPuzzleView reassigns it from puzzleSetup on every call.
     */
    int[] order;
    boolean removeAds = false;
    MediaPlayer winSound;
    MediaPlayer tapSound;
    AudioManager audioManager;
    boolean soundOn;
    int level;
    /**
     * Music-stream volume recorded just before an interstitial is shown with sound off, so the
     * interstitial callbacks can put it back.
     */
    int savedVolume = 0;
    /**
     * Set once a rewarded ad has granted the solution view; after that, onView opens the solution
     * without asking for another ad.
     */
    boolean rewardClaimed;
    /**
     * Which reward to grant when the rewarded ad pays out: 0 opens the solution view, and any
     * other value gives a hint.
     */
    int rewardAction;
    LinearLayout puzzleLayout;
    LinearLayout solvedLayout;
    private AdView adView;
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;
    private FirebaseAnalytics analytics;
    BillingManager billingManager;
    /**
     * True while a rewarded ad covers the screen; onBackPressed does nothing during that time.
     */
    private boolean adShowing;

    /**
     * Builds a board view. With shuffled true it shows the current scrambled order; with false it
     * shows colors in index order, which is the solved layout. Returns null if the setup has no
     * order or puzzleType is neither 1 nor 2.
     */
    private View createPuzzleView(boolean shuffled) {
        // Returns null here when the setup has no order, and setupBoard then finishes the
        // activity.
        order = puzzleSetup.getOrder();
        if (order == null)
            return null;
        if (puzzleType == 1) {// hex
            int i, j, k, l;
            HexView view = new HexView(this);
            view.setN(size);
            view.setSmallHexDiameter(cellSize);
            view.setColors(null);
            // Every completed swap exchanges two entries of order at once and rechecks the whole
            // board, so order always mirrors what the view shows.
            view.setOnHexMoveListener(new HexView.OnHexMoveListener() {
                @Override
                public void onSwapStart(int fromIndex, int toIndex) {
                    if (tapSound != null) {
                        tapSound.seekTo(0);
                        tapSound.start();
                    }
                }

                @Override
                public void onSwap(int fromIndex, int toIndex) {
                    int temp = order[fromIndex];
                    order[fromIndex] = order[toIndex];
                    order[toIndex] = temp;
                    checkSolved();
                }
            });
            List<HexView.Hex> lst = view.getHexes();
            // generate the colors
            if (colors == null) {
                // A hexagon of side n has 3n(n-1)+1 cells; for size 3 that is 3*3*2+1 = 19.
                colors = new int[3 * size * (size - 1) + 1];
                l = 0;
                i = 0;
                // Hex rows run from 0 to 2*size-2, and the middle row is the widest.
                k = 2 * size - 1;
                BoardCell[][] cellColors = GameUtils.buildHexColorGrid(puzzleSetup.getSideLength(), puzzleSetup.getColor1(), puzzleSetup.getColor2(), puzzleSetup.getColor3(), puzzleSetup.getColor4(), lst);
                while (i < k) {
                    // Row lengths grow from size up to 2*size-1, then shrink. For size 3, k is 5
                    // and i = 0..4 gives 3, 4, 5, 4, 3, which adds up to 19 and fills colors
                    // exactly.
                    j = i <= (k / 2) ? size + i : size + (2 * size - 2 - i);
                    for (int p = 0; p < j; p++) {
                        // If a grid cell is missing or fails to read, that slot gets a color built
                        // from zero red, green and blue, so the board is still built instead of
                        // throwing.
                        try {
                            colors[l] = GameUtils.makeArgbColor(cellColors[i][p].getRed(), cellColors[i][p].getGreen(), cellColors[i][p].getBlue());
                        } catch (Exception e) {
                            colors[l] = GameUtils.makeArgbColor(0, 0, 0);
                        }
                        l++;
                    }
                    i++;
                }

            }
            if (shuffled) {
                // colors in the current board order
                int[] orderedColors = new int[colors.length];
                // For example, order {2,0,1} shows colors[2], colors[0], colors[1]. This needs
                // order to have at least as many entries as colors.
                for (i = 0, l = colors.length; i < l; i++) {
                    orderedColors[i] = colors[order[i]];
                }
                view.setColors(orderedColors);
            } else {
                view.setColors(colors);
            }
            view.setIsFixed(mask);
            return view;
        } else if (puzzleType == 2) { // triangle
            int i, j, k, l;
            TriangleView view = new TriangleView(this);
            view.setN(size);
            view.setSizeH(cellSize);
            view.setOnTriMoveListener(new TriangleView.OnTriMoveListener() {

                @Override
                public void onSwapEnd(int fromIndex, int toIndex) {
                    int temp = order[fromIndex];
                    order[fromIndex] = order[toIndex];
                    order[toIndex] = temp;
                    checkSolved();
                }

                @Override
                public void onSwapStart(int fromIndex, int toIndex) {
                    if (tapSound != null) {
                        tapSound.seekTo(0);
                        tapSound.start();
                    }
                }
            });
            List<TriangleView.Triangle> lst = view.getTriangles();
            // generate the colors
            if (colors == null) {
                // The triangle palette is sized by the view's own triangle count, not by a
                // formula.
                colors = new int[view.getTriangleCount()];
                l = 0;
                i = 0;
                k = size - 1;
                BoardCell[][] cellColors = GameUtils.buildTriangleColorGrid(puzzleSetup.getSideLength(), puzzleSetup.getColor1(), puzzleSetup.getColor2(), puzzleSetup.getColor3(), puzzleSetup.getColor4(), lst);
                while (i < k) {
                    // Row lengths use integer halves of size-1. For size 5, k is 4 and half is 2,
                    // so i = 0..3 gives 5, 7, 7, 5, which is 24 slots.
                    j = i < ((size - 1) / 2) ? size + 2 * i : size + ((size - 1) / 2 - 1) * 2 - (i - (size - 1) / 2) * 2;
                    for (int p = 0; p < j; p++) {
                        try {
                            colors[l] = GameUtils.makeArgbColor(cellColors[i][p].getRed(), cellColors[i][p].getGreen(), cellColors[i][p].getBlue());
                        } catch (Exception e) {
                            colors[l] = GameUtils.makeArgbColor(0, 0, 0);
                        }
                        l++;
                    }
                    i++;
                }

            }

            if (shuffled) {
                // colors in the current board order
                int[] orderedColors = new int[colors.length];
                for (i = 0, l = colors.length; i < l; i++) {
                    orderedColors[i] = colors[order[i]];
                }
                view.setColors(orderedColors);
            } else {
                view.setColors(colors);
            }
            // Same fixed-cell flags as the hex branch.
            view.setIsFixed(mask);
            return view;
        }
        return null;
    }

    /**
     * Reports 0 when no board view has been built yet.
     */
    private int getCellCount() {
        if (triangleView != null) {
            return triangleView.getTriangleCount();
        } else if (hexView != null) {
            return hexView.getCellCount();
        }
        return 0;
    }

    private float computeCellSize(int width, int height) {
        if (puzzleType == 1) {
            // heightx is sqrt(3)/(2+sqrt(3)), about 0.464. This is the fraction of a cell width
            // that each extra hex column adds.
            double heightx = 1.0 / (2.0 + Math.sqrt(3)) * Math.sqrt(3);
            double widthx = ((double) size) + ((double) (size - 1)) * heightx;
            // For size 3, widthx is 3+2*0.464 = 3.928. A 1080x1500 area gives min(274.9,
            // 1500/5/0.866 = 346.4) - 4, which is about 270.9. The 0.866 approximates sqrt(3)/2,
            // and the 4 px is subtracted as a margin.
            return Math.min((float) (((double) width) / widthx), (float) (((double) height)
                    / ((double) (2 * size - 1)) / 0.866)) - 4.f;
        } else if (puzzleType == 2) {
            // equilateral triangle
            double widthx = size - 1;
            // For size 5 on 1080x1500, this gives min(1080/4 = 270, 1500/4/2*1.732 = 324.8) = 270.
            // The value is 0 for any other puzzle type.
            return Math.min((float) (((double) width) / widthx), (float) (((double) height)
                    / widthx / 2.0 * Math.sqrt(3)));
        }
        return 0;
    }

    /**
     * Calls pulseFixed on a hex board; a triangle board has its own pulse.
     */
    private void playHintPulse() {
        if (triangleView != null) {
            triangleView.playHintPulse();
        } else if (hexView != null) {
            hexView.pulseFixed();
        }
    }

    private void highlightCell(int index) {
        if (triangleView != null) {
            triangleView.highlight(index);
        } else if (hexView != null) {
            hexView.highlightCell(index);
        }
    }

    private void checkSolved() {
        int i, l, misplaced;
        // Counts positions whose entry is not its own index. A single mismatch keeps the game
        // going.
        for (i = 0, l = order.length, misplaced = 0; i < l; i++) {
            if (order[i] != i)
                misplaced++;
        }
        if (misplaced == 0) {
            // solved

            SettingsStore.setDailyPreviewLevelProgress(this, level + 1);
            SettingsStore.setLastFinishPreviewLevelTime(this, GameUtils.getAppTimeMillis(this));
            // The board is disabled first, so no further swaps can reach checkSolved after the
            // win.
            disableView();
            if (winSound != null) {
                winSound.setVolume(0.5F, 0.5F);
                winSound.start();
            }


            // haptic
            GameUtils.performHaptic(puzzleLayout);

            // The puzzle layout is hidden at once; onBackPressed treats this hidden state as
            // finished and exits without the confirm dialog.
            puzzleLayout.setVisibility(View.GONE);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Post a Runnable to the main thread's message queue
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    solvedLayout.setVisibility(View.VISIBLE);
                    Animation a = AnimationUtils.loadAnimation(DailyChallengePreviewActivity.this, R.anim.win);
                    solvedLayout.startAnimation(a);
                }
            }, 1000);

            playHintPulse();

            return;
        }
    }

    private void loadRewardedAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            // Only one rewarded ad is kept at a time. The callbacks below clear it after it is
            // dismissed or fails to show, then load the next one.
            RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID",
                    adRequest, new RewardedAdLoadCallback() {

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            GameUtils.logDebug(loadAdError.getMessage());
                            rewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            rewardedAd = ad;

                            // adShowing is cleared on both the dismissed and the failed-to-show
                            // paths, so the back button works again.
                            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    GameUtils.logDebug("Ad was dismissed.");
                                    rewardedAd = null;
                                    adShowing = false;
                                    loadRewardedAd();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    GameUtils.logDebug("Ad failed to show.");
                                    rewardedAd = null;
                                    adShowing = false;
                                    loadRewardedAd();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    GameUtils.logDebug("Ad was shown.");
                                    adShowing = true;
                                }
                            });
                            GameUtils.logDebug("Ad was loaded.");
                        }
                    });
        } catch (Throwable e) {
            rewardedAd = null;
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    private void tryExit() {
        showInterstitialOrFinish();

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a rewarded ad is on screen.
        if (adShowing)
            return;
        // A hidden puzzle layout means the board was solved, so the activity exits directly;
        // otherwise the player is asked to confirm through the exit dialog.
        if (puzzleLayout.getVisibility() == View.GONE) {
            tryExit();
        } else {
            new ExitDialog(this, true).show();
        }
    }

    private void disableView() {
        if (triangleView != null) {
            triangleView.disable();
        } else if (hexView != null) {
            hexView.disable();
        }
    }

    private void setupBoard() {
        // Needs puzzleType, size, puzzleSetup, mask and boardContainer already set; both branches
        // of onCreate set these before calling.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        // 125 dp are kept for the surrounding UI and the board takes 90% of the rest. For example,
        // 2000 px at density 3 gives 2000-375 = 1625, and 1625*0.90 is 1462 px.
        int availableHeight = screenHeight - GameUtils.dpToPx(this, 125);
        int boardHeight = (int) ((availableHeight) * 0.90);
        int boardWidth = (int) (screenWidth * 1);
        boardContainer.getLayoutParams().height = boardHeight;
        boardContainer.getLayoutParams().width = boardWidth;
        // Cell size has to be ready before the view is created, since createPuzzleView passes it
        // to the view.
        cellSize = computeCellSize(boardWidth, boardHeight);
        // setup board
        View view = createPuzzleView(true);
        if (view == null) {
            finish();
            return;
        }
        // The typed reference is what getCellCount, highlightCell, disableView and playHintPulse
        // use to reach the board.
        if (puzzleType == 1) { // hex
            hexView = (HexView) view;
        } else if (puzzleType == 2) { // triangle
            triangleView = (TriangleView) view;
        }
        boardContainer.addView(view);
    }

    private void showBoardDialog() {
        // Built unshuffled, so it shows colors in index order. It reuses the palette that
        // setupBoard already generated.
        View view = createPuzzleView(false);
        // The solution takes no drags, since its swap callbacks would move order and check it.
        if (view instanceof HexView) {
            ((HexView) view).disable();
        } else if (view instanceof TriangleView) {
            ((TriangleView) view).disable();
        }
        new ViewDialog(this, view).show();
    }

    /**
     * Needs a built board: with no view, getCellCount returns 0 and Random.nextInt(0) throws.
     */
    private void hintMove() {
        // search for an incorrect cell from a random start and highlight it
        int l = getCellCount();
        int i = new Random().nextInt(l);
        int j = i;
        // Scans from the random start to the end, then wraps from 0 up to the start. With 10 cells
        // and start 7, it checks 7..9 and then 0..6. If every cell is in place, nothing is
        // highlighted.
        for (; i < l; i++) {
            if (order[i] != i) {
                highlightCell(i);
                return;
            }
        }
        for (i = 0; i < j; i++) {
            if (order[i] != i) {
                highlightCell(i);
                return;
            }
        }
    }

    public void onHint() {
        // The order of checks is: ads removed is free; the first hint ever is free and sets the
        // seen flag, which onView shares; otherwise an ad is offered only if one is loaded, and
        // with no ad loaded the hint is free.
        if (removeAds) {
            hintMove();
        } else if (!SettingsStore.isHasSeenHint(this)) {
            hintMove();
            SettingsStore.setHasSeenHint(this, true);
        } else {
            if (rewardedAd != null) {
                // 1 is the action value that onRewardAction treats as a hint.
                RewardedAdDialog dialog = new RewardedAdDialog(this, 1);
                dialog.show();

            } else {
                hintMove();
            }
        }
    }

    public void onRemoveAdsClick() {
        if (removeAds) {
            String msg = getResources().getString(R.string.thank_remove_ads);
            GameUtils.showToast(this, msg);
        } else {
            // Any connection state above -1 counts as usable here. The product id matches the one
            // PurchaseListener looks for.
            if (billingManager != null && billingManager.getConnectionState() > -1) {
                billingManager.launchPurchaseFlow("remove_ads");
            } else {
                String msg = getResources().getString(R.string.contact_remove_ads);
                GameUtils.showToast(this, msg);
            }
        }
    }

    public void onView() {
        // Same gating as onHint, except that once rewardClaimed is set the solution opens without
        // another ad.
        if (removeAds) {
            showBoardDialog();
        } else if (!SettingsStore.isHasSeenHint(this)) {
            showBoardDialog();
            SettingsStore.setHasSeenHint(this, true);
        } else {
            if (rewardedAd != null && !rewardClaimed) {
                // 0 is the action value that onRewardAction treats as opening the solution view.
                RewardedAdDialog dialog = new RewardedAdDialog(this, 0);
                dialog.show();

            } else {
                showBoardDialog();
            }
        }
    }

    public void showInterstitialOrFinish() {
        if (interstitialAd != null) {
            // With sound off, the music stream is muted for the ad. The interstitial's dismiss and
            // fail callbacks restore savedVolume and then finish the activity.
            if (!soundOn) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
            interstitialAd.show(this);
        } else {
            // With no interstitial loaded, exiting closes the activity straight away.
            finish();
        }
    }

    public void onRewardAction(int action) {
        // Stored in a field so the reward callback, which runs later, knows what to grant. Nothing
        // happens when no rewarded ad is loaded.
        rewardAction = action;
        if (rewardedAd != null) {
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    adShowing = false;
                    // The solution reward also sets rewardClaimed, so later solution views skip
                    // the ad.
                    if (rewardAction == 0) {
                        rewardClaimed = true;
                        showBoardDialog();
                    } else {
                        hintMove();
                    }
                    GameUtils.logDebug("The user earned the reward.");
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_singleplayer_game);
        typeface = GameUtils.loadTypeface(this);

        // Restoring rebuilds the setup from the level number and replaces only the board order
        // with the saved one.
        if (savedInstanceState != null) {
            try {
                level = savedInstanceState.getInt("state_level");
                String boardOrder = savedInstanceState.getString("state_board");

                // recreate
                PuzzleSetup setup = GameUtils.parseLevelInfo(level);
                puzzleType = setup.getBoardType();
                size = setup.getSideLength();
                puzzleSetup = setup;
                // restore the board

                mask = puzzleSetup.getMask();
                boardContainer = findViewById(R.id.board_container);

                // Sized by the mask, not by the number of saved entries. Any slot with no entry
                // stays 0.
                int[] newOrder = new int[mask.length];

                int i, l;
                // String.split drops trailing empty strings, so "2,0,1," yields three parts. The
                // length check skips empty pieces left in the middle.
                String[] arr = boardOrder.split(",");
                for (i = 0, l = arr.length; i < l; i++) {
                    if ((arr[i]).length() > 0)
                        newOrder[i] = Integer.parseInt(arr[i]);
                }

                order = newOrder;
                puzzleSetup.setOrder(newOrder);

                setupBoard();

            } catch (Exception e) {
                finish();
            }
        } else {
            Intent intent = getIntent();
            // With no level extra there is nothing to show, so the activity closes.
            if (intent != null && intent.hasExtra("level")) {
                try {
                    level = intent.getIntExtra("level", 0);
                    PuzzleSetup setup = GameUtils.parseLevelInfo(level);
                    puzzleType = setup.getBoardType();
                    size = setup.getSideLength();
                    puzzleSetup = setup;
                    mask = puzzleSetup.getMask();
                    boardContainer = findViewById(R.id.board_container);

                    setupBoard();

                } catch (Exception e) {
                    String m = "Error getting daily challenge " + level;
                    FirebaseCrashlytics.getInstance().log(m);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    finish();
                    return;
                }
            } else {
                finish();
                return;
            }
        }

        // On SDK 35 and above, both system bars are hidden, and a swipe brings them back for a
        // moment. Failures here are ignored.
        if (Build.VERSION.SDK_INT >= 35) {
            try {
                WindowInsetsControllerCompat windowInsetsController =
                        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                // Configure the behavior of the hidden system bars.
                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                // Hide both the status bar and the navigation bar.
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            } catch (Exception ex) {
            }
        }

        removeAds = SettingsStore.isBoughtRemoveAd(this);

        adShowing = false;

        TextView diamondTxt = findViewById(R.id.diamond_txt);
        TextView levelTxt = findViewById(R.id.cur_level);
        TextView recordTxt = findViewById(R.id.best_level);
        TextView hintTxt = findViewById(R.id.level_score_info);
        diamondTxt.setTypeface(typeface);
        levelTxt.setTypeface(typeface);
        recordTxt.setTypeface(typeface);
        hintTxt.setTypeface(typeface);

        // Levels are shown counting from 1.
        levelTxt.setText("" + (level + 1));

        ImageView iconBack = findViewById(R.id.back_icon);
        ImageView iconShare = findViewById(R.id.share_icon);
        ImageView iconMenu = findViewById(R.id.menu);

        iconBack.setColorFilter(GameUtils.getColorCompat(this, R.color.colorAccent));
        iconShare.setColorFilter(GameUtils.getColorCompat(this, R.color.colorAccent));
        iconMenu.setColorFilter(GameUtils.getColorCompat(this, R.color.colorAccent));

        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        LinearLayout shareLayout = findViewById(R.id.share_cont);

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawing cache is turned on only long enough to capture the board as a bitmap
                // for sharing.
                boardContainer.setDrawingCacheEnabled(true);

                Bitmap b = boardContainer.getDrawingCache();
                GameUtils.shareBitmap(DailyChallengePreviewActivity.this, b);
                boardContainer.setDrawingCacheEnabled(false);

            }
        });

        soundOn = SettingsStore.isSound(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Sound players are created only when sound is on. Every place that plays them checks for
        // null first.
        if (soundOn) {
            winSound = MediaPlayer.create(this, R.raw.complete);
            tapSound = MediaPlayer.create(this, R.raw.tap);
        }

        puzzleLayout = findViewById(R.id.level_scr);

        solvedLayout = findViewById(R.id.game_over_buttons);

        solvedLayout.setVisibility(View.GONE);

        TextView levelEndTxt = findViewById(R.id.game_over_text);
        levelEndTxt.setTypeface(typeface);
        ImageView levelEndIcon = findViewById(R.id.level_end);
        levelEndIcon.setColorFilter(GameUtils.getColorCompat(this, R.color.greenHue));

        TextView okText = findViewById(R.id.retry_btn);
        okText.setTypeface(typeface);
        LinearLayout popupOk = findViewById(R.id.popup_ok);
        popupOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryExit();
            }
        });

        //loading AdMob banner ad

        adView = findViewById(R.id.adView);

        // If the banner fails to load, it is hidden, destroyed and nulled, so onDestroy skips it.
        if (!removeAds) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                // Start loading the ad in the background.
                adView.loadAd(adRequest);
            } catch (Throwable ex) {
                adView.setVisibility(View.GONE);
                adView.destroy();
                adView = null;
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        rewardClaimed = false;
        rewardAction = 0;

        // Ads only start after level 15. Below that, rewardedAd stays null, so hints and solution
        // views are free.
        if (!removeAds && level > 15) {
            // load rewarded ads
            loadRewardedAd();
        }

        // Same level and purchase gate as the rewarded ad. Without an interstitial, every exit
        // finishes the activity directly.
        if (!removeAds && level > 15) {
            try {

                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd ad) {
                                interstitialAd = ad;
                                // Dismissal and show failure both restore the volume and finish
                                // the activity, so the exit completes either way.
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        GameUtils.logDebug("The ad was dismissed.");

                                        if (!soundOn)
                                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                                        DailyChallengePreviewActivity.this.finish();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        GameUtils.logDebug("The ad failed to show.");

                                        if (!soundOn)
                                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                                        DailyChallengePreviewActivity.this.finish();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        interstitialAd = null;
                                        GameUtils.logDebug("The ad was shown.");
                                    }
                                });
                                GameUtils.logDebug("onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Handle the error
                                GameUtils.logDebug(loadAdError.getMessage());
                                // A failed load leaves the field null, so showInterstitialOrFinish
                                // finishes at once.
                                interstitialAd = null;
                            }
                        });

            } catch (Throwable ex) {
                interstitialAd = null;
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        LinearLayout menuLayout = findViewById(R.id.menu_cont);

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameMenuDialog dialog = new GameMenuDialog(DailyChallengePreviewActivity.this);
                dialog.show();
            }
        });

        PurchaseListener purchaseUpdateListener =
                new PurchaseListener();

        // The billing manager sends purchase results to PurchaseListener, which updates removeAds
        // and the stored setting.
        billingManager = new BillingManager(this, purchaseUpdateListener);
        analytics = FirebaseAnalytics.getInstance(this);
    }

    private class PurchaseListener
            implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingSetupFinished() {

        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Recomputed from scratch on each update: an empty list stores false. The break only
            // leaves the product loop of one purchase.
            removeAds = false;
            for (Purchase purchase : purchases) {
                for (String sku : purchase.getSkus()) {
                    if (sku.equals("remove_ads")) {
                        removeAds = true;
                        try {
                            // Unacknowledged remove-ads purchases are acknowledged here, and any
                            // failure is ignored.
                            if (!purchase.isAcknowledged())
                                billingManager.acknowledgePurchase(purchase);
                        } catch (Exception e) {
                        }
                        break;
                    }
                }
            }
            // Only the flag and the stored setting change here; ads already loaded in this
            // activity stay as they are.
            SettingsStore.setBoughtRemoveAd(DailyChallengePreviewActivity.this, removeAds);
        }

    }

    /**
     * Releases the banner, both media players and the billing connection. Other ads are only
     * dropped by reference.
     */
    @Override
    protected void onDestroy() {
        try {
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        } catch (Exception ex) {
        }

        try {
            if (rewardedAd != null) {
                rewardedAd = null;
            }
        } catch (Exception ex) {
        }
        try {
            if (interstitialAd != null) {
                interstitialAd = null;
            }
        } catch (Exception ex) {
        }
        try {
            if (winSound != null) {
                winSound.release();
                winSound = null;
            }
        } catch (
                Exception e) {
        }
        try {
            if (tapSound != null) {
                tapSound.release();
                tapSound = null;
            }
        } catch (
                Exception e) {
        }

        // The billing connection is closed last, before the superclass teardown.
        if (billingManager != null) {
            billingManager.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only connection state 0 triggers a purchase query here, while onRemoveAdsClick accepts
        // any state above -1.
        if (billingManager != null && billingManager.getConnectionState() == 0) {
            billingManager.queryPurchases();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // A solved board is not saved. Without the board string, onCreate's restore path throws
        // and closes the activity.
        if (solvedLayout.getVisibility() != View.VISIBLE) {
            try {
                String boardOrder = "";
                int i;
                for (i = 0; i < order.length; i++) {
                    // For example, order {2,0,1} is saved as "2,0,1,", which is the format
                    // onCreate splits back.
                    boardOrder += order[i] + ",";
                }

                savedInstanceState.putInt("state_level", level);
                savedInstanceState.putString("state_board", boardOrder);
            } catch (Exception e) {
            }
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        try {
            if (winSound != null) {
                // Only the win sound is paused when the activity stops; the tap sound is short and
                // is restarted on each swap.
                if (winSound.isPlaying()) {
                    winSound.pause();
                }
            }
        } catch (Exception e) {
        }

        super.onStop();
    }
}
