/*
 * Looks up a ticket by PNR, email and journey date so that it can be preponed or postponed. A tap
 * on the main button checks the fields in order, then ticketDetailsApi sends only the PNR through
 * ApiRepo, which reports back to this activity through success, error or failure. success converts
 * the server travel date and the chosen date into the stored server format and compares them, then
 * compares the first passenger's email, before opening PrePostponeTicketDetail. The journey date
 * comes from CalendarActivity through onActivityResult.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.databinding.ActivityModifyTicketCommonBinding
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.Gson
import java.text.SimpleDateFormat
import retrofit2.Call

class PrePostponeTicketActivity : AppCompatActivity(), View.OnClickListener, ApiListener {
	/*on below line we are creating variables*/
	private val TAG = "PrePostponeTicketActivity"
	/**
	 * journeyDate, pnr and email are read from the inputs again on each tap of the main button,
	 * and pnr is both sent to the API and forwarded to the detail screen.
	 */
	private var journeyDate = ""
	private var pnr = ""
	private var email = ""
	/**
	 * Set from the built request in ticketDetailsApi and also handed to ApiRepo, so it holds a
	 * value only after the first lookup.
	 */
	private lateinit var ticketDetailUrl: String
	/**
	 * Colors are applied only when a stored color response exists, otherwise the layout defaults
	 * stay; Color.parseColor throws IllegalArgumentException if the stored placeholder color
	 * cannot be parsed.
	 */
	fun setColorTheme() {
		val appcolcodes = ModelPreferencesManager.getAppColorResponse()
		if (appcolcodes != null) {
			changeColorCode(
				appcolcodes.iconsAndButtonsColor, binding.btnModifyTicketCommon, 11,
				appcolcodes.textTitleColor
			)
			changeColorCode(
				appcolcodes.navBgColor, binding.toolbar, 3,
				appcolcodes.textTitleColor
			)
			changeColorCode(
				appcolcodes.textFieldPlaceholderColor, binding.tvBack, 0,
				appcolcodes.textFieldPlaceholderColor
			)
			val placeholderColor =
				Color.parseColor(appcolcodes.textFieldPlaceholderColor)
			binding.toolbarImageBack.setColorFilter(placeholderColor, PorterDuff.Mode.SRC_IN);
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// binding must be assigned before init and setColorTheme run, because both read it and a
		// lateinit property throws when read before assignment.
		binding = ActivityModifyTicketCommonBinding.inflate(layoutInflater)
		setContentView(binding.root)
		init()
		setColorTheme()
	}

	private fun init() {
		binding.tvBack.text = getString(R.string.preponePostpone)
		binding.btnModifyTicketCommon.text = getString(R.string.preponePostpone)

		clickListener()
	}

	private fun setTodayDate() {
		binding.tvJourneyDate.text = getTodayDate()
	}

	private fun clickListener() {
		binding.btnBack.setOnClickListener(this)
		binding.btnModifyTicketCommon.setOnClickListener(this)
		// The journey date is picked on a calendar screen rather than typed into the field.
		binding.tvJourneyDate.setOnClickListener(this)


	}

	override fun onClick(v: View?) {
		when (v?.id) {
			/*on below line we are using when case for selectJourneyDate*/
			R.id.tvJourneyDate -> {
				val intent = Intent(this, CalendarActivity::class.java)
				intent.putExtra(getString(R.string.MODIFY_TICKETS), getString(R.string.MODIFY_TICKETS))
				// onActivityResult does not check this request code; it recognises the calendar
				// result by its SCREEN_TAG extra instead.
				startActivityForResult(intent, 1005)
			}

			R.id.btnModifyTicketCommon -> {
				journeyDate = binding.tvJourneyDate.text.toString()
				pnr = binding.etPnrNumber.text.toString()
				email = binding.etEmail.text.toString()
				// The analytics event is sent before any validation, so every tap is recorded,
				// including taps with invalid input.
				updateFirebase("prepostponeticket", "prepostPoneTicket", this)
				// Checks run in this order: PNR present, email present, email format, date
				// present; the first one that fails shows a toast and stops the lookup.
				if (pnr.isEmpty()) {
					toast(this, "Please enter PNR Number")
				} else {

					if (email.isEmpty()) {
						toast(this, "Please enter email address")
					} else {

						if (!isEmailValid(email)) {
							toast(this, "Please enter valid email address")

						}else {

									if (journeyDate.isEmpty()) {
										toast(this, "Please enter journey date")
									} else {
										// Without a network connection only a toast is shown and
										// no request is made.
										if (isNetworkAvailable(this)) {
											/*on below line calling ticketDetailsApi method*/
											ticketDetailsApi()
										} else {
											noNetworkToast(this)
										}

									}
							}

					}

				}


			}

			// binding.btnBack corresponds to the view id btn_back.
			R.id.btn_back -> {
				onBackPressed()
			}
		}
	}

	private fun ticketDetailsApi() {
		val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
		// Only the PNR is sent, with an empty second argument; the email and date are checked
		// locally in success.
		val call: Call<TicketDetailsModel> = apiInterface.checkPrePostPoneTicket(pnr, "")
		ticketDetailUrl = call.request().toString()
		Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
		// This activity is passed as the listener, so the result arrives in success, error or
		// failure.
		ApiRepo.callRetrofit(
			call, this, ticketDetailUrl, this, binding.progressBar, this
		)
	}

	override fun success(url: String, response: Any) {
		// The cast assumes the response is a TicketDetailsModel and throws ClassCastException
		// otherwise.
		val ticketDetailsData = response as TicketDetailsModel
		if(!ticketDetailsData.ticketNumber.isNullOrEmpty()) {
			Log.d(TAG, "ticketNumber ${ticketDetailsData.ticketNumber}")
			val serverDateFormat = ModelPreferencesManager.getServerDateFormat()
			// getServerDateFormat chooses a pattern from the date text itself; parsing with it and
			// formatting with the stored pattern puts both dates into one format, so text-wise
			// equality means the same day.
			val old_format = SimpleDateFormat(getServerDateFormat(ticketDetailsData.travelDate!!))
			val desiredFormat = SimpleDateFormat(serverDateFormat)

			val travelDateServer = desiredFormat.format(old_format.parse(ticketDetailsData.travelDate!!))

			// the entered date is parsed with the format detected from its own text
			val userDateFormat = SimpleDateFormat(getServerDateFormat(binding.tvJourneyDate.text.toString()))
			// parse throws ParseException if the chosen text does not fit the pattern detected
			// from it.
			val userEnterDate = SimpleDateFormat(serverDateFormat).format(userDateFormat.parse(binding.tvJourneyDate.text.toString()))

			// Both strings come from the same pattern, so a difference in how the two dates were
			// written does not cause a mismatch.
			if (travelDateServer == userEnterDate) {
				// Only the first passenger's email is compared, after trimming and ignoring case;
				// a null list or email, or an empty list, throws here.
				if (ticketDetailsData.passengerDetails!![0].email!!.trim().equals(binding.etEmail.text.toString().trim(), true)) {
					// A ticket whose status is Cancelled, in any letter case, shows a message
					// instead of opening the detail screen.
					if (ticketDetailsData.ticketStatus.equals("Cancelled", true)) {
						toast(this, getString(R.string.alreadyCancelled))
					} else {
						val intent = Intent(this, PrePostponeTicketDetail::class.java)
						// The whole model is passed as JSON under DATA, with the PNR passed
						// separately.
						intent.putExtra("DATA", Gson().toJson(ticketDetailsData))
						intent.putExtra("PNR", pnr)

						startActivity(intent)
					}
				} else {
					// In this branch the dates are equal and the emails already differ after
					// trimming and ignoring case, so the email dialog is the one shown.
					if(travelDateServer!=userEnterDate)
					{
						showDialog("Failed","Please check the date")

					}else if (ticketDetailsData.passengerDetails!![0].email!! != binding.etEmail.text.toString()) {
						showDialog("Failed", "Please check the email Id ")
					}
				}
			} else {
				// In this branch the dates differ, so the date dialog is the one shown.
				if(travelDateServer!=userEnterDate)
				{
					showDialog("Failed","Please check the date")

				}else if (ticketDetailsData.passengerDetails!![0].email!! != binding.etEmail.text.toString()) {
					showDialog("Failed", "Please check the email Id ")
				}
			}
		} else {
			// An empty ticket number means the lookup found nothing; the server message is shown
			// if present, otherwise the case is only logged.
			if (ticketDetailsData.message!=null){
				toast(this, ticketDetailsData.message!!)
			}
			else{
				Log.d(TAG, "Response error 03")
			}
		}
	}

	/**
	 * Both error and failure show the given text as a toast and leave the form as it was.
	 */
	override fun error(error: String) {
		toast(this, error)
	}

	override fun failure(message: String, url: String) {
		toast(this, message)
	}

	/**
	 * The date is applied only when the result is OK and SCREEN_TAG equals CalendarActivity.TAG;
	 * the text comes from the CALENDER_DATE extra.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		/*on below line checking result code is equal to result ok*/
		if (RESULT_OK == resultCode) {
			/*on below line checking data is not equal to null*/
			if (data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
				/*on below line getting screen Tag value*/
				val screenTag = data?.getStringExtra(getString(R.string.SCREEN_TAG))
				/*on below line checking SCREEN_TAG is equal to
										 calendarActivity.TAG*/
				when (screenTag) {

					CalendarActivity.TAG -> {
						/*on below line setting data to text view*/

						binding.tvJourneyDate.text = data?.getStringExtra(getString(R.string.CALENDER_DATE)).toString()

					}
				}
			}
		}
	}

	private fun cancelDialog() {
		// Initialize a new alert dialog
		val alertDialog: AlertDialog = AlertDialog.Builder(this).create()

		// Get the layout inflater
		val inflater = layoutInflater
		val dialogView = inflater.inflate(R.layout.dialog_feedback, null)
		alertDialog.setCancelable(false)
		val tvContent = dialogView.findViewById<TextView>(R.id.tvContent)
		tvContent.text = getString(R.string.VIEW_TICKET_CONTENT)
		// Add action buttons
		val cancelButton = dialogView.findViewById<Button>(R.id.btn_okay)
		cancelButton.setOnClickListener {
			alertDialog.cancel()
			this.finish()
		}
		alertDialog.setView(dialogView)

		// Show the alert dialog
		alertDialog.show()
	}

	/**
	 * The dialog can be dismissed by back or outside tap, and its OK button only closes it.
	 */
	private fun showDialog(title: String, message: String) {
		val builder = AlertDialog.Builder(this)
		builder.setTitle(title)
		builder.setMessage(message)
		builder.setCancelable(true)
		builder.setPositiveButton("OK") { _, _ -> }
		builder.show()
	}

	/*on below line we are creating a variable for
	* our binding class
	* */
	private lateinit var binding: ActivityModifyTicketCommonBinding
}
