/*
 * Declares the backend's calls for Retrofit, which turns each method into a Call that does nothing
 * until the caller enqueues or executes it. Most calls, POSTs included, carry their inputs as
 * query parameters. A nullable query value that is null is left out of the URL rather than sent
 * empty. Replies typed as model classes are parsed by the client's Gson converter. JsonObject and
 * JsonArray replies come back as raw trees read by key, String replies as plain text, and Any
 * replies as a parsed JSON tree.
 */
package com.pelvemex.mba.tsoperator.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pelvemex.mba.tsoperator.pojo.PhonepeStatus
import com.pelvemex.mba.tsoperator.pojo.about_us.AboutUsModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.available_routes.AvailableRoutesModel
import com.pelvemex.mba.tsoperator.pojo.boarding.BoardingStageDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.booking.BookingModel
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancelDataPojo
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel
import com.pelvemex.mba.tsoperator.pojo.change_password.ChangePasswordRequest
import com.pelvemex.mba.tsoperator.pojo.city_list.CityListResponse
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUsCity
import com.pelvemex.mba.tsoperator.pojo.deactivate_account.DeactivateAccountRequest
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deals.DealsModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair.DestinationPairModel
import com.pelvemex.mba.tsoperator.pojo.destination_pair_single.SingleDestinationPair
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.GetTravellers
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.feedback.FeedbackModel
import com.pelvemex.mba.tsoperator.pojo.feedback.feedback_request.FeedbackRequest
import com.pelvemex.mba.tsoperator.pojo.forced_login.ValidateOTPRequest
import com.pelvemex.mba.tsoperator.pojo.forced_login.ValidateOTPResponse
import com.pelvemex.mba.tsoperator.pojo.forced_login.ValidatePhoneNumber
import com.pelvemex.mba.tsoperator.pojo.forced_login.ValidatePhoneNumberModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ResetPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request.ForgotPasswordRequest
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.packageBooking.BuscartourpackagesModel
import com.pelvemex.mba.tsoperator.pojo.packageBooking.PackageBookingSuccess
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.personal_info.PersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeResponse
import com.pelvemex.mba.tsoperator.pojo.privacy_policy.PrivacyPolicyModel
import com.pelvemex.mba.tsoperator.pojo.profile_pic_update.Response.ProfilePicUpdateResponse
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.refer_and_earn.ReferAndEarnModel
import com.pelvemex.mba.tsoperator.pojo.resend_otp_coupon.ResendOtpCoupon
import com.pelvemex.mba.tsoperator.pojo.reset_password.reset_password_request.ResetPasswordRequest
import com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request.RoundTripRequest
import com.pelvemex.mba.tsoperator.pojo.send_otp_to_transfer_smart_mile.request.SendOTPToTransferSmartMileRequest
import com.pelvemex.mba.tsoperator.pojo.send_otp_to_transfer_smart_mile.response.SendOTPToTransferSmartMileResponse
import com.pelvemex.mba.tsoperator.pojo.service_details.ServiceDetails
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.SignupRequest
import com.pelvemex.mba.tsoperator.pojo.smart_miles_point.response.SmartMilesPointResponse
import com.pelvemex.mba.tsoperator.pojo.state_list.StateListResponse
import com.pelvemex.mba.tsoperator.pojo.tax_invoice.TaxInvoiceResponse
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsVirtualPayModel
import com.pelvemex.mba.tsoperator.pojo.update_personal_info.Request.UpdatePersonalInfoRequest
import com.pelvemex.mba.tsoperator.pojo.update_personal_info.Response.UpdatePersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.update_phone_no.Request.UpdatePhoneNoRequest
import com.pelvemex.mba.tsoperator.pojo.update_phone_no.Response.UpdatePhoneNoResponse
import com.pelvemex.mba.tsoperator.pojo.update_rating.UpdateFeedbackRating
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import com.pelvemex.mba.tsoperator.pojo.validate_mobile.ValidateMobileModel
import com.pelvemex.mba.tsoperator.pojo.verify_otp.Request.VerifyOTPRequest
import com.pelvemex.mba.tsoperator.pojo.verify_otp.Response.VerifyOTPResponse
import com.pelvemex.mba.tsoperator.pojo.verify_otp_and_transfer_points.request.VerifyOtpAndTransferPointsRequest
import com.pelvemex.mba.tsoperator.pojo.verify_otp_and_transfer_points.response.VerifyOTPAndTransferPointsResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The operator's backend, relative to APIClient.BASE_URL. Each call's path and parameters are what
 * the backend replacement in stubs/server answers.
 */
