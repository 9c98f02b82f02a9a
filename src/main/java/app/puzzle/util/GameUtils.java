/*
 * Static helpers for a puzzle in which cells of a color gradient are shuffled and must be put
 * back. They turn space- and comma-separated level descriptions into PuzzleSetup values or Cell
 * grids, fill grids with colors blended from four corners, and shuffle the movable cells among
 * themselves. Square boards go from a description through buildColorGrid into Cell objects, while
 * hex and triangle boards blend colors with interpolateColor from measured centres. Cloud progress
 * goes from getCloudSaveTask to syncProgressWithCloud, which either replaces local data through
 * MainActivity.syncWithCloud or writes back with writeSnapshot; an opened snapshot is ended by
 * commitAndClose or discardAndClose. The class keeps no state of its own and reads MainActivity
 * fields, SettingsStore and the application time source instead.
 */
package app.puzzle.util;

import app.presets.PuzzleSetup;
import app.presets.LevelRules;

import store.JsonStore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.colors.LevelTable;
import app.levels.db.Challenge;
import app.levels.db.Level;
import ui.picker.GridLevels;

import timesource.AppTimeSource;

import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members and no fields, so each method works only on its arguments and on the
 * activity, store or context state it is handed.
 */
public abstract class GameUtils {
    /**
     * Reads a bonus level description from LevelRules and splits it on single spaces. Token 0 is
     * the board type, token 1 the side length, tokens 2 to 5 four color strings, and from token 6
     * on there is one target position per cell. The cell count comes from countHexCells, so type 1
     * with side 3 reads 19 positions, tokens 6 to 24. Any parse or index error is reported to
     * Crashlytics and gives null, so callers must check the result.
     */
    public static PuzzleSetup parseLevelInfo(int levelIndex) {
        try {
            String info = LevelRules.getBonusLevelInfo(levelIndex);

            String[] tokens = info.split(" ");

            int boardType = Integer.parseInt(tokens[0]);
            int sideLength = Integer.parseInt(tokens[1]);
            // An unknown board type gives 0 cells, which leaves both arrays empty instead of
            // failing.
            int totalCells = GameUtils.countHexCells(boardType, sideLength);
            int[] targetShuffledOrder = new int[totalCells];
            for (int i = 0; i < totalCells; i++) {
                int order = Integer.parseInt(tokens[i + 6]);
                targetShuffledOrder[i] = order;
            }

            // A cell is fixed exactly when its target position equals its own index. For orders 0
            // 2 1, cell 0 is fixed and cells 1 and 2 are not.
            boolean[] fixedFlag = new boolean[totalCells];
            for (int i = 0; i < totalCells; i++) {
                if (targetShuffledOrder[i] == i) {
                    fixedFlag[i] = true;
                }
                else {
                    fixedFlag[i] = false;
                }
            }
            // The four color tokens are passed on as strings without any check of their format.
            return new PuzzleSetup(boardType,
                    sideLength,
                    tokens[2], tokens[3], tokens[4], tokens[5],
                    targetShuffledOrder,
                    fixedFlag
            );
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * Fixed threshold returned as is; the other heart, size and reward getters in this class work
     * the same way.
     */
    public static int getCreativeUnlockHearts() {
        return 25;
    }

    /**
     * Parses one comma-separated entry per slot in row-major order, each made of four
     * space-separated tokens: fixed flag, hex color, initial row and initial column. A null input
     * returns null, while a short or malformed list returns the array with the remaining slots
     * null, because errors are swallowed. Example with height 1 and width 2: "0 FF0000 1 0,1
     * 00FF00 0 1" gives a movable red cell with initial (1, 0) and a fixed green cell.
     */
    public static Cell[][] parseGridFromString(Context context, String input, int height, int width) {
        Cell[][] cells = null;
        try {
            String[] cellStrings = input.split(",");
            cells = new Cell[height][width];
            int index = 0;
            for (int row = 0; row < height; row++) {
                for (int column = 0; column < width; column++) {
                    String[] tokens = cellStrings[index].split(" ");
                    int flag = Integer.parseInt(tokens[0]);
                    String colorHex = tokens[1];
                    int initRow = Integer.parseInt(tokens[2]);
                    int initColumn = Integer.parseInt(tokens[3]);

                    // Any nonzero flag, including a negative one, marks the cell fixed.
                    boolean isFixed = (flag != 0);

                    cells[row][column] = new Cell(row, column, colorHex, isFixed, initRow, initColumn);
                    ++index;
                }
            }
        } catch (Exception ignored) {
        }
        return cells;
    }

    /**
     * Always a 7 by 7 board. cornerColors holds the four corner colors separated by commas.
     * fixedFlags holds 49 space-separated flags in row-major order, with 0 meaning movable.
     * Failures are swallowed and can leave null cells.
     */
    public static Cell[][] createShuffledBoard(Context context, String cornerColors, String fixedFlags) {
        // Starts as null, so an error before allocation returns null, while a later error returns
        // a partly filled array.
        Cell[][] cells = null;
        try {
            String[] corners = cornerColors.split(",");
            String[] flags = fixedFlags.split(" ");
            cells = new Cell[7][7];

            // buildColorGrid takes columns before rows, which does not matter here because both
            // are 7.
            BoardCell[][] colorBoard = buildColorGrid(7, 7, corners[0], corners[1],
                    corners[2], corners[3]
            );

            // Collects the slot of each movable cell in row-major order; fixed cells never take
            // part in the shuffle.
            ArrayList<Pair<Integer, Integer>> movable = new ArrayList<>();
            {
                int index = 0;
                for (int row = 0; row < 7; row++) {
                    for (int column = 0; column < 7; column++) {
                        int flag = Integer.parseInt(flags[index]);
                        boolean isFixed;

                        if (0 == flag) {
                            isFixed = false;
                            movable.add(new Pair<>(row, column));
                        }
                        else {
                            isFixed = true;
                        }

                        // Each cell starts at its own slot, with current and original coordinates
                        // both (row, column).
                        cells[row][column] = new Cell(row,
                                column,
                                colorBoard[row][column].getHexColor(),
                                isFixed,
                                row,
                                column
                        );

                        ++index;
                    }
                }
            }

            // start keeps the original order of movable slots while shuffled is permuted, so entry
            // i of each pairs a slot with its new position.
            ArrayList<Pair<Integer, Integer>> start = (ArrayList<Pair<Integer, Integer>>) movable.clone();

            ArrayList<Pair<Integer, Integer>> shuffled = (ArrayList<Pair<Integer, Integer>>) movable.clone();
            Random random = new Random();
            // Each position swaps with a later one (Sattolo's algorithm).
            for (int i = 0, n = shuffled.size();
                 i < n - 1; ++i) {
                // The random offset runs from 1 to n - 1 - i, so swapIndex is always past i. The
                // result is a single cycle in which no movable cell keeps its position whenever
                // there are two or more. With 0 or 1 movable cells the loop does not run.
                int swapIndex = i + 1 + random.nextInt(n - 1 - i);
                Pair<Integer, Integer> temp = shuffled.get(i);
                shuffled.set(i, shuffled.get(swapIndex));
                shuffled.set(swapIndex, temp);
            }

            for (int i = 0; i < start.size(); ++i) {
                Pair<Integer, Integer> from = start.get(i);
                Pair<Integer, Integer> to = shuffled.get(i);

                // The Cell stays in its original array slot, and only its current coordinates
                // change to the shuffled target. Color, fixed flag and original coordinates are
                // copied over. With movable slots A, B, C shuffled to C, A, B, the cell in A takes
                // C's coordinates, B takes A's and C takes B's.
                Cell cellCopy = cells[from.first][from.second];
                cells[from.first][from.second] = new Cell(to.first,
                        to.second,
                        cellCopy.color,
                        cellCopy.fixed,
                        cellCopy.originalRow,
                        cellCopy.originalColumn
                );
            }
        } catch (Exception ignored) {
        }
        return cells;
    }

    /**
     * Builds a new Typeface from the bundled asset on every call, and showToast calls it once per
     * toast.
     */
    public static Typeface loadTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Montserrat-Medium.ttf");
    }

    /**
     * Type 1 gives 3 * s * (s - 1) + 1, so side 3 gives 19. Type 2 uses q = (s - 1) / 2 with
     * integer division and (s * q + q * (q - 1)) * 2, so side 5 gives q = 2 and (10 + 2) * 2 = 24.
     * These match the hex and triangle grid builders below. Any other type gives 0.
     */
    public static int countHexCells(int boardType, int sideLength) {
        if (boardType == 1) {
            return 3 * sideLength * (sideLength - 1) + 1;
        }
        else if (boardType == 2) {
            int q = (sideLength - 1) / 2;
            return (sideLength * q + q * (q - 1)) * 2;
        }
        else {
            return 0;
        }
    }

    /**
     * Finds the next 04:00 in the default time zone after appTimeMillis, then subtracts
     * wallClockNow, so the two clocks may differ. If appTimeMillis is at or past that day's 04:00,
     * the threshold moves to the next day. Example: an app time of 10:00 gives next-day 04:00, and
     * with the wall clock also at 10:00 the result is 18 hours; an app time of 03:00 gives 1 hour.
     * The result is negative when wallClockNow is past the threshold.
     */
    public static long getMillisUntilReset(long appTimeMillis, long wallClockNow) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(appTimeMillis);

        Calendar threshold = Calendar.getInstance();
        threshold.setTimeInMillis(appTimeMillis);
        threshold.set(Calendar.HOUR_OF_DAY, 4);
        threshold.set(Calendar.MINUTE, 0);
        threshold.set(Calendar.SECOND, 0);
        threshold.set(Calendar.MILLISECOND, 0);
        if (appTimeMillis >= threshold.getTimeInMillis()) {
            threshold = (Calendar) threshold.clone();
            threshold.add(Calendar.DATE, 1);
        }

        return threshold.getTimeInMillis() - wallClockNow;
    }

