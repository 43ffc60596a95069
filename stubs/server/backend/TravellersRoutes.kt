/*
 * Answers the traveller and wallet screens from `data` rows, matching each row to its customer by
 * email. A top-up starts in add_money, where twTopUpReply appends a pending row. It ends when a
 * gateway route reaches twSettle through twPendingTopUp or twSettleReported. Both accept only a
 * pending row, so each top-up is marked paid or failed just once, and only a paid one credits the
 * wallet through recordWalletTransaction. Top-up ids and transaction numbers come from one shared
 * WT counter in nextWalletNumber.
 */
package backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.util.Base64

/**
 * Routes of the travellers and wallet screens (see BackendServer.kt): saved travellers, GST states
 * and pin codes, the sign-up OTP for a new mobile number, the wallet's balance, transactions and
 * top-ups with their gateway replies. A top-up through the HTML gateway goes to a small test
 * gateway page here; it stands in for a payment service, so it never pays: its Cancel settles the
 * top-up as failed. The gateways report payments through the routes below (wallet_gateway/complete, ...).
 */
fun BackendServer.travellersRoutes() {
    route("GET", "get_travellers") { call ->
        val email = customerByToken(call.param("auth_token"))?.str("email")
        mapOf("travellersList" to rowsOf("savedTravellers").filter { email != null && it.str("_customer") == email }.map { forApp(it) })
    }

    route("GET", "state_list_with_gst") { call ->
        val country = call.param("country_code").orEmpty().substringAfter(":")
        val states = rowsOf("gstStates").filter { it.str("country") == country }
        if (states.isEmpty()) mapOf("code" to 404, "message" to "No states for country $country")
        else mapOf("code" to 200, "message" to "", "states" to states.map { mapOf("code" to it.str("code"), "name" to it.str("name"), "selected" to false) })
    }

    route("GET", "pin_code_details") { call -> twPinCode(call.param("pin_code").orEmpty().trim(), call.param("gst_number").orEmpty().trim().uppercase()) }

    route("POST", "validate_mobile_number") { call ->
        val mobile = call.param("mobile_number").orEmpty()
        when {
            !validMobile(mobile) -> mapOf("code" to 422, "body" to mapOf("message" to "Please enter a valid 10 digit mobile number"))
            byMobile(mobile) != null -> mapOf("code" to 409, "body" to mapOf("message" to "$mobile is already registered. Please login."))
            // Kept with the account routes' OTPs; sign-up checks it there.
            else -> mapOf("code" to 200, "body" to mapOf("message" to "OTP sent to $mobile", "otpKey" to sendOtp(mobile, "signup")))
        }
    }

    route("GET", "get_customer_balance") { call ->
        val customer = customerByToken(call.param("auth_token")) ?: return@route twNotLoggedIn()
        mapOf("code" to 200, "body" to mapOf("balance" to customer.num("walletBalance"), "promotonalBalance" to customer.num("promotionalBalance")))
    }

    route("GET", "wallet_transactions") { call ->
        val customer = customerByToken(call.param("auth_token")) ?: return@route twNotLoggedIn()
        val list = rowsOf("walletTransactions").filter { it.str("_customer") == customer.str("email") }
            .sortedWith(compareBy({ it.str("transactionDate") }, { it.str("transactionNumber") })).reversed()
        mapOf("code" to 200, "message" to if (list.isEmpty()) "No transactions yet" else "", "body" to mapOf("transactionList" to list.map { forApp(it) }))
    }

    route("POST", "add_money") { call ->
        val customer = customerByToken(call.param("auth_token")) ?: return@route twNotLoggedIn()
        val amount = call.param("amount")?.toDoubleOrNull()
        val gateway = paymentTypeName(call.param("pay_gay_type"))
        when {
            amount == null || amount <= 0 -> mapOf("code" to 400, "message" to "Please enter a valid amount")
            gateway == null -> mapOf("code" to 400, "message" to "This payment option is not available")
            else -> twTopUpReply(customer, amount, gateway)
        }
    }

    route("POST", "wallet_gateway") { call ->
        val topUp = twPendingTopUp(call.param("customer_transaction_id"))
            ?: return@route Reply(404, "<html><body><p>This payment link is no longer valid.</p></body></html>", "text/html")
        val done = "${url}wallet_gateway/complete?txn=${topUp.str("id")}&status="
        Reply(200, """<html><body><h3>Sahyadri test gateway</h3>
            <p>Add ₹${"%.2f".format(topUp.num("amount"))} to the wallet (${topUp.str("id")})</p>
            <p>This test gateway takes no payment.</p>
            <form id="cancel" method="post" action="${done}1"><button type="submit">Cancel</button></form>
            </body></html>""", "text/html")
    }

    route("POST", "wallet_gateway/complete") { call ->
        val topUp = twPendingTopUp(call.param("txn"))
        val result = topUp?.let { twSettle(it, call.param("status") == "0", "Net banking") }
        Reply(200, "<html><body><p>${result?.get("message") ?: "This payment link is no longer valid."}</p></body></html>", "text/html")
    }

    route("POST", "razor_pay_web_wallet_success") { call ->
        twSettleReported(call.param("customer_transaction_id"), call.param("amount"), !call.param("razor_pay_id").isNullOrBlank())
    }

    route("POST", "razor_pay_web_wallet_failure") { call ->
        twSettleReported(call.param("customer_transaction_id"), call.param("amount"), false)
    }

    route("POST", "phone_pe_web_wallet_success") { call ->
        twSettleReported(call.param("transaction_id"), call.param("amount"), true)
    }

    route("POST", "conpay_techprocess3_web_wallet") { call ->
        // msg is the Base64 of Worldline's "|"-separated reply; "0300" first means paid.
        val msg = String(Base64.getMimeDecoder().decode(call.param("msg").orEmpty()))
        val reply = twSettleReported(call.param("customer_transaction_id"), call.param("amount"), msg.substringBefore("|") == "0300")
        Reply(200, reply["message"].toString(), "text/plain")
    }
}

