/*
 * Drives a real ShopActivity under Robolectric and checks ShopViewModel's reward payment. After a
 * status refresh with the activity's rewardReady flag cleared, nothing is paid. With the flag set,
 * one payment of 2 is made and a second call pays nothing. Finally, the coin label is read.
 */
package viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.calvofen.puzzle.i.love.hue.blendoku.game.R;
import com.calvofen.puzzle.i.love.hue.blendoku.game.ScreenTestSupport;
import com.calvofen.puzzle.i.love.hue.blendoku.game.ShopActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShopViewModelTest {
    private ActivityController<ShopActivity> controller;

    @Before
    public void forgetEarlierTestsApplication() {
        ScreenTestSupport.forgetEarlierTestsApplication();
    }

    @After
    public void closeShop() {
        // The controller is only set inside the test, so this tear-down needs the test to have
        // built the activity.
        controller.pause().stop().destroy();
    }

    @Test
    public void aLoadedAdPaysOnceAndOnlyWhileConsentAllowsRewards() {
        controller = Robolectric.buildActivity(ShopActivity.class).setup();
        ShopActivity shop = controller.get();
        // The ad and billing results arrive as tasks posted to the main looper, so each step is
        // followed by settle before its check.
        ScreenTestSupport.settle(100);
        // Scoped to the activity, so this is the instance the shop screen itself holds rather than
        // a new one.
        ShopViewModel model = new ViewModelProvider(shop).get(ShopViewModel.class);

        // With the flag cleared, a refresh leaves no reward to pay, so applyReward(2) returns
        // false.
        shop.rewardReady = false;
        model.refreshStatus();
        ScreenTestSupport.settle(100);
        assertFalse(model.applyReward(2));

        shop.rewardReady = true;
        model.refreshStatus();
        ScreenTestSupport.settle(100);
        assertTrue(model.applyReward(2));
        // The same ready state must not pay twice.
        assertFalse(model.applyReward(2));
        // The label shows the count after the single payment of 2.
        assertEquals("5", ((TextView) shop.findViewById(R.id.coinCountTV)).getText().toString());
    }
}
