/*
 * Builds and shows modal dialogs for the app, either with the platform AlertDialog buttons or with
 * a custom layout wired to listener interfaces. Builder-based dialogs call show() first, then
 * refresh the shared colorCodes from ModelPreferencesManager through getPrefColor, then tint one
 * button; the tint can only happen after show(), because AlertDialog creates its buttons when it
 * is first shown. Custom dialogs follow one order: inflate a layout, fill its views through
 * synthetic accessors, attach click handlers, call setView, then show(). Some methods return the
 * dialog to the caller; others pass it to a listener callback so the listener can decide when to
 * dismiss it.
 */
package com.pelvemex.mba.tsoperator.util.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.DealsAdapter
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogListListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.setDealsDialogVisibility
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import kotlinx.android.synthetic.main.dialog_auto_signup.view.etEmail
import kotlinx.android.synthetic.main.dialog_auto_signup.view.etEmailParent
import kotlinx.android.synthetic.main.dialog_auto_signup.view.etName
import kotlinx.android.synthetic.main.dialog_auto_signup.view.etNameParent
import kotlinx.android.synthetic.main.dialog_auto_signup.view.etPhone
import kotlinx.android.synthetic.main.dialog_auto_signup.view.etPhoneParent
import kotlinx.android.synthetic.main.dialog_auto_signup.view.img_title
import kotlinx.android.synthetic.main.dialog_auto_signup.view.tvEmail
import kotlinx.android.synthetic.main.dialog_auto_signup.view.tvName
import kotlinx.android.synthetic.main.dialog_auto_signup.view.tvPhone
import kotlinx.android.synthetic.main.dialog_deals.view.btn_cancel
import kotlinx.android.synthetic.main.dialog_deals.view.btn_signup
import kotlinx.android.synthetic.main.dialog_deals.view.layout_buttons
import kotlinx.android.synthetic.main.dialog_deals.view.rvDescription
import kotlinx.android.synthetic.main.dialog_feedback.view.btn_okay
import kotlinx.android.synthetic.main.dialog_feedback.view.img_icon
import kotlinx.android.synthetic.main.dialog_feedback.view.tvContent
import kotlinx.android.synthetic.main.dialog_otp_coupon.view.btn_center
import kotlinx.android.synthetic.main.dialog_otp_coupon.view.btn_left
import kotlinx.android.synthetic.main.dialog_otp_coupon.view.btn_right
import kotlinx.android.synthetic.main.dialog_otp_coupon.view.etOtp
import kotlinx.android.synthetic.main.dialog_otp_coupon.view.tvTitle
import kotlinx.android.synthetic.main.dialog_otp_validation.view.img_close
import kotlinx.android.synthetic.main.dialog_otp_validation.view.tvResendOtp
import java.net.URL

class DialogUtils {

