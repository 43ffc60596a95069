package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

private val dmy = DateTimeFormatter.ofPattern("dd/MM/yyyy")

/**
 * Routes of the booking screens (see BackendServer.kt), with data/booking.json (`offers`,
 * `cashCoupons`, `privilegeCards`, `gateways`): the offers open to a reservation; fare breakups of
 * the seats of routes.json's `services` (RoutesRoutes.kt helpers) re-priced for an offer or
 * promotion coupon, smart miles, a previous PNR, a privilege card, cash coupons (checked with an OTP
 * when the operator sets isCouponValidateWithOtp) and cancel protection, with GST; bookings, one way
 * or round trip, that take the seats and add the tickets to `tickets`, paid from the wallet, held as
 * a phone booking, or pending until the chosen gateway reports; a test HTML gateway page that never pays; virtual
 * account (bank transfer) payments, confirmed when the bank reports the transfer
 * (POST virtual_account_transfer); and paying a held phone booking.
 */
fun BackendServer.bookingRoutes() {
    route("GET", "deal_for_reservation") { call ->
        val service = serviceByReservationId(call.param("res_id")) ?: return@route mapOf("code" to 404, "message" to "No such service")
        val offers = section("offers")
        val today = LocalDate.now()
        val promos = offers.rows("promotionCoupons").map { p ->
            forApp(p).asJsonObject.apply {
                addProperty("startDate", today.plusDays(p.num("_fromDays").toLong()).toString())
                addProperty("endDate", today.plusDays(p.num("_toDays").toLong()).toString())
            }
        }
        val customer = customerByToken(call.param("auth_token"))
        val points = if (data.getAsJsonObject("operator")?.str("isAllowSmartMiles") == "true" && customer != null)
            min(customer.num("smartMiles"), offers.getAsJsonObject("smartMiles").num("maxPoints")).toInt() else 0
        val details = mapOf("offerCoupon" to offers.rows("offerCoupons").map { forApp(it) }, "promotionCoupons" to promos,
            "smartMiles" to if (points > 0) listOf(mapOf("usedPoints" to points)) else emptyList())
        mapOf("resIdDetails" to listOf(mapOf("resId" to call.param("res_id")?.toLongOrNull(), "details" to details)),
            "eTicketDiscount" to null)
    }

    route("POST", "fare_breakup") { call ->
        val body = call.obj()
        val roundTrip = call.param("is_round_trip") == "true"
        val legs = mutableListOf(Leg(call.param("res_id"), body.strings("seatNumbers"), call.param("boarding_at"), call.param("drop_off")))
        if (roundTrip) legs += Leg(call.param("return_res_id"), body.strings("returnSeatNumbers"), body.str("returnBoardingAt"), body.str("returnDropoff"))
        val customer = customerByToken(call.param("auth_token"))
        val pnr = body.getAsJsonObject("previousPnrDetails")
        val ask = Ask(body.str("offerCoupon"), body.getAsJsonObject("promoCoupon")?.str("couponCode"),
            body.getAsJsonObject("promoCoupon")?.str("idProofDetails"), body.str("useSmartMiles") == "true",
            body.str("privCardNumber"), pnr?.str("previousPnr"), pnr?.str("phoneNumber"),
            body.rows("couponDetails").map { it.str("couponCode").orEmpty() to it.str("email").orEmpty() },
            roundTrip, call.param("is_cancel_protect") == "true", call.param("is_e_phone_booking") == "true",
            call.param("is_wallet_booking") == "true" && call.param("is_e_phone_booking") != "true")
        refusing {
            val p = price(customer, legs, ask)
            mapOf("code" to 200, "paybleAmount" to max(0.0, p.payable),
                "fareBreakUpHash" to mapOf("paybleAmount" to p.payable, "netPaybleAmountPhonebooking" to if (ask.phone) max(0.0, p.payable) else null),
                "netPaybleAmountPhonebooking" to if (ask.phone) max(0.0, p.payable) else null,
                "ticketFare" to p.base, "serviceTaxAmount" to p.gst, "ebookingDiscount" to 0.0, "cashCoupon" to p.cash,
                "offerDiscount" to p.offer, "previousPnrDiscount" to p.pnr, "smartMilesDisc" to p.miles,
                "privilegeCardDiscount" to p.card, "transactionCharges" to 0.0, "ccCharges" to 0.0,
                "usablePromotionalBalance" to 0.0, "prePostBalance" to 0.0,
                "walletBalance" to if (ask.wallet) customer?.num("walletBalance") ?: 0.0 else 0.0, "cancelProtectCharge" to p.protect)
        }
    }

    route("GET", "previous_pnr") { call ->
        refusing(404) {
            val resId = call.param("res_id")
            val seats = call.param("seat_numbers").orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
            val base = seats.sumOf { seatFare(resId, it) ?: 0.0 }
            val number = call.param("previous_pnr_number").orEmpty().trim()
            mapOf("code" to 200, "previous_pnr_number" to number,
                "pnr_discount_amount" to pnrDiscount(number, call.param("phone_number"), if (seats.isEmpty()) null else base))
        }
    }

    route("GET", "validate_coupon") { call ->
        val code = call.param("coupon_code").orEmpty().trim()
        val who = call.param("email") ?: call.param("phone_number") ?: ""
        refusing {
            val coupon = cashCoupon(code, who)
            if (data.getAsJsonObject("operator")?.str("isCouponValidateWithOtp") != "true") {
                mapOf("code" to 200, "message" to "Coupon $code applied",
                    "result" to listOf(mapOf("code" to 200, "couponAmount" to coupon.num("couponAmount"), "message" to "Coupon applied")))
            } else {
                val otp = JsonObject().apply {
                    addProperty("key", "CPN" + Random.nextLong(100000000, 999999999)); addProperty("couponCode", coupon.str("couponCode"))
                    addProperty("otp", Random.nextInt(100000, 999999).toString()); addProperty("verified", false)
                }
                array("couponOtps").add(otp)
                val mobile = coupon.str("mobile").orEmpty().let { it.take(2) + "XXXXX" + it.takeLast(3) }
                mapOf("code" to 200, "message" to "An OTP has been sent to $mobile",
                    "result" to listOf(mapOf("code" to 202, "mobile" to mobile, "key" to otp.str("key"), "message" to "Enter the OTP")))
            }
        }
    }

    route("POST", "validate_coupon_otp") { call ->
        val entry = rowsOf("couponOtps").lastOrNull { it.str("key") == call.param("key") && it.str("couponCode").equals(call.param("coupon_code"), true) }
        val coupon = rowsOf("cashCoupons").firstOrNull { it.str("couponCode") == entry?.str("couponCode") }
        when {
            entry == null || coupon == null -> listOf(mapOf("code" to 404, "message" to "Please validate the coupon again"))
            entry.str("otp") != call.param("otp")?.trim() -> listOf(mapOf("code" to 422, "message" to "Invalid OTP"))
            else -> {
                entry.addProperty("verified", true)
                listOf(mapOf("code" to 200, "couponAmount" to coupon.num("couponAmount"), "message" to "Coupon applied"))
            }
        }
    }

    route("POST", "resend_otp_for_coupon") { call ->
        val entry = rowsOf("couponOtps").lastOrNull { it.str("couponCode").equals(call.param("coupon_code"), true) && it["verified"]?.asBoolean != true }
        if (entry == null) listOf(mapOf("code" to 404, "message" to "Please validate the coupon again"))
        else {
            entry.addProperty("otp", Random.nextInt(100000, 999999).toString())
            listOf(mapOf("code" to 200, "message" to "A new OTP has been sent"))
        }
    }

    route("POST", "book_e_ticket") { call -> refusing { book(call, false) } }
    route("POST", "round_trip_ticket") { call -> refusing { book(call, true) } }

    route("POST", "confirm_phone_booking") { call ->
        refusing {
            val ticket = tickets().firstOrNull { it.str("ticketNumber") == call.param("ticket_number") && it.str("_status") == "phone_booking" }
                ?: refuse(404, "No phone booking ${call.param("ticket_number")} waiting for payment")
            val protect = if (call.param("is_cancel_protect") == "true" && operatorFlag("isCancelProtect"))
                round(ticket.num("ticketFare") * operatorNum("cancelProtectPercentage") / 100) else 0.0
            val due = round(ticket.num("ticketFare") + protect)
            ticket.addProperty("_amountDue", due)
            ticket.addProperty("_protect", protect)
            if (call.param("is_wallet_booking") == "true") {
                val customer = customerByToken(call.param("auth_token")) ?: refuse(401, "Please login to pay from the wallet")
                if (customer.num("walletBalance") < due) refuse(443, walletShort(customer, due))
                recordWalletTransaction(customer, false, "Booking", due, "Phone booking ${ticket.str("ticketNumber")} ${ticket.str("origin")} - ${ticket.str("destination")}")
                settle(ticket, true)
                ticketReply(ticket)
            } else gatewayReply(ticket, gatewayName(call.param("pay_gay_type"), null), null, due)
        }
    }

    // The test gateway (the HTML form the app posts) stands in for a payment service, so it never pays: its Cancel
    // loads the failure address the app watches; a virtual account's page links to the transfer details.
    route("POST", "payment") { call ->
        val ticket = payable(call.param("pnr_number"))
            ?: return@route Reply(404, page("This payment link is no longer valid."), "text/html")
        val pnr = ticket.str("ticketNumber")
        val pay = if (ticket.str("_gateway") != "virtual") "<p>This test gateway takes no payment.</p>" else "<a id='pay' href='" +
            "${url}virtual_pay_vurl?pnr_number=$pnr&amount=${money(ticket.num("_amountDue"))}&voucherId=${ticket.str("_voucherId")}&BankCode=${ticket.str("_bank")}'>Pay</a> "
        Reply(200, page("<h3>Sahyadri test gateway</h3><p>Pay ₹${money(ticket.num("_amountDue"))} for ticket $pnr</p>" +
            "$pay<a id='cancel' href='${url}ticket_failure?pnr=$pnr&status=1'>Cancel</a>"), "text/html")
    }

    route("GET", "payment_result") { call ->
        val ticket = payable(call.param("pnr_number")) ?: return@route Reply(404, page("This payment link is no longer valid."), "text/html")
        settle(ticket, call.param("status") == "0")
        Reply(200, page("Ticket ${ticket.str("ticketNumber")}: ${ticket.str("ticketStatus")}"), "text/html")
    }

    route("GET", "ticket_failure") { call ->
        payable(call.param("pnr"))?.let { settle(it, false) }
        Reply(200, page("Payment failed. Your seats are released."), "text/html")
    }

    route("GET", "virtual_pay_vurl") { call ->
        val ticket = payable(call.param("pnr_number")) ?: return@route Reply(404, page("This payment link is no longer valid."), "text/html")
        Reply(200, page("Transfer ₹${money(ticket.num("_amountDue"))} to virtual account ${ticket.str("_voucherId")} (${ticket.str("_bank")}) within 40 minutes."), "text/html")
    }

    // What the bank reports when money reaches a virtual account.
    route("POST", "virtual_account_transfer") { call ->
        val ticket = tickets().firstOrNull { it.str("_voucherId") == call.param("voucherId") && it.str("_status") == "pending" }
            ?: return@route mapOf("code" to 404, "message" to "No booking waits on account ${call.param("voucherId")}")
        if ((call.param("amount")?.toDoubleOrNull() ?: 0.0) + 0.005 < ticket.num("_amountDue"))
            return@route mapOf("code" to 422, "message" to "The transfer is less than ₹${money(ticket.num("_amountDue"))}")
        settle(ticket, true)
        mapOf("code" to 200, "message" to "Ticket ${ticket.str("ticketNumber")} is confirmed")
    }

    route("GET", "virtual_pay_ticket_status") { call ->
        val ticket = tickets().firstOrNull { it.str("ticketNumber") == call.param("pnr_number") }
        mapOf("doPrintTickets" to (ticket?.str("_status") == "booked"), "ticketNumber" to ticket?.str("ticketNumber"),
            "ticketEmail" to ticket?.rows("passengerDetails")?.firstOrNull()?.str("email"))
    }

    route("POST", "razor_pay_success") { call ->
        text(payable(call.param("pnr_number"))?.let { settle(it, call.param("status") == "true" && !call.param("razor_pay_id").isNullOrBlank()) })
    }
    route("POST", "razor_pay_failure") { call -> text(payable(call.param("pnr_number"))?.let { settle(it, false) }) }

    // PhonePe reports a payment here (its callback_url), and the app again after the status check.
    route("POST", "phone_pe_success") { call ->
        val ticket = tickets().firstOrNull { it.str("ticketNumber") == call.param("pnr_number") }
            ?: return@route mapOf("code" to 404, "message" to "No booking ${call.param("pnr_number")}")
        if (payable(ticket.str("ticketNumber")) != null) settle(ticket, call.param("status") == "true")
        mapOf("code" to 200, "ticket_status" to ticket.str("ticketStatus"))
    }

    // PhonePe's status check (its host is the backend setting here), for a booking or a wallet top-up. PhonePe
    // takes no payment here, so one not reported paid has failed, and the backend hears so (seats are released).
    route("GET", "apis/pg-sandbox/pg/v1/status/{merchantId}/{merchantTransactionId}") { call ->
        val id = call.param("merchantTransactionId")
        // The merchantId segment of the path is never read, and no X-VERIFY or X-MERCHANT-ID
        // header is checked, so any merchant id and any unsigned request get an answer. PhonePe's
        // status API refuses a request whose checksum header is missing or wrong.
        val ticket = tickets().firstOrNull { it.str("ticketNumber") == id && it.str("_gateway") == "phonepe" }
        val topUp = rowsOf("walletTopups").firstOrNull { it.str("id") == id && it.str("gateway").orEmpty().contains("phonepe", true) }
        if (ticket != null && payable(id) != null) settle(ticket, false)
        if (topUp?.str("status") == "pending") topUp.addProperty("status", "failed")
        when {
            // Only code and message come back, without the success flag and data object that
            // PhonePe's status reply carries. PAYMENT_PENDING, which PhonePe returns while a
            // payment is still in progress, never comes back from this route.
            ticket?.str("_status") == "booked" || topUp?.str("status") == "paid" -> mapOf("code" to "PAYMENT_SUCCESS", "message" to "Payment successful")
            ticket != null || topUp != null -> mapOf("code" to "PAYMENT_ERROR", "message" to "Payment failed; nothing was paid")
            else -> mapOf("code" to "TRANSACTION_NOT_FOUND", "message" to "No transaction $id")
        }
    }

    // Worldline's reply as the app forwards it: Base64 of "status|text|description|txnId|...".
    route("POST", "conpay_techprocess3") { call ->
        val msg = String(Base64.getMimeDecoder().decode(call.param("msg").orEmpty())).split("|")
        // Only status 0300, Worldline's success code, counts as paid. Every other status fails the
        // booking at once, including those Worldline uses for a payment that is still awaited.
        text(payable(msg.getOrNull(3) ?: call.param("txn_id"))?.let { settle(it, msg[0] == "0300") })
    }
}

