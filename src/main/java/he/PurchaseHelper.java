/*
 * Runs a single Google Play Billing purchase. Each purchase call opens a connection, queries the
 * details of one INAPP product and launches the billing flow on the UI thread. Setup and query
 * failures go to the same PurchasesUpdatedListener that gets the flow's outcome, with a null
 * purchase list, so one callback handles every result.
 */
package he;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

/**
 * Launches the Google Play purchase of one in-app product; the outcome goes to the listener it is given
 * (MainActivity.onPurchasesUpdated).
 */
public class PurchaseHelper {
    private final Activity activity;
    private final PurchasesUpdatedListener listener;
    private final BillingClient billingClient;

    public PurchaseHelper(Activity activity, PurchasesUpdatedListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The listener is attached to the client, so Play delivers the results of launched flows
        // to it directly.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(listener)
                .build();
    }

    /** Buys the INAPP product productId; kind names what it is bought for (e.g. "fullAppConsumable"). */
    public void purchase(String productId, String kind) {
        Log.d("PurchaseHelper", "purchase " + kind + ": " + productId);
        // A connection is started on every call; nothing is kept or checked from an earlier call.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // A failed setup is reported as a purchase update with its response code and
                    // no purchases.
                    listener.onPurchasesUpdated(billingResult, null);
                    return;
                }
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()))
                        .build();
                billingClient.queryProductDetailsAsync(params, (result, productDetailsList) -> {
                    // An OK response with an empty list means the product ID is unknown to Play,
                    // and it is reported the same way as a failed query.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) {
                        listener.onPurchasesUpdated(result, null);
                        return;
                    }
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetailsList.get(0))
                                    .build()))
                            .build();
                    // The query callback may not arrive on the main thread, so the flow is
                    // launched through runOnUiThread.
                    activity.runOnUiThread(() -> billingClient.launchBillingFlow(activity, flowParams));
                });
            }

            // Nothing is done on disconnect; the next purchase call opens a fresh connection.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
