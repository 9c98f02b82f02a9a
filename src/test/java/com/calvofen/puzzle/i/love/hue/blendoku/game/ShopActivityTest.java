/*
 * Robolectric tests of the shop screen. Each test opens the screen through startShop, which
 * records the controller so that closeShops can take every opened screen through pause, stop and
 * destroy. press selects a tab, settles, finds that tab's page fragment by tag and clicks a button
 * on it. The tests compare the shown counts with SettingsStore, the latest toast and the
 * visibility of the tab badges. Stored settings outlive a screen within a test, so a second
 * startShop sees what the first screen wrote.
 */
package com.calvofen.puzzle.i.love.hue.blendoku.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.puzzle.util.SettingsStore;
import billing.BillingManager;
import viewmodels.ShopViewModel;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    /**
     * Holds every controller that startShop built in the current test, so that each one can be
     * torn down afterwards, including any second or third shop a test opens.
     */
    private final List<ActivityController<ShopActivity>> started = new ArrayList<>();

    private ShopActivity startShop() {
        ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class).setup();
        started.add(controller);
        // Settles after setup so that the caller reads views after the start-up work has had its
        // turn.
        ScreenTestSupport.settle(100);
        return controller.get();
    }

    @Before
    public void forgetEarlierTestsApplication() {
        ScreenTestSupport.forgetEarlierTestsApplication();
    }

    /**
     * JUnit runs this after each test, failed ones included, so no test leaves a shop open for the
     * next.
     */
    @After
    public void closeShops() {
        // the billing manager is one for the whole app: closed shops stop hearing its events
        for (ActivityController<ShopActivity> c : started) c.pause().stop().destroy();
    }

    /**
     * The cast throws ClassCastException if the id does not name a TextView.
     */
    private static String text(ShopActivity shop, int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    /**
     * Returns the visibility constant of the badgeIcon inside the tab's custom view. getTabAt
     * returns null for an index past the tab count, and that would end here in a
     * NullPointerException.
     */
    private static int badge(ShopActivity shop, int tab) {
        return shop.tabLayout.getTabAt(tab).getCustomView().findViewById(R.id.badgeIcon).getVisibility();
    }

    /** Selects the tab as a tap does and presses the button on its page. */
    private static void press(ShopActivity shop, int tab, int button) {
        shop.tabLayout.getTabAt(tab).select();
        // The long settle gives the pager time to switch to the page and build its fragment before
        // the lookup below.
        ScreenTestSupport.settle(1000);
        // The lookup relies on each page being tagged "f" plus its tab index. Any other tag gives
        // null, and the next line then throws.
        Fragment page = shop.getSupportFragmentManager().findFragmentByTag("f" + tab);
        page.getView().findViewById(button).performClick();
        ScreenTestSupport.settle(100);
    }

    /**
     * Five tabs and zero counts at start. Watching the ad on tab 3 adds 5 coins on screen and in
     * storage, and the toast names the amount. The tick value is read before the press and
     * compared afterwards.
     */
    @Test
    public void opensWithItsTabsAndCountsAndAWatchedAdAddsItsCoins() {
        ShopActivity shop = startShop();
        assertEquals(5, shop.tabLayout.getTabCount());
        assertEquals("0", text(shop, R.id.hintCountTV));
        assertEquals("0", text(shop, R.id.coinCountTV));
        // The activity's ViewModelProvider returns the TickViewModel scoped to this screen, so
        // these ticks are the screen's own timer.
        LiveData<?> ticks = new ViewModelProvider(shop).get(ShopActivity.TickViewModel.class).getTicks();
        Object tick = ticks.getValue();

        press(shop, 3, R.id.watchAdBtn);
        assertEquals("5", text(shop, R.id.coinCountTV));
        assertEquals(5, SettingsStore.getCoinCount(shop));
        assertEquals("You earned 5 coins!", ScreenTestSupport.latestToast());
        // the timer ticked on while the tab turned
        assertTrue((Long) ticks.getValue() > (Long) tick);
    }

    /**
     * The badge on tab 2 starts visible. Claiming gives 100 hints and hides the badge. A second
     * claim leaves the stored count at 100. A newly started shop also shows no badge, so the
     * claimed state comes from storage, not from the first screen.
     */
    @Test
    public void theGiftOnTheCoinsTabIsClaimedOnceAndItsBadgeGoes() {
        ShopActivity shop = startShop();
        assertEquals(View.VISIBLE, badge(shop, 2));
        press(shop, 2, R.id.claimGiftBtn);
        assertEquals("100", text(shop, R.id.hintCountTV));
        assertEquals("You got 100 hints!", ScreenTestSupport.latestToast());
        assertEquals(View.GONE, badge(shop, 2));

        press(shop, 2, R.id.claimGiftBtn);
        assertEquals(100, SettingsStore.getHintCount(shop));
        assertEquals(View.GONE, badge(startShop(), 2));
    }

    /**
     * Pressing buy on tab 1 reaches the store and ends with no hints. The test then gets a
     * BillingResult from its own client's setup callback and hands the app's manager a purchase of
     * HINTS_PRODUCT with that result. That delivery adds 100 hints on screen and in storage.
     */
    @Test
    public void aPurchaseEndsUnpaidAndOneTheStoreReportsAddsItsHints() throws Exception {
        ShopActivity shop = startShop();
        press(shop, 1, R.id.buyHintsBtn);
        // the store was reached (no connection toast) and the flow ended cancelled
        assertNull(ShadowToast.getLatestToast());
        assertEquals("0", text(shop, R.id.hintCountTV));
        assertEquals(0, SettingsStore.getHintCount(shop));

        // A one-element array lets the anonymous listener store the result it receives. It stays
        // null until the setup callback has run.
        BillingResult[] ok = new BillingResult[1];
        BillingClient.newBuilder(shop).build().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                ok[0] = result;
            }

            @Override
            public void onBillingServiceDisconnected() {}
        });
        // Lets the connection callback deliver before ok[0] is read below.
        ScreenTestSupport.settle(0);
        // The purchase JSON carries only the product id list, with an empty signature.
        Purchase paid = new Purchase("{\"productIds\":[\"" + ShopViewModel.HINTS_PRODUCT + "\"]}", "");
        BillingManager.getInstance(shop).onPurchasesUpdated(ok[0], Collections.singletonList(paid));
        assertEquals("100", text(shop, R.id.hintCountTV));
        assertEquals(100, SettingsStore.getHintCount(shop));
    }

    /**
     * The special events badge on tab 3 shows when the shop first opens and stores a positive
     * time. Selecting the tab hides it, and a shop opened again the same game day also hides it.
     */
    @Test
    public void theSpecialEventsBadgeShowsOncePerGameDay() {
        ShopActivity first = startShop();
        assertEquals(View.VISIBLE, badge(first, 3));
        long shown = SettingsStore.getBadgeTime(first);
        assertTrue(shown > 0);
        first.tabLayout.getTabAt(3).select();
        ScreenTestSupport.settle(1000);
        assertEquals(View.GONE, badge(first, 3));

        assertEquals(View.GONE, badge(startShop(), 3));
        // a day later the 04:00 reset has passed
        SettingsStore.setBadgeTime(first, shown - 25 * 3600_000L);
        assertEquals(View.VISIBLE, badge(startShop(), 3));
    }
}