private class Leg(val resId: String?, val seats: List<String>, val boardingAt: String?, val dropOff: String?)

private class Ask(val offer: String?, val promo: String?, val idProof: String?, val miles: Boolean, val card: String?,
                  val pnr: String?, val pnrPhone: String?, val cash: List<Pair<String, String>>, val roundTrip: Boolean,
                  val protect: Boolean, val phone: Boolean, val wallet: Boolean)

private class Price(val base: Double, val legBase: List<Double>, val offer: Double, val pnr: Double, val miles: Double,
                    val card: Double, val gst: Double, val protect: Double, val cash: Double, val cashCoupons: List<JsonObject>) {
    val net get() = round(max(0.0, base - offer - pnr - miles - card))
    val payable get() = round(net + gst + protect - cash)
}

private class Refusal(val code: Int, message: String) : Exception(message)

private fun refuse(code: Int, message: String): Nothing = throw Refusal(code, message)

private fun refusing(code: Int? = null, answer: () -> Any?): Any? =
    try { answer() } catch (r: Refusal) { mapOf("code" to (code ?: r.code), "message" to r.message) }

/** The price of the seats of every leg with the offers asked for; a refusal names what can't apply. */
private fun BackendServer.price(customer: JsonObject?, legs: List<Leg>, ask: Ask): Price {
    val offers = section("offers")
    val legBase = legs.map { leg ->
        serviceByReservationId(leg.resId) ?: refuse(412, "This bus is no longer available")
        if (leg.seats.isEmpty()) refuse(412, "Please choose your seats")
        val byPoints = operatorFlag("allowBpDpFare")
        leg.seats.sumOf { seatFare(leg.resId, it, leg.boardingAt.takeIf { byPoints }, leg.dropOff.takeIf { byPoints }) ?: refuse(412, "There is no seat $it") }
    }
    val base = round(legBase.sum())
    fun cut(c: JsonObject) = round(if (c.has("_flat")) min(base, c.num("_flat")) else min(base * c.num("_percent") / 100, c.num("_maxDiscount")))
    var offer = 0.0
    if (!ask.offer.isNullOrBlank()) {
        val c = offers.rows("offerCoupons").firstOrNull { it.str("couponCode").equals(ask.offer.trim(), true) } ?: refuse(422, "Invalid offer coupon ${ask.offer}")
        if (c["isRoundTrip"].asBoolean != ask.roundTrip)
            refuse(422, "This offer coupon is not applicable for ${if (ask.roundTrip) "round trip" else "one way trip"}")
        offer += cut(c)
    }
    if (!ask.promo.isNullOrBlank()) offer += cut(promotion(ask, legs))
    val pnr = if (ask.pnr.isNullOrBlank()) 0.0 else pnrDiscount(ask.pnr.trim(), ask.pnrPhone, base)
    val miles = if (!ask.miles) 0.0 else {
        customer ?: refuse(401, "Please login to redeem smart miles")
        val rule = offers.getAsJsonObject("smartMiles")
        val points = min(customer.num("smartMiles"), rule.num("maxPoints"))
        if (points <= 0) refuse(422, "You have no smart miles to redeem")
        round(min(points * rule.num("rupeesPerPoint"), base))
    }
    val card = if (ask.card.isNullOrBlank()) 0.0 else {
        val c = rowsOf("privilegeCards").firstOrNull { it.str("cardNumber") == ask.card.trim() } ?: refuse(422, "Invalid privilege card number")
        if (c.str("validTill")!! < LocalDate.now().toString()) refuse(422, "This privilege card has expired")
        round(base * c.num("percent") / 100)
    }
    val net = max(0.0, base - offer - pnr - miles - card)
    val gst = round(net * offers.num("gstPercent") / 100)
    val protect = if (ask.protect && !ask.phone && operatorFlag("isCancelProtect")) round(base * operatorNum("cancelProtectPercentage") / 100) else 0.0
    val coupons = ask.cash.map { (code, who) -> cashCoupon(code, who, checkOtp = true) }
    return Price(base, legBase, offer, pnr, miles, card, gst, protect, round(coupons.sumOf { it.num("couponAmount") }), coupons)
}

