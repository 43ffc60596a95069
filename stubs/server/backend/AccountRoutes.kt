/*
 * Keeps the account side of the in-memory backend: customer records live in data["customers"], and
 * one-time codes live in data["otps"], each under a random UUID key that the caller must send
 * back. sendOtp makes a six-digit code and logs it. takeOtp removes an entry only when the key,
 * purpose, number and code all match, so a code passes once, while validate_otp checks a signup
 * code without removing it. accountRoutes registers the handlers, which find customers by email
 * (ignoring case), mobile or token and change those JsonObjects in place, so later calls see the
 * new password, status or profile. Uploaded profile pictures are kept in a map local to
 * accountRoutes and served back under profile_pics/ with the content type stored for them.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.Period
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.random.Random

/** A field of a JSON object as text: "" when the object or the field is missing or null. */
fun JsonObject?.s(name: String): String = this?.get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

fun validEmail(s: String) = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(s)

fun validMobile(s: String) = Regex("[0-9]{10}").matches(s)

fun BackendServer.customers() = data.getAsJsonArray("customers").map { it.asJsonObject }

fun BackendServer.byMobile(mobile: String?) = customers().firstOrNull { it.s("mobileNumber") == mobile }

private fun BackendServer.otps() = data.getAsJsonObject("otps")

/**
 * Makes an OTP for this number and purpose and keeps it in data["otps"] under the key it returns
 * (with the token of the customer who asked, if given); a real backend would send it by SMS, this
 * one logs it.
 */
fun BackendServer.sendOtp(mobile: String, purpose: String, token: String? = null): String {
    val key = UUID.randomUUID().toString()
    val otp = "%06d".format(Random.nextInt(1000000))
    otps().add(key, JsonObject().apply {
        addProperty("mobile", mobile); addProperty("otp", otp); addProperty("purpose", purpose)
        token?.let { addProperty("token", it) }
    })
    println("SMS to $mobile: your $purpose OTP is $otp")
    return key
}

/** The OTP entry kept under this key, if any. */
fun BackendServer.otpEntry(key: String?): JsonObject? = otps().get(key.orEmpty())?.asJsonObject

/** Checks (and on success uses up) an OTP made for this purpose and number. */
fun BackendServer.takeOtp(key: String?, otp: String?, mobile: String?, purpose: String): Boolean {
    val entry = otpEntry(key) ?: return false
    if (entry.s("purpose") != purpose || entry.s("mobile") != mobile || entry.s("otp") != otp) return false
    otps().remove(key)
    return true
}