    companion object {
        /**
         * simpleName is nullable, so TAG is a String?; Log.d accepts that as its tag argument.
         */
        private val TAG = DialogUtils::class.simpleName

        /**
         * Shared by every dialog in this object and publicly writable. It starts as a default
         * AppColorCodes and is replaced only when preferences hold a stored response. It is never
         * reset to the default afterwards, so a later null from preferences keeps the last loaded
         * colours.
         */
        var colorCodes: AppColorCodes = AppColorCodes()

        /**
         * function to get app color codes
         */
        private fun getPrefColor() {
            // When preferences hold no colour response, nothing changes and the previous
            // colorCodes stay in use.
            if (ModelPreferencesManager.getAppColorResponse() != null) {
                colorCodes = ModelPreferencesManager.getAppColorResponse()!!
            }
        }

        /**
         * function to open Alert Dialog
         * @param [title, message, btnOk, btnCancel]
         * @param [alertDialogListener]
         * @return [dialog]
         */
        fun alertFunction(
            context: Context?,
            title: String,
            message: String,
            btnOk: String,
            btnCancel: String,
            alertDialogListener: AlertDialogListener
        ): AlertDialog {
            // A null context throws a NullPointerException here, before any dialog is built or
            // shown.
            val builder = AlertDialog.Builder(context!!)
            // Back and outside taps do not close the dialog, so the user can only leave through
            // one of the two buttons. Builder buttons dismiss the dialog on their own after their
            // listener runs.
            builder.setCancelable(false)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(btnOk) { _, _ ->
                alertDialogListener.okClick()
            }
            builder.setNegativeButton(btnCancel) { _, _ -> alertDialogListener.cancelClick() }
            val dialog = builder.create()
            // Must come before getButton below. Before show() the buttons do not exist yet, and
            // getButton would return null.
            dialog.show()
            try {
                // This is an exact, case-sensitive title match. For that title only the negative
                // button is tinted; for every other title the positive button is tinted. If
                // iconsAndButtonsColor is a string Color.parseColor cannot read, the exception is
                // logged and the button keeps its default colour. The dialog is still returned
                // either way.
                if (title.equals("Wallet Booking")) {
                    getPrefColor()
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(Color.parseColor(colorCodes.iconsAndButtonsColor))
                } else {

                    getPrefColor()
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(Color.parseColor(colorCodes.iconsAndButtonsColor))
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg ${e.message}")
            }
            return dialog
        }

        /**
         * function to open OK Dialog
         * @param [title, msg, okBtn]
         * @param [okListener]
         * @return [dialog]
         */
        fun showOkDialog(
            context: Context,
            title: String,
            msg: String,
            isCancelable: Boolean,
            okBtn: String,
            okListener: DialogInterface.OnClickListener
        ): AlertDialog {
            // Built on the caller's context. Any exception from show() is only logged, and the
            // dialog is still returned to the caller.
            val dialog = AlertDialog.Builder(context).create()
            with(dialog) {
                setTitle(title)
                setMessage(msg)
                setCancelable(isCancelable)
                // This two-argument setButton overload fills the positive button slot. Unlike
                // alertFunction, no colour tint is applied to it.
                setButton(okBtn, okListener)
                try {
                    show()
                } catch (e: Exception) {
                    Log.d(TAG, "exceptionMsg ${e.message}")
                }
            }
            return dialog
        }

        /**
         * function to open Single Button Dialog
         * @param [message]
         * @param [buttonText]
         * @param [res]
         * @param [dialogButtonListener]
         */
        fun customSingleButtonDialog(
            context: Context,
            message: String,
            buttonText: String,
            res: Int,
            dialogButtonListener: DialogButtonListener
        ) {
            val dialog = AlertDialog.Builder(context).create()
            // The layout is inflated with no parent. It becomes the dialog body only when setView
            // runs, just before show().
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null)

            with(dialog) {
                setCancelable(false)
                // res must be a drawable resource id; it is shown as the dialog's icon.
                view.img_icon.setImageResource(res)
                view.tvContent.text = message
                view.btn_okay.text = buttonText
                // The dialog is not cancelable, so this button is the only way to close it.
                // cancel() runs before the callback, so the dialog is already closing when
                // onOkButtonClick executes.
                view.btn_okay.setOnClickListener {
                    cancel()
                    dialogButtonListener.onOkButtonClick()
                }
                setView(view)
                show()
            }
        }

        /**
         * function to open Multiple Button Dialog
         * @param [title, message, hint, buttonLeft, buttonCenter, buttonRight]
         * @param [dialogMultiButtonListener]
         */
        fun customMultipleButtonDialog(
            context: Context,
            title: String,
            message: String,
            hint: String,
            buttonLeft: String,
            buttonCenter: String,
            buttonRight: String,
            dialogMultiButtonListener: DialogMultiButtonListener
        ) {
            val dialog = AlertDialog.Builder(context).create()
            // This layout supplies the title, content, three buttons and the etOtp input that the
            // right button reads.
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_otp_coupon, null)
            with(dialog) {
                setCancelable(false)
                view.tvTitle.text = title
                view.tvContent.text = message
                view.btn_left.text = buttonLeft
                view.btn_center.text = buttonCenter
                view.btn_right.text = buttonRight

                view.btn_left.setOnClickListener {
                    cancel()
                    dialogMultiButtonListener.onLeftButtonClick()
                }
                view.btn_center.setOnClickListener {
                    // The center button leaves the dialog open. It passes three empty strings
                    // because these slots carry name, email and phone only in autoSignupDialog.
                    dialogMultiButtonListener.onCenterButtonClick("", "", "")
                }
                view.btn_right.setOnClickListener {
                    // The right button does not dismiss the dialog. It hands the typed OTP and the
                    // dialog to the listener, which must dismiss it itself, for example after the
                    // OTP is accepted. The last three arguments are empty for the same reason as
                    // the center button.
                    val s = view.etOtp.text.toString()
                    dialogMultiButtonListener.onRightButtonClick(s, dialog, "", "", "")
                }
                setView(view)
                show()
            }
        }

