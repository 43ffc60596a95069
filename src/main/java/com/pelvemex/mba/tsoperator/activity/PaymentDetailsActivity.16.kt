package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener,
    AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener,
    PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {

    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private var isAlreadyPopShowing: Boolean = false
    private var totalPayableFare = 0.0
    private lateinit var fareBreakupList: MutableList<FareBreakup>
    private var isEPhoneBooking: String = ""
    private var useEDiscount: String = ""
    private var isWalletBooking: String = ""
    private var isCancelProtect: Boolean = false
    private var offerSelected: Boolean = false
    private var promoCoupon: String = ""
    private var offerCoupon: String = ""
    private var privilegeCardNumber: String = ""
    private var promoCouponList: MutableList<PromotionCoupon> = ArrayList()
    private var promoCouponUserID: String = ""
    private  var isFareBreakupFail: Boolean = false
    private var smartMilesDiscount: String = ""
    private var couponDetails: MutableList<CouponDetails> = ArrayList()

    // Fills the fare breakup list and the totals from the response; on an error message it resets
    // the applied coupons and requests the fare breakup again unless the code is 412.
    private fun fareBreakupResponse(fareBreakupModel: FareBreakupModel) {
        // An empty or null message means success; any message sends the response down the error
        // branch, which resets applied coupons and may request the fare breakup again.
        if (fareBreakupModel.message.isNullOrEmpty()) {
            // The row list is rebuilt on every successful response, so rows from an earlier
            // response never remain.
            fareBreakupList = ArrayList()
            findViewById<TextView>(R.id.tv_fare_break).text = fareBreakupModel.paybleAmount.toString()
            val fareBreakUpHash = fareBreakupModel.fareBreakUpHash
            if (fareBreakUpHash == null) {
                // With no fareBreakUpHash, the top-level payable amount is used. When the hash is
                // present, its amount is used instead.
                totalPayableFare = fareBreakupModel.paybleAmount as Double
            } else {
                totalPayableFare = fareBreakUpHash.paybleAmount as Double
            }
            // A negative payable amount is shown as zero. For example, -50.0 becomes 0.0, and the
            // row added further down reports the 50.0 as the adjusted amount.
            if (totalPayableFare < 0) {
                totalPayableFare = 0.0
            }
            findViewById<TextView>(R.id.tvTotalFare).text = "${AppData.currencyType} $totalPayableFare"
            try {
                // For phone bookings the net phone-booking amount replaces the shown total. The
                // hash value wins over the top-level one. totalPayableFare itself keeps the
                // payable amount, and that is what the final Total Fare row shows.
                if (isEPhoneBooking == "true" && fareBreakUpHash != null && fareBreakUpHash.netPaybleAmountPhonebooking != null) {
                    val fare = fareBreakUpHash.netPaybleAmountPhonebooking as Double
                    findViewById<TextView>(R.id.total_payable_phonebook).text = "${AppData.currencyType} $fare"
                    findViewById<TextView>(R.id.tvTotalFare).text = "${AppData.currencyType} $fare"
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility = View.VISIBLE
                } else if (isEPhoneBooking == "true" && fareBreakupModel.netPaybleAmountPhonebooking != null) {
                    val fare = fareBreakupModel.netPaybleAmountPhonebooking as Double
                    findViewById<TextView>(R.id.total_payable_phonebook).text = "${AppData.currencyType} $fare"
                    findViewById<TextView>(R.id.tvTotalFare).text = "${AppData.currencyType} $fare"
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.d(TAG, "totalPayableFare $totalPayableFare")
            setFareBreakupAdapter()
            findViewById<TextView>(R.id.operator_gst).text = "${AppData.currencyType} ${fareBreakupModel.serviceTaxAmount ?: 0.0}"
            // Each row is added only when its value is non-null and its text is neither "0" nor
            // "0.0". A value printed as "0.00" would still produce a row.
            if (!fareBreakupModel.ticketFare?.toString().isNullOrEmpty() && fareBreakupModel.ticketFare != null && fareBreakupModel.ticketFare.toString() != "0" && fareBreakupModel.ticketFare.toString() != "0.0") {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Base Fare"
                    value = "${AppData.currencyType} ${fareBreakupModel.ticketFare ?: 0.0}"
                }
                fareBreakupList.add(fareBreakup1)
                findViewById<TextView>(R.id.base_fare).text = "${AppData.currencyType} ${fareBreakupModel.ticketFare ?: 0.0}"
            }
            if (fareBreakupModel.ebookingDiscount.toString().isNotEmpty() && fareBreakupModel.ebookingDiscount != null &&
                fareBreakupModel.ebookingDiscount.toString() != "0" && fareBreakupModel.ebookingDiscount.toString() != "0.0"
            ) {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Discount"
                    value = "${AppData.currencyType} ${fareBreakupModel.ebookingDiscount ?: 0.0}"
                }
                fareBreakupList.add(fareBreakup1)
            }
            if (fareBreakupModel.cashCoupon.toString().isNotEmpty() && fareBreakupModel.cashCoupon != null && fareBreakupModel.cashCoupon.toString() != "0" && fareBreakupModel.cashCoupon.toString() != "0.0") {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Cash Coupon"
                    value = "${AppData.currencyType} ${fareBreakupModel.cashCoupon ?: 0.0}"
                }
                fareBreakupList.add(fareBreakup1)
            }
            if (fareBreakupModel.offerDiscount.toString().isNotEmpty() && fareBreakupModel.offerDiscount != null && fareBreakupModel.offerDiscount.toString() != "0" && fareBreakupModel.offerDiscount.toString() != "0.0") {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Offer Discount"
                    value = "${AppData.currencyType} ${fareBreakupModel.offerDiscount ?: 0.0}"
                }
                fareBreakupList.add(fareBreakup1)
            }
            if (fareBreakupModel.previousPnrDiscount.toString().isNotEmpty() && fareBreakupModel.previousPnrDiscount != null && fareBreakupModel.previousPnrDiscount.toString() != "0" && fareBreakupModel.previousPnrDiscount.toString() != "0.0") {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Prev PNR Discount"
                    value = "${AppData.currencyType} ${fareBreakupModel.previousPnrDiscount ?: 0.0}"
                }
                fareBreakupList.add(fareBreakup1)
            }
            if (fareBreakupModel.smartMilesDisc.toString().isNotEmpty() && fareBreakupModel.smartMilesDisc != null && fareBreakupModel.smartMilesDisc.toString() != "0" && fareBreakupModel.smartMilesDisc.toString() != "0.0") {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Smart Miles Discount"
                    value = "${AppData.currencyType} ${fareBreakupModel.smartMilesDisc ?: 0.0}"
                    // This also records the smart miles discount on the activity, as a side effect
                    // of building the row.
                    smartMilesDiscount = fareBreakupModel.smartMilesDisc.toString()
                }
                fareBreakupList.add(fareBreakup1)
            }
            if (fareBreakupModel.privilegeCardDiscount.toString().isNotEmpty() && fareBreakupModel.privilegeCardDiscount != null &&
                fareBreakupModel.privilegeCardDiscount.toString() != "0" && fareBreakupModel.privilegeCardDiscount.toString() != "0.0"
            ) {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Privilege Card Discount"
                    value = "${AppData.currencyType} ${fareBreakupModel.privilegeCardDiscount ?: 0.0}"
                }
                fareBreakupList.add(fareBreakup1)
            }
            // The GST row is skipped for this subdomain, but operator_gst above is filled either
            // way.
            if (AppData.subDomainName != getString(R.string.abc_subdomain)) {
                if (fareBreakupModel.serviceTaxAmount.toString().isNotEmpty() && fareBreakupModel.serviceTaxAmount != null &&
                    fareBreakupModel.serviceTaxAmount.toString() != "0" && fareBreakupModel.serviceTaxAmount.toString() != "0.0"
                ) {
                    val fareBreakup1 = FareBreakup().apply {
                        title = "Bus Operator GST"
                        value = "${AppData.currencyType} ${fareBreakupModel.serviceTaxAmount ?: 0.0}"
                    }
                    fareBreakupList.add(fareBreakup1)
                }
            }
            // This value and the balances below are trimmed before the zero check, so padded zeros
            // produce no row.
            if (fareBreakupModel.transactionCharges.toString().isNotEmpty() && fareBreakupModel.transactionCharges != null &&
                fareBreakupModel.transactionCharges.toString().trim() != "0" && fareBreakupModel.transactionCharges.toString().trim() != "0.0"
            ) {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Transaction Charges"
                    value = if (fareBreakupModel.transactionCharges != null) "${AppData.currencyType} ${fareBreakupModel.transactionCharges ?: 0.0}" else "${AppData.currencyType} 0"
                }
                fareBreakupList.add(fareBreakup1)
            }
            if (fareBreakupModel.ccCharges.toString().isNotEmpty() && fareBreakupModel.ccCharges != null &&
                fareBreakupModel.ccCharges.toString() != "0" && fareBreakupModel.ccCharges.toString() != "0.0"
            ) {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Convenience Charges"
                    value = "${AppData.currencyType} ${fareBreakupModel.ccCharges ?: 0.0}"
                }
                fareBreakupList.add(fareBreakup1)
            }
            if (fareBreakupModel.usablePromotionalBalance.toString().isNotEmpty() && fareBreakupModel.usablePromotionalBalance != null &&
                fareBreakupModel.usablePromotionalBalance.toString().trim() != "0" && fareBreakupModel.usablePromotionalBalance.toString().trim() != "0.0"
            ) {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Promotional Balance"
                    value = if (fareBreakupModel.usablePromotionalBalance != null) "${AppData.currencyType} ${fareBreakupModel.usablePromotionalBalance ?: 0.0}" else "${AppData.currencyType} 0"
                }
                fareBreakupList.add(fareBreakup1)
            }
            if (fareBreakupModel.prePostBalance.toString().isNotEmpty() && fareBreakupModel.prePostBalance != null &&
                fareBreakupModel.prePostBalance.toString().trim() != "0" && fareBreakupModel.prePostBalance.toString().trim() != "0.0"
            ) {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Pre Post Balance"
                    value = if (fareBreakupModel.prePostBalance != null) "${AppData.currencyType} ${fareBreakupModel.prePostBalance ?: 0.0}" else "${AppData.currencyType} 0"
                }
                fareBreakupList.add(fareBreakup1)
            }

            // The wallet row depends on the string flag being exactly "true", not on the balance
            // alone.
            if (isWalletBooking == "true") {
                if (fareBreakupModel.walletBalance.toString().isNotEmpty() && fareBreakupModel.walletBalance != null &&
                    fareBreakupModel.walletBalance.toString().trim() != "0" && fareBreakupModel.walletBalance.toString().trim() != "0.0"
                ) {
                    val fareBreakup1 = FareBreakup().apply {
                        title = "Wallet Balance"
                        value = if (fareBreakupModel.walletBalance != null) "${AppData.currencyType} ${fareBreakupModel.walletBalance ?: 0.0}" else "${AppData.currencyType} 0"
                    }
                    fareBreakupList.add(fareBreakup1)
                }
            }

            if (isCancelProtect) {
                // Unlike the other rows there is no zero check, so a zero cancel-protect charge
                // still produces a row.
                if (fareBreakupModel.cancelProtectCharge.toString().isNotEmpty() && fareBreakupModel.cancelProtectCharge != null) {
                    val fareBreakup1 = FareBreakup().apply {
                        title = getString(R.string.cancelProtect)
                        value = if (fareBreakupModel.cancelProtectCharge != null) "${AppData.currencyType} ${fareBreakupModel.cancelProtectCharge ?: 0.0}" else "${AppData.currencyType} 0"
                    }
                    fareBreakupList.add(fareBreakup1)
                }
            }

            // This compares the raw hash amount, before the clamp above. If it is negative while a
            // cash coupon applies, its absolute value is listed so the zero total can be
            // reconciled.
            if (fareBreakUpHash != null && (fareBreakUpHash.paybleAmount as Double) < 0 && (fareBreakupModel.cashCoupon as Double) > 0) {
                val fareBreakup1 = FareBreakup().apply {
                    title = getString(R.string.adjustedAmount)
                    value = "${AppData.currencyType} ${(fareBreakUpHash.paybleAmount as Double) * -1}"
                }
                fareBreakupList.add(fareBreakup1)
            }

            // Total Fare is always appended last, after every discount and charge row.
            val fareBreakup1 = FareBreakup().apply {
                title = "Total Fare"
                value = "${AppData.currencyType} $totalPayableFare"
            }
            fareBreakupList.add(fareBreakup1)
            findViewById<TextView>(R.id.total_payable).text = "${AppData.currencyType} $totalPayableFare"
        } else {
            toast(this, fareBreakupModel.message.toString())
            // A rejected breakup clears the typed privilege card number while that section is on
            // screen, so the same number is not sent again.
            if (findViewById<LinearLayout>(R.id.layout_privilege_card).visibility ==
                View.VISIBLE) {
                findViewById<TextInputEditText>(R.id.etCardNumber).setText("")
                toast(this, fareBreakupModel.message.toString())
            }
            if (offerSelected) {
                Log.d(TAG, "fareBreakup message promoCouponList ${promoCouponList.size}")
                try {
                    // With no promo coupon user ID, the coupon list is restored and the selected
                    // promo is dropped. The validation popup then appears only when
                    // isFareBreakupFail is set.
                    if (promoCouponUserID.isEmpty()) {
                        if (promoCouponList.isNotEmpty()) {
                            visible(findViewById<RecyclerView>(R.id.rvPromoCoupons))
                            gone(findViewById<TextView>(R.id.tvNoPromotionCoupon))
                            setPromoCouponAdapter(promoCouponList)
                        } else {
                            gone(findViewById<RecyclerView>(R.id.rvPromoCoupons))
                            visible(findViewById<TextView>(R.id.tvNoPromotionCoupon))
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).text = "Promotion Coupons not found"
                        }
                        promoCoupon = ""
                        offerSelected = false
                        useEDiscount = getUseETicket()
                        if(isFareBreakupFail){
                            showPromotionValidation(fareBreakupModel)
                        }
                    } else if (promoCoupon.isNotEmpty()) {
                        Log.d(TAG, "fareBreakup message promoCouponList ${promoCouponList.size} promoCouponUserID ${promoCouponUserID.length}")
                        if (!isAlreadyPopShowing)
                            showPromotionValidation(fareBreakupModel)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Log.d(TAG, "fareBreakup message ${fareBreakupModel.message} code ${fareBreakupModel.code}")
            // All applied discounts are cleared before any retry. The follow-up request then
            // carries no offer, privilege card, promo coupon or coupon details.
            offerCoupon = ""
            privilegeCardNumber = ""
            promoCoupon = ""
            // The e-ticket discount setting is re-read, not kept, because the rejected request may
            // have changed it.
            useEDiscount = getUseETicket()
            couponDetails.clear()
            // Code 412 is not retried; any other error code triggers a fresh fare breakup request
            // straight away when a network is available.
            if (fareBreakupModel.code != 412) {
                if (this.isNetworkAvailable()) fareBreakupApi() else
                    this.noNetworkToast()
            }
        }
    }
}
