/*
 * Runs one color-sorting puzzle level: it builds a grid of Cell tiles as child views of
 * boardLayout, lets the player swap movable tiles by dragging one onto another or by tapping two
 * in turn, counts the swaps and checks after each one whether every tile sits on its target cell.
 * The live state of the board is the Cell stored as each tile view's tag; the board array only
 * seeds the first layout and gives the grid's width and height. On a win it records the move count
 * in a Room table on a background thread and shows a summary panel. It also loads banner,
 * interstitial and rewarded ads, gated on the level and a stored ads-removed flag, and a billing
 * listener can change that flag.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import app.levels.db.LevelDao;
import app.levels.db.Level;

import app.dialog.TipDialog;
import app.dialog.ExitDialog;
import app.dialog.RewardedAdDialog;
import app.dialog.LevelResultDialog;
import app.dialog.LevelPreviewDialog;
import app.dialog.GameMenuDialog;

import app.puzzle.util.Cell;
import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import store.JsonStore;
import billing.BillingManager;

public class GameActivity extends AppCompatActivity {

    /**
     * Holds one child view per grid cell. Child indices matter: findSwapTarget returns one, and
     * touching a tile moves it to the last index.
     */
    RelativeLayout boardLayout;
    /**
     * Pixel size of one cell, set by layoutBoard; a grid coordinate times this size gives a tile's
     * pixel position.
     */
    int tileWidth;
    int tileHeight;
    /**
     * Comes from the "level" intent extra or from saved state. It gates the tutorial (0), the
     * interstitial (2 and up), the banner, rewarded ads and ad offers (3 and up), and the result
     * upload (745 and up).
     */
    int level;
    int heartCount;
    /**
     * Goes up by one for each completed swap, whether made by dragging or by tapping; drops that
     * snap back do not count.
     */
    int moveCount;
    /**
     * Comes from the "move" extra, which defaults to -1; checkWin treats -1 as having no earlier
     * count to beat.
     */
    int targetMoves;
    /**
     * Indexed [x][y], so board.length is the number of columns and board[0].length the number of
     * rows.
     */
    Cell[][] board;
    Typeface typeface;
    TextView moveCountView;
    MediaPlayer moveSound;
    MediaPlayer clickSound;
    boolean soundEnabled;
    AudioManager audioManager;
    /**
     * Music-stream volume saved before an interstitial is shown muted, and put back when that ad
     * is dismissed or fails to show.
     */
    int savedVolume = 0;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    LinearLayout winLayout;
    LinearLayout solvedLayout;
    AlphaAnimation blinkAnimation;
    /**
     * The tile picked by a first tap; a tap on a different movable tile swaps the two, and a
     * second tap on the same tile clears the pick.
     */
    private View selectedView = null;
    /**
     * Written by the lookup thread started in onCreate and read by checkWin on the main thread, so
     * a win that comes before the lookup ends still sees false.
     */
    boolean levelSaved;
    private AppDatabase database;
    private LevelDao levelDao;
    BillingManager billingManager;
    private AdView bannerAdView;
    boolean rewardEarned;
    /**
     * 0 asks for the next-level reward and any other value asks for a hint, as showRewardedAd
     * reads it.
     */
    int rewardAction;
    /**
     * True only while a rewarded ad is on screen; onBackPressed ignores the back key during that
     * time.
     */
    private boolean adShowing;
    boolean adsRemoved = false;
    private FirebaseAnalytics analytics;
    private JsonStore resultStore;
    private int touchOffsetX; // Distance from touch to view's left edge
    private int touchOffsetY; // Distance from touch to view's top edge
    private float downRawX; // Absolute X where the touch started
    private float downRawY; // Absolute Y where the touch started
    private float rawX; // Absolute X where the touch ended
    private float rawY; // Absolute Y where the touch ended
    private int startX; // Track the initial X position of the view
    private int startY; // Track the initial Y position of the view

    /**
     * Takes one of two paths: it rebuilds the board from the string that onSaveInstanceState
     * wrote, or it loads it fresh for the level named in the intent. Either way layoutBoard must
     * run before buildBoard, because the tile sizes come from it. It then sets up fonts, sound,
     * ads, the database, the listeners and billing. The activity closes if the level extra is
     * missing or if either way of building the board returns null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        typeface = GameUtils.loadTypeface(this);
        if (savedInstanceState != null) {
            // These keys match the ones written in onSaveInstanceState, so the level, the target,
            // the hearts and the move count all survive a rebuild.
            level = savedInstanceState.getInt("state_level");
            targetMoves = savedInstanceState.getInt("state_ori_move");
            heartCount = savedInstanceState.getInt("state_heart_count");
            String boardString = savedInstanceState.getString("state_board");
            int boardWidth = savedInstanceState.getInt("state_width");
            int boardHeight = savedInstanceState.getInt("state_height");
            moveCount = savedInstanceState.getInt("state_move");
            // The width and height are needed because the saved string is a flat, comma-separated
            // list of cells in x-then-y order with no positions in it.
            board = GameUtils.parseGridFromString(this, boardString, boardWidth, boardHeight);
            if (board == null) {
                finish();
                return;
            }
            boardLayout = findViewById(R.id.game_board);
            layoutBoard();
            buildBoard();
        } else {
            // With no level extra there is no board to load, so the activity closes at once.
            if (getIntent() == null || !getIntent().hasExtra("level")) {
                finish();
                return;
            }
            level = getIntent().getIntExtra("level", 0);
            targetMoves = getIntent().getIntExtra("move", -1);
            heartCount = getIntent().getIntExtra("heart", 0);
            board = GameUtils.loadLevelBoard(this, level);
            moveCount = 0;
            if (board == null) {
                finish();
                return;
            }
            boardLayout = findViewById(R.id.game_board);
            // Only the fresh path guards layout and build; a failure is logged to Crashlytics with
            // the level number, and the activity closes.
            try {
                layoutBoard();
                buildBoard();
            } catch (Exception e) {
                String message = "Error getting my level " + level;
                FirebaseCrashlytics.getInstance().log(message);
                FirebaseCrashlytics.getInstance().recordException(e);
                finish();
                return;
            }
        }
        // Above API 34 the system bars are hidden and come back for a while on a swipe; any
        // failure here is ignored.
        if (Build.VERSION.SDK_INT > 34) {
            try {
                WindowInsetsControllerCompat windowInsetsController =
                        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat
                        .BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            } catch (Exception ignored) {
            }
        }
        adsRemoved = SettingsStore.isAdsRemoved(this);
        adShowing = false;
        if (level == 0) {
            // Show tutorial
            showTutorialDialog();
        }
        levelSaved = false;
        // Room rejects queries on the main thread by default, so both the lookup below and the
        // insert in checkWin run on their own threads. onDestroy closes this database.
        database = Room.databaseBuilder(getApplicationContext(),
                AppDatabase.class, "color-puzzle-database").build();
        levelDao = database.levelDao();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A row found for this level index means a result was saved before; checkWin then
                // writes again only on a new best.
                if (levelDao.findByIndex(level) == null) {
                    levelSaved = false;
                } else {
                    levelSaved = true;
                }
            }
        }).start();
        // UI & Sounds
        TextView levelTitle = findViewById(R.id.title_level);
        moveCountView = findViewById(R.id.text_move);
        levelTitle.setTypeface(typeface);
        moveCountView.setTypeface(typeface);
        moveCountView.setText("" + moveCount);
        TextView levelPass = findViewById(R.id.text_level_passed);
        TextView nextLevel = findViewById(R.id.text_level_next);
        TextView summaryText = findViewById(R.id.text_summary);
        TextView gameSummary = findViewById(R.id.title_summary);
        levelPass.setTypeface(typeface);
        nextLevel.setTypeface(typeface);
        summaryText.setTypeface(typeface);
        gameSummary.setTypeface(typeface);
        nextLevel.setText(String.valueOf(level + 1));

        ImageView mShuffle = findViewById(R.id.btn_shuffle);
        ImageView mHintBtn = findViewById(R.id.btn_question);
        ImageView mInfoBtn = findViewById(R.id.btn_info);
        // Update color filter to change the ImageView color
        mShuffle.setColorFilter(GameUtils.getColorCompat(this, R.color.grey_light));
        mHintBtn.setColorFilter(GameUtils.getColorCompat(this, R.color.grey_light));
        mInfoBtn.setColorFilter(GameUtils.getColorCompat(this, R.color.grey_light));
        // This button does the same thing as the back key, so the rules in onBackPressed apply to
        // it.
        mShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        LinearLayout buttonShare = findViewById(R.id.btn_share);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawing cache is turned on only long enough to grab a bitmap of the board
                // for sharing.
                boardLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = boardLayout.getDrawingCache();
                GameUtils.shareBitmap(GameActivity.this, bitmap);
                boardLayout.setDrawingCacheEnabled(false);
            }
        });

        soundEnabled = SettingsStore.isSoundEnabled(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The players exist only when sound is on; otherwise they stay null, and every later use
        // checks for null first.
        if (soundEnabled) {
            clickSound = MediaPlayer.create(this, R.raw.button_click);
            moveSound = MediaPlayer.create(this, R.raw.stone_slide);
        }
        solvedLayout = findViewById(R.id.layout_bottom);
        winLayout = findViewById(R.id.layout_summary);
        winLayout.setVisibility(View.GONE);
        TextView levelPassText = findViewById(R.id.text_active_level);
        levelPassText.setTypeface(typeface);

        ImageView playIcon = findViewById(R.id.icon_play);
        playIcon.setColorFilter(GameUtils.getColorCompat(this, R.color.green));
        TextView levelSummary = findViewById(R.id.text_summary_tap);
        levelSummary.setTypeface(typeface);

        LinearLayout summary = findViewById(R.id.btn_play);
        summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSummaryDialog();
            }
        });

        bannerAdView = findViewById(R.id.admob_banner_view);
        // The banner loads only from level 3 and only while ads have not been removed.
        if (level >= 3 && !adsRemoved) {
            // Load ads
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAdView.loadAd(adRequest);
            } catch (Throwable e) {
                // If the banner fails to load, it is hidden, destroyed and dropped so later code
                // sees no banner.
                bannerAdView.setVisibility(View.GONE);
                bannerAdView.destroy();
                bannerAdView = null;
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        rewardEarned = false;
        rewardAction = 0;
        if (level >= 3 && !adsRemoved) {
            loadRewardedAd();
        }
        // The interstitial loads only from level 2, with a heart count above 10 and ads not
        // removed; until it loads, showInterstitialThenFinish simply finishes.
        if (level >= 2 && heartCount > 10 && !adsRemoved) {
            // Load interstitial ads
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd ad) {
                                // The interstitialAd reference will be null until an ad is loaded
                                interstitialAd = ad;
                                // Dismissing the ad and failing to show it both put the muted
                                // volume back when sound is off and then close the activity, so
                                // showing this ad always ends the level screen.
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        GameUtils.logDebug("The ad was dismissed.");
                                        // Called when fullscreen content is dismissed.
                                        if (!soundEnabled) {
                                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                                    savedVolume, 0);
                                        }
                                        finish();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        GameUtils.logDebug("The ad failed to show.");
                                        if (!soundEnabled) {
                                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                                    savedVolume, 0);
                                        }
                                        finish();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // The reference is cleared as soon as the ad shows, so the
                                        // same ad cannot be shown twice.
                                        interstitialAd = null;
                                        // Called when fullscreen content is shown.
                                        GameUtils.logDebug("The ad was shown.");
                                    }
                                });
                                GameUtils.logDebug("onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                GameUtils.logDebug(loadAdError.getMessage());
                                interstitialAd = null;
                            }
                        });
            } catch (Throwable e) {
                interstitialAd = null;
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        LinearLayout gameMenu = findViewById(R.id.btn_game_menu);
        gameMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the menu clears any tap pick and any running hint blink, so neither is
                // left over when the menu closes.
                if (selectedView != null) {
                    selectedView.findViewById(R.id.tile_inner_selection)
                            .setVisibility(View.GONE);
                    selectedView = null;
                }
                cancelBlink();
                GameMenuDialog dialog = new GameMenuDialog(GameActivity.this);
                dialog.show();
            }
        });
        // Blink animation
        blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(1000);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        // The PurchaseListener updates adsRemoved when purchases arrive; onResume opens the
        // billing connection when its state reads 0.
        billingManager = new BillingManager(this, new PurchaseListener());
        analytics = FirebaseAnalytics.getInstance(this);
        resultStore = JsonStore.getInstance(this, "YOUR_PROJECT_TOKEN",
                false);
    }

    /**
     * Inflates one tile, paints both color layers with the cell's color and stores the Cell as the
     * tag. Fixed tiles show the question icon and get no touch listener, so they can never be
     * picked up. Movable tiles get a listener that drags on move and, on release, either swaps the
     * tile with the nearest tile or snaps it back and applies the tap-to-pick rules.
     */
    private View createTileView(Cell cellData) {
        View tile = getLayoutInflater().inflate(R.layout.item_tile_view, null);
        tile.setLayoutParams(new RelativeLayout.LayoutParams(tileWidth, tileHeight));
        RelativeLayout activeLayout = tile.findViewById(R.id.tile_active);
        activeLayout.setBackgroundColor(Color.parseColor(cellData.getColor()));
        RelativeLayout defaultLayout = tile.findViewById(R.id.tile_original);
        defaultLayout.setBackgroundColor(Color.parseColor(cellData.getColor()));
        ImageView tileQuestionIcon = tile.findViewById(R.id.tile_icon_question);
        tileQuestionIcon.setAlpha(0.45f);
        if (cellData.isFixed()) {
            tileQuestionIcon.setVisibility(View.VISIBLE);
        } else {
            tileQuestionIcon.setVisibility(View.GONE);

            tile.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Once the win panel shows, every touch is consumed and does nothing.
                    if (winLayout.getVisibility() == View.VISIBLE) {
                        return true;
                    }
                    // Capture the current absolute position
                    int currentRawX = (int) event.getRawX();
                    int currentRawY = (int) event.getRawY();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            cancelBlink();
                            // Removing and re-adding the tile makes it the last child, so it draws
                            // above the others while dragged; it also shifts the child indices
                            // that findSwapTarget returns.
                            boardLayout.removeView(tile);
                            boardLayout.addView(tile);
                            // The offset is the finger position minus the tile position, e.g. a
                            // finger at 300 on a tile at 240 gives 60; moving the finger to 400
                            // then puts the tile at 340, so the grip point stays under the finger.
                            touchOffsetX = currentRawX - (int) v.getX();
                            touchOffsetY = currentRawY - (int) v.getY();
                            startX = (int) v.getX();
                            startY = (int) v.getY();
                            downRawX = event.getRawX();
                            downRawY = event.getRawY();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            int containerLeft = currentRawX - touchOffsetX;
                            int containerTop = currentRawY - touchOffsetY;
                            // Define boundaries
                            int minX = 0;
                            // Limits the tile's left edge to the last column's position, e.g. 5
                            // columns of 200 px give maxX 800, so a drag cannot leave the board.
                            int maxX = tileWidth * (board.length - 1);
                            int minY = 0;
                            int maxY = tileHeight * (board[0].length - 1);

                            containerLeft = containerLeft < minX ? minX : containerLeft;
                            containerLeft = containerLeft > maxX ? maxX : containerLeft;
                            containerTop = containerTop < minY ? minY : containerTop;
                            containerTop = containerTop > maxY ? maxY : containerTop;

                            v.setX(containerLeft);
                            v.setY(containerTop);
                            break;

                        case MotionEvent.ACTION_UP:
                            rawX = event.getRawX();
                            rawY = event.getRawY();
                            // GameUtils decides from the distance between press and release and
                            // from how long the touch lasted whether this counts as a tap.
                            boolean isClick = GameUtils.isTap(GameActivity.this,
                                    downRawX, rawX, downRawY, rawY,
                                    event.getEventTime() - event.getDownTime());
                            Cell sourceCell = (Cell) v.getTag();
                            int startGridX = sourceCell.getX();
                            int startGridY = sourceCell.getY();

                            // The tag still holds the tile's starting cell, since tags change only
                            // after a swap. Here -1 means the tile's own starting cell is the
                            // nearest spot.
                            int nearestView = findSwapTarget(tile, startGridX, startGridY, startX, startY);
                            if (nearestView == -1) {
                                // No swap: snap back to start
                                animateTile(v, (int) v.getX(), startGridX * tileWidth,
                                        (int) v.getY(), startGridY * tileHeight, true, false);
                                // A drag that ends back on its own cell, with nothing picked,
                                // changes nothing beyond the snap-back.
                                if (!isClick && selectedView == null) {
                                    return true;
                                }
                                if (selectedView == null) {
                                    // Select current view
                                    selectedView = v;
                                    selectedView.findViewById(R.id.tile_inner_selection)
                                            .setVisibility(View.VISIBLE);
                                } else if (selectedView == v) {
                                    // Clear selected
                                    selectedView.findViewById(R.id.tile_inner_selection)
                                            .setVisibility(View.GONE);
                                    selectedView = null;
                                } else {
                                    // Swap
                                    moveCount += 1;
                                    moveCountView.setText(moveCount + "");
                                    Cell clickedData = (Cell) selectedView.getTag();
                                    // Move this tile to the selected tile's cell, with move sound
                                    animateTile(v, (int) v.getX(), clickedData.getX() * tileWidth,
                                            (int) v.getY(), clickedData.getY() * tileHeight, true, true);
                                    // Move the selected tile to this tile's cell
                                    animateTile(selectedView, (int) selectedView.getX(), startGridX * tileWidth,
                                            (int) selectedView.getY(), startGridY * tileHeight, true, false);
                                    // Update tag positions
                                    v.setTag(new Cell(clickedData.getX(), clickedData.getY(), sourceCell.getColor(),
                                            sourceCell.isFixed(), sourceCell.getTargetX(), sourceCell.getTargetY()));
                                    selectedView.setTag(new Cell(sourceCell.getX(), sourceCell.getY(), clickedData.getColor(),
                                            clickedData.isFixed(), clickedData.getTargetX(), clickedData.getTargetY()));
                                    checkWin();
                                    // Done
                                    selectedView.findViewById(R.id.tile_inner_selection)
                                            .setVisibility(View.GONE);
                                    selectedView = null;
                                }
                            } else {
                                // Clear any selection
                                if (selectedView != null) {
                                    selectedView.findViewById(R.id.tile_inner_selection)
                                            .setVisibility(View.GONE);
                                    selectedView = null;
                                }
                                View nearestTile = boardLayout.getChildAt(nearestView);
                                Cell targetData = (Cell) nearestTile.getTag();
                                // A fixed tile is never a swap partner; the dragged tile goes back
                                // to its cell and no move is counted.
                                if (targetData.isFixed()) {
                                    // Can't swap with a fixed tile, reset
                                    animateTile(v, (int) v.getX(), startGridX * tileWidth,
                                            (int) v.getY(), startGridY * tileHeight, true, false);
                                } else {
                                    moveCount += 1;
                                    // Count as one move
                                    moveCountView.setText(moveCount + "");
                                    // Move the dragged tile to the target cell
                                    animateTile(v, (int) v.getX(), targetData.getX() * tileWidth,
                                            (int) v.getY(), targetData.getY() * tileHeight, true, true);
                                    // Move the target tile to the dragged tile's cell
                                    animateTile(nearestTile, (int) nearestTile.getX(), startGridX * tileWidth,
                                            (int) nearestTile.getY(), startGridY * tileHeight, true, false);
                                    // Update tag positions
                                    v.setTag(new Cell(targetData.getX(), targetData.getY(), sourceCell.getColor(),
                                            sourceCell.isFixed(), sourceCell.getTargetX(), sourceCell.getTargetY()));
                                    nearestTile.setTag(new Cell(sourceCell.getX(), sourceCell.getY(), targetData.getColor(),
                                            targetData.isFixed(), targetData.getTargetX(), targetData.getTargetY()));
                                    // Check win condition
                                    checkWin();
                                }
                            }
                            break;
                    }
                    return true;
                }
            });
        }
        tile.setTag(cellData);
        return tile;
    }

    /**
     * Stops the hint blink; exceptions from the cancel are ignored.
     */
    private void cancelBlink() {
        try {
            blinkAnimation.cancel();
        } catch (Exception ex) {
        }
    }

    /**
     * The board gets the full screen width and 90% of the height left after 125 dp are taken for
     * the info area; e.g. a height of 2000 px with 300 px for info gives 1530 px, and 5 rows give
     * 306 px per tile. Integer division can leave a few pixels unused, so the background is sized
     * to whole tiles. The background goes into the root layout, not boardLayout, so it never shows
     * up in the loops over tile children.
     */
    private void layoutBoard() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int infoLayoutHeight = GameUtils.dpToPx(this, 125);
        int viewWidth = (int) (screenWidth * 1.0);
        int viewHeight = (int) ((screenHeight - infoLayoutHeight) * 0.9);
        boardLayout.getLayoutParams().height = viewHeight;
        boardLayout.getLayoutParams().width = viewWidth;

        tileWidth = viewWidth / board.length;
        tileHeight = viewHeight / board[0].length;

        View boardBg = new View(this);
        boardBg.setLayoutParams(new RelativeLayout.LayoutParams(tileWidth * board.length, tileHeight * board[0].length));
        boardBg.setBackgroundColor(Color.parseColor("#222222"));
        RelativeLayout gameWrapper = findViewById(R.id.root_layout_game);
        gameWrapper.addView(boardBg);
    }

    private void showLevelDialog() {
        LevelPreviewDialog levelPreviewDialog = new LevelPreviewDialog(this, level);
        levelPreviewDialog.show();
    }

    private void showSummaryDialog() {
        LevelResultDialog levelResultDialog = new LevelResultDialog(this, level,
                boardLayout, soundEnabled, targetMoves, moveCount);
        levelResultDialog.show();
    }

    private void showTutorialDialog() {
        TipDialog tutorialDialog = new TipDialog(this);
        tutorialDialog.show();
    }

    /**
     * Picks a random child index, scans from there to the end and then wraps around from 0,
     * blinking the first tile whose position differs from its target. If every tile is in place,
     * nothing blinks.
     */
    private void showHintBlink() {
        int random = new Random().nextInt(boardLayout.getChildCount());
        for (int i = random; i < boardLayout.getChildCount(); i++) {
            View tile = boardLayout.getChildAt(i);
            Cell tileData = (Cell) tile.getTag();
            int currentPositionX = tileData.getX();
            int currentPositionY = tileData.getY();
            int desiredPositionX = tileData.getTargetX();
            int desiredPositionY = tileData.getTargetY();
            if (currentPositionX != desiredPositionX || currentPositionY != desiredPositionY) {
                tile.findViewById(R.id.tile_active).startAnimation(blinkAnimation);
                return;
            }
        }
        for (int i = 0; i < random; i++) {
            View tile = boardLayout.getChildAt(i);
            Cell tileData = (Cell) tile.getTag();
            int currentPositionX = tileData.getX();
            int currentPositionY = tileData.getY();
            int desiredPositionX = tileData.getTargetX();
            int desiredPositionY = tileData.getTargetY();
            if (currentPositionX != desiredPositionX || currentPositionY != desiredPositionY) {
                tile.findViewById(R.id.tile_active).startAnimation(blinkAnimation);
                return;
            }
        }
    }

    /**
     * The puzzle is solved when no tile's current x,y differs from its target x,y. A new best
     * needs a real target (not -1) that moveCount beats strictly. The row is inserted when none
     * existed or on a new best. Then sound, haptics and the hidden bottom bar mark the win, the
     * summary panel slides in after 1000 ms, and the hint icons fade out.
     */
    private void checkWin() {
        int count = 0;
        boolean newBest = false;
        for (int i = 0; i < boardLayout.getChildCount(); i++) {
            View tile = boardLayout.getChildAt(i);
            Cell tileData = (Cell) tile.getTag();
            int currentPositionX = tileData.getX();
            int currentPositionY = tileData.getY();
            int desiredPositionX = tileData.getTargetX();
            int desiredPositionY = tileData.getTargetY();
            if (currentPositionX != desiredPositionX || currentPositionY != desiredPositionY) {
                count += 1;
            }
        }
        if (count == 0) {
            // Check for the high score
            if (targetMoves != -1 && targetMoves > moveCount) {
                newBest = true;
            }
            if (!levelSaved || newBest) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        levelDao.insert(new Level(level, moveCount));
                    }
                }).start();
            }
            // Done
            if (clickSound != null) {
                clickSound.setVolume(0.5f, 0.5f);
                clickSound.start();
            }
            GameUtils.performHaptic(solvedLayout);
            // Hiding this bar also marks the level as solved for onBackPressed, which then opens
            // the summary dialog instead of asking to exit.
            solvedLayout.setVisibility(View.GONE);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    winLayout.setVisibility(View.VISIBLE);
                    Animation animPopUp = AnimationUtils.loadAnimation(
                            GameActivity.this, R.anim.enter_from_below);
                    winLayout.startAnimation(animPopUp);
                }
            }, 1000);
            fadeHintTiles();
            try {
                // Send score
                if (level >= 745) {
                    JSONObject levelResult = new JSONObject();
                    levelResult.put("move_count", moveCount);
                    GameUtils.saveJsonSafely(resultStore, "finish_level_" + (level + 1), levelResult);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Walks x from left to right and y from the bottom row up, adding each tile and placing it
     * without animation at its grid position times the tile size. Child order is therefore
     * x-major, which the child-index loops follow.
     */
    private void buildBoard() {
        for (int x = 0; x < board.length; x++) {
            for (int y = board[0].length - 1; y >= 0; y--) {
                View tile = createTileView(board[x][y]);
                boardLayout.addView(tile);
                animateTile(tile, 0, board[x][y].getX() * tileWidth, 0,
                        board[x][y].getY() * tileHeight, false, false);
            }
        }
    }

    // Returns the index of the tile nearest to the dragged one, or -1 if its own cell is nearest
    private int findSwapTarget(
            View draggedView, int originItemX,
            int originItemY, int originLeft,
            int originTop
    ) {
        // Coordinates are halved with integer division before measuring, for the dragged tile and
        // for every candidate alike.
        int currentViewLeft = (int) draggedView.getX() / 2;
        int currentViewTop = (int) draggedView.getY() / 2;
        int result = 999999999;
        int isOverlap = 0;
        int indexOverlap = -1;
        for (int i = 0; i < boardLayout.getChildCount(); i++) {
            View view = boardLayout.getChildAt(i);
            Cell tileData = (Cell) view.getTag();
            // The only child whose tag matches the starting cell is the dragged tile itself, so
            // its distance is measured from its starting pixel position instead of its current
            // one.
            if (originItemX == tileData.getX() && originItemY == tileData.getY()) {
                // Compare with the default position
                int originViewLeft = originLeft / 2;
                int originViewTop = originTop / 2;
                // Uses Manhattan distance. E.g. a tile started at (0,0) and now at (350,10) halves
                // to (175,5); its own cell scores 175+5=180, while a neighbour at (360,0), halved
                // to (180,0), scores 5+5=10 and wins.
                int tmpResult = Math.abs(originViewLeft - currentViewLeft)
                        + Math.abs(originViewTop - currentViewTop);
                // A strict less-than means that on a tie the lowest child index wins.
                if (tmpResult < result) {
                    result = tmpResult;
                    indexOverlap = i;
                    isOverlap = 1;
                }
            } else {
                int viewLeft = (int) view.getX() / 2;
                int viewTop = (int) view.getY() / 2;
                int tmpResult = Math.abs(viewLeft - currentViewLeft)
                        + Math.abs(viewTop - currentViewTop);
                if (tmpResult < result) {
                    result = tmpResult;
                    indexOverlap = i;
                    isOverlap = 0;
                }
            }
        }
        if (isOverlap == 0) {
            return indexOverlap;
        } else {
            return -1;
        }
    }

    /**
     * Plays the move sound from the start when asked, so quick moves restart it. With animation it
     * runs the translationX and translationY animators together from the start values to the end
     * values; without it, it sets the x,y position directly.
     */
    private void animateTile(
            View tile,
            int startViewX,
            int endViewX,
            int startViewY,
            int endViewY,
            boolean animated,
            boolean isMoveSound
    ) {
        if (isMoveSound && moveSound != null) {
            moveSound.seekTo(0);
            moveSound.start();
        }
        if (animated) {
            AnimatorSet animationSet = new AnimatorSet();
            ObjectAnimator transitionX = ObjectAnimator.ofFloat(tile, "translationX", startViewX, endViewX);
            ObjectAnimator transitionY = ObjectAnimator.ofFloat(tile, "translationY", startViewY, endViewY);
            animationSet.playTogether(transitionX, transitionY);
            animationSet.start();
        } else {
            tile.setX(endViewX);
            tile.setY(endViewY);
        }
    }

    /**
     * From level 3 with ads on, the very first request opens the level preview for free and marks
     * the ad offer as seen. After that a loaded rewarded ad that has not yet been earned is
     * offered with action 0; otherwise the preview opens directly. Below level 3, or with ads
     * removed, the preview always opens.
     */
    public void onNextLevelClicked() {
        if (level >= 3 && !adsRemoved) {
            if (!SettingsStore.isAdOfferSeen(GameActivity.this)) {
                showLevelDialog();
                SettingsStore.setAdOfferSeen(GameActivity.this, true);
            } else {
                if (rewardedAd == null || rewardEarned) {
                    showLevelDialog();
                } else {
                    RewardedAdDialog dialog = new RewardedAdDialog(this, 0);
                    dialog.show();
                }
            }
        } else {
            showLevelDialog();
        }
    }

    /**
     * With an interstitial loaded, the music stream is muted when sound is off and the ad is
     * shown; the ad callbacks then restore the volume and finish. With no ad loaded, the activity
     * finishes at once.
     */
    public void showInterstitialThenFinish() {
        if (interstitialAd != null) {
            if (!soundEnabled) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
            interstitialAd.show(this);
        } else {
            finish();
        }
    }

    /**
     * One shared animation fades the question icons on fixed tiles over 1300 ms, and fill-after
     * keeps them hidden once it ends.
     */
    private void fadeHintTiles() {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(1300);
        animation.setFillAfter(true);
        for (int i = 0; i < boardLayout.getChildCount(); i++) {
            View tile = boardLayout.getChildAt(i);
            Cell tileData = (Cell) tile.getTag();
            ImageView tileQuestionIcon = tile.findViewById(R.id.tile_icon_question);
            if (tileData.isFixed()) {
                tileQuestionIcon.startAnimation(animation);
            }
        }
    }

    /**
     * Stores the action and shows the rewarded ad if one is loaded; with no ad loaded, nothing
     * else happens. Earning the reward with action 0 sets rewardEarned, so later next-level clicks
     * skip the offer and open the preview; any other action triggers a hint blink.
     */
    public void showRewardedAd(int action) {
        rewardAction = action;
        if (rewardedAd != null) {
            rewardedAd.show(GameActivity.this,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            adShowing = false;
                            if (rewardAction == 0) {
                                rewardEarned = true;
                                showLevelDialog();
                            } else {
                                showHintBlink();
                            }
                            GameUtils.logDebug("The user earned the reward.");
                        }
                    });
        }
    }

    /**
     * Does nothing while a rewarded ad is on screen. Once the level is solved it opens the
     * summary; before that it leaves at once if no move was made, and otherwise asks through an
     * ExitDialog.
     */
    @Override
    public void onBackPressed() {
        if (adShowing) {
            return;
        }
        if (solvedLayout.getVisibility() == View.GONE) {
            showSummaryDialog();
        } else {
            if (moveCount == 0) {
                finish();
            } else {
                ExitDialog exitDialog = new ExitDialog(this, true);
                exitDialog.show();
            }
        }
    }

    /**
     * After the ad is dismissed or fails to show, the reference is cleared and a new load starts,
     * so another ad can be ready for the next offer; a failed load leaves the reference null and
     * does not retry.
     */
    private void loadRewardedAd() {
        // Load rewarded ads
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID",
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@androidx.annotation.NonNull
                                               RewardedAd ad) {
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
                                public void onAdFailedToShowFullScreenContent(
                                        @androidx.annotation.NonNull AdError adError) {
                                    GameUtils.logDebug("Ad failed to show.");
                                    rewardedAd = null;
                                    adShowing = false;
                                    loadRewardedAd();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    GameUtils.logDebug("Ad was shown.");
                                    adShowing = true;
                                }
                            });
                            GameUtils.logDebug("Ad was loaded.");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            GameUtils.logDebug(loadAdError.getMessage());
                            rewardedAd = null;
                        }
                    });
        } catch (Throwable e) {
            rewardedAd = null;
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Each release step sits in its own try block, so one failure does not skip the ones after it;
     * the players are released, the database closed and billing destroyed before the call to
     * super.
     */
    @Override
    protected void onDestroy() {
        // Destroy the banner, drop the other ad references
        try {
            if (bannerAdView != null) {
                bannerAdView.destroy();
                bannerAdView = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (rewardedAd != null) {
                rewardedAd = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (interstitialAd != null) {
                interstitialAd = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (clickSound != null) {
                clickSound.release();
                clickSound = null;
            }
        } catch (Exception ignored) {
        }
        try {
            if (moveSound != null) {
                moveSound.release();
                moveSound = null;
            }
        } catch (Exception ignored) {
        }
        try {
            database.close();
        } catch (Exception ignored) {
        }
        if (billingManager != null) {
            billingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        cancelBlink();
        super.onPause();
    }

    /**
     * The billing connection starts again only when its state reads 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (billingManager != null &&
                billingManager.getConnectionState() == 0) {
            billingManager.startConnection();
        }
    }

    /**
     * The board is written only while the win panel is hidden. Cells are sorted by x and then y,
     * so their order alone encodes their positions. Each cell becomes "fixed color targetX
     * targetY", with fixed as 1 or 0, and the cells are joined by commas; a 2x2 grid gives four
     * entries in the order (0,0),(0,1),(1,0),(1,1).
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (winLayout.getVisibility() != View.VISIBLE) {
            try {
                // This local string hides the board field, which is why the width and height below
                // read this.board.
                String board = "";
                List<Cell> sortedCells = new ArrayList<>();
                for (int i = 0; i < boardLayout.getChildCount(); i++) {
                    View v = boardLayout.getChildAt(i);
                    Cell cell = (Cell) v.getTag();
                    sortedCells.add(cell);
                }
                Collections.sort(sortedCells, new Comparator<Cell>() {
                    public int compareCells(Cell cell1, Cell cell2) {
                        int xComparison = Integer.compare(cell1.x, cell2.x);
                        if (xComparison != 0) return xComparison;
                        return Integer.compare(cell1.y, cell2.y);
                    }

                    @Override
                    public int compare(Cell o1, Cell o2) {
                        return compareCells(o1, o2);
                    }
                });
                for (int i = 0; i < sortedCells.size(); i++) {
                    Cell cell = sortedCells.get(i);
                    String cellStr;
                    cellStr = (cell.fixed ? "1 " : "0 ") + cell.color + " " + cell.targetX + " " + cell.targetY;
                    board += cellStr;
                    if (i != sortedCells.size() - 1) {
                        board += ",";
                    }
                }
                outState.putInt("state_level", level);
                outState.putInt("state_ori_move", targetMoves);
                outState.putInt("state_heart_count", heartCount);
                outState.putString("state_board", board);
                outState.putInt("state_move", moveCount);
                outState.putInt("state_width", this.board.length);
                outState.putInt("state_height", this.board[0].length);
            } catch (Exception ignored) {
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        try {
            if (clickSound != null && clickSound.isPlaying()) {
                clickSound.pause();
            }
        } catch (Exception ignored) {
        }
        super.onStop();
    }

    /**
     * Follows the same gating as onNextLevelClicked and shares its offer-seen flag: a free hint
     * first, then an offer with action 1 while a rewarded ad is loaded, and otherwise a free hint.
     */
    public void onHintRequested() {
        if (level >= 3 && !adsRemoved) {
            if (!SettingsStore.isAdOfferSeen(GameActivity.this)) {
                showHintBlink();
                SettingsStore.setAdOfferSeen(GameActivity.this, true);
            } else {
                if (rewardedAd != null) {
                    RewardedAdDialog dialog = new RewardedAdDialog(this, 1);
                    dialog.show();
                } else {
                    showHintBlink();
                }
            }
        } else {
            showHintBlink();
        }
    }

    /**
     * A connection state of -1 or lower is taken to mean billing cannot be used, so the player
     * gets a toast instead of the purchase flow.
     */
    public void onRemoveAdsClicked() {
        if (adsRemoved) {
            GameUtils.showToast(this, getResources().getString(R.string.txt_purchased));
        } else {
            // in-app purchase
            if (billingManager == null || billingManager.getConnectionState() <= -1) {
                GameUtils.showToast(this, getResources().getString(R.string.txt_in_app));
            } else {
                // Launch the billing flow
                billingManager.launchPurchaseFlow("remove_ads");
            }
        }
    }

    private class PurchaseListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingSetupFinished() {
        }

        /**
         * Sets adsRemoved to false first and then to true if any purchase lists the remove_ads
         * product, acknowledging that purchase if needed; an empty list therefore saves false. The
         * break leaves only the product loop, so later purchases are still checked. The result is
         * saved for later launches and read by later checks in this activity.
         */
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            adsRemoved = false;
            for (Purchase purchase : purchases) {
                ArrayList<String> products = purchase.getSkus();
                for (String product : products) {
                    if (product.equals("remove_ads")) {
                        Log.d("BillingManager", "Premium. Has bought remove ads");
                        adsRemoved = true;
                        try {
                            if (!purchase.isAcknowledged()) {
                                billingManager.acknowledgePurchase(purchase);
                            }
                        } catch (Exception ignored) {

                        }
                        break;
                    }
                }
            }
            SettingsStore.setAdsRemoved(GameActivity.this, adsRemoved);
        }
    }
}
