package billing;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import events.Event;

import java.util.Collections;
import java.util.List;

/**
 * The program's wrapper over the billing client. It connects when made. Once connected it tells
 * its listener, then queries the purchases the user owns and hands them to the listener, as it
 * does after every purchase flow that ends with purchases. A cancelled or failed flow changes
 * nothing. The shop has no listener and follows the status and purchase events instead.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        void onBillingSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private static BillingManager instance;

    private Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient client;
    private final MutableLiveData<Event> statusEvent = new MutableLiveData<>();
    private final MutableLiveData<Event> purchaseEvent = new MutableLiveData<>();
    // -1 until a connection is set up, then the setup's response code (0 when connected).
    private int connectionState = -1;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        startConnection();
    }

    /**
     * The shop's manager, one for the whole app. Purchases are launched from the activity that
     * asked for it last.
     */
    public static BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager((Activity) context, null);
        }
        instance.activity = (Activity) context;
        return instance;
    }

    public void startConnection() {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                connectionState = result.getResponseCode();
                statusEvent.setValue(new Event(connectionState));
                if (connectionState == BillingClient.BillingResponseCode.OK) {
                    if (listener != null) listener.onBillingSetupFinished();
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectionState = -1;
            }
        });
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void queryPurchases() {
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && listener != null) {
                listener.onPurchasesUpdated(purchases);
            }
        });
    }

    /**
     * Looks the product up in the store and starts its purchase flow. The outcome comes back
     * through onPurchasesUpdated.
     */
    public void launchPurchaseFlow(String productId) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(productId))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        client.querySkuDetailsAsync(params, (result, details) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) {
                return;
            }
            client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        if (listener != null) listener.onPurchasesUpdated(purchases);
        for (Purchase purchase : purchases) {
            for (String productId : purchase.getSkus()) {
                purchaseEvent.setValue(new Event(productId));
            }
        }
    }

    public void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        client.acknowledgePurchase(params, result -> {});
    }

    public LiveData<Event> getStatusEvent() {
        return statusEvent;
    }

    public LiveData<Event> getPurchaseEvent() {
        return purchaseEvent;
    }

    public void destroy() {
        client.endConnection();
    }
}