/**
 * Credits (or debits) a customer's wallet and records the transaction; the booking routes use it too.
 * paymentType names the tab it shows in (e.g. "Add Money", "Booking", "Cancellation", "Cashback").
 */
fun BackendServer.recordWalletTransaction(customer: JsonObject, credit: Boolean, paymentType: String, amount: Double,
                                          description: String, number: String = nextWalletNumber()): JsonObject {
    val balance = customer.num("walletBalance") + if (credit) amount else -amount
    customer.addProperty("walletBalance", balance)
    return JsonObject().apply {
        addProperty("transactionNumber", number)
        addProperty("transactionType", if (credit) "CREDIT" else "DEBIT")
        addProperty("paymentTransactionType", paymentType)
        addProperty("transactionDate", LocalDate.now().toString())
        addProperty("amount", amount)
        addProperty("balanceAmount", balance)
        addProperty("description", description)
        addProperty("_customer", customer.str("email"))
        array("walletTransactions").add(this)
    }
}

private fun BackendServer.nextWalletNumber(): String =
    "WT" + ((rowsOf("walletTransactions").map { it.str("transactionNumber") } + rowsOf("walletTopups").map { it.str("id") })
        .mapNotNull { it?.removePrefix("WT")?.toIntOrNull() }.maxOrNull() ?: 10000).plus(1)

private fun BackendServer.twPinCode(pin: String, gst: String): Any {
    val byPin = rowsOf("pinCodes").firstOrNull { it.str("pinCode") == pin }
    var gstState: String? = null
    if (gst.length == 15) {
        if (!Regex("\\d{2}[A-Z]{5}\\d{4}[A-Z][1-9A-Z]Z[0-9A-Z]").matches(gst)) return mapOf("code" to 422, "message" to "Invalid GST number")
        gstState = rowsOf("gstStates").firstOrNull { it.str("code") == gst.take(2) }?.str("name")
            ?: return mapOf("code" to 422, "message" to "Unknown state code in the GST number")
    }
    fun result(state: String?, city: String?) = mapOf("code" to 200, "message" to "", "result" to mapOf("pinCode" to pin, "state" to state, "city" to city))
    return when {
        byPin != null && gstState != null && gstState != byPin.str("state") ->
            mapOf("code" to 422, "message" to "The GST number is registered in $gstState, not in ${byPin.str("state")}")
        byPin != null -> result(byPin.str("state"), byPin.str("city"))
        gstState != null -> result(gstState, "")
        else -> mapOf("code" to 404, "message" to "Invalid pincode $pin")
    }
}