interface ApiInterface {

    // Start, home, search and seats
    @GET("angular_meta")
    fun getAngularMeta(
        @Query("platform") platform: String,
        @Query("auth_token") authToken: String?
    ): Call<AngularMetaModel>

    /**
     * The auth_token is nullable; with no signed-in user it is dropped from the query, not sent
     * empty.
     */
    @GET("recent_search")
    fun getRecentSearch(
        @Query("auth_token") authToken: String?
    ): Call<RecentSearchModel>

    /**
     * is_whatsapp is a String, so the caller chooses the exact text sent rather than Retrofit's
     * true or false.
     */
    @GET("chat_config")
    fun getChatConfig(
        @Query("is_whatsapp") isWhatsapp: String
    ): Call<WhatsappConfiguration>

    /**
     * This is a POST with no body. The token, auth token and device id all travel in the query,
     * and a null auth_token is left out. The reply reuses the CancelDataPojo model of the cancel
     * calls.
     */
    @POST("fcm_token")
    fun sendFCMToken(
        @Query("fcm_token") fcmToken: String,
        @Query("auth_token") authToken: String?,
        @Query("device_id") deviceId: String
    ): Call<CancelDataPojo>

    /**
     * The three values are strings and are sent as given; none may be null.
     */
    @GET("destination_pairs")
    fun destinationPair(
        @Query("is_bima") isBima: String,
        @Query("response_format") responseFormat: String,
        @Query("device_id") deviceId: String
    ): Call<DestinationPairModel>

    /**
     * The reply is a top-level JSON array, parsed straight into a mutable list of pairs.
     */
    @GET("single_destination_pairs")
    fun singleDestinationPair(): Call<MutableList<SingleDestinationPair>>

    /**
     * Takes no parameters and sends no auth token.
     */
    @GET("deals")
    fun deals(): Call<DealsModel>

    /**
     * Shares its path with availableRoutesWithToken; the two differ only in that this one sends no
     * auth_token.
     */
    @GET("available_routes")
    fun availableRoutes(
        @Query("origin_id") originId: String,
        @Query("destination_id") destinationId: String,
        @Query("travel_date") travelDate: String
    ): Call<AvailableRoutesModel>

    /**
     * Same search as availableRoutes with a required auth_token added to the query.
     */
    @GET("available_routes")
    fun availableRoutesWithToken(
        @Query("origin_id") originId: String,
        @Query("destination_id") destinationId: String,
        @Query("travel_date") travelDate: String,
        @Query("auth_token") authToken: String
    ): Call<AvailableRoutesModel>

    /**
     * One of three service-detail paths that share these six parameters. All six are non-null, so
     * the caller must supply an auth token string here.
     */
    @GET("service_details")
    fun serviceDetails(
        @Query("reservation_id") reservationId: String,
        @Query("origin_id") originId: String,
        @Query("destination_id") destinationId: String,
        @Query("is_round_trip") isRoundTrip: String,
        @Query("device_id") deviceId: String,
        @Query("auth_token") authToken: String
    ): Call<ServiceDetails>

    /**
     * Same parameters and reply model as serviceDetails, under its own path.
     */
    @GET("service_details_bima")
    fun serviceDetailsBima(
        @Query("reservation_id") reservationId: String,
        @Query("origin_id") originId: String,
        @Query("destination_id") destinationId: String,
        @Query("is_round_trip") isRoundTrip: String,
        @Query("device_id") deviceId: String,
        @Query("auth_token") authToken: String
    ): Call<ServiceDetails>

