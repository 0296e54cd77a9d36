/*
 * Sells the geotag_premium subscription through Google Play Billing. onCreate builds the billing
 * client with the purchase listener. A Subscribe tap connects, queries the product's details and
 * launches the purchase flow with the first offer. The store's answer comes back to the listener,
 * which only updates the status text. A failed setup, or a query that yields no matching
 * subscription, also ends at the not-paid message, and onDestroy ends the connection.
 */
package com.dratara.gpsmapcamera.geotagphotos;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;

/**
 * The premium screen: premium removes the ads. Subscribe starts the store's purchase flow for
 * geotag_premium. It sets no flag itself: the camera screen's purchase check does that on resume.
 */
public class SubscriptionManager extends AppCompatActivity {
    /**
     * The store's product id: the query below asks for it as a subscription, and only details
     * carrying this id are bought.
     */
    static final String PRODUCT_ID = "geotag_premium";
    private BillingClient billingClient;
    private TextView status;

    /**
     * Receives the result of a purchase flow. Only an OK result with at least one purchase shows
     * the thanks text; a cancel, an error, or a null or empty purchase list all show the not-paid
     * text.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            status.setText(R.string.premium_thanks);
        } else {
            status.setText(R.string.premium_not_paid);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_manager);
        status = findViewById(R.id.premium_status);
        // Built once per activity. The listener is registered here so that results of flows
        // launched later from queryAndLaunch come back to this screen's status text.
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
    }

    /**
     * Takes the clicked View, unused, as an onClick handler does. Each tap starts a new connection
     * and goes on to queryAndLaunch only after a successful setup.
     */
    public void subscribe(View view) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryAndLaunch();
                } else {
                    status.setText(R.string.premium_not_paid);
                }
            }

            // A lost connection is not retried here; the next Subscribe tap connects again.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Asks for exactly one product, PRODUCT_ID as type SUBS, and handles the answer asynchronously
     * in the callback.
     */
    private void queryAndLaunch() {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, list) -> {
            for (ProductDetails details : list) {
                // Only a matching entry that has subscription offers can be bought, and the first
                // offer's token picks the plan that the flow sells.
                if (PRODUCT_ID.equals(details.getProductId()) && details.getSubscriptionOfferDetails() != null) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(details)
                                    .setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken())
                                    .build()))
                            .build();
                    // this is the enclosing activity, because a lambda does not rebind it; the
                    // return skips the not-paid text once a flow is launched.
                    billingClient.launchBillingFlow(this, flowParams);
                    return;
                }
            }
            // Reached when the query returned no entry for PRODUCT_ID that has offers, so the user
            // sees the not-paid message rather than no reaction.
            status.setText(R.string.premium_not_paid);
        });
    }

    public void closeScreen(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Ends the connection before the activity goes, so the client holds no service connection
        // past this screen.
        billingClient.endConnection();
        super.onDestroy();
    }
}