private fun BackendServer.promotion(ask: Ask, legs: List<Leg>): JsonObject {
    val code = ask.promo!!.trim()
    val p = section("offers").rows("promotionCoupons").firstOrNull { it.str("couponCode").equals(code, true) } ?: refuse(422, "Invalid promotion coupon $code")
    val today = LocalDate.now()
    val day = if (p.str("dateType")!!.contains("issue", true)) today else travelDateOf(legs[0].resId) ?: today
    val routes = p.str("routes").orEmpty().split(",")
    when {
        !p.str("discountApplicableOn")!!.contains("mobile app", true) -> refuse(422, "$code can be used on the website only")
        legs.any { serviceByReservationId(it.resId)!!["reservationId"].asString !in routes } -> refuse(422, "$code is not valid on this bus")
        day < today.plusDays(p.num("_fromDays").toLong()) || day > today.plusDays(p.num("_toDays").toLong()) ||
            p.getAsJsonArray("skipDates").any { it.asString == day.toString() } -> refuse(422, "$code is not valid on $day")
        p["isRoundTrip"].asBoolean && !ask.roundTrip && !p["isAllTrip"].asBoolean -> refuse(422, "$code is for round trips only")
        p["_needsIdProof"].asBoolean && ask.idProof.isNullOrBlank() -> refuse(422, "Please enter your ID proof number to use $code")
        p["excludeWallet"].asBoolean && ask.wallet -> refuse(422, "$code can't be used with wallet payment")
    }
    return p
}