    /**
     * Takes serviceDetails' parameters plus the chosen boarding_at and drop_off points.
     */
    @GET("service_details_bpdp")
    fun serviceDetailsBPDP(
        @Query("reservation_id") reservationId: String,
        @Query("origin_id") originId: String,
        @Query("destination_id") destinationId: String,
        @Query("is_round_trip") isRoundTrip: String,
        @Query("device_id") deviceId: String,
        @Query("auth_token") authToken: String,
        @Query("boarding_at") boardingAt: String,
        @Query("drop_off") dropOff: String
    ): Call<ServiceDetails>

    /**
     * The reply is a top-level JSON array of policies.
     */
    @GET("cancellation_policies")
    fun cancellationPolicy(): Call<List<CancellationPolicyModel>>


    // Travellers, payment and wallet

    /** Prices the seats with the chosen offers; a refusal comes back as message (+ code). */
    @POST("fare_breakup")
    fun fareBreakup(
        @Query("res_id") resId: String?,
        @Query("origin_id") originId: String?,
        @Query("destination_id") destinationId: String?,
        @Query("boarding_at") boardingAt: String?,
        @Query("drop_off") dropOff: String?,
        @Query("no_of_seats") noOfSeats: String?,
        @Query("native_app_type") nativeAppType: String?,
        @Query("is_mobile_app") isMobileApp: String?,
        @Query("is_round_trip") isRoundTrip: String?,
        @Query("is_bima") isBima: String?,
        @Query("device_id") deviceId: String?,
        @Query("return_res_id") returnResId: String?,
        @Query("auth_token") authToken: String?,
        @Query("is_wallet_booking") isWalletBooking: String?,
        @Query("is_e_phone_booking") isEPhoneBooking: String?,
        @Query("is_cancel_protect") isCancelProtect: Boolean,
        @Body request: FareBreakupRequest
    ): Call<FareBreakupModel>

    /** Books one leg. The reply is the ticket, an error (message, code 443: wallet too low) or what the gateway needs. */
    @POST("book_e_ticket")
    fun bookETicket(
        @Query("res_id") resId: String?,
        @Query("origin_id") originId: String?,
        @Query("destination_id") destinationId: String?,
        @Query("boarding_at") boardingAt: String?,
        @Query("drop_off") dropOff: String?,
        @Query("is_whatsapp_enabled") isWhatsappEnabled: String,
        @Query("no_of_seats") noOfSeats: String?,
        @Query("referral_code") referralCode: String?,
        @Query("pay_gay_type") payGayType: String,
        @Query("native_app_type") nativeAppType: String?,
        @Query("is_e_phone_booking") isEPhoneBooking: String?,
        @Query("is_wallet_booking") isWalletBooking: String?,
        @Query("is_bima") isBima: String?,
        @Query("device_id") deviceId: String?,
        @Query("auth_token") authToken: String,
        @Query("is_promotional_wallet") isPromotionalWallet: String,
        @Query("is_wakeup_on") isWakeupOn: String,
        @Query("v_bank") vBank: String?,
        @Query("is_cancel_protect") isCancelProtect: Boolean,
        @Body request: BookETicketRequest
    ): Call<JsonObject>

    /** Books both legs at once; the reply is read like bookETicket's (round_trip_number for the PNR). */
    @POST("round_trip_ticket")
    fun roundTripTicket(
        @Query("res_id") resId: String?,
        @Query("origin_id") originId: String?,
        @Query("destination_id") destinationId: String?,
        @Query("boarding_at") boardingAt: String?,
        @Query("drop_off") dropOff: String?,
        @Query("is_whatsapp_enabled") isWhatsappEnabled: String,
        @Query("no_of_seats") noOfSeats: String?,
        @Query("referral_code") referralCode: String?,
        @Query("pay_gay_type") payGayType: String,
        @Query("return_res_id") returnResId: String?,
        @Query("return_boarding_at") returnBoardingAt: String?,
        @Query("return_drop_off") returnDropOff: String?,
        @Query("return_no_of_seats") returnNoOfSeats: String?,
        @Query("native_app_type") nativeAppType: String?,
        @Query("is_e_phone_booking") isEPhoneBooking: String?,
        @Query("is_wallet_booking") isWalletBooking: String?,
        @Query("device_id") deviceId: String?,
        @Query("is_bima") isBima: String?,
        @Query("auth_token") authToken: String,
        @Query("is_promotional_wallet") isPromotionalWallet: String,
        @Query("is_wakeup_on") isWakeupOn: String,
        @Query("v_bank") vBank: String?,
        @Query("is_cancel_protect") isCancelProtect: Boolean,
        @Body request: RoundTripRequest
    ): Call<JsonObject>

