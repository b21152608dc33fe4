package com.valtavo.lib.feature.removead

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import app.task.TaskDispatcher
import com.services.BillingClientHelper
import com.valtavo.lib.R
import com.valtavo.lib.dialog.CodeBuyGPDialog
import com.valtavo.lib.feature.base.BaseFragment
import com.valtavo.lib.feature.historylist.showTwoLines
import com.valtavo.lib.feature.naviagation.NavigationActivity
import com.valtavo.lib.feature.naviagation.NavigationCallbacks
import com.valtavo.lib.feature.splash.SplashActivity

/** The four subscriptions with their Play prices, the code purchase route, and a restart once a purchase is made. */
class RemoveAdFragment : BaseFragment(), BillingClientHelper.ProListener, BillingClientHelper.SkuDetailsListener {
    private val productNames = listOf(R.string.remove_ad_product_3d, R.string.remove_ad_product_7d, R.string.remove_ad_product_6m, R.string.remove_ad_product_12m)
    private var productIds: List<String> = emptyList()
    private var prices: Map<String, String> = emptyMap()
    private var billingHelper: BillingClientHelper? = null
    private var purchaseStarted = false
    private var productList: ListView? = null
    private var statusText: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_remove_ad, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        productIds = listOf(R.string.product_id_3d, R.string.product_id_7d, R.string.product_id_6m, R.string.product_id_12m).map { getString(it) }
        statusText = view.findViewById(R.id.removeAdStatus)
        productList = view.findViewById<ListView>(R.id.removeAdProducts).apply {
            setOnItemClickListener { _, _, position, _ ->
                purchaseStarted = true
                billingHelper?.launchPurchase(productIds[position])
            }
        }
        view.findViewById<View>(R.id.removeAdCode).setOnClickListener {
            val activity = activity as? NavigationActivity ?: return@setOnClickListener
            val dialog = CodeBuyGPDialog(activity)
            dialog.setCodeBuyListener(NavigationCallbacks(activity, 4))
            dialog.show()
        }
        showProducts()
        billingHelper = BillingClientHelper(requireActivity(), this, this, ArrayList(productIds))
    }

    private fun showProducts() {
        val context = context ?: return
        showTwoLines(productList ?: return, productIds.mapIndexed { i, id ->
            context.getString(productNames[i]) to (prices[id] ?: context.getString(R.string.remove_ad_price_unknown))
        })
    }

    override fun onProChecked(isPro: Boolean, purchase: Triple<String, String, String>?, error: Throwable?) {
        activity?.runOnUiThread {
            if (error != null) {
                statusText?.setText(R.string.remove_ad_billing_unavailable)
            } else if (isPro && purchaseStarted) {
                // Restart from the splash so the new status is checked and applied everywhere
                val activity = activity ?: return@runOnUiThread
                val intent = Intent(activity, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                Handler(Looper.getMainLooper()).post(TaskDispatcher(17, this, intent))
            }
        }
    }

    override fun onSkuDetailsResponse(first: LinkedHashMap<String, String>?, second: LinkedHashMap<String, String>?) {
        activity?.runOnUiThread {
            prices = first ?: emptyMap()
            if (prices.isEmpty()) {
                statusText?.setText(R.string.remove_ad_billing_unavailable)
            }
            showProducts()
        }
    }
}
