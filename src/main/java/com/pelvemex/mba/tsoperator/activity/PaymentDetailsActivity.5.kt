package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private lateinit var paymentOptionList: List<PayGayType>

    // Defining Tag to access this in logs
    private val TAG = PaymentDetailsActivity::class.java.simpleName

    private var originId: String? = null
    private var destinationId: String? = null
    private var resId: String? = null
    private var boardingAt: String? = null
    private var dropOff: String? = null
    private var returnResId: String? = null
    private var authToken: String? = null
    private var totalFare: String? = null
    private var phoneNumber: String? = null
    private var seatsWithComma: String? = null
    private var returnDate: String? = null
    private var journeyDate: String? = null
    private var journeyDateReturn: String? = null
    private var isBima: String? = null

    fun setPassengerData(
            layout_passenger: LinearLayout,
            pArray: List<Seats>
    ) {
        // Cleared first so that repeated calls replace the passenger rows instead of appending to
        // them.
        layout_passenger.removeAllViews()
        if (pArray.size > 0) {
            for (i in 0 until pArray.size) {
                // Inflated with no parent, so the item root's layout_ attributes are dropped and
                // addView gives it default params.
                val view = layoutInflater.inflate(R.layout.item_passenger_name_view, null)
                val passengerName = view.findViewById<TextView>(R.id.item_passenger_name)
                val seatNumber = view.findViewById<TextView>(com.pelvemex.mba.canarapintotravel.R.id.item_seat_number)
                // With no stored color response, the seat number keeps its layout colors.
                val appColorModel = ModelPreferencesManager.getAppColorResponse()
                if (appColorModel != null) {
                    val iconButtonResponse = appColorModel.iconsAndButtonsColor
                    changeColorCode(iconButtonResponse, seatNumber, 0, appColorModel.textTitleColor)

                }
                passengerName.text = pArray[i].name
                seatNumber.text = pArray[i].seatNumber
                layout_passenger.addView(view)
            }
        }

    }

    private fun checkBimaEnableCase() {
        // Only the exact string "true" takes this path. A null or any other value shows the
        // payment method list instead.
        if(isBima == "true") {
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            // paymentOptionList must be assigned before this runs, or lateinit access throws. The
            // option chooser is shown only when there are at least two options to pick from.
            if(paymentOptionList.size > 1) {
                findViewById<LinearLayout>(R.id.layout_payment_option).visible()
            }
        } else {
            findViewById<LinearLayout>(R.id.layout_payment_method).visible()
            setPaymentMethodAdapter()
        }
    }

    private fun getPrefData() {
        // Any exception here, including from a `!!` on a missing mobile number or a null formatted
        // date, ends the reads at that point. Fields not yet reached keep their previous values,
        // and the user sees only a generic toast.
        try {
            if (ModelPreferencesManager.getLoginResponse() != null) {
                phoneNumber = ModelPreferencesManager.getLoginResponse()?.body?.customer?.mobileNumber!!.toString()
            }
            // These keys are plain strings and must match the ones used when the values were
            // saved.
            if (ModelPreferencesManager.getString("pref source id") != null) {
                originId = ModelPreferencesManager.getString("pref source id")!!
            }
            if (ModelPreferencesManager.getString("pref dest id") != null) {
                destinationId = ModelPreferencesManager.getString("pref dest id")!!
            }
            if (ModelPreferencesManager.getString("pref reservation id") != null) {
                resId = ModelPreferencesManager.getString("pref reservation id")!!
            }
            if (ModelPreferencesManager.getString("pref reservation id return") != null) {
                returnResId = ModelPreferencesManager.getString("pref reservation id return")!!
            }

            if (ModelPreferencesManager.getString("pref journey date day") != null) {
                // The formatted date is forced non-null, so a null from getDateEDMY jumps to the
                // catch below.
                journeyDate = getDateEDMY(ModelPreferencesManager.getString("pref journey date day")!!)!!
            }
            if (ModelPreferencesManager.getString("pref journey date day return") != null) {
                // An empty stored return date leaves journeyDateReturn unset, so a one-way trip is
                // not sent to the formatter.
                if (ModelPreferencesManager.getString("pref journey date day return")!!.isNotEmpty()) {
                    journeyDateReturn = getDateEDMY(ModelPreferencesManager.getString("pref journey date day return")!!)!!
                }
            }
            if (ModelPreferencesManager.getLoginResponse() != null) {
                authToken = ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken
            }

            if (ModelPreferencesManager.getString("pref total fare") != null) {
                totalFare = ModelPreferencesManager.getString("pref total fare")!!
            }
            if (ModelPreferencesManager.getString("pref seats with comma") != null) {
                seatsWithComma = ModelPreferencesManager.getString("pref seats with comma")!!
            }
            if (ModelPreferencesManager.getString("pref return date") != null) {
                returnDate = ModelPreferencesManager.getString("pref return date")!!
            }

            findViewById<TextView>(R.id.text_inclusive_tax).text = getString(R.string.inclusiveTaxes)

            // boardingAt and dropOff are not read in this method, so they print whatever they
            // already held.
            Log.d(
                TAG,
                "originId ${originId} destinationId ${destinationId} resId ${resId} boardingAt ${boardingAt} dropOff ${dropOff}" )
        } catch (e: Exception) {
            toast(getString(R.string.something_went_wrong))
        }
    }

    /**
     * Every view here routes to this activity's onClick, which must tell them apart by id. Each id
     * has to exist in the current layout, or the null view makes setOnClickListener throw.
     */
    private fun clickListener() {
        findViewById<ImageView>(R.id.toolbar_image_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_offer_expand_more).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_offers).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_offer_expand_less).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTermsAndCondition).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnContinue).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_payment_view_details).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnPreviousPnr).setOnClickListener(this)
        findViewById<Button>(R.id.btnValidateCoupon).setOnClickListener(this)
        findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnRemoveCoupon).setOnClickListener(this)
        findViewById<Button>(R.id.btnValidateCard).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnValidatePromoCoupon).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgRemovePnrDiscount).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_add_more_coupon).setOnClickListener(this)
        findViewById<TextView>(R.id.offer_clear).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_show_details).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_hide_details).setOnClickListener(this)
        findViewById<CheckBox>(R.id.chkCancelProtect).setOnClickListener(this)
        findViewById<TextView>(R.id.coupon_details).setOnClickListener(this)
    }

}
