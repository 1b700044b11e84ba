/*
 * Wraps one Google Play BillingClient that sells a single in-app product and follows the lifecycle
 * of whatever owner it observes. ON_CREATE builds the client and connects it. When setup succeeds,
 * it queries the product details and the user's existing purchases. The details response launches
 * the purchase flow on the stored activity right away. New and existing purchases both go through
 * processPurchases, which posts them to LiveData and acknowledges any that are bought but not yet
 * acknowledged. A successful acknowledgement or an already-owned response sets the isAdsRemoved
 * preference and notifies whichever callback interface the REMOVE_ADS_FROM_NAVIGATION flag
 * selects.
 */
package com.app.radio.sharing

import android.app.Activity
import android.app.Application
import android.preference.PreferenceManager
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.eltefen.codebhak.constant.Constant

/**
 * The constructor is private, so instances come only from getInstance and every caller shares one
 * client, one activity and one listener of each kind.
 */
class BillingClientLifecycle private constructor(private val app: Application) :
    LifecycleObserver, PurchasesUpdatedListener,
    BillingClientStateListener,
    SkuDetailsResponseListener {
    /**
     * Assigned only in create, so destroy or any query before ON_CREATE fails with an
     * uninitialized-property error.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Filled only after a purchase flow launch returns OK, keyed by SKU.
     */
    private val skusWithSkuDetails: MutableLiveData<HashMap<String, SkuDetails>> = MutableLiveData()
    private val purchaseUpdateEvent = SingleLiveEvent<List<Purchase?>?>()
    /**
     * Must be non-null by the time product details arrive, because the flow launch asserts it
     * non-null; it is also the context for the default shared preferences.
     */
    var activity: Activity? = null
    private var billingInterfaceSettings: BillingInterfaceSettings? = null
    private var billingInterface: BillingInterface? = null

   /**
    * Notified only when REMOVE_ADS_FROM_NAVIGATION is true.
    */
   interface BillingInterface {
        abstract fun onPurchased()
        abstract fun alreadyOwned()
    }

   /**
    * Notified only when REMOVE_ADS_FROM_NAVIGATION is false.
    */
   interface BillingInterfaceSettings {
        abstract fun onPurchasedInSettings()
        abstract fun alreadyOwnedInSettings()
    }


    private val purchases = MutableLiveData<List<Purchase?>?>()
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun create() {
        billingClient = BillingClient.newBuilder(app.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // Connects only if not already connected; the result arrives later in
        // onBillingSetupFinished on this same object.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        // Closes the connection only when it is ready.
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    override fun onBillingServiceDisconnected() {}


    fun isRemoveAdPurchased(): Boolean? {
        return false
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    fun setBillingInterface(billingInterface: BillingInterface) {
        this.billingInterface = billingInterface
    }

    fun setBillingInterfaceSettings(billingInterfaceSettings: BillingInterfaceSettings) {
        this.billingInterfaceSettings = billingInterfaceSettings
    }



    /**
     * Any code other than OK leaves the client idle, with no query and no retry.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            querySkuDetails()
            queryPurchases()
        }
        //Obtain all paid goods purchased by the current user and check whether the goods are confirmed.
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase?>?
    ) {
        // An OK result passes the list through unchanged, null included; cancellation and every
        // other code are ignored.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases == null) {
                    processPurchases(null)
                } else {
                    processPurchases(purchases)
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // 用户取消
            }
            // Records ownership and notifies the listener, but no acknowledgement is made in this
            // branch.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit().putBoolean("isAdsRemoved", true)
                    .apply()
                // The flag picks exactly one interface; if that listener was never set, nobody is
                // notified.
                if (Constant.REMOVE_ADS_FROM_NAVIGATION) {
                    if (billingInterface != null)
                        billingInterface!!.alreadyOwned()
                } else {
                    if (billingInterfaceSettings != null)
                        billingInterfaceSettings!!.alreadyOwnedInSettings()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Acknowledgement is asynchronous; the preference write and callback happen only when its
     * result is OK.
     */
    private fun acknowledgePurchase(purchaseToken: String) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient.acknowledgePurchase(
            params
        ) { billingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                PreferenceManager.getDefaultSharedPreferences(activity)
                    .edit().putBoolean("isAdsRemoved", true)
                    .apply()
                if (Constant.REMOVE_ADS_FROM_NAVIGATION) {
                    if (billingInterface != null)
                        billingInterface!!.onPurchased()
                } else {
                    if (billingInterfaceSettings != null)
                        billingInterfaceSettings!!.onPurchasedInSettings()
                }
            }
        }
    }

    override fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails?>?
    ) {
        // A null list throws here, and an empty list does nothing; only the first entry is
        // launched, so querying just "remove.ads" puts that product on screen.
        if (skuDetailsList!!.size > 0) {
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetailsList[0]!!)
                .build()


            val responseCode =
                launchBillingFlow(activity, flowParams)

            // The SKU map is published only when the flow launch itself reports OK.
            if(responseCode==BillingClient.BillingResponseCode.OK){
                //Mapped to LiveData by SkuId
                val map: HashMap<String, SkuDetails> = HashMap()
                for (skuDetails in skuDetailsList) {
                    map[skuDetails!!.sku] = skuDetails
                }
                skusWithSkuDetails.postValue(map)
            }
        }
    }



    /**
     * The not-ready case is only logged, and the launch is still attempted; the activity is
     * asserted non-null.
     */
    private fun launchBillingFlow(activity: Activity?, params: BillingFlowParams): Int {
        if (!billingClient.isReady) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready")
        }
        val billingResult = billingClient.launchBillingFlow(activity!!, params)
        return billingResult.responseCode
    }




    /**
     * Already acknowledged purchases are skipped, PURCHASED ones are acknowledged, and pending
     * ones are left alone.
     */
    private fun logAcknowledgementStatus(purchasesList: List<Purchase?>) {
        for (purchase in purchasesList) {
            if (purchase!!.isAcknowledged) {
                println()
            } else if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                acknowledgePurchase(purchase.purchaseToken)
            }
        }
    }

    /**
     * Both LiveData holders get the same list via postValue, so observers receive it on the main
     * thread; acknowledgement runs only for a non-null list.
     */
    private fun processPurchases(purchasesList: List<Purchase?>?) {
        purchaseUpdateEvent.postValue(purchasesList)
        purchases.postValue(purchasesList)
        if (purchasesList != null) {
            logAcknowledgementStatus(purchasesList)
        }
    }


    private fun queryPurchases() {
        if (!billingClient.isReady) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready")
        }
        // Reads the client's cached INAPP purchases synchronously; a null result is passed on as a
        // null list.
        val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        if (result == null) {
            processPurchases(null)
        } else {
            processPurchases(result.purchasesList)
        }
    }


    /**
     * Asks for one INAPP product and names this object as the listener, which routes the reply to
     * onSkuDetailsResponse.
     */
    private fun querySkuDetails() {
        // To add more items use .setSkusList(listOf("iap_1","iap_2", +  other items))
        val skuDetailsParams = SkuDetailsParams.newBuilder()
            .setType(BillingClient.SkuType.INAPP) // 内购
            .setSkusList(listOf("remove.ads"))
            .build()
        billingClient.querySkuDetailsAsync(skuDetailsParams, this)
    }




    companion object {
        private const val TAG = "BillingLifecycle"
        @Volatile
        private var INSTANCE: BillingClientLifecycle? = null
        /**
         * Double-checked locking: the Volatile read skips the lock once an instance exists, and
         * the second check inside synchronized stops two threads from each creating one.
         */
        fun getInstance(app: Application): BillingClientLifecycle =
            INSTANCE ?: synchronized(this) {
                INSTANCE
                    ?: BillingClientLifecycle(
                        app
                    )
                        .also { INSTANCE = it }
            }
    }
}