/** The discount for quoting an earlier confirmed ticket (once per ticket); base null: the most it can be. */
private fun BackendServer.pnrDiscount(number: String, phone: String?, base: Double?): Double {
    val rule = section("offers").getAsJsonObject("previousPnr")
    val t = tickets().firstOrNull { it.str("ticketNumber").equals(number, true) } ?: refuse(422, "No ticket with PNR $number")
    val mobiles = t.rows("passengerDetails").mapNotNull { it.str("mobile") }
    val status = t.str("ticketStatus").orEmpty()
    when {
        !phone.isNullOrBlank() && phone.trim() !in mobiles -> refuse(422, "PNR $number was not booked with $phone")
        listOf("cancel", "pending", "fail", "phone").any { status.contains(it, true) } -> refuse(422, "PNR $number is $status")
        t["_pnrDiscountUsed"]?.asBoolean == true -> refuse(422, "PNR $number has already earned a discount")
    }
    return round(if (base == null) rule.num("maxDiscount") else min(base * rule.num("percent") / 100, rule.num("maxDiscount")))
}

/** A cash coupon issued to the email or mobile given, unused (and OTP-verified when asked and set). */
private fun BackendServer.cashCoupon(code: String, who: String, checkOtp: Boolean = false): JsonObject {
    val c = rowsOf("cashCoupons").firstOrNull { it.str("couponCode").equals(code.trim(), true) } ?: refuse(404, "Invalid coupon code $code")
    when {
        c["used"].asBoolean -> refuse(422, "Coupon ${c.str("couponCode")} has already been used")
        !who.trim().equals(c.str("email"), true) && who.trim() != c.str("mobile") -> refuse(422, "Coupon ${c.str("couponCode")} is not issued to $who")
        checkOtp && operatorFlag("isCouponValidateWithOtp") &&
            rowsOf("couponOtps").none { it.str("couponCode") == c.str("couponCode") && it["verified"].asBoolean } ->
            refuse(422, "Please verify coupon ${c.str("couponCode")} with its OTP")
    }
    return c
}

