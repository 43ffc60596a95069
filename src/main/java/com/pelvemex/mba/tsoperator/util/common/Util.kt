/*
 * Keeps the booking flow's state in top-level vars that any screen can set and read through
 * setter/getter pairs, so a value stored on one screen (routes, stages, seats, payment options,
 * passengers, language) is what a later screen gets back. A getter called before its setter
 * returns the empty list, default object, false or empty string the var starts with. Alongside
 * this state sit stateless helpers: SimpleDateFormat converters between fixed date patterns, a
 * hex-colour theming switch for views, Firebase Analytics wrappers, Base64 and random-string
 * helpers, and phone-number validators that show a toast and return false on the first failed
 * rule.
 */
package com.pelvemex.mba.tsoperator.util.common

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.provider.OpenableColumns
import android.text.InputFilter
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.available_routes.BusAmenity
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder

import java.security.SecureRandom
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Each var below lives for the whole process and starts as an empty list or a default-constructed
 * object, never null, so callers need no null checks even before the setter runs.
 */
var availableRoutesList: MutableList<Result> = ArrayList()

var stageList: MutableList<StageDetail> = ArrayList()

/**
 * Each …Return var is a separate slot from its outward counterpart; setting one never changes the
 * other.
 */
var selectedBoardingPoint : Stage = Stage()

var selectedBoardingPointReturn : Stage = Stage()

var selectedDroppingPoint : Stage = Stage()

var selectedDroppingPointReturn : Stage = Stage()

var schedules : Result = Result()

var schedulesReturn : Result = Result()

var payGayTypeList: MutableList<PayGayType> = ArrayList()

var payCharges: MutableList<PayGayType> = ArrayList()

var selectedSeatList: MutableList<SeatDetail> = ArrayList()

var selectedSeatListReturn: MutableList<SeatDetail> = ArrayList()

var cancellationPolicyList: MutableList<CancellationPolicyModel> = ArrayList()

var boardingList: MutableList<StageDetail> = ArrayList()

var droppingList: MutableList<StageDetail> = ArrayList()

var busAmenitiesList: MutableList<BusAmenity> = ArrayList()

/**
 * Read and written only through setDealsDialogVisibility and getDealsDialogVisibility below; false
 * until first set.
 */
var isDialogVisible: Boolean = false

var rbVirtualBanks: MutableList<rb_virtual_banks> = ArrayList()

var voucherActivityPojo : VoucherActivityPojo = VoucherActivityPojo()

var passengerDetails : ArrayList<Seats> = ArrayList()

/**
 * Uses the device's default time zone and locale; hh is the 12-hour clock and a the marker, so
 * 14:05 prints as 02:05 PM.
 */
@SuppressLint("SimpleDateFormat")
fun getTodayDateDMMMYHm12(): String {
    return SimpleDateFormat("dd/MM/yyyy hh:mm a").format(Date())
}

@SuppressLint("SimpleDateFormat")
fun getTodayDate(): String {
    return SimpleDateFormat("dd-MM-yyyy").format(Date())
}

@SuppressLint("SimpleDateFormat")
fun getDateFormatFromCalendar(clickedDayCalendar: Calendar): String {
    return SimpleDateFormat("dd-MM-yyyy").format(clickedDayCalendar.time)
}


@SuppressLint("SimpleDateFormat")
fun getTomorrowDate(): String {
    // A new formatter per call, because SimpleDateFormat keeps internal state and is not meant to
    // be shared between threads.
    val dateFormat = SimpleDateFormat("dd-MM-yyyy")
    val date = Date()
    // Date.setDate is lenient, so day 31 plus 1 rolls over to day 1 of the next month (and year),
    // and the time of day is kept.
    date.date = date.date + 1
    return dateFormat.format(date)
}

