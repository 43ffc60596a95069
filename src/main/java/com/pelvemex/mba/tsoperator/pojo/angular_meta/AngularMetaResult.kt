/*
 * Plain holder that a JSON converter fills from one entry of the settings reply; it has no logic.
 * Most fields are nullable and hold null until set. showCoachLayoutInSingleView,
 * allowCashCouponValidationWithPhoneNumber, advanceBookingDays, isPromotionalWallet and
 * rbVirtualBanks carry non-null defaults instead. Code copying values into AppData's non-null
 * fields must supply a fallback for the nullable ones.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType

/** The operator's settings, as the launcher and the login screens copy them into AppData. */
class AngularMetaResult {
    var subdomain: String? = null
    /**
     * Nullable here while AppData.isGeneralLogin is a plain Boolean, so a missing value needs a
     * default when copied.
     */
    var isGeneralLogin: Boolean? = null
    var travelsName: String? = null
    var headOfficeNumber: String? = null
    var favicon: String? = null
    var bigLogo: String? = null
    /**
     * Null when the reply omits it, so callers must not assume a seat count is present.
     */
    var maxseatsPerEticket: Int? = null
    var hideBusTicketText: Boolean? = null
    var hideHomeBackgroundColor: Boolean? = null
    var mobileHomeLogoCenterURL: String? = null
    var mobileHomeLogoURL: String? = null
    var mobileNavigationLogoURL: String? = null
    var mobileLoginPageLogoURL: String? = null
    var enableInAppStoreRating: Boolean? = null
    var showCoachLayoutInSingleView: Boolean = false
    var androidUrl: String? = null
    var iosUrl: String? = null
    var currencyType: String? = null
    var offerMessage: String? = null
    var isBimaEnabled: Boolean? = null
    var showWhatsappChatInPublic: Boolean? = null
    var nationality: MutableList<Nationality>? = null
    var allowCashCouponValidationWithPhoneNumber: Boolean = false
    var phoneNumberCount: Int? = null
    var isCancelProtect: Boolean? = null
    var isCancelProtectMandatory: Boolean? = null
    var isPopUpEnabled: Boolean? = null
    /**
     * Nullable Double, while AppData.cancelProtectPercentage defaults to 0.0.
     */
    var cancelProtectPercentage: Double? = null
    /**
     * Defaults to 0 rather than null, so an omitted value reads as zero days.
     */
    var advanceBookingDays: Int = 0
    var isRoundTrip: Boolean? = null
    var enableOtpOnSignup: Boolean? = null
    var feedbackType: MutableList<FeedbackType>? = null
    var offersDropdown: MutableList<OffersDropdown>? = null
    var hidePrepostPone: Boolean? = null
    var offerPages: MutableList<OfferPage>? = null
    var sendBookingViaWhatsapp: Boolean? = null
    var passengerDetailsConfig: PassengerDetailsConfig? = null
    var allowedCountryCodes: String? = null
    var isPassportDetailEnabled: Boolean? = null
    var isAllowCashCreditInPublicSide: Boolean? = null
    var chargesInclusive: Boolean? = null
    var isPhoneBookingAllowed: Boolean? = null
    var walletBooking: Boolean? = null
    var isCouponAllowed: Boolean? = null
    var allowBpDpFare: Boolean? = null
    var isRemoveCancelOptionFromPublicSide: Boolean? = null
    var isPromotionalWallet: Boolean = false
    /** "id:name" pairs joined by commas, e.g. "1:Razorpay,2:PhonePe". */
    var paymentTypes: String? = null
    var isCouponValidateWithOtp: Boolean? = null
    var customerHelplineNumber: String? = null
    var operatorEmail: String? = null
    var loginType: String? = null
    var searchAutocomplete: Boolean? = null
    var isRecentSearches: Boolean? = null
    var sortWithCity: Boolean? = null
    var isAllowSmartMiles: Boolean? = null
    /**
     * Starts as an empty list, so a reply without banks leaves it empty rather than null.
     */
    var rbVirtualBanks: MutableList<rb_virtual_banks> = ArrayList()
    var backgroundImage: String? = null
    var allowPackageRequest: Boolean? = null
    var showContactUs: Boolean? = null
    var isRazorPayPGUsed: Boolean? = null
    var serverDate: String? = null
    var trackingoUrl: String? = null
    var trackingoApiKey: String? = null
    var idCardTypes: MutableList<IdCardType>? = null
    /**
     * Nested settings objects stay null when the reply has none.
     */
    var appColorCodes: AppColorCodes? = null
    var gstValidation: GSTValidation? = null
    var serverDateFormat: String? = null
    var couponIdDetails: Boolean? = null
    var pgCharges: MutableList<PayGayType>? = null
    var openTicTnc: String? = null
    var prePostTnc: String? = null
    var isCheckForUpdate: IsCheckForUpdate? = null
}
