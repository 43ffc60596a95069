package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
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
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

/**
 * Payment screen that handles offers, coupons, previous-PNR discounts, cancel protection and
 * gateway choice, and receives Razorpay and WLCheckout payment results.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {
    private var isAlreadyApplied: Boolean = false
    private var offerSelected: Boolean = false
    private var payGayType: String? = null
    private var payMethodId: String? = null
    private val TAG: String = PaymentDetailsActivity::class.java.simpleName
    private var appliedCouponList: List<AppliedCoupon> = arrayListOf()
    /**
     * Kept as the strings "true"/"false" rather than a Boolean; offer_clear resets it to "false".
     */
    private var isSmartMiles: String = "false"
    private var lastPositionOfferType: Int = -1
    private var phoneNumber: String = ""
    private var previousPnrNumber: String = ""
    private var offerCoupon: String = ""
    private var promoCoupon: String = ""
    private var couponCode: String = ""
    private var email: String? = ""
    private var privilegeCardNumber: String = ""
    private var useEDiscount: String = "false"
    private var promoCouponList: List<PromotionCoupon> = arrayListOf()
    private var returnDate: String = ""
    private var isCancelProtect: Boolean = false

    /**
     * Every button and toggle on the screen is routed here by view id. Ids not listed are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.toolbar_image_left -> {
                onBackPressed()
            }

            R.id.btn_back -> {
                onBackPressed()
            }

            //show offer list and coupon codes
            R.id.img_offer_expand_more -> {
                findViewById<ImageView>(R.id.img_offer_expand_more).gone()
                findViewById<ImageView>(R.id.img_offer_expand_less).visible()
                findViewById<RecyclerView>(R.id.rvOffers).visible()
                //show layout on click of expand_more arrow
                if (promoCouponList.size > 0) {
                    findViewById<LinearLayout>(R.id.layout_promotion_coupon).visible()
                }
            }

            // Unlike the expand arrow, tapping the offers row never reveals the promotion coupon
            // box.
            R.id.layout_offers -> {
                findViewById<ImageView>(R.id.img_offer_expand_more).gone()
                findViewById<ImageView>(R.id.img_offer_expand_less).visible()
                findViewById<RecyclerView>(R.id.rvOffers).visible()
            }

            //remove offer list and coupon code
            R.id.img_offer_expand_less -> {
                findViewById<ImageView>(R.id.img_offer_expand_less).gone()
                findViewById<ImageView>(R.id.img_offer_expand_more).visible()
                findViewById<RecyclerView>(R.id.rvOffers).gone()
                //remove coupon code layout on click of expand_less arrow
                findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()

            }
            R.id.layout_show_details -> {
                findViewById<LinearLayout>(R.id.layout_main_container).gone()
                findViewById<RelativeLayout>(R.id.layout_payment_details1).visible()

            }

            R.id.layout_hide_details -> {
                findViewById<LinearLayout>(R.id.layout_main_container).visible()
                findViewById<RelativeLayout>(R.id.layout_payment_details1).gone()

            }

            R.id.tvTermsAndCondition -> {
                // Assigning the activity's own intent property replaces the Intent that later
                // getIntent() calls return.
                intent =
                    Intent(this@PaymentDetailsActivity, TermsAndConditionActivity::class.java)
                startActivity(intent)
            }

            R.id.layout_payment_view_details -> {
                // The current visibility of rvPassengers decides the direction of this toggle.
                // When it is visible, the view collapses back to the payment summary.
                if (findViewById<RecyclerView>(R.id.rvPassengers).visibility == View.VISIBLE) {
                    findViewById<TextView>(R.id.tvViewDetails).visible()
                    findViewById<TextView>(R.id.tvHideDetails).gone()
                    findViewById<RecyclerView>(R.id.rvPassengers).gone()
                    findViewById<LinearLayout>(R.id.layout_payment_details).visible()
                    findViewById<TextView>(R.id.text_inclusive_tax).visible()
                    findViewById<RecyclerView>(R.id.rvFareBreakup).gone()

                    findViewById<LinearLayout>(R.id.layout_traveller_details_return).gone()

                } else {
                    findViewById<TextView>(R.id.tvViewDetails).gone()
                    findViewById<TextView>(R.id.tvHideDetails).visible()
                    findViewById<RecyclerView>(R.id.rvPassengers).visible()
                    findViewById<RecyclerView>(R.id.rvFareBreakup).visible()

                    findViewById<LinearLayout>(R.id.layout_payment_details).gone()
                    findViewById<TextView>(R.id.text_inclusive_tax).gone()
                    // The return traveller block needs both a round trip and a non-empty
                    // returnDate, so a round trip without a return date keeps it hidden.
                    if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.layout_traveller_details_return).visible()
                    } else {
                        findViewById<LinearLayout>(R.id.layout_traveller_details_return).gone()
                    }
                }
            }

            R.id.btnPreviousPnr -> {
                // The !! assumes the field's text is never null; a null here throws instead of
                // showing the toast.
                if (findViewById<TextInputEditText>(R.id.etPnrNumber).text!!.isEmpty()) {
                    toast(this@PaymentDetailsActivity, "Please enter the pnr number")
                } else if (findViewById<TextInputEditText>(R.id.etMobileNumber).text!!.isEmpty() || findViewById<TextInputEditText>(R.id.etMobileNumber).text!!.toString().length < AppData.phoneNumCount) {
                    toast(this@PaymentDetailsActivity, "Please enter ${AppData.phoneNumCount} digit mobile number")
                } else {
                    previousPnrNumber = findViewById<TextInputEditText>(R.id.etPnrNumber).text.toString()
                    phoneNumber = findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString()
                    if (isNetworkAvailable(this)) {
                        previousPnrApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            }
            // Every path either shows a toast or opens the details dialog, so no payment starts
            // straight from this button.
            R.id.btnContinue -> {
                Log.d(TAG, "payMethodId======> $payMethodId")
                // With the method layout hidden, only a gateway type is required. Otherwise a
                // method must be chosen, and method "1" also needs a non-empty gateway type.
                if (findViewById<LinearLayout>(R.id.layout_payment_method).visibility == View.GONE) {
                    if (payGayType != null && payGayType!!.isNotEmpty())
                        showPopUpDetailsDialog()
                    else toast(
                        this@PaymentDetailsActivity,
                        "Please select payment option"
                    )
                } else if (payMethodId != null) {
                    if (payMethodId == "1" && (payGayType == null || payGayType!!.isEmpty())) {
                        toast(
                            this@PaymentDetailsActivity,
                            "Please select payment option"
                        )
                    } else
                        showPopUpDetailsDialog()
                } else
                    toast(this@PaymentDetailsActivity, "Please select payment method")
            }

            R.id.btnValidateCoupon -> {
                couponCode = findViewById<TextInputEditText>(R.id.etCouponCode).text.toString()
                // The email is trimmed but the coupon code is not, so surrounding spaces stay in
                // the code and count in the duplicate check above.
                email = findViewById<TextInputEditText>(R.id.etEmail).text.toString().trim()
                if (appliedCouponList.isNotEmpty()) {
                    for (appliedCoupon in appliedCouponList) {
                        // The loop stops at the first match, so the flag ends true only when an
                        // applied coupon has exactly the entered code, compared case-sensitively
                        // and without trimming.
                        isAlreadyApplied = appliedCoupon.couponCode == couponCode
                        if (isAlreadyApplied) break
                    }
                }

                if (findViewById<TextInputEditText>(R.id.etCouponCode).text!!.isEmpty())
                    toast(this@PaymentDetailsActivity, "Please enter coupon code")
                else if (email.isNullOrEmpty()) {

                    // This flag only changes the message wording; the test itself is still just a
                    // non-empty email field.
                    if(AppData.allowCashCouponValidationWithPhoneNumber){
                        toast(
                            this@PaymentDetailsActivity,
                            getString(R.string.pleaseEnterValidEmailOrMobileNumber)
                        )
                    }else{
                        toast(
                            this@PaymentDetailsActivity,
                            getString(R.string.pleaseEnterValidEmail)
                        )
                    }
                } else {
                    if (isAlreadyApplied) {
                        toast(this@PaymentDetailsActivity, "Coupon already applied")
                    } else {
                        if (isNetworkAvailable(this)) {
                            validateCouponApi()
                        } else {
                            noNetworkToast(this)
                        }
                    }

                }

            }

            R.id.btnCancel -> {
                couponCode = ""
                email = ""
                findViewById<TextInputEditText>(R.id.etEmail).setText("")
                findViewById<TextInputEditText>(R.id.etCouponCode).setText("")
                findViewById<TextInputEditText>(R.id.etCardNumber).setText("")
                findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
                // -1 is the same value the field starts with, and it is set before the offers list
                // is rebuilt.
                lastPositionOfferType = -1
                setOffersAdapter()
            }

            // Removing hides the cash coupon box and offers "add more coupon" in its place; the
            // two views toggle against each other.
            R.id.btnRemoveCoupon -> {
                findViewById<LinearLayout>(R.id.layout_cash_coupon).gone()
                findViewById<RelativeLayout>(R.id.layout_add_more_coupon).visible()
            }

            R.id.btnValidateCard -> {
                if (findViewById<TextInputEditText>(R.id.etCardNumber).text!!.isEmpty()) {
                    toast(this, "Please enter card number")
                } else {
                    // The card number is stored only after the non-empty check passes, so an empty
                    // field never overwrites a previous value.
                    privilegeCardNumber = findViewById<TextInputEditText>(R.id.etCardNumber).text.toString()
                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            }

            R.id.btnValidatePromoCoupon -> {

                if (findViewById<TextInputEditText>(R.id.etPromoCoupon).text!!.isEmpty()) {
                    toast(this, "Please enter coupon code")
                } else {
                    promoCoupon = findViewById<TextInputEditText>(R.id.etPromoCoupon).text.toString()

                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }

            }

            // The PNR and phone values are cleared and the checkbox is unchecked before the fare
            // request is made.
            R.id.imgRemovePnrDiscount -> {
                previousPnrNumber = ""
                phoneNumber = ""
                findViewById<TextInputEditText>(R.id.etPnrNumber).setText("")
                findViewById<LinearLayout>(R.id.layout_chk_pnr).gone()
                findViewById<LinearLayout>(R.id.layout_applied_pnr).gone()
                findViewById<CheckBox>(R.id.chkPnr).isChecked = false
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            }

            // This is the reverse of btnRemoveCoupon and brings the cash coupon box and its remove
            // button back.
            R.id.layout_add_more_coupon -> {
                findViewById<RelativeLayout>(R.id.layout_add_more_coupon).gone()
                findViewById<LinearLayout>(R.id.btnRemoveCoupon).visible()
                findViewById<LinearLayout>(R.id.layout_cash_coupon).visible()
            }

            // Clears every offer selection, putting the string flags back to their initial
            // "false", then requests the fare again with no offer applied.
            R.id.offer_clear -> {
                promoCoupon = ""
                previousPnrNumber = ""
                offerCoupon = ""
                offerSelected = false
                isSmartMiles = "false"
                phoneNumber = ""
                useEDiscount = "false"
                findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
                findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
                findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
                findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
                findViewById<TextView>(R.id.offer_clear).gone()
                setOffersAdapter()
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            }

            R.id.chkCancelProtect -> {
                // The checkbox state is read at click time, so the flag always matches what the
                // user sees before the fare request.
                isCancelProtect = findViewById<CheckBox>(R.id.chkCancelProtect).isChecked
                fareBreakupApi()
            }
        }
    }
}