    /**
     * Only device_id is nullable and is left out when null. is_android is sent as whatever string
     * the caller passes.
     */
    @GET("deal_for_reservation")
    fun dealForReservation(
        @Query("res_id") resId: String,
        @Query("coupon_type") couponType: String,
        @Query("device_id") deviceId: String?,
        @Query("auth_token") authToken: String,
        @Query("is_android") isAndroid: String
    ): Call<DealForReservation>

    /** code 404 + message when no discount applies; else previous_pnr_number and pnr_discount_amount. */
    @GET("previous_pnr")
    fun getPreviousPnr(
        @Query("auth_token") authToken: String,
        @Query("previous_pnr_number") previousPnrNumber: String,
        @Query("res_id") resId: String?,
        @Query("seat_numbers") seatNumbers: String?,
        @Query("phone_number") phoneNumber: String?
    ): Call<JsonObject>

    /** Validates a cash coupon for an email or (when allowed) a phone number. */
    @GET("validate_coupon")
    fun validateCoupon(
        @Query("coupon_code") couponCode: String,
        @Query("email") email: String?,
        @Query("response_format") responseFormat: String,
        @Query("phone_number") phoneNumber: String?
    ): Call<ValidateCouponModel>

    /**
     * Sends the coupon together with the OTP and its key. The reply is a JSON array, parsed into a
     * list.
     */
    @POST("validate_coupon_otp")
    fun validateCouponOtp(
        @Query("coupon_code") couponCode: String,
        @Query("otp") otp: String,
        @Query("key") key: String,
        @Query("device_id") deviceId: String?
    ): Call<List<ValidateCouponOtp>>

    /**
     * The email is required here, unlike validateCoupon where it may be left out. The reply is a
     * JSON array.
     */
    @POST("resend_otp_for_coupon")
    fun resendOtpForCoupon(
        @Query("coupon_code") couponCode: String,
        @Query("email") email: String,
        @Query("device_id") deviceId: String?
    ): Call<List<ResendOtpCoupon>>

    /** Posts the booking reply's fields to the gateway address it named; the answer is the gateway page. */
    @FormUrlEncoded
    @POST
    fun payment(
        @Url url: String,
        @FieldMap(encoded = true) fields: Map<String, String>
    ): Call<String>

    /**
     * Reports a Razorpay payment for a PNR with its status; the reply is read as plain text.
     */
    @POST("razor_pay_success")
    fun razorPaySuccess(
        @Query("pnr_number") pnrNumber: String,
        @Query("razor_pay_id") razorPaySuccessId: String,
        @Query("status") status: String
    ): Call<String>

    /**
     * Takes the same three values as razorPaySuccess under its own path. The id still goes out as
     * razor_pay_id.
     */
    @POST("razor_pay_failure")
    fun razorPayFailure(
        @Query("pnr_number") pnrNumber: String,
        @Query("razor_pay_id") razorPaySuccessId: String,
        @Query("status") status: String
    ): Call<String>

    /**
     * The reply is kept as a raw JsonObject for the caller to read by key.
     */
    @POST("phone_pe_success")
    fun phonePeSuccess(
        @Query("pnr_number") pnrNumber: String,
        @Query("status") status: String
    ): Call<JsonObject>

    /** PhonePe's status check, relative to the PhonePe host setting. */
    @GET("apis/pg-sandbox/pg/v1/status/{merchantId}/{merchantTransactionId}")
    fun getPhonepeTransactionStatus(
        @Header("X-VERIFY") checksum: String,
        @Header("X-MERCHANT-ID") merchantIdHeader: String,
        @Path("merchantId") merchantId: String,
        @Path("merchantTransactionId") merchantTransactionId: String
    ): Call<PhonepeStatus>

