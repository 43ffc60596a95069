package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import kotlinx.android.synthetic.main.activity_payment_details.*

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    // Applies the stored app colours to this screen's views. Any exception escaping the block ends
    // theming at that point and shows the generic error toast. Views already coloured keep their
    // new colours.
    fun setColorTheme() {
        try {
            // A null colour response skips the whole block, so the layout's own colours stay and
            // no toast is shown.
            ModelPreferencesManager.getAppColorResponse()?.let { data ->
                val bookingBgColor = data.bookingBgColor
                val iconAndButtonColor = data.iconsAndButtonsColor
                val viewBgColor = data.viewBgColor
                val bookingTxtColor = data.bookingTxtColor
                val textTitleColor = data.textTitleColor
                val textFieldPlaceholderColor = data.textFieldPlaceholderColor

                //Payment View
                changeColorCode(
                    bookingBgColor,
                    payment_toolbar,
                    4,
                    data.textTitleColor
                )

                // This call has its own empty catch, so a failure on the seat number view is
                // ignored and the remaining views are still coloured instead of jumping to the
                // toast.
                try {
                    // This is the same value as iconAndButtonColor.
                    val seatNumberColor = data.iconsAndButtonsColor
                    changeColorCode(
                        seatNumberColor,
                        item_seat_number,
                        0,
                        data.textTitleColor
                    )
                } catch (e: Exception) {
                }

                changeColorCode(
                    iconAndButtonColor,
                    coupon_details,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    text_return_journey,
                    0,
                    data.textTitleColor
                )

                changeColorCode(
                    iconAndButtonColor,
                    offer_type,
                    0,
                    data.textTitleColor
                )

                changeColorCode(
                    iconAndButtonColor,
                    text_payment_options_details,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    text_payment_method,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    text_select_offer_coupon,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    text_privilege_card,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    offer_clear,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    text_select_offer_coupon1,
                    0,
                    data.textTitleColor
                )

                changeColorCode(
                    iconAndButtonColor,
                    text_previous_pnr,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    btnContinue,
                    4,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    imgPrePnr,
                    7,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    btnCancel,
                    11,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    btnValidateCoupon,
                    11,
                    data.textTitleColor
                )
                // The colours are swapped compared with btnValidateCoupon. The title colour goes
                // first and the icon and button colour goes last.
                changeColorCode(
                    textTitleColor,
                    btnValidateCard,
                    11,
                    iconAndButtonColor
                )

                // Unlike the other views, this one takes the placeholder colour as its last
                // argument.
                changeColorCode(
                    viewBgColor,
                    main_layout_box,
                    4,
                    data.textFieldPlaceholderColor
                )
                // Header, route, time and pay views all use the booking text colour, with the
                // title colour as the last argument.
                changeColorCode(
                    bookingTxtColor,
                    toolbar_header_text_title,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    bookingTxtColor,
                    text_source,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    bookingTxtColor,
                    text_dest,
                    0,
                    data.textTitleColor
                )
                changeColorCode(bookingTxtColor, tvDeptTime, 0, data.textTitleColor)
                changeColorCode(bookingTxtColor, tvDuration, 0, data.textTitleColor)
                changeColorCode(
                    bookingTxtColor,
                    tvArrivalTime,
                    0,
                    data.textTitleColor
                )
                changeColorCode(bookingTxtColor, tvDateTime, 0, data.textTitleColor)
                changeColorCode(bookingTxtColor, tvDateTime2, 0, data.textTitleColor)

                changeColorCode(bookingTxtColor, tvPayTitle, 0, data.textTitleColor)
                changeColorCode(bookingTxtColor, tvViewDetails, 10, data.textTitleColor)
                changeColorCode(bookingTxtColor, tvHideToolbar, 10, data.textTitleColor)
                changeColorCode(bookingTxtColor, imgSrcDest, 1001, data.textTitleColor)
                changeColorCode(
                    bookingTxtColor,
                    toolbar_image_left,
                    1001,
                    data.textTitleColor
                )

                // An unparsable placeholder colour falls through to the error toast below
                Color.parseColor(textFieldPlaceholderColor)
            }


        } catch (exception: Exception) {
            toast(this@PaymentDetailsActivity, getString(R.string.something_went_wrong))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view properties used by init() and setColorTheme() resolve against this
        // layout, so it must be set before either call.
        setContentView(R.layout.activity_payment_details)
        // The flag is set on every creation, before init() and the deals request run.
        AppData.setSelectFirstOption(true)
        init()
        // Theming runs after init(), so colours are applied to the views after init() has set them
        // up.
        setColorTheme()
        updateFirebase("paymentpage","paymentPage",this)
        // Without a network only a toast is shown. Nothing here retries the deals request later.
        if (isNetworkAvailable(this)) {
            dealsForReservationApi()
        } else noNetworkToast(this)
    }

}