@SuppressLint("SimpleDateFormat")
fun getYesterdayDate(): String {
    val dateFormat = SimpleDateFormat("dd-MM-yyyy")
    val date = Date()
    // Same lenient roll, backwards: day 1 minus 1 becomes the last day of the previous month.
    date.date = date.date - 1
    return dateFormat.format(date)
}

@SuppressLint("SimpleDateFormat")
fun getDateYMD(dateDMY: String): String {
    // Input must be dd-MM-yyyy or parse throws ParseException; only the field order and separator
    // change, day-month-year becoming year-month-day.
    return SimpleDateFormat("yyyy-MM-dd").format(SimpleDateFormat("dd-MM-yyyy").parse(dateDMY))
}

@SuppressLint("SimpleDateFormat")
fun getDateMD(dateYMD: String): String {
    // MMMM prints the full month name in the default locale, and the year is dropped.
    return SimpleDateFormat("dd MMMM").format(SimpleDateFormat("yyyy-MM-dd").parse(dateYMD))
}

@SuppressLint("SimpleDateFormat")
fun getDateEDMY(dateYMD: String): String {
    return SimpleDateFormat("EEE, dd MMMM yyyy").format(SimpleDateFormat("yyyy-MM-dd").parse(dateYMD))
}

@SuppressLint("SimpleDateFormat")
@Throws(ParseException::class)
fun getDateEDMYY(dateYMD: String): String {
    // The backtick is not a pattern letter, so it is printed literally just before the two-digit
    // year.
    return SimpleDateFormat("EEE, dd MMMM`yy").format(SimpleDateFormat("yyyy-MM-dd").parse(dateYMD))
}

@SuppressLint("SimpleDateFormat")
fun getDateDMYY(dateYMD: String): String {
    return SimpleDateFormat("dd MMMM`yy").format(SimpleDateFormat("yyyy-MM-dd").parse(dateYMD))
}

@SuppressLint("SimpleDateFormat")
@Throws(ParseException::class)
fun getDateDMY(dateYMD: String): String {
    return SimpleDateFormat("dd-MM-yyyy").format(SimpleDateFormat("yyyy-MM-dd").parse(dateYMD))
}

@SuppressLint("SimpleDateFormat")
@Throws(ParseException::class)
fun getDateDMMM(dateYMD: String): String {
    // d prints the day without zero padding (day 5 gives 5, not 05), unlike the dd used elsewhere.
    return SimpleDateFormat("d MMM").format(SimpleDateFormat("yyyy-MM-dd").parse(dateYMD))
}

@SuppressLint("SimpleDateFormat")
fun getPreviousDate(journeyDate: String): String {
    // Input and output are both yyyy-MM-dd; the lenient setDate below lets the result cross month
    // and year boundaries.
    val date = SimpleDateFormat("yyyy-MM-dd").parse(journeyDate)
    date.date = date.date - 1
    return SimpleDateFormat("yyyy-MM-dd").format(date)
}

@SuppressLint("SimpleDateFormat")
fun getNextDate(journeyDate: String): String {
    val date = SimpleDateFormat("yyyy-MM-dd").parse(journeyDate)
    date.date = date.date + 1
    return SimpleDateFormat("yyyy-MM-dd").format(date)
}

@SuppressLint("SimpleDateFormat")
@Throws(ParseException::class)
fun getNextDateDMMM(journeyDate: String): String {
    val date = SimpleDateFormat("yyyy-MM-dd").parse(journeyDate)
    date.date = date.date + 1
    // Same next-day roll as getNextDate, but printed as a zero-padded day and short month name.
    return SimpleDateFormat("dd MMM").format(date)
}

@SuppressLint("SimpleDateFormat")
@Throws(ParseException::class)
fun getNextDateDMY(journeyDate: String): String {
    val date = SimpleDateFormat("yyyy-MM-dd").parse(journeyDate)
    date.date = date.date + 1
    return SimpleDateFormat("dd-MM-yyyy").format(date)
}

