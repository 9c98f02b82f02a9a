/*
 * Runs one round of a color-tile puzzle built from intent extras: a grid size, four colors and a
 * fixed-cell string become a shuffled grid of Cell objects. Each Cell is shown as a tile view
 * whose tag holds its current column and row and its target. Touches drag, drop or tap-select
 * movable tiles, and each swap exchanges two tags and calls checkSolved, which ends the round once
 * every tag sits at its target and stores the result through Room on a background thread. Around
 * the board it manages sound, a banner, an exit interstitial, rewarded hints and a billing
 * listener for ad removal.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import app.levels.db.Creative;
import app.levels.db.CreativeDao;
import app.levels.db.UserLevel;
import app.levels.db.UserLevelDao;

import app.dialog.BoardPreviewDialog;
import app.dialog.ExitDialog;
import app.dialog.GameMenuDialog;
import app.dialog.RewardedAdDialog;

import app.puzzle.util.Cell;
import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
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
import androidx.room.Room;

import com.android.billingclient.api.Purchase;
import com.calvofen.puzzle.i.love.hue.blendoku.game.database.AppDatabase;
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

import billing.BillingManager;

public class PlayCreativeActivity extends AppCompatActivity {

    /**
     * The tile picked by a tap and waiting for a second tap to swap with; null when nothing is
     * picked, and its imgTileSelected overlay is visible only while it is held here.
     */
    private View selectedView = null;

    /**
     * Pixel size of one grid slot, set in layoutBoard; a tile's position is always its column or
     * row times these values.
     */
    int cellWidth, cellHeight;
    /**
     * Grid returned by GameUtils; its first index is used as the column count and its second as
     * the row count for sizing and for the drag limits.
     */
    Cell[][] cells;
    RelativeLayout board;
    boolean isMine;
    /**
     * moveCount counts completed swaps in this round; targetMoves comes from the "move" extra and
     * is -1 when none was passed.
     */
    int moveCount, targetMoves, color1, color2, color3, color4, gridWidth, gridHeight;
    String fixedCells, creativeName, levelId, uploadId;
    int creativeId;
    TextView moveCounter;
    /**
     * Distance from the finger to the dragged tile's top-left corner, stored on ACTION_DOWN so
     * that ACTION_MOVE keeps the tile under the same point of the finger.
     */
    private int touchOffsetX, touchOffsetY;
    /**
     * Position of the dragged tile when the touch began; findNearestSlot measures the tile's own
     * slot from here, because the tile itself has moved away from it.
     */
    private int startViewX, startViewY;
    /**
     * Raw screen coordinates at touch down and touch up, compared by GameUtils.isTap together with
     * the elapsed time to tell a tap from a drag.
     */
    private float downRawX, downRawY, lastRawX, lastRawY;

    /**
     * Music stream volume saved before a muted interstitial, so that the ad callbacks can put it
     * back.
     */
    int savedVolume = 0;
    MediaPlayer swapSound, bgMusic;
    Typeface typeface;
    LinearLayout completeLayout, resultLayout;
    AudioManager audioManager;
    /**
     * levelSaved is filled by a background query in onCreate and tells checkSolved whether this
     * level already has a stored record.
     */
    boolean soundOn, adsRemoved, levelSaved;
    BillingManager billingManager;
    AlphaAnimation blinkAnimation;
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    /**
     * True while a rewarded ad is on screen; onBackPressed ignores the back key during that time.
     */
    private boolean adShowing;
    int rewardType; //0 for save, 1 for blink
    /**
     * Set once a rewarded save is earned and never reset in this activity, so onSaveClicked stops
     * offering the ad after that.
     */
    boolean rewardEarned;

    private UserLevelDao levelDao;
    private CreativeDao creativeDao;
    private AppDatabase database;
    private FirebaseAnalytics analytics;
    int[][] colorGrid;

    /**
     * Builds one tile for a cell. Both color layers get the cell's color. Fixed cells show the
     * lock icon and get no touch listener, so they can never be picked up. Movable cells get the
     * drag and tap handler below. The cell becomes the view's tag, which every later step reads,
     * and replaces, to learn where the tile is and where it belongs.
     */
    private View createTileView(final Cell cell) {
        final View newView = getLayoutInflater().inflate(R.layout.layout_single_color_tile, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
        newView.setLayoutParams(lp);
        RelativeLayout fg = newView.findViewById(R.id.rlMainColor);
        fg.setBackgroundColor(Color.parseColor(cell.getColorHex()));
        RelativeLayout bg = newView.findViewById(R.id.rlSubColor);
        bg.setBackgroundColor(Color.parseColor(cell.getColorHex()));
        ImageView imgLock = newView.findViewById(R.id.imgLock);
        imgLock.setAlpha(0.45f);

        if (cell.isFixed())
            imgLock.setVisibility(View.VISIBLE);
        else {
            imgLock.setVisibility(View.GONE);
            newView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(final View view, MotionEvent event) {
                    // Once the result panel is visible the board is frozen; the touch is consumed
                    // so nothing moves after the round is solved.
                    if (resultLayout.getVisibility() == View.VISIBLE) {
                        return true;
                    }
                    // Raw screen coordinates are used so the readings do not shift as the tile
                    // moves under the finger.
                    final int X = (int) event.getRawX();
                    final int Y = (int) event.getRawY();
                    int _xDelta, _yDelta;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            stopBlink();
                            // Removing and re-adding the tile makes it the last child, so it draws
                            // above the others while it is dragged; this also changes child
                            // indices, which findNearestSlot reads again on ACTION_UP.
                            board.removeView(newView);
                            board.addView(newView);
                            // Offset of the finger inside the tile. For example, touching at raw x
                            // 530 on a tile at x 400 stores 130, and a later move to 700 places
                            // the tile at 570.
                            touchOffsetX = X - (int) view.getX();
                            touchOffsetY = Y - (int) view.getY();
                            startViewX = (int) view.getX();
                            startViewY = (int) view.getY();
                            downRawX = event.getRawX();
                            downRawY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                            //find nearest occupied rectangle
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                            // Length of the gesture since touch down, one of the inputs to the tap
                            // test.
                            long elapsed = event.getEventTime() - event.getDownTime();
                            boolean isTap = GameUtils.isTap(PlayCreativeActivity.this, downRawX, lastRawX,
                                    downRawY, lastRawY, elapsed);
                            Cell myTag = (Cell) view.getTag();
                            // -1 means the tile is still nearest its own starting slot, so no drop
                            // swap happens; any other value is the board child index of the tile
                            // it was dropped onto.
                            int index = findNearestSlot(newView, myTag.getCol(), myTag.getRow(), startViewX, startViewY);
                            if (index == -1) { //nothing to swap
                                // The tile is animated back to its own grid position, column times
                                // cellWidth and row times cellHeight.
                                animateTile(view, (int) view.getX(), cellWidth * myTag.getCol(), (int) view.getY(), cellHeight * myTag.getRow(), true, false);
                                // A tap, or any release while another tile is selected, takes the
                                // select-and-swap path; a short drag back home with nothing
                                // selected only snaps the tile back.
                                if (isTap || selectedView != null) {
                                    if (selectedView == null) {
                                        selectedView = view;
                                        selectedView.findViewById(R.id.imgTileSelected).setVisibility(View.VISIBLE);
                                    } else if (selectedView == view) {
                                        selectedView.findViewById(R.id.imgTileSelected).setVisibility(View.GONE);
                                        selectedView = null;
                                    } else {
                                        // Second tap on a different tile: the two tiles trade
                                        // places, and this counts as one move.
                                        moveCount++;
                                        moveCounter.setText(moveCount + "");

                                        Cell selectedTag = (Cell) selectedView.getTag();
                                        // Only the first of the two animations plays the swap
                                        // sound, so one swap makes one sound.
                                        animateTile(view, (int) view.getX(), cellWidth * selectedTag.getCol(), (int) view.getY(), cellHeight * selectedTag.getRow(), true, true);
                                        animateTile(selectedView, (int) selectedView.getX(), cellWidth * myTag.getCol(), (int) selectedView.getY(), cellHeight * myTag.getRow(), true, false);

                                        // Tags are rebuilt rather than edited: each tile keeps its
                                        // own color, fixed flag and target but takes the other's
                                        // column and row. Example: tile A at (1,2) and tile B at
                                        // (3,0) end as A at (3,0) and B at (1,2).
                                        view.setTag(new Cell(selectedTag.getCol(), selectedTag.getRow(), myTag.getColorHex(), myTag.isFixed(), myTag.getTargetCol(), myTag.getTargetRow()));
                                        selectedView.setTag(new Cell(myTag.getCol(), myTag.getRow(), selectedTag.getColorHex(), selectedTag.isFixed(), selectedTag.getTargetCol(), selectedTag.getTargetRow()));

                                        //check if solved
                                        checkSolved();
                                        selectedView.findViewById(R.id.imgTileSelected).setVisibility(View.GONE);
                                        selectedView = null;
                                    }

                                }
                            } else {  //swap
                                // A drop onto another tile cancels any pending tap selection
                                // before the drop is handled.
                                if (selectedView != null) {
                                    selectedView.findViewById(R.id.imgTileSelected).setVisibility(View.GONE);
                                    selectedView = null;
                                }
                                // The index comes from the same child list the search just walked,
                                // so this is the tile nearest the drop point.
                                View slot = board.getChildAt(index);
                                Cell slotTag = (Cell) slot.getTag();
                                //check if locked first
                                if (slotTag.isFixed()) {
                                    animateTile(view, (int) view.getX(), cellWidth * myTag.getCol(), (int) view.getY(), cellHeight * myTag.getRow(), true, false);
                                } else {
                                    moveCount++;
                                    moveCounter.setText(moveCount + "");
                                    animateTile(view, (int) view.getX(), cellWidth * slotTag.getCol(), (int) view.getY(), cellHeight * slotTag.getRow(), true, true);
                                    animateTile(slot, (int) slot.getX(), cellWidth * myTag.getCol(), (int) slot.getY(), cellHeight * myTag.getRow(), true, false);

                                    view.setTag(new Cell(slotTag.getCol(), slotTag.getRow(), myTag.getColorHex(), myTag.isFixed(), myTag.getTargetCol(), myTag.getTargetRow()));
                                    slot.setTag(new Cell(myTag.getCol(), myTag.getRow(), slotTag.getColorHex(), slotTag.isFixed(), slotTag.getTargetCol(), slotTag.getTargetRow()));

                                    //check if solved
                                    checkSolved();
                                }
                            }

                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The new position is the finger minus the stored offset, clamped so
                            // the tile stays inside the grid. Example: with 5 columns of 200 px, x
                            // is kept between 0 and 800, the left edge of the last column.
                            _xDelta = X - touchOffsetX;
                            _yDelta = Y - touchOffsetY;
                            if (_xDelta < 0) _xDelta = 0;
                            if (_yDelta < 0) _yDelta = 0;
                            if (_xDelta > ((cells.length - 1) * cellWidth))
                                _xDelta = (cells.length - 1) * cellWidth;
                            if (_yDelta > ((cells[0].length - 1) * cellHeight))
                                _yDelta = (cells[0].length - 1) * cellHeight;
                            view.setX(_xDelta);
                            view.setY(_yDelta);
                            break;
                    }
                    // Returning true for every event keeps the whole gesture, including MOVE and
                    // UP, coming to this listener.
                    return true;
                }
            });
        }
        newView.setTag(cell);
        return newView;
    }

    /**
     * Finds which board child a released tile is nearest by Manhattan distance on halved pixel
     * coordinates. The tile's own child is the one whose tag matches col and row, and it is
     * measured from the start position, where its slot lies. Returns -1 when that home slot is the
     * strict nearest, otherwise the nearest other tile's index. Example: cellWidth 200, tile
     * started at (0,0) and released at (150,10): home gives 75+5=80, the tile at (200,0) gives
     * 25+5=30, so that tile's index is returned.
     */
    private int findNearestSlot(View myView, int col, int row, int startX, int startY) {
        int index = -1;
        boolean isWithPrimarySlot = false;
        // The start value is larger than any on-screen distance, so the first child always becomes
        // the first candidate.
        int shortestDistance = 999999999;

        int myX = ((int) myView.getX()) / 2;
        int myY = ((int) myView.getY()) / 2;

        for (int i = 0; i < board.getChildCount(); i++) {
            View currentView = board.getChildAt(i);
            Cell cell = (Cell) currentView.getTag();
            if (col == cell.getCol() && row == cell.getRow()) { //check expected slot

                int slotX = startX / 2;
                int slotY = startY / 2;
                //myView should be in the slot if user did not swap and if myView go back to slot
                if (Math.abs(slotX - myX) + Math.abs(slotY - myY) < shortestDistance) {
                    isWithPrimarySlot = true;
                    shortestDistance = Math.abs(slotX - myX) + Math.abs(slotY - myY);
                    index = i;
                }
            } else { //check for other slots
                int currentViewX = ((int) currentView.getX()) / 2;
                int currentViewY = ((int) currentView.getY()) / 2;

                // The strict comparison keeps the earlier child on a tie; a later non-home child
                // that is strictly closer clears the home flag.
                if (Math.abs(currentViewX - myX) + Math.abs(currentViewY - myY) < shortestDistance) {
                    shortestDistance = Math.abs(currentViewX - myX) + Math.abs(currentViewY - myY);
                    index = i;
                    isWithPrimarySlot = false;
                }
            }
        }
        if (isWithPrimarySlot) return -1;
        else return index;
    }

    /**
     * Cancels the hint blink. blinkAnimation is only created for levels that are not isMine, so
     * for isMine boards the call throws and the empty catch ignores it.
     */
    private void stopBlink() {
        try {
            blinkAnimation.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Sizes the board from the screen: the full width, and 90 percent of the height left after
     * reserving 125 dp at the top. Cell size is the integer share per column and row, so remainder
     * pixels stay unused. Example: if 125 dp is 375 px on a 1080 by 2400 screen, the height is
     * 1822, and 6 columns by 9 rows give cells of 180 by 202. It must run before populateBoard,
     * which places tiles using these sizes.
     */
    private void layoutBoard() {
        //Detect the height/width of the screen
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        int screenTop = 125;
        int margin = 0;
        int constraintWidth = (int) ((width - margin) * 1.0);
        int constraintHeight = (int) (((height - GameUtils.dpToPx(this, screenTop))) * 0.90);

        board.getLayoutParams().height = constraintHeight;
        board.getLayoutParams().width = constraintWidth;

        cellWidth = constraintWidth / cells.length;
        cellHeight = constraintHeight / cells[0].length;

        View background = new View(this);
        // The dark backing covers exactly the cells' total area, columns times cellWidth by rows
        // times cellHeight, rather than the whole board size.
        background.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth * cells.length,
                cellHeight * cells[0].length));
        background.setBackgroundColor(Color.parseColor("#222222"));
        ((RelativeLayout) findViewById(R.id.rlRoot)).addView(background);

    }

    /**
     * Opens the preview dialog with the level definition this activity was started with: grid
     * size, fixed-cell string and the four colors, not the current tile arrangement.
     */
    private void requestSave() {
        BoardPreviewDialog dialog = new BoardPreviewDialog(this, gridWidth, gridHeight, fixedCells, color1, color2, color3, color4);
        dialog.show();
    }

    /**
     * Blinks one tile that is not at its target. The search starts at a random child index and
     * wraps around, so repeated hints can point at different tiles. Example with 10 children and
     * start 7: children 7 to 9 are checked, then 0 to 6. If every tile is in place, nothing
     * blinks. nextInt needs a positive bound, so the board must have children.
     */
    private void blinkUnsolved() {
        int index = new Random().nextInt(board.getChildCount());
        int i;

        for (i = index; i < board.getChildCount(); i++) {
            View child = board.getChildAt(i);
            Cell tag = (Cell) child.getTag();

            if (tag.getCol() != tag.getTargetCol() || tag.getRow() != tag.getTargetRow()) { //unsolved
                View bg = child.findViewById(R.id.rlMainColor);
                // The animation runs on the tile's main color layer and keeps repeating until
                // stopBlink cancels it on the next touch, on opening the menu or on pause.
                bg.startAnimation(blinkAnimation);
                return;
            }
        }

        for (i = 0; i < index; i++) {
            View child = board.getChildAt(i);
            Cell tag = (Cell) child.getTag();

            if (tag.getCol() != tag.getTargetCol() || tag.getRow() != tag.getTargetRow()) { //unsolved
                View bg = child.findViewById(R.id.rlMainColor);
                bg.startAnimation(blinkAnimation);
                break;
            }
        }
    }

    /**
     * Counts the tiles whose tag position differs from their target; only a count of zero ends the
     * round. It runs right after the tags are swapped, so it sees the new positions even while the
     * move animations are still playing.
     */
    private void checkSolved() {
        int unsolved = 0;
        for (int i = 0; i < board.getChildCount(); i++) {
            View child = board.getChildAt(i);
            Cell tag = (Cell) child.getTag();

            if (tag.getCol() != tag.getTargetCol() || tag.getRow() != tag.getTargetRow()) //unsolved
                unsolved++;
        }

        if (unsolved == 0) {
            // For played levels a record is written the first time the level is solved, or again
            // when a target move count exists and this solve beats it, for example 14 moves
            // against a target of 16. The write runs off the main thread because Room rejects
            // database work there by default.
            if (!isMine) {
                boolean gotNewTarget = false;
                if (targetMoves != -1) {
                    if (targetMoves > moveCount) {
                        gotNewTarget = true;
                    }
                }

                if (!levelSaved || gotNewTarget) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            levelDao.insert(new UserLevel(levelId, moveCount));
                        }
                    }).start();
                }
            } else {
                // For isMine boards the creative is stored with its id, four colors, grid size,
                // fixed cells and name, plus the value 1 and the upload id.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Creative creative = new Creative(creativeId, color1, color2, color3, color4, gridWidth, gridHeight, fixedCells, creativeName, 1, uploadId);
                        creativeDao.insertAndReturnId(creative);
                    }
                }).start();
            }

            // Background music starts only on completion, at half volume; the player is null when
            // sound is off.
            if (bgMusic != null) {
                bgMusic.setVolume(0.5f, 0.5f);
                bgMusic.start();
            }

            GameUtils.performHaptic(completeLayout);
            // Hiding completeLayout also marks the round as finished for onBackPressed, which then
            // leaves through exitWithAd.
            completeLayout.setVisibility(View.GONE);
            Handler mainHandler = new Handler(Looper.getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    resultLayout.setVisibility(View.VISIBLE);
                    Animation bounce = AnimationUtils.loadAnimation(PlayCreativeActivity.this, R.anim.bounce_in);
                    resultLayout.startAnimation(bounce);
                }
            };
            // The result panel appears one second after solving, and once it is visible it blocks
            // further touches on the tiles.
            mainHandler.postDelayed(myRunnable, 1000);

            fadeOutSolved();
        }
    }

    /**
     * Adds one tile per cell and places it at once, without animation or sound, at the pixel
     * position of the cell's own column and row. The loop order, with the inner index running
     * backwards, only decides child order, which sets the drawing order and the order in which
     * findNearestSlot and blinkUnsolved scan.
     */
    private void populateBoard() {
        for (int y = 0; y < cells.length; y++) {
            for (int x = cells[0].length - 1; x >= 0; x--) {
                final View newView = createTileView(cells[y][x]);
                board.addView(newView);
                animateTile(newView, 0, cellWidth * cells[y][x].getCol(), 0, cellHeight * cells[y][x].getRow(), false, false);
            }
        }
    }

    /**
     * Moves a tile to a pixel position, optionally restarting the swap sound. With animate set,
     * both translations run together with the animator's default duration; otherwise the position
     * is set directly.
     */
    private void animateTile(View view, int fromX, int toX, int fromY, int toY, boolean animate, boolean playSound) {
        if (playSound) {
            if (swapSound != null) {
                // Seeking to 0 makes each swap play the sound from its beginning, even if the
                // previous play has not ended.
                swapSound.seekTo(0);
                swapSound.start();
            }
        }
        if (animate) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(view, "translationX", fromX, toX),
                    ObjectAnimator.ofFloat(view, "translationY", fromY, toY));
            animatorSet.start();
            return;
        }
        view.setX(toX);
        view.setY(toY);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_play);

        typeface = GameUtils.loadTypeface(this);

        board = findViewById(R.id.rlBoard);

        // The "width" extra is required; without it the activity closes before any layout. Other
        // missing extras fall back to 0, -1, true or null.
        if (getIntent() != null && getIntent().hasExtra("width")) {
            gridWidth = getIntent().getIntExtra("width", 0);
            gridHeight = getIntent().getIntExtra("height", 0);
            color1 = getIntent().getIntExtra("color1", 0);
            color2 = getIntent().getIntExtra("color2", 0);
            color3 = getIntent().getIntExtra("color3", 0);
            color4 = getIntent().getIntExtra("color4", 0);
            fixedCells = getIntent().getStringExtra("fixed");
            isMine = getIntent().getBooleanExtra("isMine", true);
            targetMoves = getIntent().getIntExtra("move", -1);
            levelId = getIntent().getStringExtra("levelid");
            creativeId = getIntent().getIntExtra("cid", -1);
            creativeName = getIntent().getStringExtra("name");
            uploadId = getIntent().getStringExtra("uploadid");
            colorGrid = new int[gridWidth][gridHeight];
            cells = new Cell[gridWidth][gridHeight];

            // Colors are passed to GameUtils as hex strings; the grid it returns decides
            // cells.length and cells[0].length, which all sizing reads.
            cells = GameUtils.createShuffledBoardFromStrings(this, gridHeight, gridWidth, GameUtils.formatHexColor(color1), GameUtils.formatHexColor(color2), GameUtils.formatHexColor(color3), GameUtils.formatHexColor(color4), fixedCells);
        } else {
            finish();
            return;
        }

        // Layout must come before population because tile positions use cellWidth and cellHeight;
        // a failure in either is reported to Crashlytics and closes the activity.
        try {
            layoutBoard();
            populateBoard();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            finish();
            return;
        }

        // On API 35 and above the status and navigation bars are hidden, and they come back
        // briefly on a swipe.
        if (Build.VERSION.SDK_INT >= 35) {
            try {
                final WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                // Configure the behavior of the hidden system bars
                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                // Hide both the status bar and the navigation bar
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            } catch (Exception e) {
            }
        }

        // adsRemoved starts from the stored setting; the purchase listener can change it later.
        adsRemoved = SettingsStore.isBoughtRemoveAd(this);
        adShowing = false;

        levelSaved = false;
        // The database is closed in onDestroy.
        database = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "color-puzzle-database").build();
        if (!isMine) {
            levelDao = database.userLevelDao();

            // The lookup runs on its own thread, and levelSaved stays false until it returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (levelDao.findByLevelId(levelId) == null) {
                        levelSaved = false;
                    } else {
                        levelSaved = true;
                    }
                }
            }).start();
        } else {
            creativeDao = database.creativeDao();
        }

        findViewById(R.id.glView).setVisibility(View.INVISIBLE);

        TextView tvMoveCount = findViewById(R.id.tvMoveCount);
        TextView tvMoveLabel = findViewById(R.id.tvMoveLabel);
        TextView tvWon = findViewById(R.id.tvWon);
        moveCounter = findViewById(R.id.tvMove);
        tvMoveCount.setTypeface(typeface);
        tvMoveLabel.setTypeface(typeface);
        tvWon.setTypeface(typeface);
        moveCounter.setTypeface(typeface);
        moveCount = 0;

        ImageView imgBack = findViewById(R.id.imgBack);
        ImageView imgSave = findViewById(R.id.imgSave);
        ImageView imgShare = findViewById(R.id.imgShare);

        imgBack.setColorFilter(GameUtils.getColorCompat(this, R.color.gameButtonIcon));
        imgShare.setColorFilter(GameUtils.getColorCompat(this, R.color.gameButtonIcon));
        imgSave.setColorFilter(GameUtils.getColorCompat(this, R.color.gameButtonIcon));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout llShare = findViewById(R.id.llShare);
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The board's drawing cache gives the bitmap that is shared; caching is switched
                // off again after the share call.
                board.setDrawingCacheEnabled(true);
                Bitmap bitmap = board.getDrawingCache();
                GameUtils.shareBitmap(PlayCreativeActivity.this, bitmap);
                board.setDrawingCacheEnabled(false);
            }
        });

        soundOn = SettingsStore.isSound(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Both players exist only when sound is on; every use checks them for null.
        if (soundOn) {
            bgMusic = MediaPlayer.create(this, R.raw.bgm);
            swapSound = MediaPlayer.create(this, R.raw.select);
        }

        completeLayout = findViewById(R.id.llSolved);

        resultLayout = findViewById(R.id.llStats);
        resultLayout.setVisibility(View.GONE);
        TextView tvNext = findViewById(R.id.tvNext);
        tvNext.setTypeface(typeface);

        TextView tvHome = findViewById(R.id.tvHome);
        tvHome.setTypeface(typeface);

        ImageView imgHome = findViewById(R.id.imgHome);
        imgHome.setColorFilter(GameUtils.getColorCompat(this, R.color.black));

        RelativeLayout rlHome = findViewById(R.id.rlHome);
        rlHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAd();
            }
        });
        bannerAd = findViewById(R.id.adViewBanner);
        // The banner loads unless ad removal was bought; if loading throws, the banner is hidden,
        // destroyed and cleared, so onDestroy skips it.
        if (!adsRemoved) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAd.loadAd(adRequest);
            } catch (Throwable e) {
                bannerAd.setVisibility(View.GONE);
                bannerAd.destroy();
                bannerAd = null;
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        rewardEarned = false;
        rewardType = 0;

        // Rewarded ads, the hint blink and billing are set up only for levels that are not isMine,
        // so those fields stay null for isMine boards.
        if (!isMine) {
            if (!adsRemoved)
                loadRewardedAd();

            // Fades the tile in over one second, then back, again and again until it is cancelled.
            blinkAnimation = new AlphaAnimation(0.0f, 1.0f); // Change alpha from invisible to fully visible
            blinkAnimation.setDuration(1000); // duration - one second
            blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
            blinkAnimation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end

            //billing manager
            PurchaseHandler purchaseHandler = new PurchaseHandler();
            billingManager = new BillingManager(this, purchaseHandler);
        }

        if (!adsRemoved) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                // The interstitial is shown only on exit; its dismiss and show-failure callbacks
                // both put back the muted volume when needed and then finish the activity.
                InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd mInterstitialAd) {
                                interstitialAd = mInterstitialAd;
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        GameUtils.logDebug("The ad was dismissed.");
                                        if (!soundOn)
                                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                                        finish();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        GameUtils.logDebug("The ad failed to show.");
                                        if (!soundOn)
                                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                                        finish();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Clearing the reference once the ad is showing keeps the
                                        // same interstitial from being shown twice.
                                        interstitialAd = null;
                                        GameUtils.logDebug("The ad was shown.");
                                    }
                                });
                                GameUtils.logDebug("onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                GameUtils.logDebug(loadAdError.getMessage());
                                // With no interstitial loaded, showInterstitialAndFinish simply
                                // finishes.
                                interstitialAd = null;
                            }
                        });
            } catch (Throwable e) {
                interstitialAd = null;
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        //setup menu
        LinearLayout llMenu = findViewById(R.id.llMenu);
        llMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the menu clears any pending tap selection. For isMine boards the button
                // goes straight to the save preview.
                if (selectedView != null) {
                    selectedView.findViewById(R.id.imgTileSelected).setVisibility(View.GONE);
                    selectedView = null;
                }

                if (isMine) {
                    requestSave();
                    return;
                }

                stopBlink();
                GameMenuDialog dialog = new GameMenuDialog(PlayCreativeActivity.this);
                dialog.show();
            }
        });

        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        // Releases each resource in its own try block so that a failure in one step does not skip
        // the rest; the media players, the database and the billing manager are released here.
        try {
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }
        } catch (Exception e) {
        }

        try {
            if (rewardedAd != null) {
                rewardedAd = null;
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
            if (bgMusic != null) {
                bgMusic.release();
                bgMusic = null;
            }
        } catch (Exception e) {
        }

        try {
            if (swapSound != null) {
                swapSound.release();
                swapSound = null;
            }
        } catch (Exception e) {
        }

        try {
            database.close();
        } catch (Exception e) {
        }

        if (billingManager != null) {
            billingManager.destroy();
        }

        super.onDestroy();
    }

    /**
     * Used by the home button and by back after solving.
     */
    private void exitWithAd() {
        showInterstitialAndFinish();
    }

    /**
     * Loads one rewarded ad. After it is dismissed or fails to show, the reference is cleared and
     * a new load starts, so a fresh ad can be ready for the next hint; adShowing is true only
     * while it is displayed.
     */
    private void loadRewardedAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID",
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            GameUtils.logDebug(loadAdError.getMessage());
                            rewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            rewardedAd = ad;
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
                                    adShowing = true;
                                    GameUtils.logDebug("Ad was shown.");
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

    /**
     * On completion the lock icons of fixed tiles fade out over 1.3 seconds; fillAfter keeps them
     * invisible afterwards, and one animation instance drives all of them together.
     */
    private void fadeOutSolved() {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(1300);
        fadeOut.setFillAfter(true);

        for (int i = 0; i < board.getChildCount(); i++) {
            View child = board.getChildAt(i);
            Cell tag = (Cell) child.getTag();
            ImageView imgLock = child.findViewById(R.id.imgLock);

            if (tag.isFixed()) //fade out the lock icon
                imgLock.startAnimation(fadeOut);
        }
    }

    /**
     * The first hint is free and sets the hint-seen flag shared with onBlinkClicked. After that,
     * the rewarded offer appears only when an ad is loaded; with no ad, the save is given anyway.
     * Once one rewarded save is earned, rewardEarned stays true for this activity, so later saves
     * skip the offer.
     */
    public void onSaveClicked() {
        if (adsRemoved) {
            requestSave();
        } else {
            if (!SettingsStore.isHasSeenHint(this)) {
                requestSave();
                SettingsStore.setHasSeenHint(this, true);
            } else {
                // The 0 passed to the dialog marks this offer as a save reward.
                if (rewardedAd != null && !rewardEarned) {
                    RewardedAdDialog dialog = new RewardedAdDialog(this, 0);
                    dialog.show();
                } else {
                    requestSave();
                }
            }
        }
    }

    /**
     * Same gating as onSaveClicked but with no earned flag: after the first free hint, each blink
     * offers the rewarded dialog with type 1 whenever an ad is loaded, and blinks directly
     * otherwise.
     */
    public void onBlinkClicked() {
        if (adsRemoved) {
            blinkUnsolved();
        } else {
            if (!SettingsStore.isHasSeenHint(this)) {
                blinkUnsolved();
                SettingsStore.setHasSeenHint(this, true);
            } else {
                if (rewardedAd != null) {
                    RewardedAdDialog dialog = new RewardedAdDialog(this, 1);
                    dialog.show();
                } else {
                    blinkUnsolved();
                }
            }
        }
    }

    /**
     * With sound off, the music stream volume is saved and set to zero before the ad shows, and
     * the ad callbacks put it back. Finishing happens in those callbacks, so without a loaded ad
     * the activity finishes right away.
     */
    public void showInterstitialAndFinish() {
        if (interstitialAd != null) {
            if (!soundOn) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
            interstitialAd.show(this);
        } else {
            finish();
        }
    }

    /**
     * Stores the type in a field because the reward listener reads it later: type 0 marks the save
     * reward as earned and opens the preview, and any other value blinks a hint. Nothing happens
     * if no ad is loaded.
     */
    public void showRewardedAd(int type) {
        rewardType = type;
        if (rewardedAd != null) {
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    if (rewardType == 0) {
                        rewardEarned = true;
                        requestSave();
                    } else {
                        blinkUnsolved();
                    }
                    adShowing = false;
                    GameUtils.logDebug("The user earned the reward.");
                }
            });
        }
    }

    /**
     * Shows a toast and stops if ads are already removed or billing is unavailable, meaning no
     * manager or a connection state of -1 or lower; otherwise starts the purchase flow for the
     * "remove_ads" product.
     */
    public void purchaseRemoveAds() {
        if (adsRemoved) {
            GameUtils.showToast(this, getResources().getString(R.string.menu_ad_bought));
            return;
        }
        if (billingManager == null || billingManager.getConnectionState() <= -1) {
            GameUtils.showToast(this, getResources().getString(R.string.err_google_service));
        } else {
            billingManager.launchPurchaseFlow("remove_ads");
        }
    }

    /**
     * Back is ignored while a rewarded ad shows. After solving, when completeLayout is hidden,
     * back leaves through the interstitial; during play it asks for confirmation once at least one
     * move was made, and leaves directly otherwise.
     */
    @Override
    public void onBackPressed() {
        if (adShowing) return;
        if (completeLayout.getVisibility() == View.GONE)
            exitWithAd();
        else {
            if (moveCount > 0) {
                ExitDialog dialog = new ExitDialog(this, true);
                dialog.show();
            } else
                super.onBackPressed();
        }
    }

    /**
     * Stops any hint blink when the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        stopBlink();
        super.onPause();
    }

    /**
     * Purchases are queried again on return, but only when the billing manager reports connection
     * state 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (billingManager != null) {
            if (billingManager.getConnectionState() == 0)
                billingManager.queryPurchases();
        }
    }

    /**
     * Pauses background music if it is playing.
     */
    @Override
    protected void onStop() {
        try {
            if (bgMusic != null && bgMusic.isPlaying()) {
                bgMusic.pause();
            }
        } catch (Exception e) {
        }

        super.onStop();
    }


    /**
     * Receives billing callbacks; only purchase updates are acted on.
     */
    private class PurchaseHandler implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingSetupFinished() {

        }

        /**
         * Works out ad removal again from the full purchase list: the flag is reset, set again if
         * any purchase includes the "remove_ads" product, and then saved, so an empty list stores
         * false. Matching purchases that are not yet acknowledged get acknowledged; the break only
         * leaves the product loop of that one purchase.
         */
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            adsRemoved = false;
            for (Purchase purchase : purchases) {
                List<String> skus = purchase.getSkus();
                for (String sku : skus) {
                    if (sku.equals("remove_ads")) {
                        Log.d("BillingManager", "Premium. Has bought remove ads");
                        adsRemoved = true;
                        try {
                            if (!purchase.isAcknowledged()) {
                                billingManager.acknowledgePurchase(purchase);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }
                }
            }

            SettingsStore.setBoughtRemoveAd(PlayCreativeActivity.this, adsRemoved);

        }
    }
}
