package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.time.LocalDate
import java.util.Base64
import kotlin.random.Random

/**
 * Routes of the travellers and wallet screens (see BackendServer.kt): saved travellers, GST states
 * and pin codes, the sign-up OTP for a new mobile number, the wallet's balance, transactions and
 * top-ups with their gateway replies. A top-up through the HTML gateway goes to a small test
 * gateway page here, whose Pay and Cancel forms settle it.
 */
fun BackendServer.travellersRoutes() {
    route("GET", "get_travellers") { call ->
        val email = customerByToken(call.param("auth_token"))?.twStr("email")
        mapOf("travellersList" to twRows("savedTravellers").filter { email != null && it.twStr("_customer") == email }.map { twShown(it) })
    }

    route("GET", "state_list_with_gst") { call ->
        val country = call.param("country_code").orEmpty().substringAfter(":")
        val states = twRows("gstStates").filter { it.twStr("country") == country }
        if (states.isEmpty()) mapOf("code" to 404, "message" to "No states for country $country")
        else mapOf("code" to 200, "message" to "", "states" to states.map { mapOf("code" to it.twStr("code"), "name" to it.twStr("name"), "selected" to false) })
    }

    route("GET", "pin_code_details") { call -> twPinCode(call.param("pin_code").orEmpty().trim(), call.param("gst_number").orEmpty().trim().uppercase()) }

    route("POST", "validate_mobile_number") { call ->
        val mobile = call.param("mobile_number").orEmpty()
        when {
            !Regex("\\d{10}").matches(mobile) -> mapOf("code" to 422, "body" to mapOf("message" to "Please enter a valid 10 digit mobile number"))
            twRows("customers").any { it.twStr("mobileNumber") == mobile } ->
                mapOf("code" to 409, "body" to mapOf("message" to "$mobile is already registered. Please login."))
            else -> {
                // Kept with the account routes' OTPs (key -> mobile, otp, purpose); sign-up checks it there.
                val key = "SGN" + Random.nextLong(100000000, 999999999)
                data.getAsJsonObject("otps").add(key, JsonObject().apply {
                    addProperty("mobile", mobile); addProperty("otp", Random.nextInt(100000, 999999).toString()); addProperty("purpose", "signup")
                })
                mapOf("code" to 200, "body" to mapOf("message" to "OTP sent to $mobile", "otpKey" to key))
            }
        }
    }

    route("GET", "get_customer_balance") { call ->
        val customer = customerByToken(call.param("auth_token")) ?: return@route twNotLoggedIn()
        mapOf("code" to 200, "body" to mapOf("balance" to customer.twNum("walletBalance"), "promotonalBalance" to customer.twNum("promotionalBalance")))
    }

    route("GET", "wallet_transactions") { call ->
        val customer = customerByToken(call.param("auth_token")) ?: return@route twNotLoggedIn()
        val list = twRows("walletTransactions").filter { it.twStr("_customer") == customer.twStr("email") }
            .sortedWith(compareBy({ it.twStr("transactionDate") }, { it.twStr("transactionNumber") })).reversed()
        mapOf("code" to 200, "message" to if (list.isEmpty()) "No transactions yet" else "", "body" to mapOf("transactionList" to list.map { twShown(it) }))
    }

    route("POST", "add_money") { call ->
        val customer = customerByToken(call.param("auth_token")) ?: return@route twNotLoggedIn()
        val amount = call.param("amount")?.toDoubleOrNull()
        val gateway = twGatewayName(call.param("pay_gay_type"))
        when {
            amount == null || amount <= 0 -> mapOf("code" to 400, "message" to "Please enter a valid amount")
            gateway == null -> mapOf("code" to 400, "message" to "This payment option is not available")
            else -> twTopUpReply(customer, amount, gateway)
        }
    }

    route("POST", "wallet_gateway") { call ->
        val topUp = twPendingTopUp(call.param("customer_transaction_id"))
            ?: return@route Reply(404, "<html><body><p>This payment link is no longer valid.</p></body></html>", "text/html")
        val done = "${url}wallet_gateway/complete?txn=${topUp.twStr("id")}&status="
        Reply(200, """<html><body><h3>Sahyadri test gateway</h3>
            <p>Add ₹${"%.2f".format(topUp.twNum("amount"))} to the wallet (${topUp.twStr("id")})</p>
            <form id="pay" method="post" action="${done}0"><button type="submit">Pay</button></form>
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
    val balance = customer.twNum("walletBalance") + if (credit) amount else -amount
    customer.addProperty("walletBalance", balance)
    return JsonObject().apply {
        addProperty("transactionNumber", number)
        addProperty("transactionType", if (credit) "CREDIT" else "DEBIT")
        addProperty("paymentTransactionType", paymentType)
        addProperty("transactionDate", LocalDate.now().toString())
        addProperty("amount", amount)
        addProperty("balanceAmount", balance)
        addProperty("description", description)
        addProperty("_customer", customer.twStr("email"))
        twArray("walletTransactions").add(this)
    }
}

private fun BackendServer.nextWalletNumber(): String =
    "WT" + ((twRows("walletTransactions").map { it.twStr("transactionNumber") } + twRows("walletTopups").map { it.twStr("id") })
        .mapNotNull { it?.removePrefix("WT")?.toIntOrNull() }.maxOrNull() ?: 10000).plus(1)

private fun BackendServer.twPinCode(pin: String, gst: String): Any {
    val byPin = twRows("pinCodes").firstOrNull { it.twStr("pinCode") == pin }
    var gstState: String? = null
    if (gst.length == 15) {
        if (!Regex("\\d{2}[A-Z]{5}\\d{4}[A-Z][1-9A-Z]Z[0-9A-Z]").matches(gst)) return mapOf("code" to 422, "message" to "Invalid GST number")
        gstState = twRows("gstStates").firstOrNull { it.twStr("code") == gst.take(2) }?.twStr("name")
            ?: return mapOf("code" to 422, "message" to "Unknown state code in the GST number")
    }
    fun result(state: String?, city: String?) = mapOf("code" to 200, "message" to "", "result" to mapOf("pinCode" to pin, "state" to state, "city" to city))
    return when {
        byPin != null && gstState != null && gstState != byPin.twStr("state") ->
            mapOf("code" to 422, "message" to "The GST number is registered in $gstState, not in ${byPin.twStr("state")}")
        byPin != null -> result(byPin.twStr("state"), byPin.twStr("city"))
        gstState != null -> result(gstState, "")
        else -> mapOf("code" to 404, "message" to "Invalid pincode $pin")
    }
}

/** The name of a gateway option ("id:name" in the operator's paymentTypes), or null when not offered. */
private fun BackendServer.twGatewayName(id: String?): String? =
    (data.getAsJsonObject("operator")?.twStr("paymentTypes") ?: "").split(",")
        .map { it.split(":") }.firstOrNull { it.size == 2 && it[0].trim() == id }?.get(1)?.trim()

/** Opens a pending top-up and answers what the chosen gateway needs (merchant accounts: none here). */
private fun BackendServer.twTopUpReply(customer: JsonObject, amount: Double, gateway: String): Map<String, Any?> {
    val id = nextWalletNumber()
    twArray("walletTopups").add(JsonObject().apply {
        addProperty("id", id); addProperty("_customer", customer.twStr("email")); addProperty("amount", amount)
        addProperty("gateway", gateway); addProperty("status", "pending")
    })
    val rupees = "%.2f".format(amount)
    val email = customer.twStr("email")
    val phone = customer.twStr("mobileNumber")
    return when {
        gateway.contains("razorpay", true) -> mapOf("order_id" to "order_$id", "merchant_id" to "", "is_razorpay_payment" to "true",
            "customer_transaction_id" to id, "amount" to rupees, "email_id" to email, "phone_no" to phone)
        gateway.contains("phonepe", true) -> mapOf("salt" to "", "merchant_id" to "", "pnr_number" to id,
            "passenger_name" to listOfNotNull(customer.twStr("firstName"), customer.twStr("lastName")).joinToString(" "),
            "amount" to Math.round(amount * 100), "phone_no" to phone, "callback_url" to "${url}phone_pe_web_wallet_success?transaction_id=$id")
        gateway.contains("worldline", true) -> mapOf("is_techprocess3_payment" to true, "merchant_id" to "", "txn_id" to id,
            "token" to MessageDigest.getInstance("SHA-256").digest("$id|$rupees|$email".toByteArray()).joinToString("") { "%02x".format(it) },
            "consumer_id" to email, "consumer_mobile_no" to phone, "consumer_email_id" to email, "amount" to rupees, "payment_mode" to "all")
        else -> mapOf("payment_url" to "${url}wallet_gateway", "customer_transaction_id" to id, "amount" to rupees,
            "email_id" to email, "phone_no" to phone)
    }
}

private fun BackendServer.twPendingTopUp(id: String?) = twRows("walletTopups").firstOrNull { it.twStr("id") == id && it.twStr("status") == "pending" }

/** A gateway's report on a top-up: the amount must match, and only a pending top-up is settled. */
private fun BackendServer.twSettleReported(id: String?, amount: String?, paid: Boolean): Map<String, Any?> {
    val topUp = twRows("walletTopups").firstOrNull { it.twStr("id") == id } ?: return mapOf("code" to 404, "message" to "No top-up $id")
    return when {
        topUp.twStr("status") != "pending" -> mapOf("code" to 409, "message" to "Top-up $id is already ${topUp.twStr("status")}")
        Math.abs((amount?.toDoubleOrNull() ?: -1.0) - topUp.twNum("amount")) > 0.005 -> mapOf("code" to 422, "message" to "Amount does not match top-up $id")
        else -> twSettle(topUp, paid, topUp.twStr("gateway") ?: "")
    }
}

private fun BackendServer.twSettle(topUp: JsonObject, paid: Boolean, via: String): Map<String, Any?> {
    topUp.addProperty("status", if (paid) "paid" else "failed")
    if (!paid) return mapOf("code" to 200, "message" to "Payment failed; nothing was added")
    val customer = twRows("customers").first { it.twStr("email") == topUp.twStr("_customer") }
    recordWalletTransaction(customer, true, "Add Money", topUp.twNum("amount"), "Added through $via", topUp.twStr("id")!!)
    return mapOf("code" to 200, "message" to "Money added to wallet successfully")
}

private fun twNotLoggedIn() = mapOf("code" to 401, "message" to "Please login again")

private fun BackendServer.twArray(key: String): JsonArray = data.getAsJsonArray(key) ?: JsonArray().also { data.add(key, it) }

private fun BackendServer.twRows(key: String): List<JsonObject> = twArray(key).map { it.asJsonObject }

/** A copy without the server-only fields (those starting with "_"). */
private fun twShown(o: JsonObject) = JsonObject().apply { o.entrySet().filter { !it.key.startsWith("_") }.forEach { add(it.key, it.value) } }

private fun JsonObject.twStr(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

private fun JsonObject.twNum(key: String): Double = get(key)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
