/*
 * Runs one daily-challenge color puzzle: it reads a level number from the intent or from saved
 * state, builds a hex or triangle board from a PuzzleSetup, and lets the player swap cells until
 * every position holds its own index. Swaps reported by the board view update cellOrder and call
 * checkSolved. On a win, checkSolved locks the board, plays the win sound, stores the finish and
 * any reward on a background thread, and slides in the win panel. Hints and the solution preview
 * depend on a first-use flag, the ad-removal purchase and whether a rewarded ad is loaded. Exiting
 * passes through an interstitial ad when one is loaded, and PurchaseListener keeps adsRemoved in
 * step with billing.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import app.decor.ImageResolver;
import app.dialog.ExitDialog;
import app.dialog.GameMenuDialog;
import app.dialog.RewardedAdDialog;
import app.dialog.ViewDialog;
import app.presets.LevelRules;
import app.presets.PuzzleSetup;
import app.puzzle.util.BoardCell;
import app.puzzle.util.GameUtils;
import app.puzzle.util.HexView;
import app.puzzle.util.SettingsStore;
import app.puzzle.util.TriangleView;

import billing.BillingManager;

import android.content.Context;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class DailyChallengeActivity extends AppCompatActivity {

    PuzzleSetup puzzle;
    int level;
    /**
     * Permutation of the board: position i shows cellColors[cellOrder[i]], and the puzzle is
     * solved when cellOrder[i] == i for every i.
     */
    int[] cellOrder;
    /**
     * Mask passed to the board view; on restore its length also sizes cellOrder.
     */
    boolean[] fixedCells;
    /**
     * Colors in solved order, computed once on the first createBoardView call and reused by later
     * calls such as the solution preview.
     */
    int[] cellColors;
    /**
     * 1 selects a hex board and 2 a triangle board; any other value builds no board, and
     * setupBoard then finishes the activity.
     */
    int shapeType = -1;
    int boardSize = 3;
    /**
     * setupBoard assigns at most one of triangleBoard and hexBoard, and the helper methods below
     * test them in that order.
     */
    TriangleView triangleBoard;
    HexView hexBoard;
    float cellSize;
    RelativeLayout boardContainer;
    LinearLayout exitButton;
    AudioManager audioManager;
    LinearLayout controlsLayout;
    LinearLayout winLayout;
    Typeface typeface;
    boolean soundEnabled;
    MediaPlayer winSound;
    MediaPlayer swapSound;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    /**
     * Read by showRewardedAd's listener: 0 opens the solution preview and any other value gives a
     * hint.
     */
    int rewardAction;
    /**
     * Once set by a rewarded solution, later solution clicks open the preview without offering the
     * ad again; onCreate resets it to false.
     */
    boolean rewardEarned;
    boolean adsRemoved = false;
    BillingManager billing;
    /**
     * True while a rewarded ad is on screen, so that onBackPressed ignores presses.
     */
    private boolean adShowing;
    private FirebaseAnalytics analytics;
    /**
     * Music-stream volume saved before a muted interstitial and restored when that ad closes or
     * fails to show.
     */
    int savedVolume = 0;

    private void checkSolved() {
        // Counts positions whose entry differs from their own index; nothing below runs until the
        // count reaches zero.
        int misplaced = 0;
        for (int i = 0; i < cellOrder.length; i++) {
            if (cellOrder[i] != i) {
                misplaced++;
            }
        }
        if (misplaced == 0) {
            // The preference and decor writes run off the main thread; the finally block
            // re-enables exitButton on the main looper whether or not those writes throw.
            new Thread(() -> {
                try {
                    int presetIndex = LevelRules.findPresetIndex(level);
                    // A negative index means the level carries no preset reward, so only the
                    // finish id and time are stored.
                    if (presetIndex >= 0) {
                        ImageResolver.applyDecor(getApplicationContext(), presetIndex);
                        SettingsStore.setRewardWaitingForClaim(DailyChallengeActivity.this, presetIndex);
                    }

                    SettingsStore.setLastFinishDailyChallengeId(DailyChallengeActivity.this, level);
                    SettingsStore.setLastFinishDailyChallengeTime(DailyChallengeActivity.this, GameUtils.getAppTimeMillis(DailyChallengeActivity.this));
                } finally {

                    new Handler(Looper.getMainLooper()).post(
                        () -> {
                            exitButton.setClickable(true);
                        }
                    );
                }
            }).start();

            // Disabling the board stops further swaps, so checkSolved cannot fire a second win.
            lockBoard();
            // winSound is null when sound is off, because onCreate creates the players only if
            // soundEnabled.
            if (winSound != null) {
                winSound.setVolume(0.5f, 0.5f);
                winSound.start();
            }
            GameUtils.performHaptic(controlsLayout);
            // Hiding the controls also marks the level as won for onBackPressed, which then exits
            // without asking.
            controlsLayout.setVisibility(View.GONE);
            final Handler handler = new Handler(Looper.getMainLooper());
            // The win panel appears 1000 ms after the solving swap and slides up with the
            // bottom_up animation.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    winLayout.setVisibility(View.VISIBLE);
                    Animation bottomUp = AnimationUtils.loadAnimation(DailyChallengeActivity.this, R.anim.bottom_up);
                    winLayout.startAnimation(bottomUp);
                }
            }, 1000);
            clearMarks();

            // analytics is assigned at the end of onCreate; any exception from logging is
            // swallowed so that it cannot affect the win flow.
            try {
                Bundle bundle = new Bundle();
                bundle.putString("level_name", "" + level);
                bundle.putBoolean("success", true);

                analytics.logEvent("level_end", bundle);
            } catch (Exception ex) {}
        }
    }

    /**
     * Builds a new board view on each call. With isShuffle true, each position shows the color
     * chosen by cellOrder; with false, it shows cellColors in solved order. Returns null when the
     * puzzle has no order or shapeType is neither 1 nor 2.
     */
    private View createBoardView(boolean isShuffle) {
        // Replaces the field with the puzzle's order; on restore, onCreate first stores the saved
        // order through puzzle.setOrder, so the parsed board is the one used here.
        cellOrder = puzzle.getOrder();
        if (cellOrder == null) {
            return null;
        }

        // shape type 1: hexagon board
        if (shapeType == 1) {
            HexView hexView = new HexView(this);
            hexView.setN(boardSize);
            hexView.setSmallHexDiameter(cellSize);
            hexView.setColors(null);
            hexView.setOnHexMoveListener(new HexView.OnHexMoveListener() {
                @Override
                public void onSwap(int from, int to) {
                    // The view reports two positions; swapping their entries keeps cellOrder
                    // matching what is drawn, and then the win check runs.
                    int temp = cellOrder[from];
                    cellOrder[from] = cellOrder[to];
                    cellOrder[to] = temp;
                    checkSolved();
                }

                @Override
                public void onSwapStart(int id1, int id2) {
                    if (swapSound != null) {
                        // Rewinding before start replays the swap sound from the beginning, even
                        // when the previous swap is still playing.
                        swapSound.seekTo(0);
                        swapSound.start();
                    }
                }
            });

            List<HexView.Hex> hexes = hexView.getHexes();
            if (cellColors == null) {
                // A hex board of side n has 3n(n-1)+1 cells; for n = 3 that is 3*3*2+1 = 19.
                cellColors = new int[3 * boardSize * (boardSize - 1) + 1];
                int i, j, len = boardSize * 2;

                int index = 0;
                BoardCell[][] colorBoard = GameUtils.buildHexColorGrid(puzzle.getSideLength(),
                    puzzle.getColor1(), puzzle.getColor2(), puzzle.getColor3(),
                    puzzle.getColor4(), hexes);

                for (i = 0; i < len - 1; i++) {
                    // Row lengths grow by one up to the middle row and then shrink. For boardSize
                    // 3, len is 6 and (len-1)/2 is 2, so rows 0 to 4 hold 3, 4, 5, 3-2+3 = 4 and
                    // 3-2+2 = 3 cells, which is 19 in all.
                    int n = i <= (len - 1) / 2 ? boardSize + i : boardSize - 2 + (len - i);
                    for (j = 0; j < n; j++) {
                        try {
                            cellColors[index] = GameUtils.makeArgbColor(
                              colorBoard[i][j].getRed(), colorBoard[i][j].getGreen(), colorBoard[i][j].getBlue()
                            );
                        } catch (Exception ex) {
                            cellColors[index] = GameUtils.makeArgbColor(0, 0, 0);
                        }

                        index++;
                    }
                }
            }

            if (isShuffle) {
                int[] tempColors = new int[cellColors.length];
                for (int i = 0; i < tempColors.length; i++) {
                    // Position i shows the solved color that cellOrder assigns to it, so the view
                    // draws the current permutation rather than the solution.
                    tempColors[i] = cellColors[cellOrder[i]];
                }
                hexView.setColors(tempColors);
            } else {
                hexView.setColors(cellColors);
            }
            hexView.setIsFixed(fixedCells);

            return hexView;
        } else if (shapeType == 2) {
            // shape type 2: triangle board
            TriangleView triangleView = new TriangleView(this);
            triangleView.setN(boardSize);
            triangleView.setSizeH(cellSize);
            triangleView.setOnTriMoveListener(new TriangleView.OnTriMoveListener() {
                @Override
                public void onSwapEnd(int from, int to) {
                    int temp = cellOrder[from];
                    cellOrder[from] = cellOrder[to];
                    cellOrder[to] = temp;
                    checkSolved();
                }

                @Override
                public void onSwapStart(int id1, int id2) {
                    if (swapSound != null) {
                        swapSound.seekTo(0);
                        swapSound.start();
                    }
                }
            });

            List<TriangleView.Triangle> triangles = triangleView.getTriangles();
            if (cellColors == null) {
                // The array is sized from the view's own triangle count; the row loop below fills
                // it in row order.
                cellColors = new int[triangleView.getTriangleCount()];

                int i, rowCount = boardSize - 1;
                int r, n, index = 0;
                // topCount is the length of the widest rows, reached in the middle of the board.
                int topCount = boardSize + 2 * ((rowCount / 2) - 1);

                BoardCell[][] colorBoard = GameUtils.buildTriangleColorGrid(puzzle.getSideLength(),
                    puzzle.getColor1(), puzzle.getColor2(), puzzle.getColor3(),
                    puzzle.getColor4(), triangles);

                for (i = 0; i < rowCount; i++) {
                    // For boardSize 5, rowCount is 4 and topCount is 5+2*(2-1) = 7, so rows 0 to 3
                    // hold 5, 7, 7-0 = 7 and 7-2 = 5 triangles, 24 in all.
                    n = i < rowCount / 2 ? boardSize + 2 * i : topCount - 2 * (i - rowCount / 2);
                    for (r = 0; r < n; r++) {
                        try {
                            cellColors[index] = GameUtils.makeArgbColor(
                              colorBoard[i][r].getRed(), colorBoard[i][r].getGreen(), colorBoard[i][r].getBlue()
                            );
                        } catch (Exception ex) {
                            cellColors[index] = GameUtils.makeArgbColor(0, 0, 0);
                        }

                        index++;
                    }
                }
            }

            if (isShuffle) {
                int[] tempColors = new int[cellColors.length];
                for (int i = 0; i < tempColors.length; i++) {
                    tempColors[i] = cellColors[cellOrder[i]];
                }
                triangleView.setColors(tempColors);
            } else {
                triangleView.setColors(cellColors);
            }
            triangleView.setIsFixed(fixedCells);

            return triangleView;
        }

        return null;
    }

    /**
     * Returns the cell count of whichever board exists, or 0 before setupBoard has built one.
     */
    private int getCellCount() {
        if (triangleBoard != null) {
            return triangleBoard.getTriangleCount();
        }
        if (hexBoard != null) {
            return hexBoard.getCellCount();
        }

        return 0;
    }

    /**
     * Picks the largest cell size at which the whole board fits in w by h pixels, as the smaller
     * of the width-limited and height-limited sizes.
     */
    private float computeCellSize(int w, int h) {
        if (shapeType == 1) {
            // a*sqrt(3) is about 0.464. For boardSize 3, w = 1080 and h = 1000: width is 3+2*0.464
            // = 3.928, giving 1080/3.928 ≈ 275; height is 5, giving 1000/5/0.866 ≈ 231. The result
            // is 231-4 = 227.
            double a = 1.0 / (2 + Math.sqrt(3));

            double width = boardSize + (boardSize - 1.0f) * (a * Math.sqrt(3));
            float height = boardSize * 2.0f - 1;

            float diamondWidth = (float) ((float)w / width);
            // 0.866 is about sqrt(3)/2, the height-to-width ratio of a hexagon.
            float diamondHeight = (float) ((float)h / height / 0.866);
            diamondWidth = Math.min(diamondWidth, diamondHeight) - 4;
            return diamondWidth;
        } else if (shapeType == 2) {
            // For boardSize 5, w = 1080 and h = 1000: size1 is 1080/4 = 270 and size2 is
            // 250/2*1.732 ≈ 216.5, so 216.5 is returned.
            float size1 = (float)w / (boardSize - 1);
            float size2 = ((float)h / (boardSize - 1)) / 2.0f * (float)Math.sqrt(3);
            return Math.min(size1, size2);
        } else {
            return 0.0f;
        }
    }

    /**
     * Plays the board's pulse effect, playHintPulse on a triangle board or pulseFixed on a hex
     * board; it runs after the board is locked on a win.
     */
    private void clearMarks() {
        if (triangleBoard != null) {
            triangleBoard.playHintPulse();
        } else if (hexBoard != null) {
            hexBoard.pulseFixed();
        }
    }

    /**
     * Passes a position to whichever board exists; the hint code uses it to mark a cell that is
     * still in the wrong place.
     */
    private void highlightCell(int index) {
        if (triangleBoard != null) {
            triangleBoard.highlight(index);
        } else if (hexBoard != null) {
            hexBoard.highlightCell(index);
        }
    }

    /**
     * Loads one rewarded ad into rewardedAd. Hint and solution clicks offer the ad dialog only
     * while this field is non-null.
     */
    private void loadRewardedAd() {
        try {
            RewardedAd.load(DailyChallengeActivity.this, "YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    GameUtils.logDebug(loadAdError.getMessage());
                    rewardedAd = null;
                }

                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    rewardedAd = ad;
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            GameUtils.logDebug("Ad was dismissed.");
                            rewardedAd = null;
                            adShowing = false;
                            loadRewardedAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            GameUtils.logDebug("Ad failed to show.");
                            rewardedAd = null;
                            adShowing = false;
                            loadRewardedAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            GameUtils.logDebug("Ad was shown.");
                            // Set only once the ad is really on screen; showRewardedAd's reward
                            // listener and the dismiss or failure callbacks clear it again.
                            adShowing = true;
                        }
                    });

                    GameUtils.logDebug("Ad was loaded.");
                }
            });
        } catch (Throwable ex) {
          rewardedAd = null;
          FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void exitLevel() {
        showInterstitialOrFinish();
    }

    private void lockBoard() {
        if (triangleBoard != null) {
            triangleBoard.disable();
        } else if (hexBoard != null) {
            hexBoard.disable();
        }
    }

    /**
     * Sizes boardContainer and fills it with a shuffled board. It needs boardContainer, shapeType,
     * boardSize and the puzzle to be set first, as both onCreate paths do.
     */
    private void setupBoard() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int topBarHeight = GameUtils.dpToPx(this, 125);

        // 125 dp is kept free for the bars above the board. For a 2400 px screen at density 3 that
        // is 375 px, leaving 2025, and the 0.9 factor below then gives (int)1822.5 = 1822.
        int newHeight = metrics.heightPixels - topBarHeight;
        int screenWidth = metrics.widthPixels;

        {
            double mul = 1.0;
            // A factor of 1.0 leaves the width unchanged; only the height is scaled.
            screenWidth = (int)(screenWidth * mul);

            mul = 0.9;
            newHeight = (int)(newHeight * mul);
        }

        boardContainer.getLayoutParams().height = newHeight;
        boardContainer.getLayoutParams().width = screenWidth;

        cellSize = computeCellSize(screenWidth, newHeight);
        View boardView = createBoardView(true);
        if (boardView != null) {
            if (shapeType == 1) {
                hexBoard = (HexView)boardView;
            } else if (shapeType == 2) {
                triangleBoard = (TriangleView)boardView;
            }
            boardContainer.addView(boardView);
        } else {
            // No board can be built for this level, so the activity closes.
            finish();
        }
    }

    /**
     * Shows a second, unshuffled board built from the cached cellColors, which is the solved
     * layout. The live board and cellOrder are not touched: the preview takes no drags, since its
     * swap callbacks would move cellOrder and check it for a win.
     */
    private void showSolutionPreview() {
      View boardView = createBoardView(false);
      if (boardView instanceof HexView) {
          ((HexView) boardView).disable();
      } else if (boardView instanceof TriangleView) {
          ((TriangleView) boardView).disable();
      }
      ViewDialog viewDialog = new ViewDialog(DailyChallengeActivity.this, boardView);
      viewDialog.show();
    }

    /**
     * Picks a random start and scans forward to the end, then wraps from 0 up to the start, and
     * highlights the first position that holds the wrong color. With cellCount 6, a start of 4
     * checks 4, 5, 0, 1, 2, 3. When every position is correct, nothing is highlighted.
     */
    private void hintRandomCell() {
        int cellCount = getCellCount();
        Random rand = new Random();
        // nextInt needs a positive bound, so this relies on a board having been built.
        int pos = rand.nextInt(cellCount);

        int startPos = pos;
        while (pos < cellCount) {
            if (cellOrder[pos] != pos) {
                highlightCell(pos);
                return;
            }
            pos++;
        }
        pos = 0;
        while (pos < startPos) {
            if (cellOrder[pos] != pos) {
                highlightCell(pos);
                return;
            }
            pos++;
        }
    }

    public void onHintClicked() {
        // Buyers of ad removal always get the hint directly.
        if (adsRemoved) {
            hintRandomCell();
            return;
        }

        // The first hint or solution ever requested is free; the same flag is shared with
        // onSolutionClicked.
        if (!SettingsStore.isHasSeenHint(DailyChallengeActivity.this)) {
            hintRandomCell();
            SettingsStore.setHasSeenHint(DailyChallengeActivity.this, true);
        } else if (rewardedAd != null) {
            // The 1 passed here matches the non-zero, hint branch of showRewardedAd.
            RewardedAdDialog rewardedAdDialog = new RewardedAdDialog(DailyChallengeActivity.this, 1);
            rewardedAdDialog.show();
        } else {
            // With no rewarded ad loaded, the hint is given free rather than refused.
            hintRandomCell();
        }
      }

    public void onRemoveAdsClicked() {
        // Three outcomes: a toast when already bought, the purchase flow while billing is
        // connected, or a toast saying no purchase can start.
        if (adsRemoved) {
            GameUtils.showToast(DailyChallengeActivity.this,
                    getResources().getString(R.string.message_purchased_already));
        } else if (billing != null && billing.getConnectionState() > -1) {
            // A purchase is started only when getConnectionState() is above -1.
            billing.launchPurchaseFlow("remove_ads");
        } else {
            GameUtils.showToast(DailyChallengeActivity.this,
                    getResources().getString(R.string.message_cannot_start_purchase));
        }
    }

    public void onSolutionClicked() {
        if (adsRemoved) {
            showSolutionPreview();
            return;
        }

        if (!SettingsStore.isHasSeenHint(DailyChallengeActivity.this)) {
            showSolutionPreview();
            SettingsStore.setHasSeenHint(DailyChallengeActivity.this, true);
        } else if (rewardedAd != null && !rewardEarned) {
            // The 0 passed here matches the solution branch of showRewardedAd.
            RewardedAdDialog rewardedAdDialog = new RewardedAdDialog(DailyChallengeActivity.this, 0);
            rewardedAdDialog.show();
        } else {
            showSolutionPreview();
        }
    }

    /**
     * Finishes immediately when no interstitial is loaded; otherwise the ad's dismiss or failure
     * callback calls finish. The interstitial loads only without the purchase, for days above 5
     * and on levels with no preset reward.
     */
    public void showInterstitialOrFinish() {
        if (interstitialAd != null) {
            // With sound off in the settings, the music stream is muted for the ad and its volume
            // is kept in savedVolume for the callbacks to restore.
            if (!soundEnabled) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
            interstitialAd.show(DailyChallengeActivity.this);
        } else {
            finish();
        }
    }

    public void showRewardedAd(int action) {
        // Stored before showing so that the reward listener, which runs later, knows whether to
        // open the preview or give a hint.
        rewardAction = action;
        if (rewardedAd != null) {
            rewardedAd.show(DailyChallengeActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // If no rewarded ad is loaded, the call does nothing and the player gets
                    // neither the hint nor the preview.
                    adShowing = false;
                    if (rewardAction == 0) {
                        rewardEarned = true;
                        showSolutionPreview();
                    } else {
                        hintRandomCell();
                    }
                    GameUtils.logDebug("The user earned the reward.");
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a rewarded ad is showing.
        if (adShowing) {
            return;
        }

        // Controls are hidden only after a win, so a solved level exits directly, and an unsolved
        // one asks through ExitDialog first.
        if (controlsLayout.getVisibility() == View.GONE) {
            exitLevel();
        } else {
            ExitDialog exitDialog = new ExitDialog(DailyChallengeActivity.this, true);
            exitDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daily_challenge);
        typeface = GameUtils.loadTypeface(this);

        // Restore path: rebuilds the puzzle from the saved level and replaces its order with the
        // saved comma list. Any failure, such as missing keys after a won level saved nothing,
        // ends in finish().
        if (savedInstanceState != null) {
            try {
                level = savedInstanceState.getInt("state_level");
                String boardOrder = savedInstanceState.getString("state_board");

                puzzle = GameUtils.parseLevelInfoAlt(level);
                shapeType = puzzle.getBoardType();
                boardSize = puzzle.getSideLength();
                fixedCells = puzzle.getMask();
                boardContainer = findViewById(R.id.boardContainer);

                cellOrder = new int[fixedCells.length];
                // Saved text such as "2,0,1," splits to three parts, because String.split drops
                // the trailing empty string. Empty parts leave their entry at 0, and more parts
                // than mask cells throw into the catch.
                String[] parts = boardOrder.split(",");
                for (int i = 0; i < parts.length; i++) {
                    if (parts[i].length() > 0) {
                        cellOrder[i] = Integer.parseInt(parts[i]);
                    }
                }
              puzzle.setOrder(cellOrder);
                setupBoard();
            } catch (Exception ex) {
                finish();
            }
        } else {
            // Fresh start: the level must come as the "level" int extra; without it the activity
            // finishes and returns before any view setup.
            if (getIntent() != null && getIntent().hasExtra("level")) {
                try {
                    level = getIntent().getIntExtra("level", 0);
                    puzzle = GameUtils.parseLevelInfoAlt(level);
                    shapeType = puzzle.getBoardType();
                    boardSize = puzzle.getSideLength();
                    fixedCells = puzzle.getMask();
                    boardContainer = findViewById(R.id.boardContainer);

                    setupBoard();
                } catch (Exception ex) {
                    // The failing level number is logged to Crashlytics together with the
                    // exception before closing.
                    String errorMessage = "Error getting daily challenge " + level;
                    FirebaseCrashlytics.getInstance().log(errorMessage);
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    finish();
                    return;
                }
            } else {
                finish();
                return;
            }
        }

        // On API 35 and later the navigation bar is hidden; a swipe brings it back for a moment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                WindowInsetsControllerCompat windowInsetsController =
                  WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
            } catch (Exception ex) {}
        }

        // Read from stored settings here; PurchaseListener may change it later once billing
        // reports purchases.
        adsRemoved = SettingsStore.isBoughtRemoveAd(DailyChallengeActivity.this);
        adShowing = false;

        TextView monthTextView = findViewById(R.id.monthTextView);
        TextView levelTextView = findViewById(R.id.levelTextView);
        TextView daTextView = findViewById(R.id.daTextView);
        TextView messageTextView = findViewById(R.id.messageTextView);

        monthTextView.setTypeface(typeface);
        levelTextView.setTypeface(typeface);
        daTextView.setTypeface(typeface);
        messageTextView.setTypeface(typeface);

        // The two lowest decimal digits of level are the day: level 20315 shows day 15.
        levelTextView.setText(getResources().getString(R.string.title_da) + " "
          + level % 100);

        Calendar calendar = Calendar.getInstance();
        // On the 1st, so that a shorter month does not roll over into the next one.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The next two digits are the month: 20315/100 is 203, and 203 % 100 - 1 = 2, the
        // zero-based Calendar value for March.
        calendar.set(Calendar.MONTH, level / 100 % 100 - 1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM");
        monthTextView.setText(simpleDateFormat.format(calendar.getTimeInMillis()).toUpperCase());

        ImageView backImageView = findViewById(R.id.backImageView);
        ImageView shareImageView = findViewById(R.id.shareImageView);
        ImageView settingsImageView = findViewById(R.id.settingsImageView);

        backImageView.setColorFilter(GameUtils.getColorCompat(DailyChallengeActivity.this, R.color.tile_text_color));
        shareImageView.setColorFilter(GameUtils.getColorCompat(DailyChallengeActivity.this, R.color.tile_text_color));
        settingsImageView.setColorFilter(GameUtils.getColorCompat(DailyChallengeActivity.this, R.color.tile_text_color));

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout shareButton = findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawing cache holds a bitmap of the board container at this moment; the
                // cache is switched off again after the share call returns.
                boardContainer.setDrawingCacheEnabled(true);
                Bitmap captureBitmap = boardContainer.getDrawingCache();

                GameUtils.shareBitmap(DailyChallengeActivity.this, captureBitmap);
                boardContainer.setDrawingCacheEnabled(false);
            }
        });

        // Players are created only when sound is on; every later use checks them for null.
        soundEnabled = SettingsStore.isSound(DailyChallengeActivity.this);
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if (soundEnabled) {
            winSound = MediaPlayer.create(DailyChallengeActivity.this, R.raw.win);
            swapSound = MediaPlayer.create(DailyChallengeActivity.this, R.raw.swap);
        }

        controlsLayout = findViewById(R.id.controlsLayout);

        winLayout = findViewById(R.id.winLayout);
        // Kept hidden until checkSolved shows it after a win.
        winLayout.setVisibility(View.GONE);
        TextView withTextView = findViewById(R.id.withTextView);
        withTextView.setTypeface(typeface);

        ImageView likeImageView = findViewById(R.id.likeImageView);
        likeImageView.setColorFilter(GameUtils.getColorCompat(DailyChallengeActivity.this, R.color.like_color));
        TextView congrateTextView = findViewById(R.id.congrateTextView);
        congrateTextView.setTypeface(typeface);

        exitButton = findViewById(R.id.exitButton);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLevel();
            }
        });

        bannerAd = findViewById(R.id.adView);
        // The banner loads only without the purchase; if loading throws, the banner is hidden,
        // destroyed and nulled so that onDestroy skips it.
        if (!adsRemoved) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAd.loadAd(adRequest);
            } catch (Throwable ex) {
              bannerAd.setVisibility(View.GONE);
              bannerAd.destroy();
              bannerAd = null;
              FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        rewardEarned = false;
        rewardAction = 0;
        int rewardPresetIndex = LevelRules.findPresetIndex(level);
        // Rewarded ads load only for days above 5, so on earlier days hints and the solution are
        // always free.
        if (!adsRemoved && (level % 100) > 5) {
            loadRewardedAd();
        }

        // Levels with a preset reward (index 0 or more) never load an interstitial, so leaving
        // them finishes at once.
        if (!adsRemoved && (level % 100) > 5 && rewardPresetIndex < 0) {
            try {
                InterstitialAd.load(DailyChallengeActivity.this, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                    new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            GameUtils.logDebug(loadAdError.getMessage());
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            interstitialAd = ad;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    GameUtils.logDebug("The ad was dismissed.");

                                    if (!soundEnabled) {
// Restores the volume saved in showInterstitialOrFinish before closing the activity.
audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
}
finish();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    GameUtils.logDebug("The ad failed to show.");
                                    if (!soundEnabled) {
audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
}
finish();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // The reference is dropped once shown, so the same ad is never
                                    // shown twice.
                                    interstitialAd = null;
                                    GameUtils.logDebug("The ad was shown.");
                                }
                            });
                            GameUtils.logDebug("onAdLoaded");
                        }
                    });
            } catch (Throwable ex) {
              interstitialAd = null;
              FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

        LinearLayout controlsButton = findViewById(R.id.controlsButton);
        controlsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameMenuDialog gameMenuDialog = new GameMenuDialog(DailyChallengeActivity.this);
                gameMenuDialog.show();
            }
        });
        // Billing is created last; its listener may change adsRemoved after the ad setup above has
        // already run.
        billing = new BillingManager(DailyChallengeActivity.this, new PurchaseListener());
        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Releases the banner, both MediaPlayers and the billing connection. Other ad references are
     * only dropped.
     */
    @Override
    protected void onDestroy() {
        try {
            // Each release sits in its own try, so one failing step does not stop the rest or
            // super.onDestroy().
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }
        } catch (Exception ex) {}
        try {
            if (rewardedAd != null) {
                rewardedAd = null;
            }
        } catch (Exception ex) {}
        try {
            if (interstitialAd != null) {
                interstitialAd = null;
            }
        } catch (Exception ex) {}

        try {
            if (winSound != null) {
                winSound.release();
                winSound = null;
            }
        } catch (Exception ex) {}
        try {
            if (swapSound != null) {
                swapSound.release();
                swapSound = null;
            }
        } catch (Exception ex) {}
        if (billing != null) {
            billing.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Purchases are queried again on each resume while getConnectionState() returns 0, so a
        // purchase made elsewhere reaches adsRemoved.
        if (billing != null && billing.getConnectionState() == 0) {
            billing.queryPurchases();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Nothing is saved once the win panel is visible; a won level is not restored.
        if (winLayout.getVisibility() != View.VISIBLE) {
            try {
                String boardOrder = "";
                // cellOrder {2,0,1} is saved as "2,0,1,"; the trailing comma is dropped again when
                // onCreate splits the string.
                for (int i = 0; i < cellOrder.length; i++) {
                    boardOrder += cellOrder[i] + ",";
                }

                savedInstanceState.putInt("state_level", level);
                savedInstanceState.putString("state_board", boardOrder);
            } catch (Exception ex) {}
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        try {
            // Pauses the win jingle when the activity leaves the screen; swapSound is left as it
            // is.
            if (winSound != null) {
                if (winSound.isPlaying()) {
                    winSound.pause();
                }
            }
        } catch (Exception ex) {}

        super.onStop();
    }

    private class PurchaseListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingSetupFinished() {}

        /**
         * Recomputes adsRemoved from scratch on each update: it stays false unless some purchase
         * lists the "remove_ads" product, and the result is stored in settings.
         */
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            adsRemoved = false;
            for (Purchase p : purchases) {
                for (String id : p.getProducts()) {
                    if (id.equals("remove_ads")) {
                        adsRemoved = true;
                        try {
                            // Purchases are acknowledged only once; failures are swallowed and
                            // adsRemoved stays true.
                            if (!p.isAcknowledged()) {
billing.acknowledgePurchase(p);
}
                        } catch (Exception ex) {}
                        // Leaves only the product loop of this purchase; later purchases are still
                        // checked and may acknowledge their own copy.
                        break;
                    }
                }
            }

            SettingsStore.setBoughtRemoveAd(DailyChallengeActivity.this, adsRemoved);
        }
    }
}