@SuppressLint("SimpleDateFormat")
fun isPreviousDate(journeyDate: String): Boolean {
    // True only when journeyDate equals today written as yyyy-MM-dd; this is a string compare, so
    // any other format never matches.
    val cDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
    return (cDate == journeyDate)
}

@SuppressLint("SimpleDateFormat")
fun isNextDate(journeyDate: String): Boolean {
    val date = Date()
    // With advanceBookingDays = 30 this matches only the 30th day from today, not the days in
    // between; 0 makes it match today.
    date.date = date.date + AppData.advanceBookingDays
    val maxDate = SimpleDateFormat("yyyy-MM-dd").format(date)
    return (maxDate == journeyDate)
}

@SuppressLint("SimpleDateFormat")
fun amPmToTwentyFour(time: String): String {
    // Parses a 12-hour time with marker, so 02:30 PM becomes 14:30; the marker must match the
    // default locale's AM/PM text or parse throws.
    return SimpleDateFormat("HH:mm").format(SimpleDateFormat("hh:mm a").parse(time))
}

@SuppressLint("SimpleDateFormat")
fun inputFormatToEDMY(inputDate: String, inputFormat: String): String {
    // inputFormat is any SimpleDateFormat pattern; a string that doesn't fit it throws
    // ParseException.
    return SimpleDateFormat("EEE, dd MMMM yyyy").format(SimpleDateFormat(inputFormat).parse(inputDate))
}

@SuppressLint("SimpleDateFormat")
@Throws(ParseException::class)
fun inputFormatToDD_MMM_HH_MM(inputDate: String, inputFormat: String): String {
    // Output joins date and 24-hour time with a dash, such as 07 Mar-18:45.
    return SimpleDateFormat("dd MMM-HH:mm").format(SimpleDateFormat(inputFormat).parse(inputDate))
}

@SuppressLint("SimpleDateFormat")
fun inputFormatToEDMMMY(inputDate: String, inputFormat: String): String {
    return SimpleDateFormat("EEE, dd MMM yyyy").format(SimpleDateFormat(inputFormat).parse(inputDate))
}

@SuppressLint("SimpleDateFormat")
@Throws(ParseException::class)
fun inputFormatToOutput(inputDate: String, inputFormat: String, outputFormat: String): String {
    // General form of the converters above: both patterns come from the caller.
    return SimpleDateFormat(outputFormat).format(SimpleDateFormat(inputFormat).parse(inputDate))
}

/**
 * Items are not trimmed and duplicates are kept: "91, 1" gives "91" and " 1"; an empty
 * AppData.allowedCountryCodes gives an empty list.
 */
fun getCountryCodes(): List<String> {
    val list: MutableList<String> = ArrayList()
    if(AppData.allowedCountryCodes.isNotEmpty()) {
        if(AppData.allowedCountryCodes.contains(",")) {
            list.addAll(AppData.allowedCountryCodes.split(","))
        } else {
            list.add(AppData.allowedCountryCodes)
        }
    }
    return list
}

fun isEmailValid(email: String): Boolean {
    val pattern = Patterns.EMAIL_ADDRESS
    // The whole string must match Android's EMAIL_ADDRESS pattern, so an empty string or one with
    // surrounding spaces is rejected.
    return pattern.matcher(email).matches()
}

fun setAvailableRoutes(availableRoutes: MutableList<Result>) {
    // Setters store the caller's list itself, so later changes the caller makes to it show up
    // through the getter.
    availableRoutesList = availableRoutes
}

fun getAvailableRoutes(): MutableList<Result> {
    return availableRoutesList
}

fun setStageDetails(stageDetails: MutableList<StageDetail>) {
    stageList = stageDetails
}

fun getStageDetails(): MutableList<StageDetail> {
    return stageList
}

fun setBoardingPoint(stage: Stage) {
    selectedBoardingPoint = stage
}

fun getBoardingPoint(): Stage {
    return selectedBoardingPoint
}