    /** Reports a Worldline (TechProcess) checkout result; msg is the Base64 of its "|"-separated reply. */
    @POST("conpay_techprocess3")
    fun conPayTechProcess3Api(
        @Query("txn_id") txnId: String,
        @Query("msg") msg: String,
        @Query("is_android") isAndroid: Boolean
    ): Call<String>

    /**
     * Parsed into the same Wallet model as getAllTransactions, so both calls fill one type.
     */
    @GET("get_customer_balance")
    fun getCustomerBalance(
        @Query("auth_token") authToken: String
    ): Call<Wallet>

    /**
     * Takes only the auth token and is parsed into Wallet, like getCustomerBalance.
     */
    @GET("wallet_transactions")
    fun getAllTransactions(
        @Query("auth_token") authToken: String
    ): Call<Wallet>

    /** Starts a wallet top-up through the gateway option; the reply is read like a booking's. */
    @POST("add_money")
    fun addMoney(
        @Query("auth_token") authToken: String,
        @Query("amount") amount: String,
        @Query("pay_gay_type") payGayType: String
    ): Call<Any>

    /**
     * Declared Call<Any>, so APIClient turns the reply into a Gson JSON tree that the caller
     * casts.
     */
    @POST("phone_pe_web_wallet_success")
    fun phonePeWebWalletSuccess(
        @Query("transaction_id") merchantTransactionId: String,
        @Query("amount") amount: String
    ): Call<Any>

    /**
     * Reports a Razorpay wallet top-up by customer transaction id, amount and payment id. The
     * reply is a JSON tree, as for every Call<Any>.
     */
    @POST("razor_pay_web_wallet_success")
    fun razorPayWebWalletSuccess(
        @Query("customer_transaction_id") customerTransactionId: String,
        @Query("amount") amount: String,
        @Query("razor_pay_id") paymentId: String
    ): Call<Any>

    /**
     * Sends order_id where razorPayWebWalletSuccess sends razor_pay_id; the other two values are
     * the same.
     */
    @POST("razor_pay_web_wallet_failure")
    fun razorPayWebWalletFailure(
        @Query("customer_transaction_id") customerTransactionId: String,
        @Query("amount") amount: String,
        @Query("order_id") orderId: String
    ): Call<Any>

    /**
     * The wallet form of conPayTechProcess3Api, sending customer_transaction_id and amount instead
     * of txn_id. is_android is a Boolean and goes out as true or false.
     */
    @POST("conpay_techprocess3_web_wallet")
    fun conPayTechProcess3WebWalletApi(
        @Query("customer_transaction_id") customerTransactionId: String,
        @Query("amount") amount: String,
        @Query("msg") msg: String,
        @Query("is_android") isAndroid: Boolean
    ): Call<String>

    /** The customer's saved travellers; query is "get_travellers". */
    @GET("{query}")
    fun getTravellers(
        @Path("query") query: String,
        @Query("device_id") deviceId: String,
        @Query("auth_token") authToken: String
    ): Call<GetTravellers>

    /**
     * Takes getStateListApi's query plus is_gst and is parsed into the same StateListResponse.
     */
    @GET("state_list_with_gst")
    fun getStateListWithGST(
        @Query("auth_token") authToken: String,
        @Query("country_code") countryCode: String,
        @Query("is_gst") isGst: Boolean
    ): Call<StateListResponse>

    /** The state and city of a pin code, or of a 15-character GST number. */
    @GET("pin_code_details")
    fun getPinCodeDetails(
        @Query("pin_code") pinCode: String,
        @Query("gst_number") gstNumber: String
    ): Call<PinCodeResponse>

    /** 200 for a new number (an OTP goes out, body.otpKey); another code when it is registered. */
    @POST("validate_mobile_number")
    fun validateMobileNumber(
        @Query("mobile_number") mobileNumber: String
    ): Call<ValidateMobileModel>

    /** Whether a virtual-account booking has been paid (doPrintTickets). */
    @GET("virtual_pay_ticket_status")
    fun virtualPayTicketStatus(
        @Query("pnr_number") pnrNumber: String
    ): Call<TicketDetailsVirtualPayModel>

    // Account, tickets and info
    // Account: login, sign-up, passwords, profile