    /**
     * Joins the store link prefix resource with the package id and adds an iOS link; shareBitmap
     * sends this text as EXTRA_TEXT.
     */
    public static String getShareText(Context context) {
        String store = context.getResources().getString(R.string.appshare_android_store) + "com.calvofen.puzzle.i.love.hue.blendoku.game";
        String text = "Android:\n" + store + "\n\niOS:\n" + "https://itunes.apple.com/app/apple-store/idYOUR_APP_STORE_ID";
        return text;
    }

    public static int getUploadUnlockHearts() {
        return 150;
    }

    /**
     * Blends four corners by measured distance, not by grid index. fracH and fracFromBottom split
     * currentHeight / maxHeight between the first and second corner of each pair (topLeft with
     * topRight, bottomLeft with bottomRight), and the width fraction then mixes the first pair
     * against the second. At height 0 and width 0 the result is topLeft, at full height and width
     * 0 it is topRight, and at height 0 and full width it is bottomLeft.
     */
    private static BoardCell interpolateColor(float maxHeight, float currentHeight, float maxWidth, float currentWidthIndex, BoardCell topLeft, BoardCell topRight, BoardCell bottomLeft, BoardCell bottomRight) {
        float fracH = (maxHeight - currentHeight) / maxHeight;
        float fracFromBottom = currentHeight / maxHeight;
        float remainingWidth = maxWidth - currentWidthIndex;

        float newR =
                ((topLeft.getRed() * fracH + topRight.getRed() * fracFromBottom) * remainingWidth / maxWidth) +
                        ((bottomLeft.getRed() * fracH + bottomRight.getRed() * fracFromBottom) * currentWidthIndex / maxWidth);
        float newG =
                ((topLeft.getGreen() * fracH + topRight.getGreen() * fracFromBottom) * remainingWidth / maxWidth) +
                        ((bottomLeft.getGreen() * fracH + bottomRight.getGreen() * fracFromBottom) * currentWidthIndex / maxWidth);
        float newB =
                ((topLeft.getBlue() * fracH + topRight.getBlue() * fracFromBottom) * remainingWidth / maxWidth) +
                        ((bottomLeft.getBlue() * fracH + bottomRight.getBlue() * fracFromBottom) * currentWidthIndex / maxWidth);

        // Each channel is rounded and then clamped to 0 to 255, because a centre outside the span
        // of the reference shapes makes a fraction fall below 0 or rise above 1.
        int r = Math.round(newR);
        if (r < 0) r = 0;
        if (r > 255) {
            r = 255;
        }
        int g = Math.round(newG);
        if (g < 0) g = 0;
        if (g > 255) g = 255;
        int b = Math.round(newB);
        if (b < 0) b = 0;
        if (b > 255) b = 255;
        return new BoardCell(r, g, b);
    }