/** Books the seats: takes them, prices them, then pays from the wallet, holds a phone booking or waits for the gateway. */
private fun BackendServer.book(call: Call, roundTrip: Boolean): Any? {
    val body = call.obj()
    val customer = customerByToken(call.param("auth_token"))
    val seats = body.rows("seatDetails")
    val onward = seats.filter { !roundTrip || it["isRoundTripSeat"]?.asBoolean != true }
    val legs = mutableListOf(Leg(call.param("res_id"), onward.map { it.str("seatNumber")!! }, call.param("boarding_at"), call.param("drop_off")))
    if (roundTrip) legs += Leg(call.param("return_res_id"), (seats - onward.toSet()).map { it.str("seatNumber")!! },
        call.param("return_boarding_at"), call.param("return_drop_off"))
    val phone = call.param("is_e_phone_booking") == "true"
    val wallet = call.param("is_wallet_booking") == "true" && !phone
    val contact = body.getAsJsonObject("contactDetail") ?: JsonObject()
    val cash = (body.rows("cashCouponDetails") + body.rows("couponDetails"))
        .map { it.str("couponCode").orEmpty() to (it.str("email") ?: it.str("phoneNumber")).orEmpty() }
    val ask = Ask(body.rows("offerCouponDetails").firstOrNull()?.str("couponCode"),
        body.getAsJsonObject("promotionCouponDetail")?.str("coupon_code"), body.getAsJsonObject("promotionCouponDetail")?.str("idProofDetails"),
        body.rows("smartMilesDetails").isNotEmpty(), body.getAsJsonObject("privilegeCardDetails")?.str("cardNumber"),
        body.getAsJsonObject("previousPnrDetail")?.str("pnrNumber"), null, cash, roundTrip, call.param("is_cancel_protect") == "true", phone, wallet)
    if (phone && !operatorFlag("isPhoneBookingAllowed")) refuse(422, "Phone booking is not available")
    if (wallet && customer == null) refuse(401, "Please login to pay from the wallet")
    val price = price(customer, legs, ask)
    if (wallet && customer!!.num("walletBalance") < price.payable) refuse(443, walletShort(customer, price.payable))
    val gateway = if (!wallet && !phone && price.payable > 0) gatewayName(call.param("pay_gay_type"), call.param("v_bank")) else ""
    val taken = mutableListOf<Leg>()
    for (leg in legs) {
        if (!markSeatsBooked(leg.resId, leg.seats)) {
            taken.forEach { releaseSeats(it.resId, it.seats) }
            refuse(409, "Seat ${leg.seats.joinToString(", ")} is no longer available")
        }
        taken += leg
    }
    val legTickets = legs.mapIndexed { i, leg ->
        val share = if (price.base == 0.0) 0.0 else price.legBase[i] / price.base
        newTicket(leg, seats.filter { it.str("seatNumber") in leg.seats && (i == 0) == (it in onward) }, contact, customer,
            round(max(0.0, price.payable - price.protect) * share), round(price.gst * share), round(price.protect * share), phone, wallet)
    }
    val ticket = if (!roundTrip) legTickets[0] else roundTripTicket(legTickets)
    ticket.addProperty("_amountDue", max(0.0, price.payable))
    ticket.add("_cashCoupons", JsonArray().apply { price.cashCoupons.forEach { add(it.str("couponCode")) } })
    ticket.addProperty("_pnr", ask.pnr?.takeIf { price.pnr > 0 })
    ticket.addProperty("_miles", if (price.miles > 0) min(customer!!.num("smartMiles"), section("offers").getAsJsonObject("smartMiles").num("maxPoints")) else 0.0)
    claim(ticket, true)
    return when {
        price.payable <= 0 -> {
            settle(ticket, true)
            if (roundTrip) mapOf("Order_Id" to ticket.str("ticketNumber"), "amount" to 0.0) else mapOf("pnr_number" to ticket.str("ticketNumber"), "amount" to 0.0)
        }
        wallet -> {
            recordWalletTransaction(customer!!, false, "Booking", price.payable, "Ticket ${ticket.str("ticketNumber")} ${ticket.str("origin")} - ${ticket.str("destination")}")
            settle(ticket, true)
            ticketReply(ticket)
        }
        phone -> ticketReply(ticket)
        else -> gatewayReply(ticket, gateway, call.param("v_bank"), price.payable)
    }
}

