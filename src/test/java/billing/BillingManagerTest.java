/*
 * Connects BillingManager to the test BillingClient, whose static purchases list holds what the
 * store owns, and records what the listener receives. Idling the main looper runs the callbacks
 * the manager posts. The list is emptied after each test so purchases do not carry over into the
 * next one.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private boolean setUp;
    private final List<List<Purchase>> updates = new ArrayList<>();

    private BillingManager connect() {
        BillingManager manager = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingSetupFinished() {
                setUp = true;
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                updates.add(purchases);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @After
    public void clearStore() {
        BillingClient.purchases.clear();
    }

    @Test
    public void connectsHoldsNoPurchaseAndARemoveAdsPurchaseEndsUnpaid() {
        BillingManager manager = connect();
        assertTrue(setUp);
        // A finished setup leaves connection state 0 and has already reported the store's
        // purchases once, here none.
        assertEquals(0, manager.getConnectionState());
        assertEquals(1, updates.size());
        assertTrue(updates.get(0).isEmpty());

        manager.launchPurchaseFlow("remove_ads");
        shadowOf(Looper.getMainLooper()).idle();
        // queryPurchases reports the store's contents again, giving the second update.
        manager.queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        // the cancelled flow reports nothing; the store still holds no purchase
        assertEquals(2, updates.size());
        assertTrue(updates.get(1).isEmpty());
    }

    @Test
    public void aPurchaseTheStoreHoldsIsReportedOnConnecting() throws Exception {
        // The store holds a purchase whose JSON lists remove_ads before connecting, and the first
        // update carries it.
        BillingClient.purchases.add(new Purchase("{\"productIds\":[\"remove_ads\"]}", ""));
        connect();
        assertEquals(1, updates.size());
        assertEquals("remove_ads", updates.get(0).get(0).getSkus().get(0));
    }
}