fun setBoardingPointReturn(stage: Stage) {
    selectedBoardingPointReturn = stage
}

fun getBoardingPointReturn(): Stage {
    return selectedBoardingPointReturn
}

fun setDroppingPoint(stage: Stage) {
    selectedDroppingPoint = stage
}

fun getDroppingPoint(): Stage {
    return selectedDroppingPoint
}

fun setDroppingPointReturn(stage: Stage) {
    selectedDroppingPointReturn = stage
}

fun getDroppingPointReturn(): Stage {
    return selectedDroppingPointReturn
}

/**
 * Holds a single Result, unlike availableRoutesList which holds the whole list.
 */
fun setSchedule(availableRoutes: Result) {
    schedules = availableRoutes
}
fun getSchedule(): Result {
    return schedules
}
fun setScheduleReturn(availableRoutes: Result) {
    schedulesReturn = availableRoutes
}
fun getScheduleReturn(): Result {
    return schedulesReturn
}

fun setPayGateWay(payGayType: MutableList<PayGayType>) {
    payGayTypeList = payGayType
}

fun getPayGateWay(): MutableList<PayGayType> {
    return payGayTypeList
}

fun setPgCharges(pgCharges: MutableList<PayGayType>) {
    payCharges = pgCharges
}

fun getPgCharges(): MutableList<PayGayType> {
    return payCharges
}

fun setSelectedSeats(selectedSeats: MutableList<SeatDetail>) {
    selectedSeatList = selectedSeats
}

fun getSelectedSeats(): MutableList<SeatDetail> {
    return selectedSeatList
}

fun setSelectedSeatsReturn(selectedSeats: MutableList<SeatDetail>) {
    selectedSeatListReturn = selectedSeats
}

fun getSelectedSeatsReturn(): MutableList<SeatDetail> {
    return selectedSeatListReturn
}

fun setCancellationPolicies(cancellationPolicies: MutableList<CancellationPolicyModel>) {
    cancellationPolicyList = cancellationPolicies
}

fun getCancellationPolicies(): MutableList<CancellationPolicyModel> {
    return cancellationPolicyList
}

fun setBoarding(boardingDetails: MutableList<StageDetail>) {
    boardingList = boardingDetails
}

fun getBoarding(): MutableList<StageDetail> {
    return boardingList
}

fun setDropping(droppingDetails: MutableList<StageDetail>) {
    droppingList = droppingDetails
}

fun getDropping(): MutableList<StageDetail> {
    return droppingList
}

fun setBusAmenities(busAmenities: MutableList<BusAmenity>) {
    busAmenitiesList = busAmenities
}

fun getBusAmenities(): MutableList<BusAmenity> {
    return busAmenitiesList
}

fun setDealsDialogVisibility(isVisible: Boolean) {
    isDialogVisible = isVisible
}

fun getDealsDialogVisibility(): Boolean {
    return isDialogVisible
}

