package com.calvofen.puzzle.i.love.hue.blendoku.game;

import billing.BillingManager;

import config.ShopConfig;

import consent.ConsentClients;
import consent.ConsentInfo;
import consent.ConsentResult;
import consent.UserData;

import events.Event;
import events.ShopCommand;

import shoptabs.AchievementsFragment;
import shoptabs.BattlesFragment;
import shoptabs.CoinsFragment;
import shoptabs.HintsFragment;
import shoptabs.SpecialEventsFragment;

import viewmodels.ShopViewModel;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.lang.ref.WeakReference;

/**
 * Shop screen with five tabs. The hint and coin counters are seeded from SettingsStore and then
 * follow the ShopViewModel LiveData. Rewarded ads are loaded only when ShopConfig enables them.
 */
public class ShopActivity extends FragmentActivity {

    // View для отображения количества подсказок и монет
    TextView hintCountView;
    TextView coinCountView;

    // Количество подсказок и монет
    int hintCount = 0;
    int coinCount = 0;

    // ViewModel для управления состоянием магазина
    ShopViewModel shopViewModel;

    // Менеджер покупок
    private BillingManager billingManager;

    // TabLayout для навигации по вкладкам
    TabLayout tabLayout;

    // Медиатор для связывания TabLayout и ViewPager2
    private TabLayoutMediator tabMediator;

    // Флаг неудачной загрузки рекламы
    private boolean adLoadFailed = false;

    // Объект для рекламы в формате "за вознаграждение"
    private RewardedAd rewardedAd;

    // Адаптер для ViewPager2
    ShopPagerAdapter pagerAdapter;

    // Флаги отображения наград
    boolean showBadge = true;
    ConsentInfo consentInfo = null;
    /**
     * Stays false until the consent request completes successfully and is granted. It is passed to
     * updateState on every status refresh.
     */
    public boolean rewardReady = false;

    // ViewModel для управления таймером (тики времени)
    private TickViewModel tickViewModel;

    // Runnable для регулярного обновления тиков времени
    private static class TickRunnable implements Runnable {
        // Слабая ссылка на основную активность, чтобы избежать утечек памяти
        private final WeakReference activityRef;
        
        // Конструктор, принимающий активность
        TickRunnable(ShopActivity activity) { this.activityRef = new WeakReference<>(activity); }

        /**
         * Reschedules itself to land on whole seconds of elapsedRealtime rather than one second
         * after this run. For example, at 12,345 ms the delay is 1000 - 345 = 655 ms, so the next
         * run is at 13,000. The chain continues until the runnable is removed from mainHandler.
         */
        @Override
        public void run() {
            // Получаем активность из слабой ссылки
            ShopActivity activity = (ShopActivity) activityRef.get();
            // Если активность уничтожена, прекращаем выполнение
            if (activity == null) return;
            
            // Получаем текущее время
            long now = GameUtils.getAppTimeMillis(activity);
            // Если ViewModel тиков существует, обновляем текущее время
            if (activity.tickViewModel != null) {
                // Pushes the current time every second, even when it has not changed, so observers
                // of getTicks() redraw once per second.
                activity.tickViewModel.setTicks(now);
            }
            
            // Вычисляем задержку, чтобы запускать каждую секунду (1000 мс)
            long delay = 1000 - (SystemClock.elapsedRealtime() % 1000);
            // Запускаем Runnable снова через вычисленную задержку
            activity.mainHandler.postDelayed(this, delay);
        }
    }

    // Handler для выполнения задач в главном потоке
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Runnable для обновления тиков времени
    private final Runnable tickRunnable = new TickRunnable(this);

    // Скрытие значка на вкладке с индексом 3
    private void hideShopBadge() {
        // Index 3 is the SpecialEventsFragment position in ShopPagerAdapter. The badge view exists
        // only once configureTab has set the custom view.
        TabLayout.Tab tab = tabLayout.getTabAt(3);
        if (tab != null) {
            View customView = tab.getCustomView();
            if (customView != null) {
                ImageView badgeIcon = customView.findViewById(R.id.badgeIcon);
                badgeIcon.setVisibility(View.GONE);
            }
        }
    }

    // Обработка результата запроса статуса согласия
    private void handleConsentResult(Task task) {
        // Any failure or denial leaves rewardReady false. The consent request is issued in
        // onCreate before billingManager is assigned, so a very early completion skips the billing
        // connection.
        if (task.isSuccessful() && ((ConsentResult) task.getResult()).isGranted()) {
            rewardReady = true;
            if (billingManager != null && billingManager.getConnectionState() != 0) billingManager.startConnection();
        } else {
            rewardReady = false;
        }
    }

