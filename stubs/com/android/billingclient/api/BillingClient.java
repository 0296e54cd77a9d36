// Stand-in for Play Billing's BillingClient: no Play Store here, so it answers unpaid.
// Only a test's own call (addPurchaseForTest) puts a purchase in its store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, List<Purchase>> PURCHASES = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
    }

    public interface ProductType {
        String SUBS = "subs";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the store now holds this purchase of the given product type. */
    public static void addPurchaseForTest(String productType, Purchase purchase) {
        synchronized (PURCHASES) {
            PURCHASES.computeIfAbsent(productType, k -> new ArrayList<>()).add(purchase);
        }
    }

    /** For tests only: empties the store. */
    public static void clearPurchasesForTest() {
        synchronized (PURCHASES) {
            PURCHASES.clear();
        }
    }

    /**
     * Unlike the real client, which binds to the Play Store service and can report errors or a
     * lost connection, this stub marks itself ready at once and always answers OK.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list;
        synchronized (PURCHASES) {
            list = new ArrayList<>(PURCHASES.getOrDefault(params.productType, new ArrayList<>()));
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    /**
     * Every requested product gets details here, even an ID the store does not know; the real
     * client leaves such products out.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            details.add(new ProductDetails(p.productId, p.productType));
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /** The flow opens, but with no Play Store nothing is paid: it ends as cancelled, with no purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready || params.products.isEmpty()) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Billing flow needs a ready client and a product");
        }
        main.post(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "No Play Store: nothing was paid"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void endConnection() {
        ready = false;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