/** Opens a pending top-up and answers what the chosen gateway needs, with the operator's merchant accounts (as a booking). */
private fun BackendServer.twTopUpReply(customer: JsonObject, amount: Double, gateway: String): Map<String, Any?> {
    val id = nextWalletNumber()
    array("walletTopups").add(JsonObject().apply {
        addProperty("id", id); addProperty("_customer", customer.str("email")); addProperty("amount", amount)
        addProperty("gateway", gateway); addProperty("status", "pending")
    })
    val rupees = "%.2f".format(amount)
    val email = customer.str("email")
    val phone = customer.str("mobileNumber")
    val merchant = section("gateways").str("merchant_id")
    return when {
        gateway.contains("razorpay", true) -> mapOf("order_id" to "order_$id", "merchant_id" to merchant, "is_razorpay_payment" to "true",
            "customer_transaction_id" to id, "amount" to rupees, "email_id" to email, "phone_no" to phone)
        gateway.contains("phonepe", true) -> mapOf("salt" to section("gateways").str("salt"), "merchant_id" to merchant, "pnr_number" to id,
            "passenger_name" to listOfNotNull(customer.str("firstName"), customer.str("lastName")).joinToString(" "),
            "amount" to Math.round(amount * 100), "phone_no" to phone, "callback_url" to "${url}phone_pe_web_wallet_success?transaction_id=$id")
        gateway.contains("worldline", true) -> mapOf("is_techprocess3_payment" to true, "merchant_id" to merchant, "txn_id" to id,
            "token" to sha256Hex("$id|$rupees|$email"),
            "consumer_id" to email, "consumer_mobile_no" to phone, "consumer_email_id" to email, "amount" to rupees, "payment_mode" to "all")
        else -> mapOf("payment_url" to "${url}wallet_gateway", "customer_transaction_id" to id, "amount" to rupees,
            "email_id" to email, "phone_no" to phone)
    }
}

private fun BackendServer.twPendingTopUp(id: String?) = rowsOf("walletTopups").firstOrNull { it.str("id") == id && it.str("status") == "pending" }

/** A gateway's report on a top-up: the amount must match, and only a pending top-up is settled. */
private fun BackendServer.twSettleReported(id: String?, amount: String?, paid: Boolean): Map<String, Any?> {
    val topUp = rowsOf("walletTopups").firstOrNull { it.str("id") == id } ?: return mapOf("code" to 404, "message" to "No top-up $id")
    return when {
        topUp.str("status") != "pending" -> mapOf("code" to 409, "message" to "Top-up $id is already ${topUp.str("status")}")
        Math.abs((amount?.toDoubleOrNull() ?: -1.0) - topUp.num("amount")) > 0.005 -> mapOf("code" to 422, "message" to "Amount does not match top-up $id")
        else -> twSettle(topUp, paid, topUp.str("gateway") ?: "")
    }
}

private fun BackendServer.twSettle(topUp: JsonObject, paid: Boolean, via: String): Map<String, Any?> {
    topUp.addProperty("status", if (paid) "paid" else "failed")
    if (!paid) return mapOf("code" to 200, "message" to "Payment failed; nothing was added")
    val customer = customers().first { it.str("email") == topUp.str("_customer") }
    recordWalletTransaction(customer, true, "Add Money", topUp.num("amount"), "Added through $via", topUp.str("id")!!)
    return mapOf("code" to 200, "message" to "Money added to wallet successfully")
}

private fun twNotLoggedIn() = mapOf("code" to 401, "message" to "Please login again")
