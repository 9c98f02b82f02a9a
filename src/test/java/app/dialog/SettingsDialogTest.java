/*
 * Robolectric tests of SettingsDialog shown over a started MainActivity. Each test opens a fresh
 * dialog and clicks a row. It then checks the stored SettingsStore value, the row's on/off label,
 * the intent the activity was asked to start, the permission requested, or the purchase and
 * sign-in outcome.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.puzzle.util.GameUtils;
import app.puzzle.util.SettingsStore;

import com.calvofen.puzzle.i.love.hue.blendoku.game.MainActivity;
import com.calvofen.puzzle.i.love.hue.blendoku.game.R;
import com.calvofen.puzzle.i.love.hue.blendoku.game.ScreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {
    /**
     * JUnit builds a new instance per test, so each test starts its own MainActivity.
     */
    private final MainActivity activity = ScreenTestSupport.startMain();

    private Dialog open() {
        new SettingsDialog(activity).show();
        // Returns the dialog just shown, so callers can look up its views.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void soundAndNotificationRowsToggleAndStoreTheirSetting() {
        Dialog dialog = open();
        // Sound starts on and notifications off; each click flips the stored setting and the label
        // at once.
        assertEquals(activity.getString(R.string.text_on), text(dialog, R.id.sound_title));
        dialog.findViewById(R.id.sound).performClick();
        assertFalse(SettingsStore.isSoundEnabled(activity));
        assertEquals(activity.getString(R.string.text_off), text(dialog, R.id.sound_title));

        assertEquals(activity.getString(R.string.text_off_plural), text(dialog, R.id.alert_title));
        dialog.findViewById(R.id.alerts).performClick();
        assertTrue(SettingsStore.isNotificationsEnabled(activity));
        assertEquals(activity.getString(R.string.text_on_plural), text(dialog, R.id.alert_title));

        // a new dialog shows the stored settings
        Dialog again = open();
        // The new dialog matches the stored values, so it reads SettingsStore when built rather
        // than copying the old dialog.
        assertEquals(activity.getString(R.string.text_off), text(again, R.id.sound_title));
        assertEquals(activity.getString(R.string.text_on_plural), text(again, R.id.alert_title));
    }

    @Test
    public void notificationsTurnedOnWhileTheSystemDisallowsThemAskForThePermission() {
        // The system blocks notifications, so turning them on has to go through a
        // POST_NOTIFICATIONS request.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Dialog dialog = open();
        dialog.findViewById(R.id.alerts).performClick();
        // The dialog closes for the permission prompt, yet the setting is stored as on before any
        // answer arrives.
        assertFalse(dialog.isShowing());
        assertTrue(SettingsStore.isNotificationsEnabled(activity));
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void shareMoreGamesAndRateRowsOpenTheirPages() {
        Dialog dialog = open();
        dialog.findViewById(R.id.share).performClick();
        // getNextStartedActivity removes each intent it returns, so the three rows are checked in
        // click order.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(GameUtils.getShareText(activity), share.getStringExtra(Intent.EXTRA_TEXT));

        dialog.findViewById(R.id.more_games).performClick();
        Intent games = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, games.getAction());
        assertEquals("https", games.getData().getScheme());

        dialog.findViewById(R.id.more_puzzle).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The rate row opens the store details page for this app's own package.
        assertEquals(activity.getString(R.string.market_details_id_prefix) + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void removeAdsRowStartsThePurchaseAndCloudRowSignsIn() {
        Dialog dialog = open();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cloud_connect).getVisibility());
        dialog.findViewById(R.id.minus_ads).performClick();
        // Lets the billing callbacks run before the outcome is checked.
        ScreenTestSupport.settle(200);
        // the purchase started (no "try again" toast) and the store cancelled it
        assertNull(ShadowToast.getLatestToast());
        assertFalse(SettingsStore.isAdsRemoved(activity));

        dialog.findViewById(R.id.cloud_connect).performClick();
        // Sign-in completes asynchronously, so the test waits on the activity's flag.
        ScreenTestSupport.waitUntil(() -> activity.cloudSignedIn);
        // A dialog opened after sign-in hides the cloud row.
        assertEquals(View.GONE, open().findViewById(R.id.cloud_connect).getVisibility());
    }
}