// Applies the theme colour to the view; type tells which kind of view it is and what gets coloured.
fun changeColorCode(colorCode: String?, view: View, type: Int, buttonTextColor: String?) {
    // A null colorCode, or either string shorter than 7 characters (as in #RRGGBB), leaves the
    // view unchanged; buttonTextColor must pass this length check even for types that never use
    // it.
    if(colorCode != null) {
        if(colorCode.length>=7 && buttonTextColor != null && buttonTextColor.length>=7) {
            // A type that doesn't match the view's class throws ClassCastException, and a
            // malformed hex throws IllegalArgumentException from parseColor; both are caught and
            // only logged, and any change made before the failing call stays applied.
            try {
                // A type not listed here, such as 8 or 12, matches no branch and changes nothing.
                when(type) {
                    0 -> {
                        val tv = view as TextView
                        tv.setTextColor(Color.parseColor(colorCode))
                    }
                    1 -> {
                        // Type 1 sets both a flat background colour and a tint; type 11 below sets
                        // only the tint and keeps the button's own background drawable.
                        val button = view as Button
                        button.setTextColor(Color.parseColor(buttonTextColor))
                        button.setBackgroundColor(Color.parseColor(colorCode))
                        button.backgroundTintList = ColorStateList.valueOf(Color.parseColor(colorCode))
                    }
                    2 -> {
                        val spinner = view as Spinner
                    }
                    3 -> {
                        val toolbar = view as Toolbar
                        toolbar.setBackgroundColor(Color.parseColor(colorCode))
                    }
                    4 -> {
                        val linearLayout = view as LinearLayout
                        linearLayout.setBackgroundColor(Color.parseColor(colorCode))
                    }
                    5 -> {
                        val tabLayout = view as TabLayout
                        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(colorCode))
                        // Unselected tabs get black text and the selected tab the theme colour;
                        // type 51 changes only the indicator.
                        tabLayout.setTabTextColors(ContextCompat.getColor(view.context, R.color.colorBlack), Color.parseColor(colorCode))
                    }
                    6 -> {
                        val cardView = view as CardView
                        cardView.setBackgroundColor(Color.parseColor(colorCode))
                    }
                    7 -> {
                        val imageView = view as ImageView
                        // MULTIPLY blends the colour with the image's pixels instead of replacing
                        // them.
                        imageView.setColorFilter(Color.parseColor(colorCode), PorterDuff.Mode.MULTIPLY)
                    }
                    10 -> {
                        val textView = view as TextView
                        textView.setTextColor(Color.parseColor(colorCode))
                        for (drawable in textView.compoundDrawables) {
                            // SRC_IN repaints each compound drawable in the colour while keeping
                            // its alpha; empty drawable slots are null and skipped by the safe
                            // call.
                            drawable?.colorFilter = PorterDuffColorFilter(Color.parseColor(colorCode), PorterDuff.Mode.SRC_IN)
                        }
                    }
                    11 -> {
                        val button = view as Button
                        button.setTextColor(Color.parseColor(buttonTextColor))
                        button.backgroundTintList = ColorStateList.valueOf(Color.parseColor(colorCode))
                    }
                    13 -> {
                        val radioButton = view as RadioButton
                        radioButton.setBackgroundColor(Color.parseColor(colorCode))
                    }
                    14 -> {
                        val radioButton = view as RadioButton
                        radioButton.buttonTintList = ColorStateList.valueOf(Color.parseColor(colorCode))
                    }
                    20 -> {
                        val textView = view as TextView
                        textView.setBackgroundColor(Color.parseColor(colorCode))
                    }
                    51 -> {
                        val tabLayout = view as TabLayout
                        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(colorCode))
                    }
                    1001 -> {
                        val imageView = view as ImageView
                        // Sets a tint list through ImageViewCompat, unlike type 7, which sets a
                        // colour filter.
                        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(Color.parseColor(colorCode)))
                    }
                }
            } catch (e: Exception) {
                Log.d("Util", "exceptionMessage " + e.message)
            }
        }
    }
}

/**
 * Only the position of the first '/' is tested, then of the first '-'; digits are not checked. A
 * first '-' at index 4 gives yyyy-MM-dd, and a string with neither separator, empty included,
 * falls back to dd/MM/yyyy.
 */
fun getServerDateFormat(date : String) : String {
    if(date.indexOf('/') == 2) {
        return "dd/MM/yyyy"
    } else if(date.indexOf('/') == 4) {
        return "yyyy/MM/dd"
    } else if(date.indexOf('-') == 2) {
        return "dd-MM-yyyy"
    } else if(date.indexOf('-') == 4) {
        return "yyyy-MM-dd"
    } else{
        return "dd/MM/yyyy"
    }
}

fun updateFirebase(key : String, value : String, context : Context){
    // Sets a user property, not an event; getInstance is called each time.
    val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    firebaseAnalytics.setUserProperty(key, value)
}

