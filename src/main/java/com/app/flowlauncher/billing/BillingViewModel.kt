/*
 * Keeps a Play billing connection for as long as an observing lifecycle lives and answers whether
 * a product can be bought and whether the user is premium. Each purchase query stores the owned
 * product ids for canPurchase and marks the app purchased in preferences when any purchased item
 * is found; nothing here ever sets that flag back to false.
 */
package com.app.flowlauncher.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.app.flowlauncher.SharedPreferencesHelper
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Premium state from the billing client. A purchase found there is recorded in preferences.
 */
class BillingViewModel @Inject constructor(
    application: Application,
    private val sharedPreferencesHelper: SharedPreferencesHelper
) : AndroidViewModel(application) {

    private val billingClient = BillingClient.newBuilder(application).enablePendingPurchases().build()
    /**
     * Empty until the first query returns, so canPurchase treats every product as unowned until
     * then.
     */
    private var ownedProducts = emptySet<String>()

    /**
     * Keeps billing connected while the observing screen exists.
     */
    val billingLifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            // Only ON_CREATE and ON_DESTROY matter, so the observer must be added before or during
            // creation to connect at all.
            Lifecycle.Event.ON_CREATE -> connect()
            Lifecycle.Event.ON_DESTROY -> billingClient.endConnection()
            else -> {}
        }
    }

    private fun connect() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Purchases are queried as soon as setup succeeds, to fill ownedProducts and
                    // the preference flag; the result is not used.
                    queryPurchases {}
                }
            }

            // Losing the connection is not handled here; canPurchase and isPremiumUser start a new
            // connection when the client is not ready.
            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun queryPurchases(onResult: (premium: Boolean) -> Unit) {
        // Only PURCHASED items count; pending purchases neither fill ownedProducts nor set the
        // flag.
        billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP) { _, purchases ->
            val owned = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            ownedProducts = owned.flatMap { it.products }.toSet()
            if (owned.isNotEmpty()) sharedPreferencesHelper.setAppPurchased(true)
            onResult(owned.isNotEmpty())
        }
    }

    /**
     * Whether sku can be bought now: billing is connected and sku is not owned yet.
     */
    fun canPurchase(sku: String): Boolean {
        if (!billingClient.isReady) connect()
        // startConnection completes asynchronously, so a call that had to reconnect returns false
        // this time.
        return billingClient.isReady && sku !in ownedProducts
    }

    suspend fun isPremiumUser(): Boolean = suspendCoroutine { continuation ->
        if (!billingClient.isReady) connect()
        // Suspends until the query callback runs, then resumes with whether any purchased item was
        // found.
        queryPurchases { continuation.resume(it) }
    }
}