    // Обновление количества подсказок в UI
    private void updateHintCount(Integer count) {
        // The count is unboxed into an int, so the observed value must not be null.
        hintCount = count;
        updateCounters();
    }

    // Обновление количества монет в UI
    private void updateCoinCount(Integer count) {
        coinCount = count;
        updateCounters();
    }

    // Обработка события статуса от BillingManager
    private void handleStatusEvent(Event event) {
        if (event.getContentIfNotHandled() != null) shopViewModel.refreshStatus();
    }

    // Настройка вкладки TabLayout
    private void configureTab(int[] imageRes, TabLayout.Tab tab, int pos) {
        // Используем view_item_shop_tab как view-контейнер вкладки
        View customView = LayoutInflater.from(this).inflate(R.layout.view_item_shop_tab, tabLayout, false);
        // pos indexes imageRes, so the array needs at least as many entries as getItemCount()
        // returns (5). Every tab starts with the passive tint; updateTabState changes only the
        // alpha and border.
        ImageView iconIV = customView.findViewById(R.id.iconIV);
        iconIV.setImageResource(imageRes[pos]);
        iconIV.setColorFilter(GameUtils.getColorCompat(this, R.color.colorShopTabPassiveIcon));
        tab.setCustomView(customView);
    }

    // Обработка команд магазина (покупки, показ рекламы и т.д.)
    private void handleShopEvent(Event event) {
        // Action codes: 1 buys command.productId, 2 shows the rewarded ad, 3 applies reward 1, and
        // 4 refreshes the status. Any other code is ignored.
        ShopCommand command = (ShopCommand) event.getContentIfNotHandled(); // Получаем команду из События
       if (command != null) {
            switch (command.action) {
                case 1: // Покупка
                    launchPurchase(command.productId);
                    break;
                case 2: // Показ рекламы
                    showRewardedAd();
                    break;
                case 3:
                    // Runs only when applyReward(1) reports success. Clearing showBadge hides the
                    // badge on tab 2 the next time updateTabState runs for it. The toast always
                    // says 100, whatever the reward applied.
                    if (shopViewModel.applyReward(1)) {
                        showBadge = false;
                        updateCounters();
                        refreshAdStatus();
                        // Показываем Toast с сообщением об успехе
                        GameUtils.showToast(this, getString(R.string.purchased_x_hints, 100));
                        // Обновляем состояние вкладки с индексом 2
                        TabLayout.Tab shopTab = tabLayout.getTabAt(2);
                        if (shopTab != null) {
                            if ( shopTab.getCustomView() == null ) return; 
                            // Redraws tab 2 so the badge change shows, while keeping it active if
                            // it is the selected tab.
                            updateTabState(shopTab, tabLayout.getSelectedTabPosition() == 2);
                         }
                    }
                    break;
                case 4:
                    refreshAdStatus();
                    break;
            }
        }
    }

    // Загрузка рекламы с вознаграждением
    private void loadRewardedAd() {
        try {
            // Loading is asynchronous, and rewardedAd stays null until onAdLoaded. A throw while
            // starting the load also leaves it null.
            RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                // Вызывается при неудачной загрузке рекламы
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    GameUtils.logDebug(loadAdError.getMessage());
                    rewardedAd = null;
                    adLoadFailed = true;
                }
    
                // Вызывается при успешной загрузке рекламы
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    // This class loads only from onCreate. Once the ad is dismissed or fails to
                    // show, the field becomes null and no further ad is available on this screen
                    // instance.
                    rewardedAd = ad;
                    adLoadFailed = false;
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        // Вызывается при закрытии полноэкранной рекламы
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            GameUtils.logDebug("Ad was dismissed.");
                            // Cleared so the same ad object is never shown twice.
                            rewardedAd = null;
                        }
    
