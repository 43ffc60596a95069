/*
 * Keeps the operator's settings and the chosen trip's dates as static mutable fields, so any
 * screen can read or overwrite them through AppData without holding an instance. Nothing here
 * loads, validates or locks them. Each field keeps its default until other code assigns it, and
 * all values last only as long as the app process.
 */
package com.pelvemex.mba.tsoperator.app_data

import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.angular_meta.IdCardType
import com.pelvemex.mba.tsoperator.pojo.angular_meta.Nationality
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.angular_meta.PassengerDetailsConfig
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch

/**
 * The operator's settings from the angular meta reply, held in memory for every screen, plus the
 * dates of the trip being booked.
 */
class AppData {
    /**
     * Every field sits in the companion object, so they are process-wide statics; AppData itself
     * has no instance state.
     */
    companion object {
        // operator
        var subDomainName: String = ""
        var operatorName: String = ""
        var headOfficeNumber: String = ""
        var operatorEmail: String = ""
        var customerHelplineNumber: String = ""
        var currencyType: String = ""
        var serverDate: String = ""
        var loginType: String = ""
        var isGeneralLogin: Boolean = false
        var androidUrl: String = ""
        var iosUrl: String = ""
        var trackingo_url: String = ""
        var trackingo_api_key: String = ""

        // logos and home screen
        var smallLogo: String = ""
        var bigLogo: String = ""
        /**
         * These logo URLs start as null while smallLogo and bigLogo start as empty strings, so
         * readers must handle both kinds of absence.
         */
        var mobileHomeLogoCenterURL: String? = null
        var mobileHomeLogoURL: String? = null
        var mobileNavigationLogoURL: String? = null
        var mobileLoginPageLogoURL: String? = null
        var backgroundImage: String? = null
        /**
         * Nullable Booleans start false but can be assigned null, so a check such as == true
         * treats null the same as false.
         */
        var hideBusTicketText: Boolean? = false
        var hideHomeBackgroundColor: Boolean? = false
        var enableInAppStoreRating: Boolean? = false
        var showContactUs: Boolean = false
        var isWhatsappChatEnabled: Boolean = false
        var offerMessage: String = ""
        var offerPages: List<OfferPage>? = listOf()
        /**
         * Starts as a mutable list but is typed as a read-only List, so through this field it can
         * only be replaced, not edited.
         */
        var offerDropDown: List<OffersDropdown> = mutableListOf()
        var feedbackTypesHash: List<FeedbackType> = listOf()
        var allowPackageRequest: Boolean? = false

        // search and booking rules
        var maxSeats: Int = 0
        var phoneNumCount: Int = 0
        var advanceBookingDays: Int = 0
        var allowedCountryCodes: String = ""
        var isRoundTrip: Boolean = false
        var isBimaEnabled: Boolean = false
        var isAllowBpDpFare: Boolean = false
        var searchAutocomplete: Boolean = false
        var recentSearches: Boolean = false
        var sortWithCity: Boolean = false
        var showCoachLayoutInSingleView: Boolean = false
        var sendBookingViaWhatsapp: Boolean = false
        var passportDetailEnabled: Boolean = false
        var passengerDetailsConfig: PassengerDetailsConfig? = null
        /**
         * Both the list and each entry in it may be null.
         */
        var nationalityList: List<Nationality?>? = listOf()
        var idCardTypes: List<IdCardType> = listOf()
        var enableOtpOnSignUp: Boolean = false
        var hidePostPone: Boolean = false
        var removeCancelOptionFromPublicSide: Boolean? = false
        var allowCashCredit: Boolean = false
        var recentSearch: MutableList<RecentSearch>? = mutableListOf()

        // payment
        var payment_types: String? = null
        /**
         * This is a val, so the list object is fixed for the process; new banks must be added to
         * it, or it must be cleared, because it can't be reassigned.
         */
        val rbVirtualBanks: MutableList<rb_virtual_banks> = mutableListOf()
        var razorPayPGUsed: Boolean? = false
        var chargesInclusive: Boolean = false
        var phoneBookingAllowed: Boolean = false
        var walletBooking: Boolean = false
        var isPromotionalWallet: Boolean = false
        var allowSmartMiles: Boolean = false
        var couponAllowed: Boolean = false
        var couponValidateWithOtp: Boolean = false
        var allowCashCouponValidationWithPhoneNumber: Boolean = false
        var cancelProtect: Boolean = false
        var cancelProtectMandatory: Boolean = false
        var cancelProtectPercentage: Double = 0.0
        var popUpEnabled: Boolean = false
        var selectFirstOption: Boolean = false
        var addMoney: Boolean = false
        /**
         * Stays null until other code stores a token.
         */
        var authToken: String? = null

        // dates of the chosen trip (onward, and return with the R suffix)
        var nextDate: String = ""
        var departureDate: String = ""
        var departureDateR: String = ""
        var arrivalDate: String = ""
        var arrivalDateR: String = ""
        var bpDate: String = ""
        var bpDateR: String = ""
        var dpDate: String = ""
        var dpDateR: String = ""
    }
}