private fun BackendServer.newTicket(leg: Leg, seats: List<JsonObject>, contact: JsonObject, customer: JsonObject?,
                                    fare: Double, gst: Double, protect: Double, phone: Boolean, wallet: Boolean): JsonObject {
    val service = serviceByReservationId(leg.resId)!!
    val date = travelDateOf(leg.resId)!!
    val boarding = stageOf(leg.resId, leg.boardingAt) ?: service.rows("stages").first { it["type"].asInt == 0 }
    val dropping = stageOf(leg.resId, leg.dropOff) ?: service.rows("stages").last { it["type"].asInt == 1 }
    fun point(stage: JsonObject, timeKey: String) = JsonObject().apply {
        addProperty(timeKey, stage.str("time")); add("address", stage["name"])
        listOf("landmark", "latitude", "longitude").forEach { add(it, stage[it]) }
    }
    val legBase = leg.seats.sumOf { seatFare(leg.resId, it) ?: 0.0 }
    return JsonObject().apply {
        val pnr = nextNumber("SY")
        addProperty("ticketNumber", pnr); addProperty("pnrNumber", pnr)
        addProperty("ticketStatus", if (phone) "Phone Booking" else "Pending")
        addProperty("travelDate", date.format(dmy))
        addProperty("arrDate", date.plusDays(dropping["dayOffset"]?.asLong ?: 0).format(dmy))
        addProperty("arrTime", dropping.str("time"))
        listOf("origin", "destination", "busType").forEach { add(it, service[it]) }
        add("originId", service["originId"]); addProperty("reservationId", leg.resId!!.toLong())
        add("serviceNumber", service["number"])
        addProperty("seatNumbers", leg.seats.joinToString(",")); addProperty("noOfSeats", leg.seats.size)
        addProperty("ticketFare", fare); addProperty("totalFare", round(fare + protect)); addProperty("serviceTaxAmount", money(gst))
        addProperty("isEPhoneBooking", phone); addProperty("walletBooking", wallet); addProperty("isCouponUsed", false)
        addProperty("sharingPdfLink", "")
        add("boardingDetails", point(boarding, "depTime")); add("dropOffDetails", point(dropping, "arrTime"))
        add("passengerDetails", JsonArray().apply {
            seats.forEach { s ->
                add(JsonObject().apply {
                    listOf("name", "age", "sex", "seatNumber").forEach { add(it, s[it]) }
                    addProperty("email", contact.str("email").orEmpty()); addProperty("mobile", contact.str("mobileNumber").orEmpty())
                    addProperty("ticketStatus", if (phone) "Phone Booking" else "Pending"); addProperty("isCancelled", false)
                    addProperty("_fare", round(fare * (seatFare(leg.resId, s.str("seatNumber")!!) ?: 0.0) / legBase))
                })
            }
        })
        addProperty("_token", customer?.str("authenticationToken"))
        addProperty("_status", if (phone) "phone_booking" else "pending")
        addProperty("_protect", protect)
        array("tickets").add(this)
    }
}