                        // Вызывается при неудачном отображении полноэкранной рекламы
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            GameUtils.logDebug("Ad failed to show.");
                            rewardedAd = null;
                        }
    
                        // Вызывается при отображении полноэкранной рекламы
                        @Override
                        public void onAdShowedFullScreenContent() {
                            GameUtils.logDebug("Ad was shown.");
                        }
                    });
                    GameUtils.logDebug("Ad was loaded.");
                    shopViewModel.onRewardedAdLoaded();
                }
            });
        } catch (Throwable t) {
            rewardedAd = null;
        }
    }

    // Запуск покупки или сообщение об ошибке подключения к магазину
    private void launchPurchase(String productId) {
        // A purchase starts only while billing is connected. Otherwise a reconnection is requested
        // and the user is told to try again; the purchase is not queued.
        if (billingManager != null && billingManager.getConnectionState() == 0) {
            // Если биллинг подключён, запускаем покупку
            billingManager.launchPurchaseFlow(productId);
            return;
        }

        if (billingManager != null && billingManager.getConnectionState() == 0) return;
        if (billingManager != null) billingManager.startConnection();

        String msg = getResources().getString(R.string.store_connection_failed);
        GameUtils.showToast(this, msg);
    }

    // Отображение значка на вкладке с индексом 3
    private void showShopBadge() {
        TabLayout.Tab tab = tabLayout.getTabAt(3);
        if (tab != null) {
            View customView = tab.getCustomView();
            if (customView != null) {
                ImageView badgeIcon = customView.findViewById(R.id.badgeIcon);
                badgeIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    // Передача текущих данных пользователя в ViewModel
    private void refreshAdStatus() {
        // Each refresh reads fresh user data together with the current rewardReady. The second
        // argument is always true.
        UserData userLocationData = ConsentClients.getUserData(this);
        shopViewModel.updateState(userLocationData, true, rewardReady);
    }

    // Обновление состояния счетчиков подсказок и монет
    private void updateCounters() {
        // Concatenation turns the int into a String. Passing an int to TextView.setText would look
        // it up as a string resource id.
        hintCountView.setText(hintCount + "");
        coinCountView.setText(coinCount + "");
    }

    // Обновление состояния вкладки (активна/не активна)
    private void updateTabState(TabLayout.Tab tab, boolean isActive) {
        View customView = tab.getCustomView();
        if (customView == null) return;
        
        ImageView iconIV = customView.findViewById(R.id.iconIV);
        View border = customView.findViewById(R.id.border);

        // The active tab shows the border at full alpha (255); inactive tabs are drawn at 80 of
        // 255 (about 31%).
        border.setVisibility(isActive ? View.VISIBLE : View.GONE);
        iconIV.setImageAlpha(isActive ? 255 : 80);

        ImageView badgeIcon = customView.findViewById(R.id.badgeIcon);
        
        // Значок остаётся только на вкладке с индексом 3
        if (tab.getPosition() != 3) badgeIcon.setVisibility(View.GONE);

        // На вкладке с индексом 2 значок зависит от showBadge
        if (tab.getPosition() == 2) {
            if (showBadge) badgeIcon.setVisibility(View.VISIBLE);
            else badgeIcon.setVisibility(View.GONE);
        }
    }

    // Применение покупки и обновление счетчиков
    public void applyPurchase(int purchaseAmount) {
        // The counters come from the hintCount and coinCount fields, which the LiveData observers
        // update. purchaseAmount is used only for the toast text.
        shopViewModel.applyPurchase(purchaseAmount);

        GameUtils.showToast(this, getString(R.string.purchased_x_hints, purchaseAmount));
        updateCounters();
        refreshAdStatus();
    }

    // Показ рекламы с вознаграждением
    public void showRewardedAd() {
        // Does nothing when no ad is loaded or the loaded one was already used; the user gets no
        // feedback.
        if (rewardedAd != null) {
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                // Вызывается, когда пользователь заработал вознаграждение
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // The reward is counted only when applyReward(2) succeeds. The toast always
                    // reports 5 coins.
                    if (shopViewModel.applyReward(2)) {
                        updateCounters();
                        refreshAdStatus();
                        GameUtils.showToast(ShopActivity.this, getString(R.string.coins_earned, 5));
                    }
                }
            });
        }
    }

    // Жизненный цикл Activity - создание
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById below.
        setContentView(R.layout.activity_shop);

        // Загрузка кастомного шрифта
        Typeface customFont = GameUtils.loadTypeface(getApplicationContext());
        
        // Настройка системных панелей и отступов (для API 35+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Настройка поведения системных панелей
            try {
                // Runs only on API 35 and above. Any exception is swallowed so the screen still
                // opens with the default bar behaviour.
                WindowInsetsControllerCompat windowInsetsController =
                    WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            } catch (Exception ex) {}

            //Задаю отступ сверху для фона
            try {
                RelativeLayout shopBg = findViewById(R.id.shopBg);
                // Applies only the top padding to the background. Returning CONSUMED means child
                // views receive no insets.
                ViewCompat.setOnApplyWindowInsetsListener(shopBg, (v, insets) -> {
                     // берём отступы системных областей
                        Insets sys = insets.getInsets(
                            WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
                        );
                        if (sys.top > 0) {
                            shopBg.setPadding(0, sys.top, 0, 0);
                    }
                    return WindowInsetsCompat.CONSUMED;
                });
            } catch (Exception ex) {}
        }
        // Инициализация счетчиков подсказок и монет
        hintCount = SettingsStore.getHintCount(this);
        // Seeds the counters from prefs so they show values before the ViewModel observers deliver
        // anything.
        coinCount = SettingsStore.getCoinCount(this);
        showBadge = ShopConfig.isBadgeEnabled(this);

        // Инициализация View для отображения счетчиков
        hintCountView = findViewById(R.id.hintCountTV);
        coinCountView = findViewById(R.id.coinCountTV);
        hintCountView.setTypeface(customFont);
        coinCountView.setTypeface(customFont);

        // Обновление счетчиков в UI
        updateCounters();

        // Запрос статуса согласия
        try {
            // If either call throws, consentInfo is null and rewardReady stays false.
            consentInfo = ConsentClients.getConsentInfo(this);
            consentInfo.requestStatus().addOnCompleteListener(task -> handleConsentResult(task));
        } catch (Exception ex) {
            // Если инициализация не удалась, устанавливаем consentInfo в null
            consentInfo = null;
        }

        // Инициализация View для кнопки "Назад"
        View backIV = findViewById(R.id.backIV);

        // Инициализация иконки кнопки "Назад"
        ImageView backIVIcon = findViewById(R.id.backIVIcon);

        // Установка цвета для иконки кнопки "Назад"
        backIVIcon.setColorFilter(GameUtils.getColorCompat(this, R.color.colorShopButtonText));

        // Установка обработчика нажатия на кнопку "Назад"
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Закрытие Activity
                finish();
            }
        });

        // Получение ViewModel для магазина
        shopViewModel = new ViewModelProvider(this).get(ShopViewModel.class);
        // The provider returns the same ShopViewModel across configuration changes, but loadData
        // runs on every onCreate.
        shopViewModel.loadData();

        // Подписка на изменения количества подсказок
        shopViewModel.getHintCount().observe(this, hints -> updateHintCount(hints));
        // Подписка на изменения количества монет
        shopViewModel.getCoinCount().observe(this, coins -> updateCoinCount(coins));

        // Получение BillingManager
        billingManager = BillingManager.getInstance(this);
        // Подписка на события статуса
        billingManager.getStatusEvent().observe(this, event -> handleStatusEvent(event));
        // Подписка на завершённые покупки
        billingManager.getPurchaseEvent().observe(this, new Observer() {
            @Override
            public void onChanged(Object event) {
                handlePurchaseEvent((Event) event);
            }

            // Обработка завершённой покупки
            public void handlePurchaseEvent(Event event) {
                // The content must be a String. The counters are reloaded from prefs after a
                // purchase instead of waiting for LiveData.
                String requestCode = (String) event.getContentIfNotHandled(); // Получаем код запроса
                if (requestCode != null) {
                    hintCount = SettingsStore.getHintCount(ShopActivity.this);
                    coinCount = SettingsStore.getCoinCount(ShopActivity.this);
                    updateCounters();
                    shopViewModel.onPurchaseCompleted(requestCode);
                    refreshAdStatus();
                }
            }
        });

        // Получаем или создаем ViewModel для тиков времени
        tickViewModel = new ViewModelProvider(this).get(TickViewModel.class);

        // Иконки для вкладок TabLayout
        int[] tabIcons = {
                R.drawable.ic_shop_tab_battles,
                R.drawable.ic_shop_tab_hints,
                R.drawable.ic_shop_tab_coins,
                R.drawable.ic_shop_tab_special_events,
                R.drawable.ic_shop_tab_achievements
        };

        // Получение ViewPager2 из макета
        ViewPager2 shopPagerVP = findViewById(R.id.shopPagerVP);
        
        // Получение TabLayout из макета
        tabLayout = findViewById(R.id.tabLayout);

        // Создание и установка адаптера для ViewPager2
        pagerAdapter = new ShopPagerAdapter(this);
        shopPagerVP.setAdapter(pagerAdapter);
 
      // Настройка TabLayout для работы с ViewPager2
        tabMediator = new TabLayoutMediator(tabLayout, shopPagerVP, (tab, position) -> {
            // The mediator calls this once per position when attached, creating each tab's custom
            // view.
            configureTab(tabIcons, tab, position);
        });
        //Связывание TabLayout и ViewPager2
        tabMediator.attach();

        int startPage = 0;
        // Если передан параметр "page" — открываем нужную вкладку
        if (getIntent() != null && getIntent().hasExtra("page")) {
            // The value is not range-checked. A page outside 0..4 leaves no tab marked active in
            // the loop below.
            startPage = getIntent().getIntExtra("page", 0);
        }
        // Переключаемся на начальную страницу
        shopPagerVP.setCurrentItem(startPage);

        // Обновляем визуальное состояние вкладок в зависимости от выбранной страницы
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && tab.getCustomView() != null) {
                updateTabState(tab, i == startPage);
            }
        }

        // Установка слушателя для вкладок TabLayout
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
            
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Обновление состояния вкладки
                updateTabState(tab, true);
                // Скрываем значок при открытии вкладки с индексом 3
                if (tab.getPosition() == 3) hideShopBadge();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Обновление состояния вкладки
                updateTabState(tab, false);
            }
        });

        // Установка слушателя для команд магазина
        shopViewModel.getShopCommands().observe(this, event -> {
            handleShopEvent(event);
        });
    
        // Получение сохранённого времени показа значка
        final long lastActivity = SettingsStore.getBadgeTime(this);
        // Получение текущего времени
        final long now = GameUtils.getAppTimeMillis(this);
        // True only when a badge time is stored (> 0) and the game day's 04:00 reset after it is
        // still ahead. A missing time or a passed reset lets the badge show.
        final boolean wasToday = lastActivity > 0 && GameUtils.getMillisUntilReset(lastActivity, now) > 0;
        // Проверка, нужно ли показывать рекламу
        final boolean rewardedAdsEnabled = ShopConfig.isRewardedAdsEnabled(this);
        
        // Если нужно показывать рекламу
        if ( rewardedAdsEnabled ) {
            // Загрузка рекламы
            loadRewardedAd();
            
            // The badge is considered only when rewarded ads are enabled. The time is stored only
            // when the badge is actually shown.
            if ( !wasToday ) {
                SettingsStore.setBadgeTime(this, now);
                showShopBadge();
            }
        }
        // Удаление существующих задач из очереди
        mainHandler.removeCallbacks(tickRunnable);
        // Установка задачи на выполнение каждую секунду
        mainHandler.post(tickRunnable);
     }

    // Жизненный цикл Activity - уничтожение
    @Override
    protected void onDestroy() {
        // Fetching the ViewModel here lets release() run even if onCreate stopped before assigning
        // it.
        if (shopViewModel == null)
            shopViewModel = new ViewModelProvider(this).get(ShopViewModel.class);

        // Освобождение ресурсов ViewModel'а
        shopViewModel.release();
        // Удаляем таймер который обновляет время в магазине
        mainHandler.removeCallbacksAndMessages(null);
        // removeCallbacksAndMessages(null) clears every pending post on mainHandler, including the
        // tick chain, before the activity goes away.
        super.onDestroy();
    }

    // Жизненный цикл Activity - возврат на экран
    @Override
    public void onStart() {
        // onCreate has already posted a tick, so removing first keeps exactly one chain pending.
        // Posting twice would double the tick rate.
        super.onStart();

        // Удаляем таймер обновления часов
        mainHandler.removeCallbacks(tickRunnable);
        // Ставим задачу в очередь
        mainHandler.post(tickRunnable);
    }

    // Жизненный цикл Activity - остановка
    @Override
    public void onStop() {
        // Удаляем таймер обновления часов
        mainHandler.removeCallbacks(tickRunnable);
        // No ticks are delivered while the activity is stopped; onStart starts them again.
        super.onStop();
    }

    // ViewModel для хранения тиков времени
    public static class TickViewModel extends ViewModel {
        // Live data для отображения текущего времени
        private final MutableLiveData ticks = new MutableLiveData();

        // Геттер для LiveData
        public LiveData getTicks() { return ticks; }

        // Сеттер для обновления времени
        public void setTicks(long value) { ticks.setValue(value); }
    }

    // Адаптер для ViewPager2, управляющий экранами в магазине
    public class ShopPagerAdapter extends FragmentStateAdapter {
        // Конструктор, принимающий активность
        public ShopPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }
 
        // Количество экранов в ViewPager2
        @Override
        public int getItemCount() {
            // Must match the length of tabIcons and the branches of createFragment. Any position
            // of 4 or more gets AchievementsFragment.
            return 5;
        }
 
        // Создание экрана для определённой позиции
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) {
                return new BattlesFragment();
            } else if (position == 1) {
                return new HintsFragment();
            } else if (position == 2) {
                return new CoinsFragment();
            } else if (position == 3) {
                return new SpecialEventsFragment();
            } else {
                return new AchievementsFragment();
            }
        }
    }

}