fun getColoredSpanned(text: String, color: String): String? {
    // The colour is placed in the tag unquoted and the text unescaped, so a '<' in text becomes
    // part of the markup; never returns null despite the nullable type.
    return "<font color=$color>$text</font>"
}

fun setRbVirtualBanks1(virtualBankList: MutableList<rb_virtual_banks>) {
    rbVirtualBanks = virtualBankList
}

fun getRbVirtualBanks1() : MutableList<rb_virtual_banks> {
    return rbVirtualBanks
}

fun setVoucherActivityPojo1(voucherActivityPojo1 : VoucherActivityPojo){
    voucherActivityPojo = voucherActivityPojo1
}

fun getVoucherActivityPojo1(): VoucherActivityPojo {
    return voucherActivityPojo
}

/**
 * Stores the caller's ArrayList itself, as the other setters do.
 */
fun setPassengerDetailsArrayList(passengerDetailsArrrayList1 : ArrayList<Seats>) {
    passengerDetails = passengerDetailsArrrayList1
}

fun getPassengerDetailsArrayList(): ArrayList<Seats> {
    return passengerDetails
}

/**
 * False until setIsGSTApplicable is called.
 */
var isGSTApplicable: Boolean = false

fun setIsGSTApplicable(flag : Boolean) {
    isGSTApplicable = flag
}

fun getIsGSTApplicable(): Boolean {
    return isGSTApplicable
}

/**
 * Empty until setSelectedLanguage1 is called.
 */
var selectedLanguage: String = ""

fun setSelectedLanguage1(lang: String) {
    selectedLanguage = lang
}

fun getSelectedLanguage1(): String {
    return selectedLanguage
}

var baseURL: String = ""

/**
 * All columns are queried; a null cursor, or a null DISPLAY_NAME, ends as an empty string through
 * orEmpty, and use closes the cursor.
 */
@SuppressLint("Range")
fun ContentResolver.getFileName(uri: Uri): String = query(
    uri,
    null,
    null,
    null,
    null
)?.use { cursor ->
    cursor.moveToFirst()
    // Reads the first row only; getColumnIndex returns -1 when the provider has no DISPLAY_NAME
    // column.
    cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
}.orEmpty()

/**
 * Plain Base64 encoding with no key; decryptToBase64 reverses it. Base64.DEFAULT wraps lines and
 * ends the output with a newline.
 */
fun encryptToBase64(str: String): String {
    return Base64.encode(str.toByteArray(), Base64.DEFAULT).toString(Charsets.UTF_8)
}
fun decryptToBase64(str: String): String {
    // Malformed Base64 throws IllegalArgumentException; decoded bytes are read back as UTF-8.
    return Base64.decode(str.toByteArray(), Base64.DEFAULT).toString(Charsets.UTF_8)
}

/**
 * Overwritten on every firebaseLogEvent call.
 */
private var firebaseAnalytics: FirebaseAnalytics? = null

/**
 * Each event carries operator_name plus the one key/value given, and the same values are written
 * to Logcat under AnalyticsEventsTest.
 */
fun firebaseLogEvent(context: Context, logEventName : String, eventKey : String, eventValue : String) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    firebaseAnalytics?.let {
        val params = ParametersBuilder()
        params.param("operator_name",AppData.operatorName)
        params.param(eventKey,eventValue)
        Log.d("AnalyticsEventsTest", AppData.operatorName +", "+eventKey+",  "+eventValue+",")
        it.logEvent(logEventName, params.bundle)
    }
}

fun roundOff2DecimalPlaces(amount: Double?) : String {
    // A null amount prints as 0.00; 3.14159 gives 3.14 and 2 gives 2.00; the decimal separator
    // follows the default locale.
    val df = DecimalFormat("0.00")
    return df.format(amount ?: 0.0)
}