    @POST("login")
    fun login(
        @Query("platform") platform: String,
        @Body loginRequest: LoginRequest
    ): Call<LoginModel>

    /** status "1" activates, "2" deactivates the account of authTtoken. */
    @POST("activate_deactivate_account")
    fun activateDeactivateAccountApi(
        @Query("device_id") deviceId: String,
        @Body request: DeactivateAccountRequest
    ): Call<LoginModel>

    /** Sends a login OTP to a registered number; body.key goes back with the OTP. */
    @POST("login_with_otp")
    fun loginWithOtp(
        @Query("mobile_number") mobileNumber: String,
        @Query("device_id") deviceId: String
    ): Call<ForgotPasswordModel>

    /**
     * otp is nullable and is dropped from the query when null. key is the value returned by
     * loginWithOtp.
     */
    @POST("confirm_login_with_otp")
    fun confirmLoginWithOtp(
        @Query("platform") platform: String,
        @Query("mobile_number") mobileNumber: String,
        @Query("device_id") deviceId: String,
        @Query("otp") otp: String?,
        @Query("login_from") loginFrom: String,
        @Query("format") format: String,
        @Query("key") key: String
    ): Call<LoginModel>

    /** 200: a new number, an OTP was sent (body.otpKey); 422: the number is registered. */
    @POST("validate_phone_number")
    fun validatePhoneNumber(
        @Body request: ValidatePhoneNumber
    ): Call<ValidatePhoneNumberModel>

    /**
     * Everything travels in the JSON body; nothing goes in the query.
     */
    @POST("validate_otp")
    fun validateOTP(
        @Body request: ValidateOTPRequest
    ): Call<ValidateOTPResponse>

    /**
     * referral_code is non-null, so it is always present in the query.
     */
    @POST("signup")
    fun signup(
        @Query("referral_code") referralCode: String,
        @Body signupRequest: SignupRequest
    ): Call<SignUpModel>

    /**
     * Needs no auth token; only the request body is sent.
     */
    @POST("forgot_password")
    fun forgotPassword(
        @Body request: ForgotPasswordRequest
    ): Call<ForgotPasswordModel>

    /**
     * Also sends no auth token; the body carries everything the reset needs.
     */
    @POST("reset_password")
    fun resetPassword(
        @Body request: ResetPasswordRequest
    ): Call<ResetPasswordModel>

    /**
     * The reply is parsed into LoginModel, the same type login returns.
     */
    @POST("change_password")
    fun changePassword(
        @Query("device_id") deviceId: String,
        @Query("auth_token") authToken: String,
        @Body request: ChangePasswordRequest
    ): Call<LoginModel>

    /**
     * Reads the profile of the auth token's user.
     */
    @GET("personal_info")
    fun getPersonalInfoApi(
        @Query("auth_token") authToken: String
    ): Call<PersonalInfoResponse>

    /**
     * The changed fields go in the body, and the reply has its own model.
     */
    @POST("update_personal_info")
    fun updatePersonalInfoApi(
        @Query("auth_token") authToken: String,
        @Body request: UpdatePersonalInfoRequest
    ): Call<UpdatePersonalInfoResponse>

    /** Sends an OTP to the new number; key goes back with it to verifyOTPApi. */
    @POST("update_phone_number")
    fun updatePhoneNoApi(
        @Query("auth_token") authToken: String,
        @Body request: UpdatePhoneNoRequest
    ): Call<UpdatePhoneNoResponse>

    /**
     * Second step of the phone-number change begun by updatePhoneNoApi.
     */
    @POST("verify_phone_number_otp")
    fun verifyOTPApi(
        @Query("auth_token") authToken: String,
        @Body request: VerifyOTPRequest
    ): Call<VerifyOTPResponse>

    /**
     * The reply type is shared with getStateListWithGST.
     */
    @GET("state_list")
    fun getStateListApi(
        @Query("auth_token") authToken: String,
        @Query("country_code") countryCode: String
    ): Call<StateListResponse>

    /**
     * Cities of one state, picked by state_code within country_code.
     */
    @GET("city_list")
    fun getCityListApi(
        @Query("auth_token") authToken: String,
        @Query("state_code") stateCode: String,
        @Query("country_code") countryCode: String
    ): Call<CityListResponse>

