// Stand-in for Google Play Billing (not available here): there is no store to buy from, so it
// answers unpaid. A purchase exists only when a test's own call records one.
package com.android.billingclient.api

import android.content.Context

class BillingClient private constructor() {

    object BillingResponseCode {
        const val OK = 0
    }

    object ProductType {
        const val INAPP = "inapp"
    }

    class Builder internal constructor() {
        fun enablePendingPurchases(): Builder = this
        fun build(): BillingClient = BillingClient()
    }

    var isReady = false
        private set

    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun endConnection() {
        isReady = false
    }

    fun queryPurchasesAsync(productType: String, listener: PurchasesResponseListener) {
        listener.onQueryPurchasesResponse(
            BillingResult(BillingResponseCode.OK),
            purchases.filter { it.productType == productType }
        )
    }

    companion object {
        private val purchases = mutableListOf<Purchase>()

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()

        /**
         * For tests only: records a completed in-app purchase of productId.
         */
        fun recordPurchaseForTest(productId: String) {
            purchases.add(Purchase(listOf(productId), ProductType.INAPP))
        }
    }
}

class BillingResult(val responseCode: Int)

class Purchase(val products: List<String>, internal val productType: String) {
    val purchaseState = PurchaseState.PURCHASED

    object PurchaseState {
        const val PURCHASED = 1
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}