        /**
         * function to open Image Dialog
         * @param [imageUrl]
         */
        fun imageDialog(context: Context, imageUrl: String) {
            // loads the image off the main thread and shows it in the dialog layout
            class DialogImageLoader(private val view: View, private val imageUrl: String) :
                AsyncTask<Void, Void, Bitmap?>() {
                /**
                 * Runs on a background thread. The use block closes the URL stream after decoding.
                 * Any failure, such as a malformed URL or a network error, is logged and turns
                 * into null. decodeStream also returns null when the bytes are not a decodable
                 * image.
                 */
                override fun doInBackground(vararg params: Void?): Bitmap? {
                    return try {
                        URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
                    } catch (e: Exception) {
                        Log.d(TAG, "exceptionMsg ${e.message}")
                        null
                    }
                }

                /**
                 * Runs on the main thread after the download. A null result leaves the layout's
                 * own background untouched. Otherwise the bitmap becomes the root view's
                 * background, even if the dialog has already been dismissed by then.
                 */
                override fun onPostExecute(result: Bitmap?) {
                    if (result != null) {
                        view.background = BitmapDrawable(view.resources, result)
                    }
                }
            }

            val dialog = AlertDialog.Builder(context).create()
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_offer, null)
            with(dialog) {
                // Unlike the other dialogs, this one can be closed with back or an outside tap.
                // The layout has no buttons of its own.
                setCancelable(true)
                // The download starts before the dialog is shown. The dialog therefore first
                // appears with the layout's default background, and the image replaces it whenever
                // it arrives.
                DialogImageLoader(view, imageUrl).execute()
                setView(view)
                show()
            }
        }

        /**
         * function to open Deals And Offers Dialog
         * @param [authToken]
         * @param [descriptionList]
         * @param [dialogListListener]
         */
        fun customListDialog(
            authToken: String,
            context: Context,
            descriptionList: List<String>,
            dialogListListener: DialogListListener
        ) {
            val dialog = AlertDialog.Builder(context).create()
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_deals, null)

            with(dialog) {
                setCancelable(false)
                // A non-empty authToken shows only the single okay button. An empty token hides it
                // and shows the cancel/signup pair instead, so exactly one of the two button
                // groups is visible.
                if (authToken.isNotEmpty()) {
                    view.btn_okay.visible()
                    view.layout_buttons.gone()
                } else {
                    view.btn_okay.gone()
                    view.layout_buttons.visible()
                }
                setDescriptionAdapter(context, view, descriptionList)
                // All three handlers are attached whatever the visibility. Each one cancels the
                // dialog before notifying its listener, and these buttons are the only way out
                // because the dialog is not cancelable.
                view.btn_okay.setOnClickListener {
                    cancel()
                    dialogListListener.onOkayButtonClick()
                }
                view.btn_cancel.setOnClickListener {
                    cancel()
                    dialogListListener.onCancelButtonClick()
                }
                view.btn_signup.setOnClickListener {
                    cancel()
                    dialogListListener.onSignupButtonClick()
                }
                setView(view)
                // setDealsDialogVisibility is called with false just before the dialog is shown.
                setDealsDialogVisibility(false)
                show()
            }
        }

        /**
         * function to set description Data
         * @param [descriptionList]
         */
        private fun setDescriptionAdapter(
            context: Context,
            view: View,
            descriptionList: List<String>
        ) {
            // A vertical, non-reversed list; each entry of descriptionList becomes one row through
            // DealsAdapter. An empty list shows no rows.
            view.rvDescription.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The adapter receives the application context rather than the dialog's context.
            val adapter = DealsAdapter(context.applicationContext, descriptionList)
            view.rvDescription.adapter = adapter
        }

        /**
         * function to open Auto Signup Dialog
         * @param [title, message, buttonLeft, buttonCenter, buttonRight, name, email, phone]
         * @param [dialogMultiButtonListener]
         */
        fun autoSignupDialog(
            context: Context,
            res: Int,
            showSkipButton: Boolean,
            title: String,
            message: String,
            name: String,
            phone: String,
            email: String,
            buttonLeft: String,
            buttonCenter: String,
            buttonRight: String,
            dialogMultiButtonListener: DialogMultiButtonListener
        ) {
            // This layout contributes the name, phone and email labels, their editable fields and
            // the title image. It must also define the tvTitle, tvContent, btn_left, btn_center
            // and btn_right ids that are accessed here.
            val dialog = AlertDialog.Builder(context).create()
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_auto_signup, null)
            with(dialog) {
                setCancelable(false)
                // When showSkipButton is false, the left button is gone and cannot be tapped. Its
                // text and click handler are still set.
                if (showSkipButton) view.btn_left.visible() else view.btn_left.gone()
                view.img_title.setImageResource(res)
                view.tvTitle.text = title
                view.tvContent.text = message
                view.btn_left.text = buttonLeft
                view.tvName.text = name
                view.tvPhone.text = phone
                view.tvEmail.text = email
                view.btn_center.text = buttonCenter
                view.btn_right.text = buttonRight

                // Tapping a label swaps it for an editable field prefilled with the same value.
                // The edit fields start empty, so until a label is tapped the label text is what
                // gets sent.
                view.tvName.setOnClickListener {
                    view.etName.setText(name)
                    view.tvName.gone()
                    view.etNameParent.visible()
                }
                view.tvPhone.setOnClickListener {
                    view.etPhone.setText(phone)
                    view.tvPhone.gone()
                    view.etPhoneParent.visible()
                }
                view.tvEmail.setOnClickListener {
                    view.etEmail.setText(email)
                    view.tvEmail.gone()
                    view.etEmailParent.visible()
                }

                view.btn_left.setOnClickListener {
                    cancel()
                    dialogMultiButtonListener.onLeftButtonClick()
                }
                // cancel() runs first. The views can still be read after that, so the values are
                // collected afterwards. For each field the edited text is used if non-empty,
                // otherwise the label text. For example, if the user taps the email label and
                // clears the field completely, the original email from the label is sent.
                view.btn_center.setOnClickListener {
                    cancel()
                    val mname = if (view.etName.text!!.isNotEmpty())
                        view.etName.text.toString() else view.tvName.text.toString()
                    val mEmail = if (view.etEmail.text!!.isNotEmpty())
                        view.etEmail.text.toString() else view.tvEmail.text.toString()
                    val mMobNo = if (view.etPhone.text!!.isNotEmpty())
                        view.etPhone.text.toString() else view.tvPhone.text.toString()
                    dialogMultiButtonListener.onCenterButtonClick(mname, mEmail, mMobNo)
                }
                // Uses the same fallback from edited text to label text as the center button. The
                // OTP slot is passed empty. The listener receives the dialog, but cancel() runs
                // after the callback anyway, so the dialog closes whatever the listener does.
                view.btn_right.setOnClickListener {
                    val mname = if (view.etName.text!!.isNotEmpty())
                        view.etName.text.toString() else view.tvName.text.toString()
                    val mEmail = if (view.etEmail.text!!.isNotEmpty())
                        view.etEmail.text.toString() else view.tvEmail.text.toString()
                    val mMobNo = if (view.etPhone.text!!.isNotEmpty())
                        view.etPhone.text.toString() else view.tvPhone.text.toString()
                    dialogMultiButtonListener.onRightButtonClick(
                        "", dialog, mname, mEmail, mMobNo
                    )
                    cancel()
                }
                setView(view)
                show()
            }
        }

        /**
         * function to open Otp Validation Dialog
         * @param [res, title, message, buttonRight]
         * @param [alertOTPDialogListener]
         */
        fun otpValidationDialog(
            context: Context,
            res: Int,
            title: String,
            message: String,
            buttonRight: String,
            alertOTPDialogListener: AlertOTPDialogListener
        ) {
            val dialog = AlertDialog.Builder(context).create()
            // This layout must define the img_title, tvTitle, tvContent, btn_right and etOtp ids
            // used below, alongside its own img_close and tvResendOtp.
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_otp_validation, null)
            with(dialog) {
                setCancelable(false)
                view.img_title.setImageResource(res)
                view.tvTitle.text = title
                view.tvContent.text = message
                view.btn_right.text = buttonRight
                // The close icon does not dismiss the dialog itself. It passes the dialog to
                // onCloseClick, which decides whether to close it.
                view.img_close.setOnClickListener {
                    alertOTPDialogListener.onCloseClick(dialog)
                }
                // Resend gets no dialog reference and leaves the dialog open, so the user can type
                // the new OTP into the same field.
                view.tvResendOtp.setOnClickListener {
                    alertOTPDialogListener.onResendClick()
                }
                // Login passes the current OTP text, which may be empty, along with the dialog.
                // Because the dialog is not cancelable, it stays open until the listener dismisses
                // it.
                view.btn_right.setOnClickListener {
                    val s = view.etOtp.text.toString()
                    alertOTPDialogListener.onLoginClick(s, dialog)
                }
                setView(view)
                show()
            }
        }

        /**
         * Shows a non-cancelable dialog with the given message, whose only exit is the close icon,
         * which cancels it directly. No listener is involved, so the caller is not told when the
         * dialog closes.
         */
        fun referAndEarnDialog(
            context: Context,
            message: String
        ) {
            val dialog = AlertDialog.Builder(context).create()
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_refer_and_earn, null)
            with(dialog) {
                setCancelable(false)
                view.tvContent.text = message
                view.img_close.setOnClickListener { cancel() }
                setView(view)
                show()
            }
        }

        /**
         * function to open Alert Dialog for Smart Miles
         * @param [title, message, btnOk]
         * @param [alertDialogListener]
         * @return [dialog]
         */
        fun smartMilesOTPDialog(
            context: Context?,
            title: String,
            message: String,
            btnOk: String,
            alertDialogListener: AlertDialogListener
        ): AlertDialog {
            // As in alertFunction, a null context throws here before anything is shown.
            val builder = AlertDialog.Builder(context!!)
            builder.setCancelable(false)
            builder.setTitle(title)
            builder.setMessage(message)
            // Only a positive button is defined. Since the dialog is not cancelable, tapping it is
            // the only way to close the dialog.
            builder.setPositiveButton(btnOk) { _, _ ->
                alertDialogListener.okClick()
            }
            val dialog = builder.create()
            // show() must run before getButton below, or no button exists to tint.
            dialog.show()
            try {
                getPrefColor()
                // The positive button is tinted for every title, unlike alertFunction. A colour
                // string that cannot be parsed is logged and the default colour is kept.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(Color.parseColor(colorCodes.iconsAndButtonsColor))
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg ${e.message}")
            }
            return dialog
        }

    }

}