/** The entry of a round trip under its own number, holding both legs (the legs stay tickets of their own). */
private fun BackendServer.roundTripTicket(legs: List<JsonObject>): JsonObject {
    fun leg(t: JsonObject) = JsonObject().apply {
        listOf("ticketNumber", "ticketStatus", "travelDate", "origin", "destination", "serviceNumber", "busType", "arrTime",
            "totalFare", "isEPhoneBooking", "sharingPdfLink", "boardingDetails", "dropOffDetails", "passengerDetails").forEach { add(it, t[it]) }
    }
    return legs[0].deepCopy().apply {
        val number = nextNumber("RT")
        addProperty("ticketNumber", number); addProperty("pnrNumber", number)
        addProperty("ticketFare", round(legs.sumOf { it.num("ticketFare") })); addProperty("totalFare", round(legs.sumOf { it.num("totalFare") }))
        addProperty("serviceTaxAmount", money(legs.sumOf { it.str("serviceTaxAmount")!!.toDouble() }))
        add("passengerDetails", JsonArray().apply { legs.forEach { l -> l.getAsJsonArray("passengerDetails").forEach { add(it) } } })
        add("onwardJourney", leg(legs[0])); add("returnJourney", leg(legs[1]))
        add("_legs", JsonArray().apply { legs.forEach { add(it.str("ticketNumber")) } })
        array("tickets").add(this)
    }
}

/** What the app needs to pay online through the gateway option chosen (by name in the operator's paymentTypes). */
private fun BackendServer.gatewayReply(ticket: JsonObject, name: String, vBank: String?, amount: Double): Map<String, Any?> {
    val pnr = ticket.str("ticketNumber")!!
    val passenger = ticket.rows("passengerDetails").first()
    val email = passenger.str("email"); val mobile = passenger.str("mobile")
    val gateways = section("gateways")
    ticket.addProperty("_amountDue", amount)
    return when {
        name.contains("razorpay", true) -> mapOf("order_id" to "order_$pnr", "merchant_id" to gateways.str("merchant_id"), "pnr_number" to pnr,
            "is_razorpay_payment" to "true", "amount" to money(amount), "email_id" to email, "phone_no" to mobile).also { ticket.addProperty("_gateway", "razorpay") }
        name.contains("phonepe", true) -> mapOf("salt" to gateways.str("salt"), "merchant_id" to gateways.str("merchant_id"), "pnr_number" to pnr,
            "passenger_name" to passenger.str("name"), "amount" to Math.round(amount * 100),
            "callback_url" to "${url}phone_pe_success?pnr_number=$pnr&status=true").also { ticket.addProperty("_gateway", "phonepe") }
        name.contains("worldline", true) -> mapOf("is_techprocess3_payment" to true, "merchant_id" to gateways.str("merchant_id"),
            "token" to sha256Hex("$pnr|${money(amount)}|$email"),
            "consumer_id" to email, "consumer_mobile_no" to mobile, "consumer_email_id" to email, "amount" to money(amount),
            "payment_mode" to "all", "pnr_number" to pnr, "travel_date" to LocalDate.parse(ticket.str("travelDate"), dmy).toString(), "txn_id" to pnr).also { ticket.addProperty("_gateway", "worldline") }
        else -> {
            if (name.contains("rb pass", true)) {
                ticket.addProperty("_gateway", "virtual"); ticket.addProperty("_bank", vBank!!.split(",")[1].trim())
                ticket.addProperty("_voucherId", "8808" + pnr.filter { it.isDigit() }.padStart(8, '0'))
            } else ticket.addProperty("_gateway", "html")
            mapOf("pay_gay_url" to "${url}payment", "pnr_number" to pnr, "amount" to money(amount), "email_id" to email, "phone_no" to mobile)
        }
    }
}

/** The name of a gateway option ("id:name" in the operator's paymentTypes), or null when it is not offered. */
fun BackendServer.paymentTypeName(id: String?): String? =
    (data.getAsJsonObject("operator")?.str("paymentTypes") ?: "").split(",").map { it.split(":") }
        .firstOrNull { it.size == 2 && it[0].trim() == id }?.get(1)?.trim()

/** The gateway option chosen; a bank is needed for a virtual account. */
private fun BackendServer.gatewayName(payGayType: String?, vBank: String?): String {
    val name = paymentTypeName(payGayType) ?: refuse(422, "Please choose a payment option")
    if (name.contains("rb pass", true) && vBank?.split(",")?.getOrNull(1).isNullOrBlank()) refuse(422, "Please choose a bank")
    return name
}