/**
 * Private, so it is reached only through the setter and getter below.
 */
private var paymentPageBannerURL: String = ""

fun setPaymentPageBannerURL(url: String) {
    paymentPageBannerURL = url
}

fun getPaymentPageBannerURL(): String {
    return paymentPageBannerURL
}
//---------------------- empty string validation------------------------------------

fun isValidPhoneNumber(phoneNumber : String, baseContext: Context) : Boolean {
    // With phoneNumCount 0, a number of 10 to 14 characters passes and 9 fails; with 10, exactly
    // 10 passes; empty input toasts the rule that applies and fails.
    when {
        (phoneNumber.isEmpty()) -> if (AppData.phoneNumCount == 0) {
            baseContext.toast("Phone number digits should be longer than 10 and shorter than 14")
            return false
        } else if (AppData.phoneNumCount > 0) {
            baseContext.toast("Phone number should be ${AppData.phoneNumCount} digit only")
            return false
        }
        (phoneNumber.isNotEmpty()) && AppData.phoneNumCount == 0 -> {
            if (phoneNumber.length < 10 || phoneNumber.length > 14) {
                baseContext.toast("Phone number digits should be longer than 10 and shorter than 14")
                return false
            }else{
                return true
            }
        }
        // A positive count demands an exact length, so 9 or 11 digits against a count of 10 both
        // fail.
        phoneNumber.isNotEmpty() && AppData.phoneNumCount > 0 -> if (phoneNumber.length != AppData.phoneNumCount) {
            baseContext.toast("Phone number should be ${AppData.phoneNumCount} digit only")
            return false
        }else{
            return true
        }
        else -> return true
    }
    // Reached only for an empty number when phoneNumCount is negative; a non-empty number with a
    // negative count takes the else branch and passes.
    return false
}

/**
 * Characters come from 36 lowercase letters and digits via SecureRandom; a size of 0 returns an
 * empty string.
 */
fun getRandomString(sizeOfRandomString: Int): String {
    val ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm"
    val random = SecureRandom()
    val sb = StringBuilder(sizeOfRandomString)
    for (i in 0 until sizeOfRandomString)
        sb.append(ALLOWED_CHARACTERS[random.nextInt(ALLOWED_CHARACTERS.length)])
    return sb.toString()
}

fun isValidMobileNo(phoneNumCount: Int,mobileNumber: String,baseContext: Context) : Boolean {
    // An empty number always fails first, whatever phoneNumCount is.
    if (mobileNumber.isEmpty()) {
        var message = baseContext.resources.getString(R.string.enterMobileNumber)
        baseContext.toast(message)
        return false
    } else if (!phoneNumCount.toString()
            .contentEquals("0") && phoneNumCount.toString().isNotEmpty()
    ) {
        // The check compares against AppData.phoneNumCount, not the phoneNumCount parameter, so
        // the parameter only picks the branch; a negative parameter also lands here.
        if (mobileNumber.length != AppData.phoneNumCount) {
            var message = baseContext.resources.getString(R.string.enterCorrectNumber)
            baseContext.toast(message)
            return false
        }
    } else {
        if (mobileNumber.length > 8){

        }
        // A count of 0 requires exactly 10 digits.
        if (mobileNumber.length != 10) {
            var message = baseContext.resources.getString(R.string.enterCorrectNumber)
            baseContext.toast(message)
            return false
        }
    }
    return true
}

/**
 * phoneNumCount.toString() is never empty, so the test reduces to count != 0; the new filter array
 * replaces any filters already on the field.
 */
fun mobileNumberLengthSet(phoneNumCount: Int,etMobileNumber: TextInputEditText) {
    if (phoneNumCount.toString()
            .isNotEmpty() && !phoneNumCount.toString().contentEquals("0")
    ) {
        etMobileNumber.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(phoneNumCount))
    } else {
        etMobileNumber.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(10))
    }
}
