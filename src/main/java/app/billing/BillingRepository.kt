/*
 * Tracks subscription status and subscription product details from Play Billing and exposes both
 * as state flows. loadProductDetails fills productDetailsState with two fixed subscription
 * products, and querySubscriptions turns the current purchase list into SUBSCRIBED or
 * NOT_SUBSCRIBED. Every purchase update reported to the client's listener re-runs
 * querySubscriptions in a background scope, so subscriptionState follows purchases without callers
 * polling.
 */
package app.billing

import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class BillingRepository(context: Context) {

    /**
     * SupervisorJob keeps one failed query coroutine from cancelling the others launched from the
     * listener.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // LOADING mientras inicializa, SUBSCRIBED/NOT_SUBSCRIBED tras el query
    val subscriptionState = MutableStateFlow(SubscriptionState.LOADING)
    val productDetailsState: MutableStateFlow<List<ProductDetails>> = MutableStateFlow(emptyList())

    val billingClient = BillingClient.newBuilder(context)
        .setListener { _, _ -> scope.launch { querySubscriptions() } }
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .build())
        .build()

    // ── carga de productos de suscripciones ──────────────────────────────────────────────────────────────

    /** Obtiene los ProductDetails de Play Billing para los IDs de producto de suscripción. */
    suspend fun loadProductDetails() {
        // Both IDs are queried as SUBS in one request, and the details come back in a single list
        // that is not keyed by ID.
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf("raltadex_pro_monthly",
                    "raltadex_pro_annual")
                    .map {
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(it)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    })
            .build()

        val result = billingClient.queryProductDetails(params)
        // On failure the previous list is kept, so the flow stays empty until a query succeeds.
        if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // A null list becomes empty, so collectors always get a non-null list.
            productDetailsState.value = result.productDetailsList ?: emptyList()
            Log.d("RALTADEX_BILLING", "Product details loaded: ${result.productDetailsList?.map { it.productId }}")
        } else {
            Log.e("RALTADEX_BILLING", "Product details query failed: ${result.billingResult.debugMessage}")
        }
    }

    // ── query de suscripciones ───────────────────────────────────────────────────────────────────────────

    /** Consulta las suscripciones activas y actualiza [subscriptionState]. */
    suspend fun querySubscriptions() {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()

        val result = billingClient.queryPurchasesAsync(params)

        if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val purchases = result.purchasesList
            // Only purchases in the PURCHASED state count: [PENDING, PURCHASED] gives SUBSCRIBED,
            // while [PENDING] alone gives NOT_SUBSCRIBED.
            val isActive  = purchases.any { purchase ->
                purchase.purchaseState == Purchase.PurchaseState.PURCHASED
            }
            subscriptionState.value = if (isActive) SubscriptionState.SUBSCRIBED else SubscriptionState.NOT_SUBSCRIBED
            Log.d("RALTADEX_BILLING", "Subscription query OK — active=$isActive purchases=${purchases.size}")
        } else {
            Log.e("RALTADEX_BILLING", "Subscription query error: ${result.billingResult.debugMessage}")
            // Errors report NOT_SUBSCRIBED rather than keeping LOADING, so LOADING lasts only
            // until the first query finishes, whatever its outcome.
            subscriptionState.value = SubscriptionState.NOT_SUBSCRIBED
        }
    }
}