    /**
     * A touch counts as a tap only if it lasted at most 800 ms and moved no more than the touch
     * slop on each axis, checked separately. With a slop of 16, moves of 10 and 15 pixels pass,
     * while 17 on either axis fails. The final false is reached only if the comparison throws.
     */
    public static boolean isTap(Context ctx, float x1, float x2, float y1, float y2, long duration) {
        if (duration > 800) {
            return false;
        }
        // Used when the scaled touch slop cannot be read from ViewConfiguration.
        int slop = 10;
        try {
            slop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        } catch (Exception ignored) {
        }
        try {
            float movementX = Math.abs(x1 - x2);
            float movementY = Math.abs(y1 - y2);
            return !(movementX > slop || movementY > slop);
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * On API 23 and later, connected means an active network whose capabilities include Wi-Fi,
     * cellular, Ethernet, Bluetooth or VPN transport. Older versions rely on
     * NetworkInfo.isConnected. Every path returns true or false, never null, even though the type
     * is boxed.
     */
    public static Boolean isNetworkConnected(Application application) {
        ConnectivityManager cm =
                (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork == null) return false;
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(activeNetwork);
            if (capabilities == null) return false;
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }

    /**
     * Drops every message, so the logDebug calls in this class have no effect, though callers
     * still build their argument strings.
     */
    public static void logDebug(String message) {
        // Logging is disabled.
    }

    /**
     * Accepts only the digits 0-9 and uppercase A-F. Lowercase letters, '#' and spaces fail, and
     * length is not checked, so "ABC" passes just as "FFAA00" does.
     */
    public static boolean isHexColor(String s) {
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if ((c < '0' || c > '9') && (c < 'A' || c > 'F')) return false;
        }
        return true;
    }

    /**
     * Picasso loads the resource asynchronously; exceptions thrown while building the request are
     * ignored.
     */
    public static void loadImage(Context context, int resourceId, ImageView imageView) {
        try {
            Picasso
                    .get()
                    .load(resourceId)
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the milliseconds from appTimeMillis to a fixed end moment at 04:00 in the default
     * time zone, and the result is negative after that moment. clear() first resets every field so
     * no part of the current date carries over.
     */
    public static long getTimeUntilEventEnd(long appTimeMillis) {
        Calendar endTime = Calendar.getInstance();
        endTime.clear();
        endTime.set(Calendar.YEAR, 2025);
        endTime.set(Calendar.MONTH, Calendar.OCTOBER);
        endTime.set(Calendar.DAY_OF_MONTH, 1);
        endTime.set(Calendar.HOUR_OF_DAY, 4);
        endTime.set(Calendar.MINUTE, 0);
        endTime.set(Calendar.SECOND, 0);
        endTime.set(Calendar.MILLISECOND, 0);
        return endTime.getTimeInMillis() - appTimeMillis;
    }

    /**
     * First tries the URI built from the appshare_game_play resource, the package id and a
     * referrer. If starting it throws, for example because no activity can handle it, it falls
     * back to the appshare_android_store prefix, and an exception from that second start is not
     * caught.
     */
    public static void openStorePage(Context context, String packageId, String marketBase) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.appshare_game_play) + packageId + "&referrer=utm_source%3Dcolorpuzzle"));
            context.startActivity(marketIntent);
        }
        catch (Exception ignored) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.appshare_android_store) + packageId + "&referrer=utm_source%3Dcolorpuzzle"));
            context.startActivity(webIntent);
        }
    }

    /**
     * Opens the saved game named colorpuzzlecloudsave, creating it if it is absent, with
     * resolution policy value 4, and maps the result to the Snapshot itself. The returned task
     * holds null when the open failed or when DataOrConflict carries a conflict instead of data,
     * since getData is null in that case. syncProgressWithCloud treats the raw Task as
     * Task<Snapshot>.
     */
    public static Task getCloudSaveTask(Activity activity) {
        SnapshotsClient client = PlayGames.getSnapshotsClient(activity);
        final String CURRENT_SAVE_NAME = "colorpuzzlecloudsave";
        return client.open(CURRENT_SAVE_NAME, true, 4)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        logDebug("syncWithCloud onFailure");
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {

                    @Override
                    public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        logDebug("syncWithCloud onComplete");
                    }
                })
                .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Snapshot>() {
                    @Override
                    public Snapshot then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        // getResult throws for a failed open, and catching it here turns that into
                        // a null result, so the returned task succeeds either way.
                        try {
                            Snapshot loadedSnapshot = task.getResult().getData();
                            logDebug("syncWithCloud return snapshot.getSnapshotContents().readFully()");
                            return loadedSnapshot;
                        }
                        catch (Exception ex) {
                            logDebug("Error while reading Snapshot." + ex);
                        }
                        return null;
                    }
                });
    }

    /**
     * A null json is skipped and any exception from the store is dropped, so the caller gets no
     * sign of a failed write.
     */
    public static void saveJsonSafely(JsonStore store, String key, JSONObject json) {
        if (null != json) {
            try {
                store.putObject(key, json);
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Works in two steps: it writes the bitmap as a PNG at quality 100 into the cache images
     * folder, then shares it through a content URI. If writing fails it returns before sharing.
     */
    public static void shareBitmap(Context context, Bitmap bitmap) {
        try {
            // save bitmap to cache directory
            File cachePath = new File(context.getCacheDir(), "images");
            cachePath.mkdirs(); // don't forget to make the directory
            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        File imagePath = new File(context.getCacheDir(), "images");
        File newFile = new File(imagePath, "image.png");
        // getUriForFile needs a provider registered under this authority whose paths cover the
        // images cache folder; otherwise it throws, and nothing here catches that.
        Uri contentUri = FileProvider.getUriForFile(context, "com.calvofen.puzzle.i.love.hue.blendoku.game.fileprovider", newFile);
        String gameTextShare = GameUtils.getShareText(context);
        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // temp permission for receiving app to read this file
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type is looked up through the content resolver from the provider, which
            // bases it on the file extension.
            shareIntent.setDataAndType(contentUri, context.getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, gameTextShare);
            context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.context_share)));
        }
    }

    /**
     * Inflates toast_layout and sets the text and bundled font on toast_text_view. A new Toast and
     * a new Typeface are created on every call, and the toast is shown for LENGTH_SHORT.
     */
    public static void showToast(Context context, String text) {
        Toast toast = new Toast(context);
        Typeface tf = loadTypeface(context);
        View toastView = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView txt = toastView.findViewById(R.id.toast_text_view);
        txt.setText(text);
        txt.setTypeface(tf);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * Does nothing unless the activity is signed in to the cloud. Otherwise it runs
     * DecorSync.syncAll on a new single-thread executor so the caller's thread is not blocked, and
     * any exception from it is dropped.
     */
    public static void pushProgressAsync(final MainActivity activity) {
        if (!activity.cloudSignedIn) {
            return;
        }
        final SnapshotsClient client = PlayGames.getSnapshotsClient(activity);
        ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
        ioExecutor.execute(() -> {
            try {
                app.decor.DecorSync.syncAll(activity, client);
            } catch (Exception ignored) {}
        });
        // shutdown refuses new tasks but lets the queued one finish, after which the thread ends,
        // so each call gets its own short-lived worker.
        ioExecutor.shutdown();
    }

    /**
     * Cloud progress is the snapshot's metadata progress value and local progress is
     * activity.heartCount, and the higher one wins. On a tie, the higher last-finished daily
     * challenge id wins, and if that also ties nothing changes. A winning cloud replaces local
     * levels, challenges and daily settings through activity.syncWithCloud, while a winning local
     * side is written back through writeSnapshot.
     */
    public static void syncProgressWithCloud(final MainActivity activity, final boolean overrideCloud) {
        if (!activity.cloudSignedIn) { return; }
        GameUtils.getCloudSaveTask(activity)
                .addOnCompleteListener(new OnCompleteListener<Snapshot>() {
                    @Override
                    public void onComplete(Task<Snapshot> task) {
                        // getResult does not throw here, because the continuation in
                        // getCloudSaveTask catches its own exceptions. A null result ends the sync
                        // with nothing discarded or written.
                        Snapshot snapshot = task.getResult();
                        if (snapshot == null) {
                            logDebug("snapshot == null");
                            return;
                        }
                        int passedLevelCloud = 0;
                        JSONObject json = new JSONObject();
                        // If reading the metadata, contents or JSON fails, cloud progress falls
                        // back to 0 and json keeps its empty value. In that case any local count
                        // above 0 leads to an upload.
                        try {
                            passedLevelCloud = (int) snapshot.getMetadata().getProgressValue();
                            String dataCloud = new String(snapshot.getSnapshotContents().readFully());
                            json = new JSONObject(dataCloud);
                            logDebug("dataCloud = " + dataCloud);
                        }
                        catch (Exception e) {
                            logDebug("error when fetching json " + e.getMessage());
                            passedLevelCloud = 0;
                        }

                        final int passedLevelCloudInt = passedLevelCloud;
                        final int passedLevelLocalInt = activity.heartCount;

                        // Missing keys leave id 0 and time -1. A value of the wrong type stops
                        // both reads at that point, and whatever was not yet read keeps its
                        // default.
                        int lastFinishDailyChallengeIdCloud = 0;
                        long lastFinishDailyChallengeTimeCloud = -1;
                        try {
                            lastFinishDailyChallengeIdCloud = json.has("dailyChallengeId") ? json.getInt("dailyChallengeId") : 0;
                            lastFinishDailyChallengeTimeCloud = json.has("dailyChallengeTime") ? json.getLong("dailyChallengeTime") : -1;
                        } catch (Exception ignored) {}

                        boolean uploadToCloud = false;
                        boolean overrideLocal = false;
                        // Example: cloud 12 and local 10 sets overrideLocal, and cloud 10 and
                        // local 12 sets uploadToCloud. Both at 10, with cloud daily id 7 and local
                        // 5, also sets overrideLocal.
                        if (passedLevelCloudInt > passedLevelLocalInt) {
                            overrideLocal = true;
                        } else if (passedLevelLocalInt > passedLevelCloudInt) {
                            uploadToCloud = true;
                        } else {
                            int lastFinishDailyChallengeIdLocal = SettingsStore.getLastFinishDailyChallengeId(activity);
                            if (lastFinishDailyChallengeIdCloud > lastFinishDailyChallengeIdLocal) {
                                logDebug("lastFinishDailyChallengeIdCloud > lastFinishDailyChallengeIdLocal shouldOverrideLocal");
                                overrideLocal = true;
                            } else if (lastFinishDailyChallengeIdLocal > lastFinishDailyChallengeIdCloud) {
                                logDebug("lastFinishDailyChallengeIdLocal > lastFinishDailyChallengeIdCloud shouldUpload");
                                uploadToCloud = true;
                            }
                        }
                        // overrideCloud only blocks replacing local data and does not force an
                        // upload, so with the cloud ahead and overrideCloud true neither branch
                        // below runs.
                        if (overrideCloud) {
                            overrideLocal = false;
                        }
                        // This discard also runs on the override path, since the contents were
                        // already copied into json above.
                        if (!uploadToCloud) {
                            // Nothing is written back, so the opened save is closed unchanged.
                            PlayGames.getSnapshotsClient(activity).discardAndClose(snapshot);
                        }

                        if (overrideLocal) {
                            logDebug("syncWithCloud override local");
                            // Each array position is a level index and each positive value a move
                            // count; zero or negative entries mean not played and are skipped.
                            // Example: levels [0, 34, 0, 20] gives Level(1, 34) and Level(3, 20).
                            // A parse error keeps the entries read so far.
                            List <Level> levelList = new ArrayList<Level>();
                            List <Challenge> historyList = new ArrayList<Challenge>();
                            try {
                                JSONArray levels = new JSONArray();
                                if (json.has("levels")) {
                                    levels = json.getJSONArray("levels");
                                    for (int i = 0; i < levels.length(); i++) {
                                        if (0 >= levels.getInt(i)) {
                                            continue;
                                        }
                                        levelList.add(new Level(i, levels.getInt(i)));
                                    }
                                }
                            } catch (Exception e) {
                                logDebug("error when parsing json " + e.getMessage());
                            }
                            // Challenges follow the same rule as levels: the position is the
                            // challenge index, and values of 0 or less are skipped.
                            try {
                                JSONArray challenges = new JSONArray();
                                if (json.has("challenges")) {
                                    challenges = json.getJSONArray("challenges");
                                    for (int i = 0; i < challenges.length(); i++) {
                                        if (0 >= challenges.getInt(i)) {
                                            continue;
                                        }
                                        historyList.add(new Challenge(i, challenges.getInt(i)));
                                    }
                                }
                            } catch (Exception e) {
                                logDebug("error when parsing json " + e.getMessage());
                            }
                            // The daily settings are taken from the cloud before the rebuilt lists
                            // reach activity.syncWithCloud; with missing keys this stores 0 and
                            // -1.
                            SettingsStore.setLastFinishDailyChallengeId(activity, lastFinishDailyChallengeIdCloud);
                            SettingsStore.setLastFinishDailyChallengeTime(activity, lastFinishDailyChallengeTimeCloud);
                            activity.syncWithCloud(levelList, historyList);
                        }
                        else if (uploadToCloud) {
                            logDebug("syncWithCloud update cloud");
                            // writeSnapshot commits and closes this snapshot, which is why it was
                            // not discarded above on this path.
                            writeSnapshot(activity, snapshot).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                @Override
                                public void onComplete(Task<SnapshotMetadata> task) {
                                    logDebug("writeSnapshot onComplete");
                                }
                            });
                        }
                    }
                });
    }

    /**
     * API 30 and later use CONFIRM, which exists only from that level, while older versions use
     * KEYBOARD_TAP. Any exception is ignored.
     */
    public static void performHaptic(View view) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                view.performHapticFeedback( HapticFeedbackConstants.CONFIRM );
            }
            else {
                view.performHapticFeedback( HapticFeedbackConstants.KEYBOARD_TAP );
            }
        }
        catch (Exception ignored) {}
    }

    /**
     * Writes local progress into the snapshot in the format syncProgressWithCloud reads. "levels"
     * and "challenges" are dense arrays indexed by level or challenge index, each holding a move
     * count or 0 for none, and the two daily settings sit alongside them. The metadata progress
     * value is set to heartCount, the number compared on the next sync, and commitAndClose ends
     * the snapshot's use.
     */
    private static Task<SnapshotMetadata> writeSnapshot(final MainActivity activity, Snapshot snapshot) {
        final SnapshotsClient client = PlayGames.getSnapshotsClient(activity);
        final int passedLevelLocalInt = activity.heartCount;
        logDebug("writeSnapshot passedLevel = " + passedLevelLocalInt);
        JSONObject json = new JSONObject();
        try {
            JSONArray levels = new JSONArray();
            JSONArray challenges = new JSONArray();
            // The maps turn the sparse lists into lookups by index; when an index appears twice,
            // the later entry's move count is kept.
            Map <Integer,Integer> levelMap = new HashMap<Integer,Integer>();
            Map <Integer,Integer> challengeMap = new HashMap<Integer,Integer>();
            List<Level> levelList = activity.levelList;
            List<Challenge> historyList = activity.historyList;
            for (int i = 0; i < levelList.size(); i++) {
                levelMap.put(levelList.get(i).getLevelIndex(), levelList.get(i).getMoveCount());
            }
            for (int i = 0; i < historyList.size(); i++) {
                challengeMap.put(historyList.get(i).getChallengeIndex(), historyList.get(i).getMoveCount());
            }
            // Array lengths follow GridLevels.getLevelCount and LevelTable.getLevelCount, so
            // entries at or beyond those counts are not saved. Example: a count of 4 with levels
            // {1: 34, 3: 20} gives [0, 34, 0, 20].
            for (int i = 0; i < GridLevels.getLevelCount(); i++) {
                if (levelMap.containsKey(i)) {
                    levels.put(levelMap.get(i));
                }
                else {
                    levels.put(0);
                }
            }
            for (int i = 0; i < LevelTable.getLevelCount(); i++) {
                if (challengeMap.containsKey(i)) {
                    challenges.put(challengeMap.get(i));
                }
                else {
                    challenges.put(0);
                }
            }
            json.put("levels", levels);
            json.put("challenges", challenges);
            json.put("dailyChallengeId", SettingsStore.getLastFinishDailyChallengeId(activity));
            json.put("dailyChallengeTime", SettingsStore.getLastFinishDailyChallengeTime(activity));
        }
        catch (Exception ignored) {
            // Any failure while building replaces the whole object with an empty one, so "{}" is
            // uploaded while the progress value is still heartCount.
            json = new JSONObject();
        }

        String jsonString = json.toString();
        // The bytes use the platform default charset, which matches the new String(...) read in
        // syncProgressWithCloud.
        snapshot.getSnapshotContents().writeBytes(jsonString.getBytes());
        logDebug("uploading " + new String(jsonString.getBytes()));
        SnapshotMetadataChange change =
                new SnapshotMetadataChange.Builder()
                        .setProgressValue(passedLevelLocalInt)
                        .build();

        return client.commitAndClose(snapshot, change).addOnSuccessListener(new OnSuccessListener<SnapshotMetadata>() {
            @Override
            public void onSuccess(SnapshotMetadata snapshotMetadata) {
                logDebug("onSuccess while writing Snapshot");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                logDebug("Error while writing Snapshot. " + e);
            }
        });
    }

    /**
     * Decodes with NO_WRAP and turns the bytes into a string in the default charset. Invalid input
     * makes Base64.decode throw, and the method then returns the literal "Error".
     */
    public static String decodeBase64(String base64) {
        try {
            byte[] data = Base64.decode(base64.getBytes(), Base64.NO_WRAP);
            return new String(data);
        }
        catch (Exception ex) {
        }
        return "Error";
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel; at density 1.5,
     * 3 dp becomes 4.5 + 0.5 = 5 px.
     */
    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * Truncates to whole seconds, clamps negatives to 0 and formats as HH:MM:SS without wrapping
     * hours. 3,723,999 ms becomes 3723 s and "01:02:03", while 90,000,000 ms gives "25:00:00".
     */
    public static String formatDuration(long millis) {
        long totalSeconds = Math.max(0, TimeUnit.MILLISECONDS.toSeconds(millis));
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Fills a grid indexed [row][column] by blending four corners. With rows or cols of 1 the
     * weights divide by zero and give NaN.
     */
    public static BoardCell[][] buildColorGrid(int cols, int rows, String topLeft, String topRight, String bottomLeft, String bottomRight) {
        // The array is indexed [rows][cols], though the parameters come in the order cols, rows.
        BoardCell[][] colorBrds = new BoardCell[rows][cols];
        colorBrds[0][0] = new BoardCell(topLeft);
        colorBrds[0][cols - 1] = new BoardCell(topRight);
        colorBrds[rows - 1][0] = new BoardCell(bottomLeft);
        colorBrds[rows - 1][cols - 1] = new BoardCell(bottomRight);
        for (int row = 0; row < rows; row++) {
            for (int item = 0; item < cols; item++) {
                // The four corner slots are already filled and are skipped by this check; every
                // other slot is filled exactly once.
                if (null == colorBrds[row][item]) {
                    // p3 and p4 are left and right weights that sum to 1, while p1 and p2 are row
                    // distances that sum to rows - 1 and are divided by rows - 1 below. Each
                    // channel is cast to int, which truncates. On a 3 by 3 grid the centre has p3
                    // = p4 = 0.5 and p1 = p2 = 1, the mean of the four corners, so reds of 0, 100,
                    // 200 and 255 give (50 + 227.5) / 2 = 138.75, stored as 138.
                    float p3 = (cols - 1 - item) / (float) (cols - 1);
                    float p4 = item / (float) (cols - 1);
                    float p1 = rows - 1 - row;
                    float p2 = row;
                    colorBrds[row][item] = new BoardCell((int) (((colorBrds[0][0].getRed() * p3 + colorBrds[0][cols - 1].getRed() * p4) * p1) / (rows - 1) + ((colorBrds[rows - 1][0].getRed() * p3 + colorBrds[rows - 1][cols - 1].getRed() * p4) * p2) / (rows - 1)), (int) (((colorBrds[0][0].getGreen() * p3 + colorBrds[0][cols - 1].getGreen() * p4) * p1) / (rows - 1) + ((colorBrds[rows - 1][0].getGreen() * p3 + colorBrds[rows - 1][cols - 1].getGreen() * p4) * p2) / (rows - 1)), (int) (((colorBrds[0][0].getBlue() * p3 + colorBrds[0][cols - 1].getBlue() * p4) * p1) / (rows - 1) + ((colorBrds[rows - 1][0].getBlue() * p3 + colorBrds[rows - 1][cols - 1].getBlue() * p4) * p2) / (rows - 1)));
                }
            }
        }
        return colorBrds;
    }

    /**
     * Rows run from side cells up to 2 * side - 1 and back down. They are read in order from hexes,
     * which must list hexes row by row. Side 3 gives rows of 3, 4, 5, 4, 3, 19 in all. The
     * array is total by total, so slots past each row's length stay null.
     */
    public static BoardCell[][] buildHexColorGrid(int side, String color0, String color1,
                                                       String color2, String color3,
                                                       List<HexView.Hex> hexes) {
        // Corners go at the two ends of the first and last rows, each of which holds side hexes.
        int total = 2 * side - 1;
        BoardCell[][] cb = new BoardCell[total][total];
        cb[0][0] = new BoardCell(color0);
        cb[0][side - 1] = new BoardCell(color1);
        cb[total - 1][0] = new BoardCell(color2);
        cb[total - 1][side - 1] = new BoardCell(color3);
        // Heights and widths are measured from the first hex's centre.
        float maxH = hexes.get(side - 1).centerY - hexes.get(0).centerY;
        // hexes[side - 1] is the last hex of the first row and hexes[size - side] the first hex of
        // the last row, so maxH and maxW are the centre offsets of those two hexes from hexes[0].
        float maxW = hexes.get(hexes.size() - side).centerX - hexes.get(0).centerX;
        int idx = 0;
        // Corners are read back from cb on each interpolateColor call, so once the loop writes
        // over a corner slot, later hexes blend from the value written there.
        for (int row = 0; row < total; ++row) {
            int len = (row <= total / 2) ? side + row : side + (total - 1 - row);
            for (int j = 0; j < len; ++j) {
                HexView.Hex t = hexes.get(idx++);
                float currH = t.centerY - hexes.get(0).centerY;
                float currW = t.centerX - hexes.get(0).centerX;
                cb[row][j] = interpolateColor(
                        maxH, currH, maxW, currW,
                        cb[0][0], cb[0][side - 1],
                        cb[total - 1][0], cb[total - 1][side - 1]);
            }
        }
        return cb;
    }

    /**
     * Fills side - 1 rows whose widths grow by 2 from side to total, then shrink by 2. Side 5
     * gives halfSideCount 2, total 7, and rows of 5, 7, 7, 5, 24 in all. triangles must be listed
     * row by row.
     */
    public static BoardCell[][] buildTriangleColorGrid(int side, String colA, String colB,
                                                      String colC, String colD, List<TriangleView.Triangle> triangles) {
        // For side 7, halfSideCount is 3 and total is 7 + 4 = 11, giving six rows of 7, 9, 11, 11,
        // 9 and 7 cells, 54 in all. That matches countHexCells(2, 7) = (21 + 6) * 2.
        int halfSideCount = (side - 1) / 2;
        int total = side + (halfSideCount - 1) * 2;
        BoardCell[][] cb = new BoardCell[total][total];
        cb[0][0] = new BoardCell(colA);
        cb[0][side - 1] = new BoardCell(colB);
        // The bottom corners go in row side - 2, the last of the side - 1 rows filled below.
        cb[side - 2][0] = new BoardCell(colC);
        cb[side - 2][side - 1] = new BoardCell(colD);
        // triangles[side - 1] ends the first row and triangles[size - side] starts the last one,
        // since both rows are side wide.
        float maxHeight = triangles.get(side - 1).centroidY - triangles.get(0).centroidY;
        float maxWidth = triangles.get(triangles.size() - side).centroidX - triangles.get(0).centroidX;
        int index = 0;
        // As in the hex builder, corners are read back from cb each time, so a corner slot written
        // by this loop changes the blend for the triangles after it.
        for (int row = 0; row < side - 1; ++row) {
            int rowWidth = (row < halfSideCount) ? side + 2 * row : total - 2 * (row - halfSideCount);
            for (int col = 0; col < rowWidth; ++col) {
                TriangleView.Triangle triangle = triangles.get(index++);
                float currHeight = triangle.centroidY - triangles.get(0).centroidY;
                float currWidth = triangle.centroidX - triangles.get(0).centroidX;
                cb[row][col] = interpolateColor(
                        maxHeight, currHeight, maxWidth, currWidth,
                        cb[0][0], cb[0][side - 1],
                        cb[side - 2][0], cb[side - 2][side - 1]);
            }
        }
        return cb;
    }

    public static int getBoardSizeMedium() {
        return 25;
    }

    /**
     * Lowercases the default locale's string form, such as "ja_jp" or "es_mx". It returns 50 if
     * that string contains any listed substring anywhere and 20 otherwise, so "es_mx" matches
     * through "mx" while "en_us" matches none. An exception also gives 20.
     */
    public static int getLocaleDependentCount() {
        try {
            Locale loc = Locale.getDefault();
            String region = loc.toString().toLowerCase();
            if (region.contains("ja")
            || region.contains("hk")
            || region.contains("ar")
            || region.contains("ko")
            || region.contains("sg")
            || region.contains("mx")
            || region.contains("es_es")) {
                return 50;
            }
            else {
                return 20;
            }
        } catch (Exception ignored) {}
        return 20;
    }

    public static int getBoardSizeLarge() {
        return 30;
    }

    public static int getRewardAmount() {
        return 250;
    }

    public static int getCoinBonus() {
        return 500;
    }

    // Hearts at which MainActivity shows its one-time prompts and the swipe hint. The first
    // remove-ads prompt needs this exact count; the others need at least this many.
    public static int getNotificationPromptHearts() {
        return 5;
    }

    public static int getCrossPromoHearts() {
        return 20;
    }

    public static int getMilestoneHearts() {
        return 30;
    }

    public static int getFirstRemoveAdsPromptHearts() {
        return 15;
    }

    public static int getSecondRemoveAdsPromptHearts() {
        return 40;
    }

    public static int getSwipeHintHearts() {
        return 1;
    }

    /**
     * Masks off alpha before formatting six uppercase hex digits after '#', so 0xFF3366CC gives
     * "#3366CC" and -1 gives "#FFFFFF".
     */
    public static String formatHexColor(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * Works the same way without the '#', so 0x80FF0000 gives "FF0000".
     */
    public static String formatHexRgb(int color) {
        return String.format("%06X", 0xFFFFFF & color);
    }

    /**
     * fixedFlags holds one character per cell in row-major order: '0' is movable, any other
     * character is fixed. A fixedFlags shorter than width * height throws and leaves the remaining
     * cells null.
     */
    public static Cell[][] createShuffledBoardFromStrings(Context context,
                                                          int width,
                                                          int height,
                                                          String color0,
                                                          String color1,
                                                          String color2,
                                                          String color3,
                                                          String fixedFlags) {
        // Works like createShuffledBoard, but the size comes from the caller and each flag is a
        // single character.
        Cell[][] cells = null;
        try {
            cells = new Cell[height][width];
            // buildColorGrid takes columns first, so width is passed before height.
            BoardCell[][] colorBoard = buildColorGrid(width,
                    height,
                    color0, color1, color2, color3);

            ArrayList<Pair<Integer, Integer>> movable = new ArrayList<>();
            {
                int index = 0;
                for (int row = 0; row < height; row++) {
                    for (int column = 0; column < width; column++) {
                        int flag = (fixedFlags.charAt(index) == '0' ? 0 : 1);
                        boolean isFixed;
                        if (0 == flag) {
                            isFixed = false;
                            movable.add(new Pair<>(row, column));
                        }
                        else {
                            isFixed = true;
                        }
                        cells[row][column] = new Cell(row,
                                column,
                                colorBoard[row][column].getHexColor(),
                                isFixed,
                                row,
                                column
                        );
                        ++index;
                    }
                }
            }

            ArrayList<Pair<Integer, Integer>> start = (ArrayList<Pair<Integer, Integer>>) movable.clone();
            ArrayList<Pair<Integer, Integer>> shuffled = (ArrayList<Pair<Integer, Integer>>) movable.clone();

            Random random = new Random();
            // Each position swaps with a later one (Sattolo's algorithm).
            for (int i = 0, n = shuffled.size(); i < n - 1; ++i) {
                // This is the same single-cycle shuffle as in createShuffledBoard, so with two or
                // more movable cells each one ends up somewhere other than where it started.
                int swapIndex = i + 1 + random.nextInt(n - 1 - i);
                Pair<Integer, Integer> temp = shuffled.get(i);
                shuffled.set(i, shuffled.get(swapIndex));
                shuffled.set(swapIndex, temp);
            }

            // Each moved cell stays in its array slot and only its current coordinates change,
            // while fixed cells keep equal current and original coordinates.
            for (int i = 0; i < start.size(); ++i) {
                Pair<Integer, Integer> from = start.get(i);
                Pair<Integer, Integer> to = shuffled.get(i);

                Cell cellCopy = cells[from.first][from.second];
                cells[from.first][from.second] = new Cell(to.first,
                        to.second,
                        cellCopy.color,
                        cellCopy.fixed,
                        cellCopy.originalRow,
                        cellCopy.originalColumn
                );
            }
        } catch (Exception ignored) {}
        return cells;
    }

    /**
     * Prefers the time from the application's AppTimeSource. Falls back to the device clock when
     * the context's application is not MyApplication, has no time source, or that returns null.
     */
    public static long getAppTimeMillis(Context context) {
        // The device time is read first so it is ready as the fallback.
        long now = System.currentTimeMillis();
        try {
            // The cast throws ClassCastException for any other application class, and the catch
            // turns that into the device-clock fallback.
            com.calvofen.puzzle.i.love.hue.blendoku.game.MyApplication myApp = (com.calvofen.puzzle.i.love.hue.blendoku.game.MyApplication)context.getApplicationContext();
            AppTimeSource cfg = myApp != null ? myApp.getTimeSource() : null;
            if (cfg != null) {
                Long sdkTime = cfg.getTimeMillis();
                if (sdkTime != null) {
                    return sdkTime;
                }
            }
        } catch (Exception ignored) {
        }
        return now;
    }

    public static int getDailyUnlockHearts() {
        return 15;
    }


    /**
     * Forces alpha to 0xFF and keeps the low 8 bits of each channel, so (255, 128, 0) gives
     * 0xFFFF8000 and a red of 300 keeps only 300 & 0xFF = 44.
     */
    public static int makeArgbColor(int r, int g, int b) {
        return 0xff000000 | ((r << 0x10) & 0xff0000) | ((g << 0x8) & 0xff00) | (b & 0xff);
    }

    /**
     * Returns the text decoded by decodeBase64 from a fixed constant, or "Error" if decoding
     * fails; getKeyPartB and getKeyPartC work the same way.
     */
    public static String getKeyPartA() {
        return GameUtils.decodeBase64("TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUFqcXFlN3VSelB2eHFYdCtjZHBaU1lqTUpkTU1JOFpIL2NoZFFkTkVSc0o0Zkw2S0xNNHJoQXpxSE00S3hiWTdxTDhXQ0ZoNGtMQjZZd2F6eThKc3RKdFE=");
    }

    public static String getKeyPartB() {
        return GameUtils.decodeBase64("TGc4eFoxRisxQ1F2WTlrOHV0c2o2TXlFWmVTTHY3R0xFN0VYM3ZnRVR6TFVGeDJIdkJLZVo5K0hFZjhGajBzdEZuMWoxN2lURW9STnhDWTNFb0ZJbVgrOHdZd1pwbE1SVnl5eWpRSGMvTVUrc201UG9rYnJPNS9vb0UyaW5zc3U3cmQ=");
    }

    public static String getKeyPartC() {
        return GameUtils.decodeBase64("WXY1VzZ4YTY2cHdXM3J4UmZYcWovT05pZitqMWpTdGh0cVFHZUlJbE9tSmRyaDNTQVF3aFBhZWhuM3FFK3pZUWxRL0J3TjFHWWMvMFFybVJUQWY0RDYrYXFFbmhsdzVBZUdLYmZsMVNxRjJlWGFkRlFRczQyc25NSS9RUUlEQVFBQg==");
    }

    public static int getDailyLimit() { return 20; }

    public static int getColorCompat(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Parses exactly as parseLevelInfo does, but the description comes from
     * LevelRules.getDailyLevelInfo.
     */
    public static PuzzleSetup parseLevelInfoAlt(int levelIndex) {
        try {
            String info = LevelRules.getDailyLevelInfo(levelIndex);

            String[] tokens = info.split(" ");

            int boardType = Integer.parseInt(tokens[0]);
            int sideLength = Integer.parseInt(tokens[1]);
            int totalCells = GameUtils.countHexCells(boardType, sideLength);
            int[] targetShuffledOrder = new int[totalCells];
            for (int i = 0; i < totalCells; i++) {
                int order = Integer.parseInt(tokens[i + 6]);
                targetShuffledOrder[i] = order;
            }
            boolean[] fixedFlag = new boolean[totalCells];
            for (int i = 0; i < totalCells; i++) {
                if (targetShuffledOrder[i] == i) {
                    fixedFlag[i] = true;
                }
                else {
                    fixedFlag[i] = false;
                }
            }
            return new PuzzleSetup(boardType,
                    sideLength,
                    tokens[2], tokens[3], tokens[4], tokens[5],
                    targetShuffledOrder,
                    fixedFlag
            );
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * Reads a level from GridLevels as space-separated tokens: width, height, four corner colors,
     * then three tokens per cell in row-major order. The cell stored at [r][c] takes its color and
     * original coordinates from that slot, while its current coordinates are the parsed initial
     * row and column. Errors go to Crashlytics and leave later slots null, or give null if the
     * description could not be split or sized.
     */
    public static Cell[][] loadLevelBoard(Context context, int levelIndex) {
        Cell[][] cells = null;

        try {
            String[] parts = GridLevels.getLevelBoard(levelIndex).split(" ");
            int width = Integer.parseInt(parts[0]);
            int height = Integer.parseInt(parts[1]);
            cells = new Cell[height][width];
            BoardCell[][] colorBoard = buildColorGrid(width,
                    height,
                    parts[2],
                    parts[3],
                    parts[4],
                    parts[5]
            );

            int index = 0;
            for (int r = 0; r < height; r++) {
                for (int c = 0; c < width; c++) {
                    // Each cell takes three tokens: fixed flag, initial row, initial column.
                    int base = (index * 3) + 6;
                    // On a 2 by 2 board, slot (1, 0) has index 2, so base is 12 and its tokens are
                    // 12, 13 and 14; the full description holds 6 + 12 = 18 tokens.
                    int rowIndex = base + 1;
                    int columnIndex = rowIndex + 1;
                    int flag = Integer.parseInt(parts[base]);
                    int initRow = Integer.parseInt(parts[rowIndex]);
                    int initColumn = Integer.parseInt(parts[columnIndex]);

                    boolean isFixed = (flag != 0);

                    cells[r][c] = new Cell(initRow, initColumn, colorBoard[r][c].getHexColor(), isFixed, r, c);
                    ++index;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return cells;
    }
}