    @Multipart
    @POST("update_profile_pic")
    fun profilePicUpdateApi(
        @Query("auth_token") authToken: String,
        @Part profileImg: MultipartBody.Part
    ): Call<ProfilePicUpdateResponse>

    // Tickets: bookings, ticket look-ups, cancel, update, pre/postpone, rating, invoice

    @GET("bookings")
    fun getBooking(
        @Query("auth_token") authToken: String,
        @Header("Authorization") authorization: String
    ): Call<BookingModel>

    /**
     * Looks a ticket up by number, email and travel date, with no auth token.
     */
    @GET("ticket_details")
    fun ticketDetails(
        @Query("ticket_number") ticketNumber: String,
        @Query("email") email: String,
        @Query("travel_date") travelDate: String
    ): Call<TicketDetailsModel>

    /**
     * Looks the ticket up by PNR and device id and is parsed into TicketDetailsModel, like
     * ticketDetails.
     */
    @GET("check_pre_post_pone_ticket")
    fun checkPrePostPoneTicket(
        @Query("pnr_number") pnrNumber: String,
        @Query("device_id") deviceId: String
    ): Call<TicketDetailsModel>

    /** type "pre_post" pre/postpones the ticket, "open_ticket" makes it an open ticket. */
    @POST("update_pre_post_type")
    fun updatePrePostType(
        @Query("pnr_number") pnrNumber: String,
        @Query("type") type: String,
        @Query("device_id") deviceId: String
    ): Call<TicketDetailsModel>

    /** An array of one-key objects: key = question id, value = question text. */
    @GET("feedback_queries")
    fun feedbackQueries(): Call<JsonArray>

    /**
     * The body is a raw RequestBody, so the caller builds both its content and its media type.
     */
    @POST("update_feedback_ratings")
    fun updateFeedbackRating(
        @Query("pnr_number") pnrNumber: String,
        @Query("device_id") deviceId: String,
        @Body body: RequestBody
    ): Call<UpdateFeedbackRating>

    /**
     * The mobile_number value may be a phone number or an email, as its parameter name says. The
     * query key stays mobile_number either way.
     */
    @GET("tax_invoice")
    fun taxInvoiceApi(
        @Query("auth_token") authToken: String,
        @Query("ticket_number") ticketNumber: String,
        @Query("travel_date") travelDate: String,
        @Query("mobile_number") mobileOrEmail: String
    ): Call<TaxInvoiceResponse>

    /**
     * Quotes the charges for the given seats of a ticket, parsed into CancelDataPojo like the
     * cancel calls.
     */
    @GET("cancellation_charges")
    fun getCancellationChargesDetails(
        @Query("ticket_number") ticketNumber: String,
        @Query("seat_numbers") seatNumbers: String
    ): Call<CancelDataPojo>

    /** refund_mode: 1 coupon, 2 cash credit, 3 wallet. */
    @POST("cancel_ticket")
    fun confirmCancellationTicket(
        @Query("ticket_number") ticketNumber: String,
        @Query("email") email: String,
        @Query("travel_date") travelDate: String,
        @Query("refund_mode") refundMode: String
    ): Call<CancelDataPojo>

    /**
     * Same path and parameters as confirmCancellationTicket, plus auth_token.
     */
    @POST("cancel_ticket")
    fun confirmCancellationTicketForWallet(
        @Query("ticket_number") ticketNumber: String,
        @Query("email") email: String,
        @Query("travel_date") travelDate: String,
        @Query("refund_mode") refundMode: String,
        @Query("auth_token") authToken: String
    ): Call<CancelDataPojo>

    /**
     * Takes cancel_ticket's parameters plus seat_numbers, on its own path.
     */
    @POST("cancel_ticket_partially")
    fun cancelTicketPartially(
        @Query("ticket_number") ticketNumber: String,
        @Query("email") email: String,
        @Query("travel_date") travelDate: String,
        @Query("refund_mode") refundMode: String,
        @Query("seat_numbers") seatNumbers: String
    ): Call<CancelDataPojo>

