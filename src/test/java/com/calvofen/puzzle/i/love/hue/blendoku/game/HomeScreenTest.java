/*
 * Robolectric tests of the home screen. They cover five pages moved by swipe, arrows, tabs and
 * back, and the order of prompt dialogs as the heart count grows, one per reload. They also cover
 * the heart count, tutorial text and unlocked banner, the notification prompt, permission and
 * channel, the remove-ads button and its purchases, and an update offer read from a remote config
 * file. The rest cover the cross-promo fallback and setting the wallpaper from a badge or a level
 * preview. Dialogs are told apart only by which view ids their layouts contain. The prompts of a
 * reload are those shown after a count recorded before it.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.levels.db.Challenge;
import app.puzzle.util.SettingsStore;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearStore() {
        // The static purchase list is cleared so that a held remove-ads purchase does not leak
        // into the next test.
        BillingClient.purchases.clear();
    }

    /** The player solved levels up to this many hearts and comes back to the home screen. */
    private void reload(ActivityController<MainActivity> controller, int hearts) {
        ScreenTestSupport.seedHearts(hearts);
        ScreenTestSupport.comeBack(controller);
        TextView count = controller.get().findViewById(R.id.heart_count_text);
        // the count is written after the prompts of this reload
        ScreenTestSupport.waitUntil(() -> count.getText().toString().equals("" + hearts));
    }

    /** Which of the home screen's dialogs this is, told by the views of its layout. */
    private static String kind(Dialog dialog) {
        // The checks run in order and the first match wins, so a dialog with both dialog_heading
        // and dialog_title counts as notifications. A dialog with dialog_title counts as rate when
        // it also has a no button and as unlocked otherwise.
        if (dialog.findViewById(R.id.dialog_heading) != null) return "notifications";
        if (dialog.findViewById(R.id.tvCatchPhrase) != null) return "promo";
        if (dialog.findViewById(R.id.remove_ads_container) != null) return "remove-ads";
        if (dialog.findViewById(R.id.adventure) != null) return "games";
        if (dialog.findViewById(R.id.dialog_title) != null) {
            return dialog.findViewById(R.id.no) != null ? "rate" : "unlocked";
        }
        return "other";
    }

    private static List<String> shownSince(int before) {
        List<String> kinds = new ArrayList<>();
        // The shown-dialog list grows through the whole test, so starting at before returns only
        // the dialogs shown since that count was taken.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = before; i < shown.size(); i++) kinds.add(kind(shown.get(i)));
        return kinds;
    }

    private List<String> reloadAndListPrompts(ActivityController<MainActivity> controller, int hearts) {
        // The count is taken before the reload so that only that reload's dialogs are listed.
        int before = ShadowDialog.getShownDialogs().size();
        reload(controller, hearts);
        return shownSince(before);
    }

    private static void swipeToNextPage(ViewPager pager) {
        int width = pager.getWidth();
        float y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger goes down at 90% of the width and moves ten times, 7% further left every 10
        // ms. It lifts at 20% (0.9 - 10 × 0.07) at 110 ms, a right-to-left fling that should land
        // on the next page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, width * (0.9f - i * 0.07f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, width * 0.2f, y, 0));
        ScreenTestSupport.settle(500);
    }

    private static void pressBack(MainActivity activity) {
        // Back is sent as a key down and up pair through dispatchKeyEvent, so the activity's own
        // key handling runs as it would for a real press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ScreenTestSupport.settle(500);
    }

    private static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ScreenTestSupport.settle(500);
    }

    /**
     * These three arrays are indexed by page 0 to 4 and give each page's tab icon, title and
     * subtitle.
     */
    private static final int[] TABS = {R.id.tab_levels, R.id.tab_colours, R.id.tab_daily, R.id.tab_creative, R.id.tab_stats};
    private static final int[] TITLES = {R.string.page_title_levels, R.string.page_title_colours, R.string.page_title_daily, R.string.page_title_creative, R.string.page_title_stats};
    private static final int[] SUBTITLES = {R.string.page_subtitle_levels, R.string.page_subtitle_colours, R.string.page_subtitle_daily, R.string.page_subtitle_creative, R.string.page_subtitle_stats};

    private static void assertOnPage(MainActivity activity, int page) {
        assertEquals(page, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        for (int i = 0; i < TABS.length; i++) {
            // Only the current page's tab is tinted with the active colour, and the filters are
            // compared with equals, so the colour and the SRC_ATOP mode must both match.
            int colour = activity.getColor(i == page ? R.color.tab_active : R.color.tab_inactive);
            assertEquals("tab " + i, new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP),
                    ((ImageView) activity.findViewById(TABS[i])).getColorFilter());
        }
        assertEquals(activity.getString(TITLES[page]), ((TextView) activity.findViewById(R.id.page_title)).getText().toString());
        assertEquals(activity.getString(SUBTITLES[page]), ((TextView) activity.findViewById(R.id.page_subtitle)).getText().toString());
        // The arrows turn INVISIBLE rather than GONE at the ends: previous on page 0 and next on
        // page 4.
        assertEquals(page == 0 ? View.INVISIBLE : View.VISIBLE, activity.findViewById(R.id.previous_button).getVisibility());
        assertEquals(page == 4 ? View.INVISIBLE : View.VISIBLE, activity.findViewById(R.id.next_button).getVisibility());
    }

    @Test
    public void pagesFollowSwipesArrowsTabsAndBack() {
        ScreenTestSupport.seedHearts(1);
        ActivityController<MainActivity> controller = ScreenTestSupport.startHome();
        MainActivity activity = controller.get();
        // The swipe hint shows until the first swipe and stays GONE even after a later reload.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipe_hint).getVisibility());

        swipeToNextPage(activity.findViewById(R.id.pager));
        assertOnPage(activity, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.swipe_hint).getVisibility());
        tap(activity, R.id.next_button);
        assertOnPage(activity, 2);
        tap(activity, R.id.tab_stats);
        assertOnPage(activity, 4);
        tap(activity, R.id.previous_button);
        assertOnPage(activity, 3);

        // back first closes the creative page's info overlay, then steps one page left
        activity.creativeFragment.getView().findViewById(R.id.show_overlay_layout).performClick();
        assertTrue(activity.creativeFragment.isOverlayVisible());
        pressBack(activity);
        assertFalse(activity.creativeFragment.isOverlayVisible());
        assertOnPage(activity, 3);
        pressBack(activity);
        assertOnPage(activity, 2);

        tap(activity, R.id.tab_levels);
        assertOnPage(activity, 0);
        reload(controller, 1);
        assertEquals("the hint stays hidden for good", View.GONE, activity.findViewById(R.id.swipe_hint).getVisibility());
        pressBack(activity);
        // Back on the first page finishes the activity instead of changing page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promptsComeOneAReloadInTheirOrderAndEachOnce() {
        ActivityController<MainActivity> controller = ScreenTestSupport.startHome();
        // A fresh start shows no prompt. The reloads then bring notifications at 5 hearts,
        // remove-ads plus the unlocked dialog at 15, promo at 20, rate at 30, remove-ads again at
        // 40 and nothing at 41.
        assertEquals(Collections.emptyList(), shownSince(0));
        assertEquals(Arrays.asList("notifications"), reloadAndListPrompts(controller, 5));
        // the unlocked banner's dialog follows the reload's prompt
        assertEquals(Arrays.asList("remove-ads", "unlocked"), reloadAndListPrompts(controller, 15));
        assertEquals(Arrays.asList("promo"), reloadAndListPrompts(controller, 20));
        assertEquals(Arrays.asList("rate"), reloadAndListPrompts(controller, 30));
        assertEquals(Arrays.asList("remove-ads"), reloadAndListPrompts(controller, 40));
        assertEquals(Collections.emptyList(), reloadAndListPrompts(controller, 41));
    }

    @Test
    public void heartsShowTheCountHideTheTutorialAndOpenTheUnlockedBanner() {
        ScreenTestSupport.seedHearts(3);
        ActivityController<MainActivity> first = ScreenTestSupport.startHome();
        MainActivity activity = first.get();
        assertEquals("3", ((TextView) activity.findViewById(R.id.heart_count_text)).getText().toString());
        // With 3 hearts the tutorial text shows and the banner is hidden; with 15 the tutorial
        // hides, the banner shows, and its dialog opens once at start.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorial_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.unlocked_layout).getVisibility());
        first.pause().stop().destroy();

        ScreenTestSupport.seedHearts(15);
        ActivityController<MainActivity> second = ScreenTestSupport.startHome();
        activity = second.get();
        assertEquals("15", ((TextView) activity.findViewById(R.id.heart_count_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tutorial_text).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlocked_layout).getVisibility());
        assertEquals(Arrays.asList("unlocked"), shownSince(0));
        reload(second, 16);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unlocked_layout).getVisibility());
        // Counting over every dialog since the start shows that the reload to 16 hearts keeps the
        // banner but does not repeat its dialog.
        assertEquals("the unlocked dialog comes once", 1, Collections.frequency(shownSince(0), "unlocked"));
    }

    @Test
    public void notificationPromptStoresTheChoiceAndAsksForThePermission() {
        ActivityController<MainActivity> controller = ScreenTestSupport.startHome();
        reload(controller, 5);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Yes on the 5-heart notification prompt closes it, stores the choice as enabled and
        // requests POST_NOTIFICATIONS.
        prompt.findViewById(R.id.yes).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(SettingsStore.isNotificationsEnabled(controller.get()));
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void notificationChannelIsMadeOnlyWhileTheSystemAllowsNotifications() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The channel is absent while the system blocks notifications. After they are allowed, a
        // reload, even with 0 hearts, creates it under the id color_puzzle_new_levels.
        shadowOf(manager).setNotificationsEnabled(false);
        ActivityController<MainActivity> controller = ScreenTestSupport.startHome();
        assertTrue(manager.getNotificationChannels().isEmpty());

        shadowOf(manager).setNotificationsEnabled(true);
        reload(controller, 0);
        assertNotNull(manager.getNotificationChannel("color_puzzle_new_levels"));
    }

    @Test
    public void firstRemoveAdsPromptNeedsItsExactHeartCount() {
        ActivityController<MainActivity> controller = ScreenTestSupport.startHome();
        assertEquals(Arrays.asList("notifications"), reloadAndListPrompts(controller, 5));
        // Jumping from 5 to 16 hearts skips the 15-heart step, so no remove-ads prompt appears and
        // only the unlocked dialog shows.
        assertEquals(Arrays.asList("unlocked"), reloadAndListPrompts(controller, 16));
    }

    @Test
    public void removeAdsButtonShowsFromTenHeartsAndItsPurchaseEndsUnpaid() {
        ScreenTestSupport.seedHearts(9);
        ActivityController<MainActivity> controller = ScreenTestSupport.startHome();
        MainActivity activity = controller.get();
        View button = activity.findViewById(R.id.remove_ads_button);
        // The button stays GONE at 9 hearts and turns VISIBLE at 10.
        assertEquals(View.GONE, button.getVisibility());
        reload(controller, 10);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        ScreenTestSupport.settle(200);
        tap(activity, R.id.menu_button);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("remove-ads", kind(menu));
        menu.findViewById(R.id.remove_ads_container).performClick();
        ScreenTestSupport.settle(200);
        assertFalse(menu.isShowing());
        // both purchases started (no "try again" toast) and were cancelled by the store
        assertNull(ScreenTestSupport.latestToast());
        assertFalse(SettingsStore.isAdsRemoved(activity));
        reload(controller, 10);
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void withRemoveAdsBoughtTheButtonAndTheRemoveAdsPromptsStayAway() throws Exception {
        // With remove_ads already held, 15 hearts bring only the unlocked dialog. The button is
        // hidden, and the menu's container shows a thank-you toast instead of buying.
        BillingClient.purchases.add(new Purchase("{\"productIds\":[\"remove_ads\"]}", ""));
        ActivityController<MainActivity> controller = ScreenTestSupport.startHome();
        MainActivity activity = controller.get();
        reloadAndListPrompts(controller, 5);
        assertEquals(Arrays.asList("unlocked"), reloadAndListPrompts(controller, 15));
        assertEquals(View.GONE, activity.findViewById(R.id.remove_ads_button).getVisibility());

        tap(activity, R.id.menu_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_ads_container).performClick();
        assertEquals(activity.getString(R.string.thank_remove_ads), ScreenTestSupport.latestToast());
    }

    @Test
    public void updateAnnouncedByRemoteConfigIsOfferedOnTheNextStartOnce() throws Exception {
        // The config carries an empty puzzle list, nested as a JSON string, and an update_version
        // of 152.
        Files.write(new File(app.getFilesDir(), "remote_config.json").toPath(),
                "{\"user_puzzles\": \"{\\\"puzzles\\\": []}\", \"update_version\": 152}".getBytes(StandardCharsets.UTF_8));
        ActivityController<MainActivity> first = ScreenTestSupport.startHome();
        ScreenTestSupport.waitUntil(() -> SettingsStore.getUpdateVersion(app) == 152);
        // The first start only stores the version and shows nothing.
        assertEquals(Collections.emptyList(), shownSince(0));
        first.pause().stop().destroy();

        ScreenTestSupport.startHome();
        // The second start shows the update offer, which kind classes as rate because it has a
        // title and a no button. After no, a third start adds no dialog, so the total since the
        // test began stays at one.
        assertEquals(Arrays.asList("rate"), shownSince(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        ScreenTestSupport.startHome();
        assertEquals(1, shownSince(0).size());
    }

    @Test
    public void crossPromoLinkWithNothingToOpenItShowsTheGamesList() {
        // With activity checking on, Robolectric cannot resolve the promo link, so tapping the
        // catch phrase closes the promo and shows the games list instead.
        shadowOf(app).checkActivities(true);
        ActivityController<MainActivity> controller = ScreenTestSupport.startHome();
        reloadAndListPrompts(controller, 5);
        int before = ShadowDialog.getShownDialogs().size();
        reload(controller, 20);
        Dialog promo = ShadowDialog.getShownDialogs().get(before);
        assertEquals("promo", kind(promo));

        promo.findViewById(R.id.tvCatchPhrase).performClick();
        Dialog games = ShadowDialog.getLatestDialog();
        assertEquals("games", kind(games));
        assertTrue(games.isShowing());
        assertFalse(promo.isShowing());
    }

    @Test
    public void solvedChallengesBadgeBecomesTheWallpaper() {
        // Ten hearts and a challenge row (0, 20) are stored first. Yes on the hint offer of the
        // colours list's first row sets the wallpaper, which is checked through the toast that is
        // polled for and the bitmap stored for FLAG_SYSTEM.
        ScreenTestSupport.seedHearts(10);
        ScreenTestSupport.inDatabase(db -> {
            db.challengeDao().insert(new Challenge(0, 20));
            return null;
        });
        MainActivity activity = ScreenTestSupport.startMain();
        tap(activity, R.id.tab_colours);
        RecyclerView list = activity.levelListFragment.getView().findViewById(R.id.my_list);
        ScreenTestSupport.row(list, 0).findViewById(R.id.hintLayout).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.yes).performClick();
        assertFalse(offer.isShowing());

        WallpaperManager wallpaper = WallpaperManager.getInstance(activity);
        ScreenTestSupport.waitUntil(() -> activity.getString(R.string.wallpaper_set).equals(ScreenTestSupport.latestToast()));
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void solvedLevelsBoardBecomesTheWallpaperFromItsPreview() {
        ScreenTestSupport.seedHearts(1);
        MainActivity activity = ScreenTestSupport.startMain();
        RecyclerView grid = activity.levelGridFragment.getView().findViewById(R.id.my_grid);
        ScreenTestSupport.row(grid, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wallpaper).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.confirm_btn).performClick();
        assertFalse(offer.isShowing());
        // From a solved level's preview, the wallpaper button opens an offer, and confirming it
        // sets the wallpaper. The toast here is read straight away, without polling.
        assertEquals(activity.getString(R.string.wallpaper_set), ScreenTestSupport.latestToast());
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
