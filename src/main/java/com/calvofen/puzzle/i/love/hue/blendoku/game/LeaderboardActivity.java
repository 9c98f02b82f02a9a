/*
 * Runs a timed colour-tile puzzle on a 7x7 board whose tiles are views in boardLayout, each tagged
 * with a Cell holding its current slot (x, y), its solved slot (targetX, targetY), its colour and
 * a lock flag. Each level builds a grid from a generated 0/1 mask plus a board string from
 * PuzzleData, lays the tiles out, and lets the player drag or tap-pair unlocked tiles to swap
 * slots. After every swap, checkCompletion recomputes the score, and a solved board raises the
 * level. A three-second countdownTimer always comes before gameTimer, which drains the shared
 * timeLeftMillis. Level, remaining time and board are written to SettingsStore on pause and read
 * back when the activity is recreated.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import app.dialog.GameOverDialog;
import app.dialog.LeaderboardPromptDialog;
import app.dialog.ScoreDialog;

import data.PuzzleData;

import app.puzzle.util.Cell;
import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class LeaderboardActivity extends AppCompatActivity {
    RelativeLayout boardLayout;
    int tileWidth, tileHeight;
    MediaPlayer winSound, moveSound;
    Typeface typeface;
    ImageView pauseButton;
    /**
     * Tile picked by the first tap of a tap-to-swap pair, or null when none is picked; its
     * selectedMark child is shown while it is held here.
     */
    private View selectedTile = null;
    /**
     * Parent-relative position of the dragged tile at ACTION_DOWN, which is its slot position;
     * findNearestTile measures the tile's own slot from here.
     */
    private int startX, startY;
    /**
     * Finger position minus tile position at ACTION_DOWN, so the tile keeps the same offset under
     * the finger while it moves.
     */
    private int touchOffsetX, touchOffsetY;
    /**
     * Screen coordinates at ACTION_DOWN, compared with lastRawX/lastRawY by GameUtils.isTap to
     * tell a tap from a drag.
     */
    private float downRawX, downRawY;
    private float lastRawX, lastRawY;

    /**
     * Inflates one tile sized tileWidth x tileHeight and fills both coloured layers from the
     * Cell's colour string, which Color.parseColor must accept. Locked cells show the lock icon
     * and get no touch listener, so they can never be picked up. Unlocked cells get a listener
     * that drags, snaps and swaps tiles by rewriting the view tags. The Cell passed in becomes the
     * view's tag, and every later step reads the tile's slot from that tag.
     */
    private View createTileView(final Cell td) {
        LayoutInflater inflater = getLayoutInflater();
        final View tileView = inflater.inflate(R.layout.tile_layout, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tileWidth, tileHeight);
        tileView.setLayoutParams(params);

        RelativeLayout circleContainer = tileView.findViewById(R.id.circleContainer);
        circleContainer.setBackgroundColor(Color.parseColor(td.getColor()));
        RelativeLayout layout = tileView.findViewById(R.id.layout);
        layout.setBackgroundColor(Color.parseColor(td.getColor()));
        ImageView lockImage = tileView.findViewById(R.id.lockIcon);

        if (td.isLocked()) {
            lockImage.setVisibility(View.VISIBLE);
        } else {
            lockImage.setVisibility(View.GONE);
            tileView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(final View tile, MotionEvent event) {
                    // Touches are consumed and ignored while gameTimer is null: during the
                    // three-second countdown, while paused, after a solve and after time runs out.
                    if (gameOver || gameTimer == null) {
                        return true;
                    }

                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Removing and re-adding the view makes it the last child, so it is
                            // drawn above the other tiles while dragged. This also shifts child
                            // indices, which is why findNearestTile is only asked for an index
                            // after the drag ends.
                            boardLayout.removeView(tileView);
                            boardLayout.addView(tileView);

                            // Mixes screen coordinates with parent coordinates; ACTION_MOVE
                            // subtracts the same offset, so the difference cancels. Example: raw
                            // 300 with tile x 200 gives offset 100, and a later raw 350 places the
                            // tile at 250.
                            touchOffsetX = rawX - (int) tile.getX();
                            touchOffsetY = rawY - (int) tile.getY();

                            startX = (int) tile.getX();
                            startY = (int) tile.getY();
                            downRawX = event.getRawX();
                            downRawY = event.getRawY();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // The clamps keep the tile's top-left inside the board: x within 0 to
                            // tileWidth*(columns-1) and y within 0 to tileHeight*(rows-1).
                            // Example: tileWidth 154 with 7 columns caps x at 924.
                            int x = rawX - touchOffsetX;
                            int y = rawY - touchOffsetY;
                            if (x < 0)
                                x = 0;
                            if (y < 0)
                                y = 0;

                            // tileGrid is indexed [column][row], so tileGrid.length is the column
                            // count and tileGrid[0].length the row count.
                            if (x > (tileWidth * (tileGrid.length - 1))) {
                                x = (tileWidth * (tileGrid.length - 1));
                            }
                            if (y > tileHeight * (tileGrid[0].length - 1)) {
                                y = tileHeight * (tileGrid[0].length - 1);
                            }

                            tile.setX(x);
                            tile.setY(y);
                            break;

                        case MotionEvent.ACTION_UP:
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                            long duration = event.getEventTime() - event.getDownTime();
                            // A drag that ends near where it began and quickly counts as a tap, by
                            // whatever distance and time limits GameUtils.isTap applies.
                            boolean isTap = GameUtils.isTap(LeaderboardActivity.this, downRawX, lastRawX, downRawY, lastRawY, duration);

                            Cell fromTd = (Cell) tile.getTag();
                            // Passes the tile's own slot from its tag and its start position, so
                            // the tile's own slot competes with every other tile's current
                            // position.
                            int nearest = findNearestTile(tileView, fromTd.getX(),
                                    fromTd.getY(), startX, startY);
                            // The tile's own slot was nearest, so it slides back into place, and
                            // the gesture may still count as part of a tap-to-swap.
                            if (nearest == -1) {
                                animateTile(tile, (int) tile.getX(), fromTd.getX()
                                        * tileWidth, (int) tile.getY(), fromTd.getY()
                                        * tileHeight, true, false);

                                // With a tile already selected, even a short drag that ends on its
                                // own slot completes the pair, because the branch also accepts
                                // selectedTile != null.
                                if (isTap || selectedTile != null) { // tap
                                    if (selectedTile == null) {
                                        selectedTile = tile;
                                        selectedTile.findViewById(R.id.selectedMark).setVisibility(View.VISIBLE);
                                    } else if (selectedTile == tile) {
                                        selectedTile.findViewById(R.id.selectedMark).setVisibility(View.GONE);
                                        selectedTile = null;
                                    } else {
                                        // Second tap on a different tile makes the two tiles trade
                                        // slots. Only the first animateTile passes playSound true,
                                        // so the move sound plays once per swap.
                                        Cell fromTd2 = (Cell) selectedTile.getTag();

                                        animateTile(tile, (int) tile.getX(),
                                                fromTd2.getX() * tileWidth,
                                                (int) tile.getY(), fromTd2.getY()
                                                        * tileHeight, true,
                                                true);
                                        animateTile(selectedTile,
                                                (int) selectedTile.getX(),
                                                fromTd.getX() * tileWidth,
                                                (int) selectedTile.getY(),
                                                fromTd.getY() * tileHeight, true,
                                                false);

                                        // Only the slot coordinates trade places. Each view keeps
                                        // its own colour, lock flag and target, so a view's Cell
                                        // moves with it to the new slot.
                                        tile.setTag(new Cell(fromTd2.getX(),
                                                fromTd2.getY(), fromTd.getColor(), fromTd.isLocked(),
                                                fromTd.getTargetX(), fromTd.getTargetY()));
                                        selectedTile.setTag(new Cell(fromTd.getX(),
                                                fromTd.getY(), fromTd2.getColor(),
                                                fromTd2.isLocked(), fromTd2.getTargetX(),
                                                fromTd2.getTargetY()));

                                        // Tags are rewritten before this call because
                                        // checkCompletion reads each tile's slot from its tag, not
                                        // from its position on screen. The slide animation may
                                        // still be running.
                                        checkCompletion();

                                        selectedTile
                                                .findViewById(R.id.selectedMark)
                                                .setVisibility(View.GONE);
                                        selectedTile = null;
                                    }
                                }
                            } else { // move to
                                // A drag onto another tile cancels any pending tap selection
                                // before the swap.
                                if (selectedTile != null) {
                                    selectedTile.findViewById(R.id.selectedMark)
                                            .setVisibility(View.GONE);
                                    selectedTile = null;
                                }

                                // nearest is a child index taken right after the tile was moved to
                                // the end of the child list, so it still points at the view that
                                // was measured.
                                View tileView2 = boardLayout.getChildAt(nearest);
                                Cell fromTd2 = (Cell) tileView2.getTag();

                                // Locked tiles can win the distance test, because findNearestTile
                                // does not skip them. A drop on a locked tile sends the dragged
                                // tile back to its own slot instead of swapping.
                                if (fromTd2.isLocked()) {
                                    // moving over lock

                                    animateTile(tile, (int) tile.getX(),
                                            fromTd.getX() * tileWidth,
                                            (int) tile.getY(), fromTd.getY()
                                                    * tileHeight, true, false);

                                } else {
                                    // Only the dragged tile plays the move sound, so one swap
                                    // plays it once.
                                    animateTile(tile, (int) tile.getX(),
                                            fromTd2.getX() * tileWidth,
                                            (int) tile.getY(), fromTd2.getY()
                                                    * tileHeight, true, true);
                                    animateTile(tileView2,
                                            (int) tileView2.getX(),
                                            fromTd.getX() * tileWidth,
                                            (int) tileView2.getY(), fromTd.getY()
                                                    * tileHeight, true, false);

                                    tile.setTag(new Cell(fromTd2.getX(),
                                            fromTd2.getY(), fromTd.getColor(), fromTd.isLocked(),
                                            fromTd.getTargetX(), fromTd.getTargetY()));
                                    tileView2.setTag(new Cell(fromTd.getX(),
                                            fromTd.getY(), fromTd2.getColor(), fromTd2.isLocked(),
                                            fromTd2.getTargetX(), fromTd2.getTargetY()));

                                    checkCompletion();
                                }

                            }
                            break;
                    }
                    return true;
                }
            });
        }
        tileView.setTag(td);
        return tileView;
    }

    // Returns the index of the tile nearest to the dragged one, or -1 when its own slot is nearest.
    private int findNearestTile(View tile, int column, int row, int startX,
                                int startY) {
        // Positions are halved with integer division before the Manhattan distance is taken. getX
        // includes translation, so tiles that are still sliding are measured where they are drawn.
        int x1 = (int) tile.getX() / 2;
        int y1 = (int) tile.getY() / 2;

        // Sentinel larger than any distance on a board, so the first tile checked always becomes
        // the current best.
        int minDistance = 999999999;
        int ownSlot = 0;
        int index = -1;
        for (int i = 0; i < boardLayout.getChildCount(); i++) {
            View dview = boardLayout.getChildAt(i);
            Cell td = (Cell) dview.getTag();

            // The tile that owns the dragged tile's slot is the dragged tile itself, measured from
            // startX/startY rather than its current position. ownSlot records whether the best
            // match so far is that slot.
            if (column == td.getX() && row == td.getY()) {
                int x2 = startX / 2;
                int y2 = startY / 2;
                if (Math.abs(x2 - x1) + Math.abs(y2 - y1) < minDistance) {
                    minDistance = Math.abs(x2 - x1) + Math.abs(y2 - y1);
                    ownSlot = 1;
                    index = i;
                }
            } else {
                // Ties keep the earlier child, because the test is a strict less-than. Example:
                // dragged tile at (250, 40), start (200, 0), neighbour at (300, 0): both give
                // |100-125|+|0-20| = 45. The dragged tile is the last child after ACTION_DOWN, so
                // the neighbour, found first, wins.
                int x2 = (int) dview.getX() / 2;
                int y2 = (int) dview.getY() / 2;
                if (Math.abs(x2 - x1) + Math.abs(y2 - y1) < minDistance) {
                    minDistance = Math.abs(x2 - x1) + Math.abs(y2 - y1);
                    ownSlot = 0;
                    index = i;
                }
            }
        }

        if (ownSlot == 0) {
            return index;
        } else {
            return -1;
        }
    }

    /**
     * Adds one view per grid cell column by column, rows from bottom to top. Each view is placed
     * without animation at its Cell's own slot times the tile size, so placement follows the
     * Cell's x and y, not the loop indices.
     */
    private void populateBoard() {
        for (int col = 0; col < tileGrid.length; col++) {
            for (int row = tileGrid[0].length - 1; row >= 0; row--) {
                View view = createTileView(tileGrid[col][row]);
                boardLayout.addView(view);
                animateTile(view, 0, tileGrid[col][row].getX() * tileWidth, 0,
                        tileGrid[col][row].getY() * tileHeight, false, false);
            }
        }
    }

    int level;

    GameOverDialog pauseDialog;
    LeaderboardPromptDialog nextLevelDialog;
    /**
     * Each dialog is created on first use and reused afterwards, so one instance per activity is
     * shown again and again.
     */
    private void showNextLevelDialog() {
        if (nextLevelDialog == null) {
            nextLevelDialog = new LeaderboardPromptDialog(this);
        }
        nextLevelDialog.show();
    }

    private void showPauseDialog() {
        if (pauseDialog == null) {
            pauseDialog = new GameOverDialog(this);
        }
        pauseDialog.show();
        // Each time the pause dialog opens, the board, level and remaining time are stored, so a
        // recreated activity can resume.
        saveProgress(true);
    }

    CountDownTimer countdownTimer;

    /**
     * Builds the level from a stored state string when one is given, otherwise from a generated
     * puzzle, then rebuilds every tile view. When isPaused is set, the board is shown frozen with
     * the pause dialog. Otherwise a three-second countdown runs before the game timer starts.
     */
    private void startLevel(String newStateString, boolean isPaused) {
        if (newStateString != null && newStateString.length() > 0) {
            loadBoardFromString(newStateString);
        } else {
            loadRandomPuzzle();
        }
        // A null grid has already ended the activity through finishGame.
        if (tileGrid == null) {
            return;
        }
        // Old tile views are removed so the child list holds only the new board; checkCompletion
        // and saveProgress both walk every child.
        boardLayout.removeAllViews();
        populateBoard();
        // Sets the score text for the fresh board. A board that is already solved would count as a
        // win here.
        checkCompletion();

        if (isPaused) {
            pauseButton.setVisibility(View.VISIBLE);
            countdownOverlay.setVisibility(View.GONE);
            stopAndSave();
        } else {
            pauseButton.setVisibility(View.INVISIBLE);
            countdownOverlay.setVisibility(View.VISIBLE);
            countdownText.setText("3");

            // Stopping gameTimer during the countdown blocks tile touches until startCountdown
            // creates a new timer.
            if (gameTimer != null) {
                gameTimer.cancel();
                gameTimer = null;
            }

            countdownTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Adding 1 turns the remaining milliseconds into the digit shown. Example:
                    // 2400 ms left shows 3, and 1400 ms left shows 2.
                    long secondsRemaining = (millisUntilFinished / 1000) + 1;
                    countdownText.setText(String.valueOf(secondsRemaining));
                }

                @Override
                public void onFinish() {
                    startCountdown();
                    pauseButton.setVisibility(View.VISIBLE);
                    countdownOverlay.setVisibility(View.GONE);
                }
            }.start();
            // Stores the new board at once, so a restore during the countdown brings back this
            // layout instead of a fresh one.
            saveProgress(true);
        }
    }

    double score;

    /**
     * Counts tiles whose current slot differs from their target and tiles that are not locked. The
     * score is the level plus the share of movable tiles that are placed correctly. A board with
     * nothing misplaced counts as solved.
     */
    private void checkCompletion() {
        int misplacedCount = 0, movableCount = 0;
        for (int i = 0; i < boardLayout.getChildCount(); i++) {
            View view = boardLayout.getChildAt(i);
            Cell td = (Cell) view.getTag();
            if (td.getX() != td.getTargetX() || td.getY() != td.getTargetY()) {
                ++misplacedCount;
            }
            if (!td.locked) {
                ++movableCount;
            }
        }
        // Example: level 2, 30 movable tiles, 6 misplaced gives 2 + 24/30 = 2.80. Locked tiles
        // also enter the misplaced count when they sit off target.
        score = (level + (double) (movableCount - misplacedCount) / movableCount);
        scoreText.setText(String.format("%.2f", score));
        if (misplacedCount == 0) { // solved
            if (winSound != null) {
                winSound.setVolume(0.5f, 0.5f);
                winSound.start();
            }
            GameUtils.performHaptic(scoreText);
            // The level rises before the save, so the stored level is the one to play next.
            level += 1;

            // Stopping the timer on a solve freezes timeLeftMillis at its last tick and blocks
            // further touches until the next level's countdown ends.
            if (gameTimer != null) {
                gameTimer.cancel();
                gameTimer = null;
            }
            // The board is not saved here, so the stored board string is empty. A restore then
            // generates a fresh puzzle for the new level instead of replaying the solved one.
            saveProgress(false);
            showNextLevelDialog();
        }
    }

    /**
     * Builds a 7x7 grid of 1s and turns a randomly chosen number of cells to 0. The tier, which
     * cells may be chosen and how many grow with the level. The result lists all 49 values row by
     * row, separated by single spaces and with no trailing space. It becomes the second argument
     * to GameUtils.createShuffledBoard. In each tier the count of cells set to 0 stays within the
     * size of that tier's candidate list, for levels 0 and up.
     */
    private String generatePuzzleString() {
        int rows = 7;
        int cols = 7;
        int[][] blockLevel = new int[rows][cols];
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
                blockLevel[row][col] = 1;
            }
        }
        ArrayList<Pair<Integer, Integer>> positions = new ArrayList<>();

        // Levels 0-1: the whole border stays 1, and 5 + level*10 of the 25 inner cells become 0.
        // That is 5 at level 0 and 15 at level 1.
        if (level < 2) {
            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < cols; ++col) {
                    if (row == 0 || col == 0 || row == rows - 1 ||
                            col == cols - 1) {
                        blockLevel[row][col] = 1;
                    } else {
                        positions.add(new Pair<>(row, col));
                    }
                }
            }
            Collections.shuffle(positions);
            int removeCount = 5 + level * 10;
            for (int i = 0; i < removeCount; ++i) {
                blockLevel[positions.get(i).first][positions.get(i).second] = 0;
            }
        } else if (level < 5) {
            // Levels 2-4: the first and last columns stay 1, and 15 + (level-2)*5 of the 35 cells
            // in the middle columns become 0. That is 15, 20 and 25.
            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < cols; ++col) {
                    if (col == 0 || col == cols - 1) {
                        blockLevel[row][col] = 1;
                    } else {
                        positions.add(new Pair<>(row, col));
                    }
                }
            }
            Collections.shuffle(positions);
            int removeCount = 15 + (level - 2) * 5;
            for (int i = 0; i < removeCount; ++i) {
                blockLevel[positions.get(i).first][positions.get(i).second] = 0;
            }
        } else if (level < 10) {
            // Levels 5-9: corners stay 1. 4*(level-4) of the 20 other border cells become 0, from
            // 4 at level 5 to all 20 at level 9. Then 16-2*(level-5) of the 25 inner cells become
            // 0, from 16 down to 8.
            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < cols; ++col) {
                    if ((row == 0 && col == 0) || (row == 0 && col == cols - 1) ||
                            (row == rows - 1 && col == 0) || (row == rows - 1 && col == cols - 1)) {
                        blockLevel[row][col] = 1;
                    } else if (row == 0 || col == 0 || row == rows - 1 ||
                            col == cols - 1) {
                        positions.add(new Pair<>(row, col));
                    }
                }
            }
            Collections.shuffle(positions);
            int removeCount = 4 * (level - 4);
            for (int i = 0; i < removeCount; ++i) {
                blockLevel[positions.get(i).first][positions.get(i).second] = 0;
            }
            ArrayList<Pair<Integer, Integer>> positions2 = new ArrayList<>();
            for (int row = 1; row < rows - 1; ++row) {
                for (int col = 1; col < cols - 1; ++col) {
                    positions2.add(new Pair<>(row, col));
                }
            }
            Collections.shuffle(positions2);
            removeCount = 16 - 2 * (level - 5);
            for (int i = 0; i < removeCount; ++i) {
                blockLevel[positions2.get(i).first][positions2.get(i).second] = 0;
            }
        } else if (level < 14) {
            // Levels 10-13: only the four corners stay 1, and 30 + (level-10)*5 of the other 45
            // cells become 0. At level 13 that is 45, so every non-corner cell is 0.
            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < cols; ++col) {
                    if ((row == 0 && col == 0) || (row == 0 && col == cols - 1) ||
                            (row == rows - 1 && col == 0) || (row == rows - 1 && col == cols - 1)) {
                        blockLevel[row][col] = 1;
                    } else {
                        positions.add(new Pair<>(row, col));
                    }
                }
            }
            Collections.shuffle(positions);
            int removeCount = 30 + (level - 10) * 5;
            for (int i = 0; i < removeCount; ++i) {
                blockLevel[positions.get(i).first][positions.get(i).second] = 0;
            }
        } else if (level < 17) {
            // Levels 14-16: one randomly chosen corner becomes 0 and the other three stay 1. Then
            // 29 + (level-14)*5 of the 45 non-corner cells become 0: 29, 34 and 39.
            positions.add(new Pair<>(0, 0));
            positions.add(new Pair<>(0, cols - 1));
            positions.add(new Pair<>(rows - 1, 0));
            positions.add(new Pair<>(rows - 1, cols - 1));
            Collections.shuffle(positions);
            blockLevel[positions.get(0).first][positions.get(0).second] = 0;
            blockLevel[positions.get(1).first][positions.get(1).second] = 1;
            blockLevel[positions.get(2).first][positions.get(2).second] = 1;
            blockLevel[positions.get(3).first][positions.get(3).second] = 1;

            ArrayList<Pair<Integer, Integer>> positions2 = new ArrayList<>();
            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < cols; ++col) {
                    if ((row == 0 && col == 0) || (row == 0 && col == cols - 1) ||
                            (row == rows - 1 && col == 0) || (row == rows - 1 && col == cols - 1)) {
                    } else {
                        positions2.add(new Pair<>(row, col));
                    }
                }
            }
            Collections.shuffle(positions2);
            int removeCount = 29 + (level - 14) * 5;
            for (int i = 0; i < removeCount; ++i) {
                blockLevel[positions2.get(i).first][positions2.get(i).second] = 0;
            }
        } else {
            // Level 17 and up: two random corners become 0. Then 28 + (level-17)*2 non-corner
            // cells become 0, capped at 7*7-11 = 38, a cap first reached at level 22.
            positions.add(new Pair<>(0, 0));
            positions.add(new Pair<>(0, cols - 1));
            positions.add(new Pair<>(rows - 1, 0));
            positions.add(new Pair<>(rows - 1, cols - 1));
            Collections.shuffle(positions);
            blockLevel[positions.get(0).first][positions.get(0).second] = 0;
            blockLevel[positions.get(1).first][positions.get(1).second] = 0;
            blockLevel[positions.get(2).first][positions.get(2).second] = 1;
            blockLevel[positions.get(3).first][positions.get(3).second] = 1;

            ArrayList<Pair<Integer, Integer>> positions2 = new ArrayList<>();
            for (int row = 0; row < rows; ++row) {
                for (int col = 0; col < cols; ++col) {
                    if ((row == 0 && col == 0) || (row == 0 && col == cols - 1) ||
                            (row == rows - 1 && col == 0) || (row == rows - 1 && col == cols - 1)) {
                    } else {
                        positions2.add(new Pair<>(row, col));
                    }
                }
            }
            Collections.shuffle(positions2);
            int removeCount = 28 + (level - 17) * 2;
            if (removeCount >= rows * rows - 11) {
                removeCount = rows * rows - 11;
            }
            for (int i = 0; i < removeCount; ++i) {
                blockLevel[positions2.get(i).first][positions2.get(i).second] = 0;
            }
        }

        // Written row by row with a space after every value except the last, giving 49
        // single-digit tokens.
        StringBuilder puzzleString = new StringBuilder();
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
                puzzleString.append(blockLevel[row][col]);
                if (row != rows - 1 || col != cols - 1) {
                    puzzleString.append(" ");
                }
            }
        }
        return puzzleString.toString();
    }

    /**
     * Clearing the stored state first means a crash before the first save cannot restore an older
     * game. initViews must run before startLevel because startLevel needs boardLayout, the tile
     * sizes and the overlay views it sets up.
     */
    private void startNewGame() {
        clearSavedState();
        level = 0;
        // Ten minutes, 600000 ms, is set before initViews, which draws the timer text from
        // timeLeftMillis.
        timeLeftMillis = 10 * 60 * 1000;
        initViews();
        startLevel(null, false);
    }

    /**
     * Reads level, time and board from SettingsStore before initViews, for the same ordering
     * reason as startNewGame. An empty stored board makes startLevel generate a puzzle for the
     * stored level.
     */
    private void restoreGame(boolean isPaused) {
        level = SettingsStore.getCountdownStateLevel(this);
        timeLeftMillis = SettingsStore.getCountdownStateTime(this);
        String stateString = SettingsStore.getCountdownStateBoard(this);
        initViews();
        startLevel(stateString, isPaused);
    }

    ArrayList<String> puzzleList;

    private void loadRandomPuzzle() {
        String puzzleString = generatePuzzleString();

        String boardString = "";
        // While the level is within the list, each level uses its own entry of the shuffled list.
        // Beyond it, a random entry is reused. The list is shuffled once per activity creation, so
        // the order changes between sessions.
        if (level >= puzzleList.size()) {
            Random r = new Random();
            int puzzleNum = r.nextInt(puzzleList.size());
            boardString = puzzleList.get(puzzleNum);
        } else {
            boardString = puzzleList.get(level);
        }

        tileGrid = GameUtils.createShuffledBoard(this, boardString, puzzleString);
        // A board that cannot be built ends the activity as won, which clears the saved state
        // rather than storing a broken board.
        if (tileGrid == null) {
            finishGame(true);
        }
    }

    private void loadBoardFromString(String stateString) {
        // The stored board is read back as 7 by 7, matching the fixed size used by
        // generatePuzzleString and setupBoardSize.
        tileGrid = GameUtils.parseGridFromString(this, stateString, 7, 7);
        if (tileGrid == null) {
            finishGame(true);
        }
    }

    private void loadPuzzleList() {
        puzzleList = new ArrayList<>();
        Collections.addAll(puzzleList, PuzzleData.BOARDS);
        Collections.shuffle(puzzleList);
    }

    private void clearSavedState() {
        // These sentinels mark no saved game; onCreate treats a negative level or time as nothing
        // to restore.
        SettingsStore.setCountdownStateBoard(this, "");
        SettingsStore.setCountdownStateLevel(this, -1);
        SettingsStore.setCountdownStateTime(this, -1L);
    }

    /**
     * Stores level and remaining time, and, when saveBoard is set, one entry per tile in the form
     * "locked color targetX targetY", joined by commas. The current slot is not written. It is
     * carried only by the entry's place in the list after sorting by x and then y, so the cell at
     * column 0, row 1 is the second entry. Any exception is swallowed, and one thrown while the
     * string is built leaves the stored values unchanged.
     */
    private void saveProgress(boolean saveBoard) {
        try {
            String boardString = "";
            if (saveBoard) {
                ArrayList<Cell> tempList = new ArrayList<>();
                for (int i = 0; i < boardLayout.getChildCount(); i++) {
                    View view = boardLayout.getChildAt(i);
                    Cell td = (Cell) view.getTag();
                    tempList.add(td);
                }
                // Sorting makes the string independent of child order, which ACTION_DOWN
                // reshuffles by moving the touched tile to the end.
                Collections.sort(tempList, new Comparator<Cell>() {
                    public int compare(Cell first, Cell second) {
                        int result = Integer.compare(first.x, second.x);
                        if (result != 0) {
                            return result;
                        }

                        return Integer.compare(first.y, second.y);
                    }
                });
                for (int i = 0; i < tempList.size(); i++) {
                    Cell td = tempList.get(i);
                    String lockedFlag = td.locked ? "1" : "0";
                    boardString += lockedFlag + " " + td.color + " " + td.targetX + " " + td.targetY;
                    if (i != tempList.size() - 1) {
                        boardString += ",";
                    }
                }
            }

            SettingsStore.setCountdownStateBoard(this, boardString);
            SettingsStore.setCountdownStateLevel(this, level);
            SettingsStore.setCountdownStateTime(this, timeLeftMillis);
        } catch (Exception e) {
        }
    }

    RelativeLayout countdownOverlay;
    TextView countdownText, timerText, scoreText;
    boolean soundEnabled;
    AudioManager audioManager;
    boolean gameOver = false;
    /**
     * Makes the board the full screen width and 90% of the height left after 125 dp, then divides
     * each side into 7 with integer division. Example: width 1080 gives tileWidth 154. A backdrop
     * of exactly 7 tiles, 1078 px wide, is added to backLayout so it lines up with the tiles
     * rather than with the rounded layout size.
     */
    private void setupBoardSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenHeight = metrics.heightPixels;

        int width = metrics.widthPixels;
        int height = (int) ((screenHeight - GameUtils.dpToPx(this, 125)) * 0.90);

        int newWidth = (int) (width * 1);

        boardLayout.getLayoutParams().height = height;
        boardLayout.getLayoutParams().width = newWidth;

        tileWidth = newWidth / 7;
        tileHeight = height / 7;

        View backView = new View(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tileWidth * 7, tileHeight * 7);
        backView.setLayoutParams(params);
        backView.setBackgroundColor(Color.parseColor("#222222"));

        RelativeLayout backLayout = findViewById(R.id.backLayout);
        backLayout.addView(backView);
    }

    private InterstitialAd interstitialAd;
    /**
     * Time of the last interstitial shown. onCreate sets it to the start time, so no interstitial
     * appears in the first 80 seconds.
     */
    long lastAdTime;
    private FirebaseAnalytics analytics;
    boolean adsRemoved = false;
    /**
     * Remaining game time in milliseconds, shared by the timer, saves and restores. It is updated
     * only by gameTimer ticks, so it holds the value of the last tick.
     */
    long timeLeftMillis;
    /**
     * Non-null only while the game clock runs. Touch handling, onBackPressed and onPause all use
     * this to tell active play from countdown, pause or a finished level.
     */
    CountDownTimer gameTimer;

    /**
     * Skips all ads when SettingsStore reports them removed. A banner that throws while loading is
     * hidden, nulled so onDestroy skips it, and reported to Crashlytics.
     */
    private void setupBannerAd() {
        adsRemoved = SettingsStore.isAdsRemoved(this);

        bannerAd = findViewById(R.id.bannerAdView);
        if (!adsRemoved) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAd.loadAd(adRequest);
            } catch (Throwable e) {
                bannerAd.setVisibility(View.GONE);
                bannerAd = null;
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        if (!adsRemoved) {
            loadInterstitialAd();
        }
    }

    /**
     * Loads one interstitial into interstitialAd. Dismissing it or failing to show it restores the
     * music volume muted by showAdThenNextLevel, then either ends the game or starts the next
     * level. A failed load leaves the field null, so the next level starts without an ad.
     */
    private void loadInterstitialAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                interstitialAd = ad;

                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        GameUtils.logDebug("The ad was dismissed.");

                                        // Volume is restored only when sound is disabled, because
                                        // only then did showAdThenNextLevel mute the music stream.
                                        if (!soundEnabled) {
                                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                                        }

                                        // The next level begins here rather than in
                                        // showAdThenNextLevel, so it starts only after the ad is
                                        // gone.
                                        if (gameOver) {
                                            finishGame(true);
                                        } else {
                                            startLevel(null, false);
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        GameUtils.logDebug("The ad failed to show.");

                                        if (!soundEnabled) {
                                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                                        }

                                        if (gameOver) {
                                            finishGame(true);
                                        } else {
                                            startLevel(null, false);
                                        }
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        interstitialAd = null;
                                        // The reference was cleared just before this line, so a
                                        // shown ad is never shown twice; a new load happens in
                                        // showAdThenNextLevel.
                                        GameUtils.logDebug("The ad was shown.");
                                    }
                                });

                                GameUtils.logDebug("onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                GameUtils.logDebug(loadAdError.getMessage());
                                interstitialAd = null;
                            }
                        });
        } catch (Throwable e) {
            interstitialAd = null;
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Music stream volume captured before muting for an ad, put back by the ad callbacks.
     */
    int savedVolume = 0;

    /**
     * Sliding animates translationX/Y from the old to the new position. The tile has no layout
     * rules, so it sits at the board's top-left and translation equals position; setX/setY in the
     * other branch reaches the same spot. playSound only plays the move sound, rewound to the start.
     */
    private void animateTile(View tile, int orgX, int newX, int orgY, int newY,
                                    boolean isSlide, boolean playSound) {
        if (playSound && moveSound != null) {
            moveSound.seekTo(0);
            moveSound.start();
        }

        if (isSlide) {
            AnimatorSet animSetXY = new AnimatorSet();

            ObjectAnimator x = ObjectAnimator.ofFloat(tile,
                    "translationX", orgX, newX);
            ObjectAnimator y = ObjectAnimator.ofFloat(tile,
                    "translationY", orgY, newY);

            animSetXY.playTogether(x, y);
            animSetXY.start();
        } else {
            tile.setX(newX);
            tile.setY(newY);
        }
    }


    /**
     * Cancels the countdown and starts the game clock from timeLeftMillis with one-second ticks.
     * Each tick stores the remaining time and shows it as minutes and seconds, e.g. 125000 ms as
     * 02:05. Because it resumes from timeLeftMillis, a paused game continues where it stopped.
     */
    public void startCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        gameTimer = new CountDownTimer(timeLeftMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftMillis = millisUntilFinished;

                int minutes = (int) ((timeLeftMillis / 1000) / 60);
                int seconds = (int) ((timeLeftMillis / 1000) % 60);

                timerText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            }

            @Override
            public void onFinish() {
                // Running out of time ends the run. The saved state is cleared, so this game
                // cannot be restored, and the score dialog compares the current score with the
                // stored best.
                gameOver = true;
                timerText.setText("0");

                clearSavedState();

                new ScoreDialog(LeaderboardActivity.this, SettingsStore.getBestCountdownScore(LeaderboardActivity.this), score).show();
            }
        }.start();
    }

    /**
     * Shows the loaded interstitial only when one is ready and more than 80 seconds have passed
     * since the last one. The next level then starts from the ad's callbacks. Otherwise it ends
     * the game or starts the next level at once.
     */
    public void showAdThenNextLevel() {
        long currentTime = System.currentTimeMillis();
        if (interstitialAd != null && currentTime - lastAdTime > 80 * 1000) {
            // With sound disabled, the music stream is muted for the ad and its volume saved in
            // savedVolume for the callbacks to restore.
            if (!soundEnabled) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
            interstitialAd.show(this);

            lastAdTime = currentTime;
        } else {
            if (gameOver) {
                finishGame(true);
            } else {
                startLevel(null, false);

                // A new interstitial is requested only on this path. After one has been shown, the
                // reference is null until a level starts here.
                if (!adsRemoved && interstitialAd == null) {
                    loadInterstitialAd();
                }
            }
        }
    }

    /**
     * Won or failed board loads clear the saved game. A player leaving mid-game has the board
     * saved and sees a toast. Either way the game timer is stopped before the activity finishes,
     * so no tick runs on a finishing activity.
     */
    public void finishGame(boolean won) {
        if (won) {
            clearSavedState();
        } else {
            saveProgress(true);
            GameUtils.showToast(this, getResources().getString(R.string.progress_saved));
        }

        if (gameTimer != null) {
            gameTimer.cancel();
            gameTimer = null;
        }

        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle s) {
        // onCreate restores whenever savedInstanceState is non-null and does not read this key.
        s.putBoolean("key_should_restore", true);
        super.onSaveInstanceState(s);
    }

    @Override
    public void onBackPressed() {
        // Leaving with the back key works only while the game clock runs. During the countdown,
        // while paused or after a solve, back does nothing, since super is not called. The
        // on-screen back button routes here too.
        if (gameTimer != null) {
            finishGame(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leaderboard);

        typeface = GameUtils.loadTypeface(this);

        // On API 35 and higher the system bars are hidden and come back only briefly after a
        // swipe. Failures are ignored.
        if (Build.VERSION.SDK_INT >= 35) {
            try {
                WindowInsetsControllerCompat windowInsetsController =
                        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            } catch (Exception e) {}
        }

        gameOver = false;
        lastAdTime = System.currentTimeMillis();

        // The puzzle list must exist before any level is started, since loadRandomPuzzle reads it.
        loadPuzzleList();

        boolean shouldRestore = false;
        if (getIntent() != null && getIntent().hasExtra("shouldRestore")) {
            shouldRestore = getIntent().getBooleanExtra("shouldRestore", false);
        }

        // A recreated activity resumes in the paused state only when both stored level and time
        // are valid, i.e. not the -1 sentinels from clearSavedState. Otherwise it starts over.
        if (savedInstanceState != null) {
            int oldLevel = SettingsStore.getCountdownStateLevel(this);
            long oldTimeLeft = SettingsStore.getCountdownStateTime(this);

            if (oldLevel >= 0 && oldTimeLeft >= 0) {
                restoreGame(true);
            } else {
                startNewGame();
            }
        } else {
            // A fresh launch follows the shouldRestore intent extra and resumes straight into the
            // countdown rather than the pause dialog.
            if (shouldRestore) {
                restoreGame(false);
            } else {
                startNewGame();
            }
        }

        // Ads are set up after the game has started, so ad loading does not delay the first board.
        setupBannerAd();

        analytics = FirebaseAnalytics.getInstance(this);
    }

    private AdView bannerAd;

    /**
     * Releases the banner and both media players, then cancels both timers so neither can call
     * back into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        try {
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }
        } catch (Exception e) {
        }
        try {
            if (interstitialAd != null) {
                interstitialAd = null;
            }
        } catch (Exception e) {
        }
        try {
            if (winSound != null) {
                winSound.release();
                winSound = null;
            }
        } catch (Exception e) {
        }
        try {
            if (moveSound != null) {
                moveSound.release();
                moveSound = null;
            }
        } catch (Exception e) {
        }

        if (gameTimer != null) {
            gameTimer.cancel();
            gameTimer = null;
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pausing during play stops the clock and shows the pause dialog, which saves. Pausing
        // during the countdown cancels it instead and shows the same dialog with the pause button.
        if (gameTimer != null && !gameOver) {
            stopAndSave();
        } else if (countdownTimer != null && !gameOver) {
            countdownTimer.cancel();
            countdownTimer = null;

            pauseButton.setVisibility(View.VISIBLE);
            countdownOverlay.setVisibility(View.GONE);
            showPauseDialog();
        }

        super.onPause();
    }

    /**
     * The timer is cancelled before the dialog opens, so the save done by showPauseDialog stores
     * the frozen remaining time.
     */
    private void stopAndSave() {
        cancelGameTimer();
        showPauseDialog();
    }

    private void cancelGameTimer() {
        if (gameTimer != null) {
            gameTimer.cancel();
            gameTimer = null;
        }
    }

    @Override
    protected void onStop() {
        try {
            // Only the win sound is paused when the activity stops; the move sound is short and
            // restarted from zero on each swap.
            if (winSound != null && winSound.isPlaying()) {
                winSound.pause();
            }
        } catch (Exception e) {
        }

        super.onStop();
    }

    /**
     * Looks up the header, timer, score and board views, applies the typeface and tints, and wires
     * the back and pause buttons. Media players are created only when sound is enabled, which is
     * why every use checks winSound and moveSound for null. setupBoardSize runs last and sets the
     * tile sizes startLevel needs.
     */
    private void initViews() {
        boardLayout = findViewById(R.id.boardLayout);
        ImageView challengeImg = findViewById(R.id.challengeImg);
        TextView usernameText1 = findViewById(R.id.usernameText1);
        usernameText1.setTypeface(typeface);

        countdownOverlay = findViewById(R.id.countdownOverlay);
        countdownText = findViewById(R.id.countdownText);
        countdownText.setTypeface(typeface);

        challengeImg.setColorFilter(GameUtils.getColorCompat(this, R.color.color0));

        timerText = findViewById(R.id.timerText);
        scoreText = findViewById(R.id.scoreText);
        timerText.setTypeface(typeface);
        scoreText.setTypeface(typeface);

        ImageView backButton = findViewById(R.id.backButton);
        backButton.setColorFilter(GameUtils.getColorCompat(this, R.color.dark_blue));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pauseButton = findViewById(R.id.next);
        pauseButton.setColorFilter(GameUtils.getColorCompat(this, R.color.dark_blue));
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAndSave();
            }
        });

        soundEnabled = SettingsStore.isSound(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (soundEnabled) {
            winSound = MediaPlayer.create(this, R.raw.correct);
            moveSound = MediaPlayer.create(this, R.raw.dialog);
        }

        // The timer text is filled from timeLeftMillis at once, so it is correct during the
        // countdown before gameTimer ticks.
        int minutes = (int) ((timeLeftMillis / 1000) / 60);
        int seconds = (int) ((timeLeftMillis / 1000) % 60);

        timerText.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));

        setupBoardSize();
    }

    /**
     * Board of Cells indexed [column][row]; null after a failed load, in which case startLevel
     * returns early.
     */
    Cell[][] tileGrid;

    /**
     * Public entry that moves on from a solved level or a finished game through the ad gate in
     * showAdThenNextLevel.
     */
    public void onNextClicked() {
        showAdThenNextLevel();
    }
}