/** A ticket waiting for its payment (a booking pending, or a held phone booking). */
private fun BackendServer.payable(pnr: String?) = tickets().firstOrNull { it.str("ticketNumber") == pnr && it.str("_status") in setOf("pending", "phone_booking") }

/** Ends a payment: paid confirms the ticket (and its legs); unpaid frees a pending booking's seats and offers. */
private fun BackendServer.settle(ticket: JsonObject, paid: Boolean): String {
    val legs = ticket.getAsJsonArray("_legs")?.map { n -> tickets().first { it.str("ticketNumber") == n.asString } } ?: emptyList()
    val heldPhone = ticket.str("_status") == "phone_booking"
    if (!paid && heldPhone) return "Payment failed; phone booking ${ticket.str("ticketNumber")} stays held"
    for (t in legs + ticket) {
        t.addProperty("_status", if (paid) "booked" else "failed")
        val status = if (paid) "Booked" else "Payment Failed"
        t.addProperty("ticketStatus", status)
        t.rows("passengerDetails").forEach { it.addProperty("ticketStatus", status) }
        if (paid && heldPhone) t.addProperty("totalFare", round(t.num("ticketFare") + t.num("_protect")))
        if (paid) t.addProperty("isEPhoneBooking", false)
        if (!paid && !t.has("_legs")) releaseSeats(t.str("reservationId"), t.str("seatNumbers")!!.split(","))
    }
    listOf("onwardJourney", "returnJourney").forEachIndexed { i, k -> ticket.getAsJsonObject(k)?.addProperty("ticketStatus", legs.getOrNull(i)?.str("ticketStatus")) }
    if (!paid) claim(ticket, false)
    return "Ticket ${ticket.str("ticketNumber")} ${ticket.str("ticketStatus")}"
}

/** Marks the booking's cash coupons, previous PNR and smart miles as used (or gives them back). */
private fun BackendServer.claim(ticket: JsonObject, use: Boolean) {
    ticket.getAsJsonArray("_cashCoupons")?.forEach { code -> rowsOf("cashCoupons").filter { it.str("couponCode") == code.asString }.forEach { it.addProperty("used", use) } }
    ticket.str("_pnr")?.let { n -> tickets().filter { it.str("ticketNumber") == n }.forEach { it.addProperty("_pnrDiscountUsed", use) } }
    val customer = customerByToken(ticket.str("_token"))
    if (customer != null && ticket.num("_miles") > 0) customer.addProperty("smartMiles", customer.num("smartMiles") + if (use) -ticket.num("_miles") else ticket.num("_miles"))
    ticket.addProperty("isCouponUsed", use && (ticket.getAsJsonArray("_cashCoupons")?.size() ?: 0) > 0)
}

/** The ticket as the booking calls answer it: the ticket itself plus the snake_case keys the app reads. */
private fun BackendServer.ticketReply(ticket: JsonObject): JsonObject = forApp(ticket).asJsonObject.apply {
    val roundTrip = has("onwardJourney")
    addProperty(if (roundTrip) "round_trip_number" else "ticket_number", ticket.str("ticketNumber"))
    add("passenger_details", ticket["passengerDetails"])
    addProperty("travel_date", LocalDate.parse(ticket.str("travelDate"), dmy).toString())
}

private fun walletShort(customer: JsonObject, due: Double) =
    "Your wallet balance ₹${money(customer.num("walletBalance"))} is less than ₹${money(due)}. Pay online or add money to the wallet."

private fun BackendServer.nextNumber(prefix: String): String =
    prefix + ((tickets().mapNotNull { it.str("ticketNumber")?.takeIf { n -> n.startsWith(prefix) }?.drop(prefix.length)?.toIntOrNull() }.maxOrNull() ?: 482000) + 1)

private fun BackendServer.operatorFlag(key: String) = data.getAsJsonObject("operator")?.str(key) == "true"

private fun BackendServer.operatorNum(key: String) = data.getAsJsonObject("operator")?.num(key) ?: 0.0

fun BackendServer.array(key: String): JsonArray = data.getAsJsonArray(key) ?: JsonArray().also { data.add(key, it) }

fun BackendServer.rowsOf(key: String) = array(key).map { it.asJsonObject }

fun BackendServer.tickets() = rowsOf("tickets")

private fun JsonObject.rows(key: String): List<JsonObject> = getAsJsonArray(key)?.map { it.asJsonObject } ?: emptyList()

private fun JsonObject.strings(key: String): List<String> = getAsJsonArray(key)?.map { it.asString } ?: emptyList()

fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

fun JsonObject.num(key: String): Double = get(key)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0

/** The Worldline checkout token of a payment. */
fun sha256Hex(s: String): String = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

private fun round(x: Double) = Math.round(x * 100) / 100.0

fun money(x: Double) = String.format(Locale.ROOT, "%.2f", x)

private fun page(body: String) = "<html><body>$body</body></html>"

private fun text(message: String?) = Reply(200, message ?: "No payment is waiting for this booking", "text/plain")
