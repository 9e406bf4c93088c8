/*
 * Handles the outcome of connecting to Play Billing: on success it queries subscriptions and then
 * product details, one after the other, on its own background scope.
 */
package billing

import app.billing.BillingRepository
import app.billing.SubscriptionState
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Once the billing connection is set up, queries the subscriptions and the product details;
 * when Play Billing is unavailable, the state ends NOT_SUBSCRIBED.
 */
class BillingStateListener(private val repository: BillingRepository) : BillingClientStateListener {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            scope.launch {
                repository.querySubscriptions()
                repository.loadProductDetails()
            }
        } else {
            // Any non-OK code lands here, not only an unavailable service.
            repository.subscriptionState.value = SubscriptionState.NOT_SUBSCRIBED
        }
    }

    /**
     * A dropped connection is ignored here: no reconnect and no state change.
     */
    override fun onBillingServiceDisconnected() = Unit
}
