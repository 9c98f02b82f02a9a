/*
 * Runs one challenge level of a color-tile puzzle: the level from the launching intent picks the
 * goal move count and board from LevelTable, and tiles are laid out on a grid sized to the screen.
 * The player swaps movable tiles either by dragging one onto another or by tapping two in turn.
 * Each swap adds one move, exchanges the two tiles' Cell positions and animates both, then checks
 * whether every tile sits at its target. A solve stores the level and move count through Room on a
 * background thread and shows the success dialog; reaching the goal unsolved shows the failure
 * dialog. Ads load unless removal was bought, and showAd plays an interstitial before finishing.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import app.colors.LevelTable;

import app.dialog.ChallengeLevelDialog;
import app.dialog.ExitDialog;

import app.levels.db.Challenge;
import app.levels.db.ChallengeDao;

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
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.room.Room;

import com.calvofen.puzzle.i.love.hue.blendoku.game.database.AppDatabase;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ChallengeActivity extends AppCompatActivity {
	RelativeLayout boardLayout;
	/**
	 * grid.length is used as the column count and grid[0].length as the row count when sizing
	 * cells and clamping drags.
	 */
	Cell[][] grid;
	Typeface typeface;
	MediaPlayer winSound;
	MediaPlayer swapSound;
	AudioManager audioManager;
	int level;
	/**
	 * Move count at which an unsolved board fails the level; shown as "moves / goal".
	 */
	int goalCount;
	/**
	 * Pixel size of one slot, set in setupBoard; a tile at column c and row r sits at (cellWidth *
	 * c, cellHeight * r).
	 */
	int cellWidth;
	int cellHeight;
	TextView progressText;
	/**
	 * Swaps made so far; any nonzero value makes back press ask for confirmation.
	 */
	int moveCount;
	private ChallengeDao scoreDao;
	private AppDatabase database;
	/**
	 * Music volume saved by showAd before muting for the interstitial, restored by the ad
	 * callbacks; both happen only while game sound is off.
	 */
	int savedVolume = 0;
	boolean soundEnabled;
	private AdView bannerAd;
	private InterstitialAd interstitialAd;
	private FirebaseAnalytics analytics;

	/**
	 * Tile position when the touch began; findNearestSlot measures the dragged tile's own slot
	 * from here, because its current position is wherever the finger left it.
	 */
	private int startX;
	private int startY;
	/**
	 * Raw screen points at press and release, compared with the duration by GameUtils.isTap to
	 * tell a tap from a drag.
	 */
	private float downRawX;
	private float upRawX;
	private float downRawY;
	private float upRawY;

	/**
	 * Distance from the tile's corner to the finger at press, so the tile keeps its grip point
	 * instead of jumping under the finger.
	 */
	private int touchOffsetX;
	private int touchOffsetY;

	/**
	 * Tile picked by a tap and waiting for a second pick to swap with; null when nothing is
	 * selected.
	 */
	private View selectedView = null;

	/**
	 * Every child of boardLayout must carry a Cell tag because each one is cast; the dark backing
	 * view goes into challenge_frame instead. A tile counts as misplaced when its column or row
	 * differs from its target.
	 */
	private boolean checkSolved() {
		int count = 0;
		for (int i = 0; i < boardLayout.getChildCount(); i++) {
			View child = boardLayout.getChildAt(i);
			Cell cell = (Cell) child.getTag();
			if (cell.getColumn() == cell.getTargetColumn() && cell.getRow() == cell.getTargetRow()) {
				continue;
			}
			count++;
		}
		if (count == 0) {
			// The insert runs on a new thread because the database is built without allowing
			// main-thread queries, which Room rejects.
			new Thread(new Runnable() {
				public void run() {
					scoreDao.insert(new Challenge(level, moveCount));
				}
			}).start();

			if (winSound != null) {
				winSound.setVolume(0.5f, 0.5f);
				winSound.start();
			}

			GameUtils.performHaptic(boardLayout);
			new ChallengeLevelDialog(this, level, true).show();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each tile's start position comes from its Cell's column and row, not from i and j, and it is
	 * set instantly with no animation or sound.
	 */
	private void placeTiles() {
		for (int i = 0; i < grid.length; i++) {
			for (int j = grid[0].length - 1; j >= 0; j--) {
				View tileView = createTile(grid[i][j]);
				boardLayout.addView(tileView);
				animateTile(tileView,
						0,
						cellWidth * grid[i][j].getColumn(),
						0,
						cellHeight * grid[i][j].getRow(),
						false,
						false);
			}
		}
	}

	// Returns the index of the nearest other tile, or -1 when the tile's own start slot is nearest
	private int findNearestSlot(View draggedView, int column, int row,
								int startX, int startY) {
		// Coordinates are halved before the Manhattan distance is taken. For example, with the
		// tile dropped at (360,200), its start at (200,200) and a neighbor at (400,200): view
		// (180,100), self (100,100) gives 80, neighbor (200,100) gives 20, so the neighbor's index
		// is returned.
		int viewX = (int) draggedView.getX() / 2;
		int viewY = (int) draggedView.getY() / 2;

		// The first child compared becomes the candidate, and because the test is strict a tie
		// keeps the earlier child.
		int min = 999999999;
		int minIndex = -1;
		boolean targetSelf = false;
		for (int i = 0; i < boardLayout.getChildCount(); i++) {
			View child = boardLayout.getChildAt(i);
			Cell cell = (Cell) child.getTag();
			// The dragged tile matches its own column and row, so its start position stands in for
			// its current drag position.
			if (column == cell.getColumn() && row == cell.getRow()) {
				int childX = startX / 2;
				int childY = startY / 2;

				int distMan = Math.abs(childX - viewX) + Math.abs(childY - viewY);
				if (distMan < min) {
					min = Math.abs(childX - viewX) + Math.abs(childY - viewY);
					minIndex = i;
					targetSelf = true;
				}
			} else {
				int childX = (int) child.getX() / 2;
				int childY = (int) child.getY() / 2;

				int distMan = Math.abs(childX - viewX) + Math.abs(childY - viewY);
				if (distMan < min) {
					min = Math.abs(childX - viewX) + Math.abs(childY - viewY);
					minIndex = i;
					targetSelf = false;
				}
			}
		}
		return targetSelf ? -1 : minIndex;
	}

	private void animateTile(final View view, int startX, int endX,
							 int startY, int endY, boolean smooth, boolean playSound) {
		// Seeking to zero restarts the swap sound so back-to-back swaps each play it from the
		// start.
		if (playSound) {
			if (swapSound != null) {
				swapSound.seekTo(0);
				swapSound.start();
			}
		}

		// The smooth path animates translationX and translationY together, so both axes arrive at
		// the same moment.
		if (smooth) {
			AnimatorSet anim = new AnimatorSet();
			anim.playTogether(
					ObjectAnimator.ofFloat(view, "translationX", startX, endX),
					ObjectAnimator.ofFloat(view, "translationY", startY, endY)
			);
			anim.start();
		} else {
			view.setX(endX);
			view.setY(endY);
		}
	}

	/**
	 * Builds one tile sized to a cell and colored from its Cell. Fixed tiles show the cross and
	 * get no touch listener, and drops onto them bounce back, so they never change slot.
	 */
	private View createTile(Cell cell) {
		final View tile = getLayoutInflater().inflate(R.layout.tile_single, null);
		tile.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, cellHeight));
		tile.setBackgroundColor(Color.parseColor(cell.getColor()));

		final View crossView = tile.findViewById(R.id.tile_cross);
		crossView.setAlpha(0.45f);
		if (cell.isFixed()) {
			crossView.setVisibility(View.VISIBLE);
		} else {
			crossView.setVisibility(View.GONE);

			tile.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View view, MotionEvent motionEvent) {
					int x = (int) motionEvent.getRawX();
					int y = (int) motionEvent.getRawY();
					switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Removing and re-adding makes the tile the last child, so it draws
							// above the others while dragged.
							boardLayout.removeView(tile);
							boardLayout.addView(tile);

							// The offset and start position are captured here and used by the MOVE
							// and UP branches that follow.
							touchOffsetX = x - (int) view.getX();
							touchOffsetY = y - (int) view.getY();

							startX = (int) view.getX();
							startY = (int) view.getY();

							downRawX = motionEvent.getRawX();
							downRawY = motionEvent.getRawY();

							break;

						case MotionEvent.ACTION_MOVE:

							int newX = x - touchOffsetX;
							int newY = y - touchOffsetY;

							// Clamping keeps the tile inside the board: x stays within 0 to
							// cellWidth * (columns - 1), so with 5 columns of 200 px the tile can
							// go no further right than 800.
							if (newX < 0) newX = 0;
							if (newY < 0) newY = 0;

							newX = newX > cellWidth * (grid.length - 1) ? cellWidth * (grid.length - 1) : newX;
							newY = newY > cellHeight * (grid[0].length - 1) ? cellHeight * (grid[0].length - 1) : newY;

							view.setX(newX);
							view.setY(newY);

							break;
						case MotionEvent.ACTION_UP:

							upRawX = motionEvent.getRawX();
							upRawY = motionEvent.getRawY();

							long clickDuration = motionEvent.getEventTime() - motionEvent.getDownTime();

							boolean isClick = GameUtils.isTap(ChallengeActivity.this, downRawX, upRawX, downRawY, upRawY, clickDuration);

							Cell tileCell = (Cell) view.getTag();

							int targetIndex = findNearestSlot(tile, tileCell.getColumn(), tileCell.getRow(), startX, startY);

							// The tile was released nearest its own slot, so it snaps back; a tap,
							// or any release while another tile is selected, then drives the
							// tap-to-swap path.
							if (targetIndex == -1) {
								animateTile(view, (int) view.getX(), cellWidth * tileCell.getColumn(),
										(int) view.getY(), cellHeight * tileCell.getRow(),
										true, false);

								// A drag that ends back home with nothing selected does nothing
								// more, while a selected tile makes even a short drag count as the
								// second pick.
								if (isClick || selectedView != null) {
									if (selectedView == null) {
										selectedView = view;
										selectedView.findViewById(R.id.tile_selected).setVisibility(View.VISIBLE);
									} else {

										// Picking the selected tile again clears the selection
										// without a move.
										if (selectedView == view) {
											selectedView.findViewById(R.id.tile_selected).setVisibility(View.GONE);
											selectedView = null;
										} else {

											// A second, different pick swaps the two tiles; only
											// the first animation plays the sound, so the swap is
											// heard once.
											moveCount++;
											progressText.setText(moveCount + " / " + goalCount);

											Cell selectedCell = (Cell) selectedView.getTag();

											animateTile(view,
													(int) view.getX(),
													cellWidth * selectedCell.getColumn(),
													(int) view.getY(),
													cellHeight * selectedCell.getRow(),
													true,
													true);
											animateTile(selectedView,
													(int) selectedView.getX(),
													cellWidth * tileCell.getColumn(),
													(int) selectedView.getY(),
													cellHeight * tileCell.getRow(),
													true,
													false);

											// New Cells exchange only column and row; each tile
											// keeps its color, fixed flag and target, so
											// checkSolved compares every tile's new slot against
											// its own target.
											view.setTag(new Cell(selectedCell.getColumn(),
													selectedCell.getRow(), tileCell.getColor(), tileCell.isFixed(), tileCell.getTargetColumn(), tileCell.getTargetRow()));
											selectedView.setTag(new Cell(tileCell.getColumn(), tileCell.getRow(),
													selectedCell.getColor(), selectedCell.isFixed(), selectedCell.getTargetColumn(), selectedCell.getTargetRow()));

											// At or past the goal an unsolved board shows the
											// failure dialog; below it checkSolved runs only to
											// catch an early win. For example, with a goal of 10,
											// the tenth swap either wins or fails.
											if (moveCount >= goalCount) {
												boolean solved = checkSolved();
												if (!solved) {
													new ChallengeLevelDialog(ChallengeActivity.this, level, false)
															.show();
												}
											} else {
												checkSolved();
											}

											// The selection is cleared after the swap whether or
											// not a dialog opened.
											selectedView.findViewById(R.id.tile_selected).setVisibility(View.GONE);
											selectedView = null;
										}
									}
								}
							} else {
								// Dropping onto another tile cancels any pending tap selection
								// first.
								if (selectedView != null) {
									selectedView.findViewById(R.id.tile_selected).setVisibility(View.GONE);
									selectedView = null;
								}

								final View targetView = boardLayout.getChildAt(targetIndex);
								Cell targetCell = (Cell) targetView.getTag();

								// A drop on a fixed tile sends the dragged tile back, counts no
								// move and leaves the switch.
								if (targetCell.isFixed()) {
									animateTile(view, (int) view.getX(), cellWidth * tileCell.getColumn(),
											(int) view.getY(), cellHeight * tileCell.getRow(),
											true, false);
									break;
								}

								moveCount++;
								progressText.setText(moveCount + " / " + goalCount);

								animateTile(view,
										(int) view.getX(), cellWidth * targetCell.getColumn(),
										(int) view.getY(), cellHeight * targetCell.getRow(),
										true,
										true);
								animateTile(targetView,
										(int) targetView.getX(), cellWidth * tileCell.getColumn(),
										(int) targetView.getY(), cellHeight * tileCell.getRow(),
										true,
										false);

								// Same exchange as the tap path: only the column and row change
								// hands.
								view.setTag(new Cell(targetCell.getColumn(), targetCell.getRow(),
										tileCell.getColor(), tileCell.isFixed(), tileCell.getTargetColumn(), tileCell.getTargetRow()));
								targetView.setTag(new Cell(tileCell.getColumn(), tileCell.getRow(),
										targetCell.getColor(), targetCell.isFixed(), targetCell.getTargetColumn(), targetCell.getTargetRow()));

								if (moveCount >= goalCount) {
									boolean solved = checkSolved();
									if (!solved) {
										new ChallengeLevelDialog(ChallengeActivity.this, level, false)
												.show();
									}
								} else {
									checkSolved();
								}
							}

							break;
					}

					// Returning true for every event, DOWN included, keeps the following MOVE and
					// UP events coming to this tile.
					return true;
				}
			});
		}

		// The tag is set after the listener, which reads it only when the touch is released.
		tile.setTag(cell);
		return tile;
	}

	private void setupBoard() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;
		// The board takes the full width and 90% of the height left after reserving 125dp. Cell
		// sizes are integer quotients, so the backing layer can be a few pixels smaller than the
		// board; for example, a height of 1000 split into 7 rows gives 142 per row and a backing
		// height of 994.
		int adSize = GameUtils.dpToPx(this, 125);
		int boardWidth = (int) (screenWidth * 1.0);
		int boardHeight = (int) ((screenHeight - adSize) * 0.90);
		boardLayout.getLayoutParams().height = boardHeight;
		boardLayout.getLayoutParams().width = boardWidth;
		cellWidth = boardWidth / grid.length;
		cellHeight = boardHeight / grid[0].length;
		View bottomLayer = new View(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				cellWidth * grid.length,
				cellHeight * grid[0].length);
		bottomLayer.setLayoutParams(layoutParams);
		bottomLayer.setBackgroundColor(Color.parseColor("#222222"));

		RelativeLayout boardFrame = findViewById(R.id.challenge_frame);
		boardFrame.addView(bottomLayer);
	}

	@Override
	public void onBackPressed() {
		// With any move made the exit dialog asks first; an untouched level closes directly.
		if (moveCount != 0) {
			ExitDialog popup = new ExitDialog(this, true);
			popup.show();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge);
		typeface = GameUtils.loadTypeface(this);
		// Without a level extra the activity finishes at once and the fields below stay unset;
		// onDestroy copes because each release sits in its own try block.
		if (getIntent() != null && getIntent().hasExtra("level")) {
			level = getIntent().getIntExtra("level", 0);
			// The level extra is zero-based: it indexes LevelTable directly and is displayed as
			// level + 1.
			goalCount = LevelTable.cellCounts[level];
			grid = LevelTable.getLevelBoard(level);
			boardLayout = findViewById(R.id.challenge_board);
			setupBoard();
			placeTiles();

			// From API level 35 the system bars are hidden and come back briefly on a swipe; a
			// failure here is ignored and the game still runs.
			if (Build.VERSION.SDK_INT >= 35) {
				try {
					WindowInsetsControllerCompat windowInsets = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
					windowInsets.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
					windowInsets.hide(WindowInsetsCompat.Type.systemBars());
				} catch (Exception ignored) {
				}
			}

			boolean isBoughtRemoveAd = SettingsStore.isBoughtRemoveAd(this);
			moveCount = 0;

			// Each activity opens its own database handle, which onDestroy closes.
			database = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "color-puzzle-database").build();
			scoreDao = database.challengeDao();

			TextView challengeText = findViewById(R.id.challenge_text);
			progressText = findViewById(R.id.challenge_progress);
			challengeText.setTypeface(typeface);
			progressText.setTypeface(typeface);
			progressText.setText("0 / " + goalCount);
			TextView levelText = findViewById(R.id.challenge_level);
			TextView levelNumber = findViewById(R.id.challenge_number);
			levelText.setTypeface(typeface);
			levelNumber.setTypeface(typeface);
			levelNumber.setText("" + (level + 1));

			final ImageView backButton = findViewById(R.id.tile_back);
			backButton.setColorFilter(GameUtils.getColorCompat(this, R.color.tile_selected));
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			soundEnabled = SettingsStore.isSound(this);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The players are created only when sound is on; every later use checks them for null.
			if (soundEnabled) {
				winSound = MediaPlayer.create(this, R.raw.end_effect);
				swapSound = MediaPlayer.create(this, R.raw.match_effect);
			}

			bannerAd = findViewById(R.id.challenge_banner);

			// A failing banner load hides, destroys and drops the banner and is reported instead of
			// crashing.
			if (!isBoughtRemoveAd) {
				try {
					AdRequest adRequest = new AdRequest.Builder().build();
					bannerAd.loadAd(adRequest);
				} catch (Throwable tr) {
					bannerAd.setVisibility(View.GONE);
					bannerAd.destroy();
					bannerAd = null;
					FirebaseCrashlytics.getInstance().recordException(tr);
				}
			}

			// The interstitial is loaded only from the second level on and without ad removal; if
			// none has loaded, showAd simply finishes.
			if (level > 0 && !isBoughtRemoveAd) {
				try {
					AdRequest adRequest = new AdRequest.Builder().build();
					InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							GameUtils.logDebug(loadAdError.getMessage());
							interstitialAd = null;
						}

						@Override
						public void onAdLoaded(InterstitialAd ad) {
							interstitialAd = ad;
							// Dismissal and failure to show both restore the music volume when
							// showAd had muted it, then finish the activity; once shown, the
							// reference is cleared so the same ad is not shown twice.
							interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdDismissedFullScreenContent() {
									GameUtils.logDebug("The ad was dismissed.");
									if (!soundEnabled) {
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
									interstitialAd = null;
									GameUtils.logDebug("The ad was shown.");
								}
							});
							GameUtils.logDebug("onAdLoaded");
						}
					});
				} catch (Throwable tr) {
					interstitialAd = null;
					FirebaseCrashlytics.getInstance().recordException(tr);
				}
			}

			analytics = FirebaseAnalytics.getInstance(this);

		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Each release has its own try block so one failure does not skip the rest, and
		// super.onDestroy runs last.
		try {
			if (bannerAd != null) {
				bannerAd.destroy();
				bannerAd = null;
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
			if (winSound != null) {
				winSound.release();
				winSound = null;
			}
		} catch (Exception ignored) {
		}
		try {
			if (swapSound != null) {
				swapSound.release();
				swapSound = null;
			}
		} catch (Exception ignored) {
		}
		try {
			database.close();
		} catch (Exception ignored) {
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		try {
			// Only the win sound is paused when the activity stops.
			if (winSound != null && winSound.isPlaying()) {
				winSound.pause();
			}
		} catch (Exception ignored) {
		}
		super.onStop();
	}

	/**
	 * With an ad loaded and game sound off, the music stream is muted for the ad and its old
	 * volume kept in savedVolume; the ad callbacks restore it and finish. With no ad loaded, the
	 * activity finishes at once.
	 */
	public void showAd() {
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
}
