package viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.puzzle.util.SettingsStore;

import consent.UserData;

import events.Event;
import events.ShopCommand;

/**
 * The shop's hint and coin counts, kept in SettingsStore, and the commands its tabs send to the
 * shop screen. Reward 1 is the one-time gift of hints; reward 2 is the coins of a rewarded ad,
 * counted once per loaded ad and only while the last status refresh allowed rewards.
 */
public class ShopViewModel extends AndroidViewModel {
    public static final String HINTS_PRODUCT = "hints_100";
    public static final int HINTS_PER_PRODUCT = 100;
    public static final int GIFT_HINTS = 100;
    public static final int AD_COINS = 5;

    private final MutableLiveData<Integer> hintCount = new MutableLiveData<>();
    private final MutableLiveData<Integer> coinCount = new MutableLiveData<>();
    private final MutableLiveData<Event> shopCommands = new MutableLiveData<>();
    private boolean adLoaded;
    private boolean rewardsAllowed;

    public ShopViewModel(Application application) {
        super(application);
    }

    public void loadData() {
        hintCount.setValue(SettingsStore.getHintCount(getApplication()));
        coinCount.setValue(SettingsStore.getCoinCount(getApplication()));
    }

    public LiveData<Integer> getHintCount() {
        return hintCount;
    }

    public LiveData<Integer> getCoinCount() {
        return coinCount;
    }

    public LiveData<Event> getShopCommands() {
        return shopCommands;
    }

    public void sendCommand(int action, String productId) {
        shopCommands.setValue(new Event(new ShopCommand(action, productId)));
    }

    /**
     * Asks the screen for the current reward status, which comes back through updateState.
     */
    public void refreshStatus() {
        sendCommand(ShopCommand.REFRESH, null);
    }

    public void onRewardedAdLoaded() {
        adLoaded = true;
        refreshStatus();
    }

    public void updateState(UserData user, boolean adsEnabled, boolean rewardReady) {
        rewardsAllowed = adsEnabled && rewardReady && user.canRequestAds();
    }

    /**
     * Gives reward 1 or 2 and tells whether it was given.
     */
    public boolean applyReward(int reward) {
        Application app = getApplication();
        if (reward == 1 && !SettingsStore.isShopGiftClaimed(app)) {
            SettingsStore.setShopGiftClaimed(app, true);
            applyPurchase(GIFT_HINTS);
            return true;
        }
        if (reward == 2 && adLoaded && rewardsAllowed) {
            adLoaded = false;
            int coins = SettingsStore.getCoinCount(app) + AD_COINS;
            SettingsStore.setCoinCount(app, coins);
            coinCount.setValue(coins);
            return true;
        }
        return false;
    }

    public void onPurchaseCompleted(String productId) {
        if (HINTS_PRODUCT.equals(productId)) applyPurchase(HINTS_PER_PRODUCT);
    }

    /**
     * Adds hints to the player's count.
     */
    public void applyPurchase(int hints) {
        int total = SettingsStore.getHintCount(getApplication()) + hints;
        SettingsStore.setHintCount(getApplication(), total);
        hintCount.setValue(total);
    }

    /**
     * The screen is gone, and with it the ad it loaded.
     */
    public void release() {
        adLoaded = false;
    }
}