/** Routes of the account screens (see BackendServer.kt): login, OTP login, sign-up, passwords, profile. */
fun BackendServer.accountRoutes() {
    val pictures = HashMap<String, Pair<String, ByteArray>>()
    fun byEmail(email: String?) = customers().firstOrNull { it.s("email").equals(email, true) }

    fun body(message: String, customer: JsonObject? = null) = JsonObject().apply {
        addProperty("message", message)
        customer?.let {
            add("customer", JsonObject().apply {
                for (f in listOf("authenticationToken", "firstName", "lastName", "email", "mobileNumber")) add(f, it.get(f))
                val dob = runCatching { LocalDate.parse(it.s("dob").replace('-', '/'), DateTimeFormatter.ofPattern("dd/MM/yyyy")) }.getOrNull()
                addProperty("age", dob?.let { d -> Period.between(d, LocalDate.now()).years })
            })
        }
    }

    /** The reply of login, OTP-login confirm, change password and (de)activation (LoginModel). */
    fun loginReply(code: Int, message: String, customer: JsonObject? = null) = JsonObject().apply {
        addProperty("code", code)
        addProperty("success", code == 200)
        addProperty("message", message)
        add("body", body(message, customer))
    }

    /** 491: the token comes back so that the app can ask to activate the account. */
    fun deactivated(customer: JsonObject) = loginReply(491, "Your account is deactivated").apply {
        getAsJsonObject("body").addProperty("authToken", customer.s("authenticationToken"))
    }

    fun textReply(code: String, message: String, body: JsonElement?) = JsonObject().apply {
        addProperty("code", code); addProperty("message", message); add("body", body)
    }

    fun plain(code: Int, message: String) = mapOf("code" to code, "message" to message)

    route("POST", "login") { call ->
        val user = call.obj().getAsJsonObject("user")
        val customer = byEmail(user.s("email"))
        when {
            customer == null -> loginReply(422, "No account is registered with this email")
            customer.s("password") != user.s("password") -> loginReply(401, "Invalid email or password")
            !customer.get("active").asBoolean -> deactivated(customer)
            else -> loginReply(200, "Logged in successfully", customer)
        }
    }

    route("POST", "activate_deactivate_account") { call ->
        val customer = customerByToken(call.param("authTtoken"))
            ?: return@route loginReply(401, "Please log in again")
        when (call.param("status")) {
            "1" -> { customer.addProperty("active", true); loginReply(200, "Account activated successfully") }
            "2" -> { customer.addProperty("active", false); loginReply(200, "Account deactivated successfully") }
            else -> loginReply(422, "Unknown account status")
        }
    }

    route("POST", "login_with_otp") { call ->
        val mobile = call.param("mobile_number")
        val customer = byMobile(mobile)
        when {
            customer == null -> textReply("422", "This mobile number is not registered", null)
            !customer.get("active").asBoolean -> textReply("491", "Your account is deactivated",
                JsonObject().apply { addProperty("authToken", customer.s("authenticationToken")) })
            else -> textReply("200", "OTP sent", JsonObject().apply {
                addProperty("key", sendOtp(mobile!!, "login")); addProperty("message", "OTP sent to $mobile")
            })
        }
    }

    route("POST", "confirm_login_with_otp") { call ->
        val mobile = call.param("mobile_number")
        val customer = byMobile(mobile)
        when {
            customer == null -> loginReply(422, "This mobile number is not registered")
            !takeOtp(call.param("key"), call.param("otp"), mobile, "login") -> loginReply(422, "Invalid OTP")
            !customer.get("active").asBoolean -> deactivated(customer)
            else -> loginReply(200, "Logged in successfully", customer)
        }
    }

    route("POST", "validate_phone_number") { call ->
        val mobile = call.param("phoneNumber").orEmpty()
        val reply = JsonObject()
        val body = JsonObject()
        when {
            !validMobile(mobile) -> { reply.addProperty("code", 400); body.addProperty("message", "Enter a valid mobile number") }
            byMobile(mobile) != null -> { reply.addProperty("code", 422); body.addProperty("message", "This mobile number is already registered") }
            else -> {
                reply.addProperty("code", 200)
                body.addProperty("otpKey", sendOtp(mobile, "signup"))
                body.addProperty("message", "OTP sent to $mobile")
            }
        }
        reply.add("body", body)
        reply
    }

    route("POST", "validate_otp") { call ->
        val entry = otpEntry(call.param("key"))
        mapOf("valid" to (entry.s("purpose") == "signup" && entry.s("otp") == call.param("otp")))
    }

    route("POST", "signup") { call ->
        val user = call.obj().getAsJsonObject("user") ?: JsonObject()
        val email = user.s("email")
        val mobile = user.s("mobileNumber")
        val password = user.s("password")
        val otpKey = user.s("otpKey")
        val error = when {
            !validEmail(email) -> "Enter a valid email"
            byEmail(email) != null -> "Email has already been taken"
            !validMobile(mobile) -> "Enter a valid mobile number"
            byMobile(mobile) != null -> "Mobile number has already been taken"
            password.length < 8 -> "Password must have at least 8 characters"
            password != user.s("passwordConfirmation") -> "Password confirmation doesn't match"
            otpKey.isNotEmpty() && !takeOtp(otpKey, user.s("otp"), mobile, "signup") -> "Invalid OTP"
            else -> null
        }
        if (error != null) return@route JsonObject().apply {
            addProperty("code", 422); addProperty("success", false); addProperty("message", error)
            add("body", body(error))
        }
        val customer = JsonObject().apply {
            addProperty("authenticationToken", "tok-" + UUID.randomUUID())
            for (f in listOf("firstName", "lastName", "email", "password", "gender", "dob")) addProperty(f, user.s(f))
            addProperty("mobileNumber", mobile)
            addProperty("active", true)
            addProperty("title", if (user.s("gender") == "F") "Mrs" else "Mr")
            addProperty("emergencyPhone", "")
            add("idCardDetails", JsonArray())
            addProperty("nationalityId", "IN"); addProperty("nationality", "India")
            for (f in listOf("stateCode", "state", "cityId", "city", "address", "profilePic")) addProperty(f, "")
            addProperty("referredBy", call.param("referral_code").orEmpty())
            addProperty("walletBalance", 0.0); addProperty("promotionalBalance", 0.0); addProperty("smartMiles", 0)
        }
        data.getAsJsonArray("customers").add(customer)
        JsonObject().apply {
            addProperty("code", 200); addProperty("success", true); addProperty("message", "Signed up")
            add("body", body("Your account has been created. Please log in.", customer))
        }
    }

    route("POST", "forgot_password") { call ->
        val user = call.obj().getAsJsonObject("user")
        val mobile = user.s("mobileNumber")
        val customer = if (mobile.isNotEmpty()) byMobile(mobile) else byEmail(user.s("email"))
        when {
            customer == null -> textReply("422", "No account is registered with this ${if (mobile.isNotEmpty()) "mobile number" else "email"}", null)
            mobile.isNotEmpty() -> textReply("200", "OTP sent", JsonObject().apply {
                addProperty("key", sendOtp(mobile, "reset")); addProperty("message", "OTP sent to $mobile")
            })
            else -> {
                println("Mail to ${customer.s("email")}: instructions to reset your password")
                textReply("200", "Instructions sent", JsonObject().apply { addProperty("message", "Instructions sent") })
            }
        }
    }

    route("POST", "reset_password") { call ->
        val mobile = call.param("mobileNumber")
        val password = call.param("newPassword").orEmpty()
        val customer = byMobile(mobile)
        when {
            customer == null -> textReply("422", "No account is registered with this mobile number", null)
            password.length < 8 || password != call.param("confirmPassword") -> textReply("422", "Passwords must match and have at least 8 characters", null)
            !takeOtp(call.param("key"), call.param("newOtp"), mobile, "reset") -> textReply("422", "Invalid OTP", null)
            else -> { customer.addProperty("password", password); textReply("200", "Password changed", com.google.gson.JsonPrimitive("Password Changed")) }
        }
    }

    route("POST", "change_password") { call ->
        val customer = customerByToken(call.param("auth_token")) ?: return@route loginReply(401, "Please log in again")
        val user = call.obj().getAsJsonObject("user")
        val password = user.s("password")
        when {
            user.s("oldPassword") != customer.s("password") -> loginReply(422, "Old password is incorrect")
            password.length < 8 -> loginReply(422, "Password must have at least 8 characters")
            password != user.s("passwordConfirmation") -> loginReply(422, "Password confirmation doesn't match")
            else -> { customer.addProperty("password", password); loginReply(200, "Password changed successfully") }
        }
    }

    route("GET", "personal_info") { call ->
        val customer = customerByToken(call.param("auth_token")) ?: return@route plain(401, "Please log in again")
        JsonObject().apply {
            addProperty("code", 200); addProperty("message", "")
            add("name", customer.get("firstName"))
            for (f in listOf("title", "lastName", "dob", "mobileNumber", "emergencyPhone", "email", "idCardDetails",
                    "nationalityId", "nationality", "stateCode", "state", "cityId", "city", "address", "profilePic")) add(f, customer.get(f))
        }
    }

    fun country(code: String?) = data.getAsJsonArray("countries").map { it.asJsonObject }.firstOrNull { it.s("code") == code }
    fun states(country: String?) = country(country)?.getAsJsonArray("states")?.map { it.asJsonObject }.orEmpty()
    fun state(country: String?, code: String?) = states(country).firstOrNull { it.s("code") == code }
    fun cities(country: String?, state: String?) = state(country, state)?.getAsJsonArray("cities")?.map { it.asJsonObject }.orEmpty()

    route("POST", "update_personal_info") { call ->
        val customer = customerByToken(call.param("auth_token")) ?: return@route plain(401, "Please log in again")
        val email = call.param("email").orEmpty()
        val countryCode = call.param("nationalityId").orEmpty().ifEmpty { customer.s("nationalityId") }
        val stateCode = call.param("stateCode").orEmpty()
        val cityId = call.param("cityId").orEmpty()
        val state = state(countryCode, stateCode)
        val city = cities(countryCode, stateCode).firstOrNull { it.s("id") == cityId }
        when {
            call.param("name").isNullOrBlank() -> return@route plain(422, "Name is required")
            !validEmail(email) -> return@route plain(422, "Enter a valid email")
            byEmail(email).let { it != null && it !== customer } -> return@route plain(422, "Email has already been taken")
            country(countryCode) == null -> return@route plain(422, "Select a valid nationality")
            stateCode.isNotEmpty() && state == null -> return@route plain(422, "Select a valid state")
            cityId.isNotEmpty() && city == null -> return@route plain(422, "Select a valid city")
        }
        for ((from, to) in listOf("title" to "title", "name" to "firstName", "lastName" to "lastName", "dob" to "dob",
                "emergencyPhone" to "emergencyPhone", "address" to "address")) call.param(from)?.let { customer.addProperty(to, it) }
        customer.addProperty("email", email)
        customer.addProperty("nationalityId", countryCode)
        customer.addProperty("nationality", country(countryCode).s("country"))
        customer.addProperty("stateCode", stateCode); customer.addProperty("state", state.s("name"))
        customer.addProperty("cityId", cityId); customer.addProperty("city", city.s("name"))
        plain(200, "Profile updated successfully")
    }

    route("POST", "update_phone_number") { call ->
        val customer = customerByToken(call.param("auth_token")) ?: return@route plain(401, "Please log in again")
        val mobile = call.param("phoneNo").orEmpty()
        when {
            !validMobile(mobile) -> plain(422, "Enter a valid mobile number")
            byMobile(mobile) != null -> plain(422, "This mobile number is already registered")
            else -> mapOf("code" to 200, "message" to "OTP sent to $mobile",
                "key" to sendOtp(mobile, "phone", customer.s("authenticationToken")), "otp" to null)
        }
    }

    route("POST", "verify_phone_number_otp") { call ->
        val customer = customerByToken(call.param("auth_token")) ?: return@route plain(401, "Please log in again")
        val key = call.param("key")
        val mobile = call.param("phoneNo")
        val entry = otpEntry(key)
        if (entry.s("token") != customer.s("authenticationToken") || !takeOtp(key, call.param("otp"), mobile, "phone"))
            return@route plain(422, "Invalid OTP")
        customer.addProperty("mobileNumber", mobile)
        plain(200, "Mobile number updated successfully")
    }

    route("GET", "state_list") { call ->
        mapOf("code" to 200, "message" to "", "states" to states(call.param("country_code")).map { mapOf("code" to it.s("code"), "name" to it.s("name")) })
    }

    route("GET", "city_list") { call ->
        mapOf("code" to 200, "message" to "", "city" to cities(call.param("country_code"), call.param("state_code")))
    }

    route("POST", "update_profile_pic") { call ->
        val customer = customerByToken(call.param("auth_token")) ?: return@route plain(401, "Please log in again")
        val part = multipartFile(call, "profile_img") ?: return@route plain(422, "Choose a picture")
        val name = "${pictures.size + 1}-${part.first.substringAfterLast('/')}"
        pictures[name] = part.second to part.third
        customer.addProperty("profilePic", url + "profile_pics/" + name)
        mapOf("code" to 200, "message" to "Profile picture updated", "profilePic" to customer.s("profilePic"))
    }

    route("GET", "profile_pics/{name}") { call ->
        val picture = pictures[call.param("name")] ?: return@route Reply(404, plain(404, "No such picture"))
        Reply(200, picture.second, picture.first)
    }
}

/** The file part of the given name in a multipart body: its file name, content type and bytes. */
private fun multipartFile(call: Call, name: String): Triple<String, String, ByteArray>? {
    val boundary = call.headers.entries.firstOrNull { it.key.equals("Content-Type", true) }?.value
        ?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() } ?: return null
    val text = String(call.body, Charsets.ISO_8859_1)
    for (part in text.split("--$boundary")) {
        val headerEnd = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: continue
        val headers = part.substring(0, headerEnd)
        if (!headers.contains("name=\"$name\"")) continue
        val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1).orEmpty()
        val type = Regex("Content-Type: *(\\S+)", RegexOption.IGNORE_CASE).find(headers)?.groupValues?.get(1) ?: "image/*"
        val content = part.substring(headerEnd + 4).removeSuffix("\r\n")
        return Triple(fileName, type, content.toByteArray(Charsets.ISO_8859_1))
    }
    return null
}