    /**
     * The partial cancel with auth_token added, the same way confirmCancellationTicketForWallet
     * adds it to the full cancel.
     */
    @POST("cancel_ticket_partially")
    fun cancelTicketPartiallyWallet(
        @Query("ticket_number") ticketNumber: String,
        @Query("email") email: String,
        @Query("travel_date") travelDate: String,
        @Query("refund_mode") refundMode: String,
        @Query("auth_token") authToken: String,
        @Query("seat_numbers") seatNumbers: String
    ): Call<CancelDataPojo>

    /** boardingListData: a header row, then [stage name, stage id, time] per stage. */
    @GET("get_boarding_stages.json")
    fun getBoardingPoints(
        @Query("reservation_id") reservationId: String,
        @Query("city_id") cityId: String
    ): Call<BoardingStageDetail>

    /**
     * Changes a ticket's phone number and boarding stage; the reply reuses BoardingStageDetail.
     */
    @POST("update_ticket_details")
    fun updateTicketDetails(
        @Query("ticket_number") ticketNumber: String,
        @Query("phone_number") phoneNumber: String,
        @Query("stage_id") stageId: String,
        @Query("country_code") countryCode: String
    ): Call<BoardingStageDetail>

    // Info: feedback, about, privacy, contact, refer and earn, smart miles, phone booking, packages

    @POST("feedback")
    fun writeFeedback(
        @Body request: FeedbackRequest
    ): Call<FeedbackModel?>

    @GET("about_us")
    fun aboutUs(): Call<AboutUsModel>

    @GET("privacy_policy")
    fun privacyPolicy(): Call<PrivacyPolicyModel>

    /**
     * The reply is a top-level JSON array.
     */
    @GET("contact_us")
    fun contactUs(): Call<List<ContactUs>>

    /**
     * Also an array reply, parsed into ContactUsCity items.
     */
    @GET("contact_us_by_city")
    fun contactUsSortWithCity(): Call<List<ContactUsCity>>

    @GET("refer_and_earn")
    fun referAndEarnApi(
        @Query("auth_token") authToken: String
    ): Call<ReferAndEarnModel>

    /**
     * page is an Int, sent as decimal text, so each call fetches one page.
     */
    @GET("smart_miles")
    fun getSmartMilesPointApi(
        @Query("auth_token") authToken: String,
        @Query("page") page: Int
    ): Call<SmartMilesPointResponse>

    /**
     * First step of a points transfer; verifyOTPAndTransferPointsApi completes it.
     */
    @POST("send_otp_to_transfer_smart_miles")
    fun sendOTPToTransferSmartMileApi(
        @Query("auth_token") authToken: String,
        @Body request: SendOTPToTransferSmartMileRequest
    ): Call<SendOTPToTransferSmartMileResponse>

    /**
     * Completes the transfer begun by sendOTPToTransferSmartMileApi.
     */
    @POST("verify_otp_and_transfer_points")
    fun verifyOTPAndTransferPointsApi(
        @Query("auth_token") authToken: String,
        @Body request: VerifyOtpAndTransferPointsRequest
    ): Call<VerifyOTPAndTransferPointsResponse>

    /**
     * Pays a held phone booking: from the wallet, or online through the gateway option. The reply
     * is the ticket (ticket_number...) or what the gateway needs (pay_gay_url, order_id...).
     */
    @POST("confirm_phone_booking")
    fun confirmPhoneBooking(
        @Query("ticket_number") ticketNumber: String,
        @Query("is_wallet_booking") isWalletBooking: String,
        @Query("auth_token") authToken: String?,
        @Query("native_app_type") nativeAppType: String,
        @Query("pay_gay_type") payGayType: String,
        @Query("is_cancel_protect") isCancelProtect: Boolean
    ): Call<JsonObject>

    /** package_type: 1 bus hire, 2 car hire, 4 package. */
    @POST("package_booking")
    fun package_booking(
        @Query("auth_token") authToken: String,
        @Body body: RequestBody
    ): Call<PackageBookingSuccess>

    /**
     * Takes only the auth token.
     */
    @GET("package_form_verification")
    fun getpackageFormVerification(
        @Query("auth_token") authToken: String
    ): Call<BuscartourpackagesModel>
}
