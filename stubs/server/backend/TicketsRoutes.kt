/*
 * Serves the ticket, cancellation, feedback, info-page, smart-miles and hire-request replies from
 * the JSON held in `data`, and changes those JSON objects in place, so a change shows in every
 * later reply. Registering the routes first calls seedTickets, so seeded tickets already have
 * their reservation id, dates and booked seats before any route runs. Cancelling takes two steps:
 * quote checks the ticket and prices the chosen seats without changing anything. Only then does
 * cancel mark the seats cancelled, release them and append a refund row.
 */
package backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.random.Random

/*
 * Tickets and info (data/tickets.json): `tickets` in the shape of the ticket-details reply, one per
 * PNR, with `_token` (the owner), `_service` and `_dayOffset` (seeds only: the dated reservation id
 * and travelDate are set from them at start), `_fare` per passenger. travelDate is dd/MM/yyyy.
 * Cancellations and pre/postponements are charged by RoutesRoutes.kt's cancellationPercent, refunds are
 * kept in `refunds` (wallet refunds through TravellersRoutes.kt's recordWalletTransaction), ratings in
 * `ratings`, feedback in `feedbacks`, hire requests in `packageRequests`, smart-miles OTPs among
 * AccountRoutes.kt's `otps`. Info pages come from `info`, `contacts`, `referAndEarn`.
 */

private val dmy = DateTimeFormatter.ofPattern("dd/MM/yyyy")

fun BackendServer.ticketsRoutes() {
    seedTickets()

    route("GET", "bookings") { call ->
        val customer = customerByToken(call.param("auth_token") ?: call.headers["Authorization"])
            ?: return@route Reply(401, "Please login to see your bookings", "text/plain")
        // A round trip's own entry (`_legs`) is left out for its legs; unpaid bookings aren't trips yet.
        val mine = tickets().filter { it.s("_token") == customer.s("authenticationToken") && !it.has("_legs") &&
            it.s("ticketStatus") !in setOf("Pending", "Payment Failed") }
            .sortedByDescending { dateOf(it.s("travelDate")) }.map { transactionOf(it) }
        mapOf("code" to 200, "body" to mapOf("transactions" to mine.ifEmpty { null },
            "message" to if (mine.isEmpty()) "You have not booked a trip yet" else null))
    }

    route("GET", "ticket_details") { call ->
        val pnr = call.param("ticket_number").orEmpty()
        val ticket = ticket(pnr) ?: return@route notFound(pnr)
        mismatch(ticket, call.param("email"), call.param("travel_date"))?.let { return@route mapOf("code" to 422, "message" to it) }
        shown(ticket)
    }

    route("GET", "tax_invoice") { call ->
        val ticket = ticket(call.param("ticket_number").orEmpty())
        val contact = call.param("mobile_number").orEmpty()
        // code 500 carries a message for the customer; status 200 the invoice.
        fun refuse(message: String) = mapOf("status" to 422, "code" to 500, "message" to message)
        when {
            ticket == null -> refuse("No ticket found")
            passengers(ticket).none { it.s("mobile") == contact || it.s("email").equals(contact, true) } ->
                refuse("The mobile number or email does not match the ticket")
            dateOf(call.param("travel_date")) != dateOf(ticket.s("travelDate")) -> refuse("The journey date does not match the ticket")
            isCancelled(ticket) -> refuse("A cancelled ticket has no tax invoice")
            else -> mapOf("status" to 200, "code" to 200, "message" to "", "pdfUrl" to "${url}tax_invoice_pdf/${ticket.s("ticketNumber")}.pdf")
        }
    }

    route("GET", "ticket_pdf/{file}") { call -> pdfOf(call, false) }
    route("GET", "tax_invoice_pdf/{file}") { call -> pdfOf(call, true) }

    route("GET", "cancellation_charges") { call ->
        val ticket = ticket(call.param("ticket_number").orEmpty())
            ?: return@route mapOf("success" to "failure", "message" to "No ticket found")
        when (val q = quote(ticket, seatList(call.param("seat_numbers")), false)) {
            is String -> mapOf("success" to "failure", "message" to q)
            is Quote -> mapOf("success" to "success", "message" to "Cancellation charges",
                "body" to mapOf("cancelPercent" to money(q.percent), "cancelledFare" to money(q.charges), "refundAmount" to money(q.refund)))
            else -> null
        }
    }

    route("POST", "cancel_ticket") { call -> cancel(call, null) }
    route("POST", "cancel_ticket_partially") { call -> cancel(call, seatList(call.param("seat_numbers"))) }

    // A header row, then [name, id, time] for each boarding stage of the service, by name.
    route("GET", "get_boarding_stages.json") { call ->
        val rows = mutableListOf<List<Any?>>(listOf("Stage_name", "Stage_id", "Time"))
        boardingStages(call.param("reservation_id")).sortedBy { it.s("name") }
            .forEach { rows.add(listOf(it.s("name"), it["id"].asLong, it.s("time"))) }
        mapOf("boardingListData" to rows)
    }

    route("POST", "update_ticket_details") { call ->
        val ticket = ticket(call.param("ticket_number").orEmpty()) ?: return@route notFound(call.param("ticket_number"))
        val stage = boardingStages(ticket["reservationId"]).firstOrNull { it.s("id") == call.param("stage_id") }
        val phone = call.param("phone_number").orEmpty()
        val refusal = when {
            isCancelled(ticket) -> "This ticket is already cancelled"
            hoursLeft(ticket) <= 0 -> "The bus has left; the ticket can't be changed"
            stage == null -> "Please pick a boarding stage of this bus"
            !validMobile(phone) -> "Please enter a valid 10 digit phone number"
            else -> null
        }
        if (refusal != null || stage == null) return@route mapOf("boardingListData" to emptyList<Any>(), "message" to refusal)
        ticket.getAsJsonObject("boardingDetails").apply {
            addProperty("address", stage.s("name")); addProperty("depTime", stage.s("time")); addProperty("landmark", stage.s("landmark"))
            addProperty("latitude", stage.s("latitude")); addProperty("longitude", stage.s("longitude"))
        }
        passengers(ticket).forEach { it.addProperty("mobile", phone) }
        mapOf("boardingListData" to emptyList<Any>(), "message" to "Updated Successfully")
    }

    route("GET", "check_pre_post_pone_ticket") { call ->
        val ticket = ticket(call.param("pnr_number").orEmpty()) ?: return@route notFound(call.param("pnr_number"))
        prePostRefusal(ticket)?.let { mapOf("code" to 422, "message" to it) } ?: shown(ticket)
    }

    route("POST", "update_pre_post_type") { call ->
        val ticket = ticket(call.param("pnr_number").orEmpty()) ?: return@route notFound(call.param("pnr_number"))
        val type = call.param("type")
        prePostRefusal(ticket)?.let { return@route mapOf("code" to 422, "message" to it) }
        if (type != "pre_post" && type != "open_ticket") return@route mapOf("code" to 422, "message" to "Please pick pre/postpone or open ticket")
        val seats = passengers(ticket).filterNot { isCancelled(it) }.map { it.s("seatNumber") }
        val q = quote(ticket, seats, true) as? Quote ?: return@route mapOf("code" to 422, "message" to quote(ticket, seats, true))
        releaseSeats(ticket["reservationId"], seats)
        ticket.addProperty("ticketStatus", if (type == "pre_post") "Pre/Postponed" else "Open Ticket")
        mapOf("pnrNumber" to ticket.s("ticketNumber"), "seatNumber" to seats.joinToString(","), "netAmount" to q.fare,
            "refundAmount" to q.refund, "cancelledFare" to q.charges,
            "message" to if (type == "pre_post") "You can now pick the new date of this ticket" else "The ticket is now an open ticket")
    }

    route("GET", "feedback_queries") { data.getAsJsonArray("feedbackQueries") }

    // The app sends each rating under the question's position in feedback_queries.
    route("POST", "update_feedback_ratings") { call ->
        val ticket = ticket(call.param("pnr_number").orEmpty()) ?: return@route notFound(call.param("pnr_number"))
        if (isCancelled(ticket) || hoursLeft(ticket) > 0) return@route mapOf("message" to "Only a completed trip can be rated")
        val body = call.obj()
        val ratings = JsonObject()
        data.getAsJsonArray("feedbackQueries").forEachIndexed { i, q ->
            val rating = body.get("$i")?.asDouble ?: return@forEachIndexed
            if (rating in 1.0..5.0) ratings.addProperty(q.asJsonObject.keySet().first(), rating)
        }
        if (ratings.size() == 0) return@route mapOf("message" to "Please rate at least one question")
        array("ratings").removeAll { it.asJsonObject.s("pnrNumber") == ticket.s("ticketNumber") }
        array("ratings").add(JsonObject().apply { addProperty("pnrNumber", ticket.s("ticketNumber")); add("ratings", ratings) })
        mapOf("message" to "Thank you for rating your trip")
    }

    route("POST", "feedback") { call ->
        val f = call.obj()
        val types = data.getAsJsonObject("operator")?.getAsJsonArray("feedbackType")?.map { it.asJsonObject.s("id") }.orEmpty()
        val refusal = when {
            f.s("name").isBlank() -> "Please enter your name"
            !validEmail(f.s("email")) -> "Please enter a valid email id"
            !validMobile(f.s("mobileNumber")) -> "Please enter a valid mobile number"
            types.isNotEmpty() && f.s("deptId") !in types -> "Please pick what the feedback is about"
            f.s("message").isBlank() -> "Please enter your comments"
            else -> null
        }
        if (refusal != null) return@route mapOf("success" to false, "message" to refusal)
        array("feedbacks").add(f.deepCopy().apply { addProperty("_date", LocalDate.now().toString()) })
        mapOf("success" to true, "message" to "Thank you for your feedback")
    }

    route("GET", "about_us") { mapOf("aboutUs" to infoText("aboutUs")) }
    route("GET", "privacy_policy") { mapOf("privacyPolicy" to infoText("privacyPolicy")) }
    route("GET", "mobile_terms") { Reply(200, "<html><body>${infoText("terms")}</body></html>", "text/html; charset=utf-8") }
    for (path in listOf("tracking", "trackingo/live_track")) {
        route("GET", path) { call -> Reply(200, trackingPage(call.param("pnr")), "text/html; charset=utf-8") }
    }

    route("GET", "contact_us") { contacts() }
    route("GET", "contact_us_by_city") {
        data.getAsJsonArray("contacts").map { it.asJsonObject }.groupBy { it.s("city") }.map { (city, branches) ->
            mapOf("cityName" to city, "isExpand" to false, "branchDetails" to branches.map { forApp(it) })
        }
    }

    route("GET", "refer_and_earn") { call ->
        val customer = customerByToken(call.param("auth_token"))
            ?: return@route mapOf("status" to false, "data" to mapOf("message" to "Please login to refer your friends"))
        val r = data.getAsJsonObject("referAndEarn")
        val code = customer.s("firstName").uppercase().take(4) + customer.s("mobileNumber").takeLast(4)
        mapOf("status" to true, "data" to mapOf("referral_amount" to r.s("referralAmount"), "referral_code" to code,
            "terms_and_conditions" to r.s("terms"), "how_it_works" to r.s("howItWorks"), "message" to "",
            "social_networking_sites" to r.s("shareMessage").replace("{code}", code).replace("{amount}", r.s("referralAmount"))))
    }

    route("GET", "smart_miles") { call ->
        val customer = customerByToken(call.param("auth_token")) ?: return@route Reply(401, "Please login again", "text/plain")
        val mine = rowsOf("smartMilesTransactions").filter { it.s("_token") == customer.s("authenticationToken") }
        val size = data.get("smartMilesPageSize").asInt
        val page = (call.param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        mapOf("totalPoints" to customer.get("smartMiles")?.asDouble, "totalPage" to maxOf(1, (mine.size + size - 1) / size),
            "customerSmartTransactions" to mine.drop((page - 1) * size).take(size).map { forApp(it) })
    }

    route("POST", "send_otp_to_transfer_smart_miles") { call ->
        val customer = customerByToken(call.param("auth_token")) ?: return@route mapOf("code" to 401, "message" to "Please login again")
        val id = call.param("id")
        val mobile = call.param("mobileNumber").orEmpty()
        val points = smartMile(customer, id)
        val to = byMobile(mobile)
        val refusal = when {
            points == null -> "No such smart miles entry"
            points.get("transferable")?.asBoolean != true || !points.s("status").equals("Completed", true) -> "These points can't be transferred"
            !validMobile(mobile) -> "Please enter a valid 10 digit mobile number"
            to == null -> "No customer is registered with $mobile"
            to === customer -> "Please enter the mobile number of another customer"
            else -> null
        }
        if (refusal != null) return@route mapOf("code" to 422, "message" to refusal)
        // The OTP goes to the customer's own number; its purpose names the points and the receiver.
        val key = sendOtp(customer.s("mobileNumber"), "miles $id to $mobile", customer.s("authenticationToken"))
        mapOf("code" to null, "secretKey" to key, "message" to "OTP sent to ******${customer.s("mobileNumber").takeLast(4)}")
    }

    route("POST", "verify_otp_and_transfer_points") { call ->
        val customer = customerByToken(call.param("auth_token")) ?: return@route mapOf("message" to "Please login again")
        val key = call.param("secretKey")
        val mobile = call.param("mobileNumber")
        val purpose = "miles ${call.param("id")} to $mobile"
        val pending = otpEntry(key)
        val points = smartMile(customer, call.param("id"))
        if (pending == null || points == null || pending.s("token") != customer.s("authenticationToken") || pending.s("purpose") != purpose)
            return@route mapOf("message" to "Please ask for a new OTP")
        if (!takeOtp(key, call.param("otp"), customer.s("mobileNumber"), purpose))
            return@route mapOf("message" to "Invalid OTP; the points were not transferred")
        val to = byMobile(mobile)!!
        val amount = points.get("points").asDouble
        customer.addProperty("smartMiles", customer.get("smartMiles").asDouble - amount)
        to.addProperty("smartMiles", (to.get("smartMiles")?.asDouble ?: 0.0) + amount)
        points.addProperty("transferable", false)
        points.addProperty("transactionMessage", "Transferred to ******${mobile.orEmpty().takeLast(4)}")
        array("smartMilesTransactions").add(points.deepCopy().apply {
            addProperty("id", array("smartMilesTransactions").maxOf { it.asJsonObject.get("id").asInt } + 1)
            addProperty("_token", to.s("authenticationToken")); addProperty("status", "Added")
            addProperty("transactionMessage", "Received from ${customer.s("firstName")} ${customer.s("lastName")}")
        })
        mapOf("message" to "${money(amount)} points transferred to $mobile")
    }

    route("POST", "package_booking") { call ->
        val p = call.obj()
        val settings = data.getAsJsonObject("packageBooking")
        val kind = settings.getAsJsonObject("packageTypes").get(p.s("package_type"))?.asString
        val seats = p.s("no_of_seats").toIntOrNull()
        val refusal = when {
            kind == null -> "Please pick bus hire, car hire or a package"
            p.s("passenger_name").isBlank() -> "Please enter your name"
            !validMobile(p.s("mobile_number")) -> "Please enter a valid 10 digit mobile number"
            !validEmail(p.s("email")) -> "Please enter a valid email id"
            p.s("from").isBlank() || p.s("to").isBlank() -> "Please enter where the trip starts and ends"
            seats == null || seats < 1 || seats > settings.get("maxSeats").asInt -> "Please enter 1 to ${settings.get("maxSeats").asInt} seats"
            else -> null
        }
        if (refusal != null) return@route mapOf("code" to 422, "message" to refusal)
        array("packageRequests").add(p.deepCopy().apply { addProperty("_token", call.param("auth_token")); addProperty("_date", LocalDate.now().toString()) })
        mapOf("code" to 200, "message" to "Thank you for posting your $kind request. We will call you on ${p.s("mobile_number")} soon.")
    }
}

private class Quote(val percent: Double, val fare: Double, val charges: Double, val refund: Double, val passengers: List<JsonObject>)

/** A PNR with or without the operator's prefix ("SAH_1001" or "1001"). */
private fun BackendServer.ticket(pnr: String): JsonObject? =
    tickets().firstOrNull { it.s("ticketNumber") == pnr || it.s("ticketNumber").substringAfter("_") == pnr.substringAfter("_") }

private fun notFound(pnr: String?) = mapOf("code" to 404, "message" to "No ticket found for PNR ${pnr.orEmpty()}")

private fun passengers(ticket: JsonObject): List<JsonObject> =
    ticket.getAsJsonArray("passengerDetails")?.map { it.asJsonObject }.orEmpty()

private fun isCancelled(o: JsonObject) = o.s("ticketStatus").equals("Cancelled", true)

/** A date as the app writes it: dd/MM/yyyy, dd-MM-yyyy, yyyy-MM-dd or yyyy/MM/dd. */
private fun dateOf(text: String?): LocalDate? {
    val t = text?.trim()?.replace('/', '-') ?: return null
    val pattern = if (t.indexOf('-') == 4) "yyyy-MM-dd" else "dd-MM-yyyy"
    return runCatching { LocalDate.parse(t, DateTimeFormatter.ofPattern(pattern)) }.getOrNull()
}

private fun mismatch(ticket: JsonObject, email: String?, date: String?): String? = when {
    !email.isNullOrEmpty() && passengers(ticket).none { it.s("email").equals(email, true) } ->
        "The email id does not match ticket ${ticket.s("ticketNumber")}"
    !date.isNullOrEmpty() && dateOf(date) != dateOf(ticket.s("travelDate")) ->
        "The journey date does not match ticket ${ticket.s("ticketNumber")}"
    else -> null
}

private fun BackendServer.hoursLeft(ticket: JsonObject): Double =
    departureOf(ticket.get("reservationId"))?.let { Duration.between(LocalDateTime.now(), it).toMinutes() / 60.0 } ?: -1.0

/** The ticket for the app: no "_" fields, and the link of its PDF while it is valid. */
private fun BackendServer.shown(ticket: JsonObject): JsonElement = forApp(ticket).asJsonObject.apply {
    if (s("sharingPdfLink").isEmpty() && s("ticketStatus").equals("Booked", true))
        addProperty("sharingPdfLink", "${url}ticket_pdf/${s("ticketNumber")}.pdf")
}

private fun transactionOf(t: JsonObject): Map<String, Any?> {
    val b = t.getAsJsonObject("boardingDetails") ?: JsonObject()
    return mapOf("pnrNumber" to t.s("ticketNumber"), "originName" to t.s("origin"), "destinationName" to t.s("destination"),
        "travelDate" to dateOf(t.s("travelDate"))?.toString(), "time" to b.s("depTime"), "boardingPoint" to b.s("address"),
        "landmark" to b.s("landmark"), "latitude" to b.s("latitude"), "longitude" to b.s("longitude"),
        "transactionStatus" to t.s("ticketStatus"), "ePhoneBooking" to (t.get("isEPhoneBooking")?.asBoolean ?: false))
}

/** Dates the seeded tickets from their day offsets and takes their seats on the service. */
private fun BackendServer.seedTickets() {
    tickets().filter { it.has("_dayOffset") }.forEach { t ->
        val date = LocalDate.now().plusDays(t.remove("_dayOffset").asLong)
        val service = serviceByReservationId(t.remove("_service")) ?: return@forEach
        val resId = reservationIdFor(service, date)
        t.addProperty("reservationId", resId)
        t.addProperty("travelDate", date.format(dmy))
        t.addProperty("arrDate", date.plusDays(t.remove("_nights")?.asLong ?: 0).format(dmy))
        val seats = passengers(t).filterNot { isCancelled(it) }.map { it.s("seatNumber") }
        if (!isCancelled(t) && date >= LocalDate.now()) markSeatsBooked(resId, seats)
    }
}

private fun seatList(text: String?) = text.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }

private fun seatFareOf(ticket: JsonObject, p: JsonObject): Double =
    p.get("_fare")?.asDouble ?: ((ticket.get("totalFare")?.asDouble ?: 0.0) / passengers(ticket).size.coerceAtLeast(1))

/** The charges of giving up these seats now, by the cancellation policy, or why it can't be done. */
private fun BackendServer.quote(ticket: JsonObject, seats: List<String>, prePost: Boolean): Any {
    val chosen = seats.map { seat -> passengers(ticket).firstOrNull { it.s("seatNumber") == seat && !isCancelled(it) } }
    val hours = hoursLeft(ticket)
    val percent = cancellationPercent(hours)
    return when {
        isCancelled(ticket) -> "This ticket is already cancelled"
        !ticket.s("ticketStatus").equals("Booked", true) -> "Only a booked ticket can be cancelled"
        seats.isEmpty() -> "Please select seats to cancel"
        chosen.any { it == null } -> "Seat ${seats[chosen.indexOf(null)]} is not a booked seat of this ticket"
        hours <= 0 -> if (prePost) "The bus has left; the ticket can't be changed" else "The bus has left; the ticket can't be cancelled"
        percent == null -> "No cancellation policy covers this time"
        else -> {
            val fare = chosen.sumOf { seatFareOf(ticket, it!!) }
            val charges = Math.round(fare * percent) / 100.0
            Quote(percent, fare, charges, fare - charges, chosen.map { it!! })
        }
    }
}

/** Cancels these seats (all that are left when null) and refunds them in the chosen mode. */
private fun BackendServer.cancel(call: Call, seats: List<String>?): Any {
    val ticket = ticket(call.param("ticket_number").orEmpty()) ?: return mapOf("code" to "404", "message" to "No ticket found")
    mismatch(ticket, call.param("email"), call.param("travel_date"))?.let { return mapOf("code" to "422", "message" to it) }
    val chosen = seats ?: passengers(ticket).filterNot { isCancelled(it) }.map { it.s("seatNumber") }
    val q = quote(ticket, chosen, false) as? Quote ?: return mapOf("code" to "422", "message" to quote(ticket, chosen, false))
    val mode = call.param("refund_mode")
    val wallet = if (mode == "3") customerByToken(call.param("auth_token")) else null
    when {
        mode !in listOf("1", "2", "3") -> return mapOf("code" to "422", "message" to "Please select mode of refund")
        mode == "3" && wallet?.s("authenticationToken") != ticket.s("_token") ->
            return mapOf("code" to "401", "message" to "Please login with the account that booked this ticket to refund to its wallet")
    }
    q.passengers.forEach { it.addProperty("ticketStatus", "Cancelled") }
    if (passengers(ticket).all { isCancelled(it) }) ticket.addProperty("ticketStatus", "Cancelled")
    releaseSeats(ticket["reservationId"], chosen)
    val pnr = ticket.s("ticketNumber")
    array("refunds").add(JsonObject().apply {
        addProperty("ticketNumber", pnr); addProperty("seatNumbers", chosen.joinToString(",")); addProperty("refundMode", mode)
        addProperty("refundAmount", q.refund); addProperty("cancelCharges", q.charges); addProperty("date", LocalDate.now().toString())
        if (mode == "1") addProperty("couponCode", "RF" + pnr.filter { it.isDigit() } + Random.nextInt(100, 999))
    })
    if (wallet != null) recordWalletTransaction(wallet, true, "Cancellation", q.refund,
        "Refund for $pnr ${ticket.s("origin")} - ${ticket.s("destination")} (seats ${chosen.joinToString(",")})")
    return mapOf("code" to "200", "message" to "Ticket cancelled successfully", "seatNumber" to chosen.joinToString(","),
        "refundAmount" to money(q.refund), "cancelCharges" to money(q.charges))
}

private fun BackendServer.boardingStages(resId: Any?): List<JsonObject> =
    serviceByReservationId(resId)?.getAsJsonArray("stages")?.map { it.asJsonObject }?.filter { it.get("type").asInt == 0 }.orEmpty()

private fun BackendServer.prePostRefusal(ticket: JsonObject): String? {
    val minHours = data.getAsJsonObject("prePostpone").get("minHoursBefore").asDouble
    return when {
        isCancelled(ticket) -> null
        !ticket.s("ticketStatus").equals("Booked", true) -> "This ticket is already ${ticket.s("ticketStatus").lowercase()}"
        hoursLeft(ticket) < minHours -> "A ticket can be preponed, postponed or opened only up to ${minHours.toInt()} hours before departure"
        else -> null
    }
}

private fun BackendServer.smartMile(customer: JsonObject, id: String?): JsonObject? =
    rowsOf("smartMilesTransactions")
        .firstOrNull { it.s("id") == id && it.s("_token") == customer.s("authenticationToken") }

private fun BackendServer.contacts() = data.getAsJsonArray("contacts").map { c ->
    forApp(c).asJsonObject.apply { remove("city") }
}

private fun BackendServer.infoText(key: String): String =
    data.getAsJsonObject("info").s(key).replace("{operator}", data.getAsJsonObject("operator")?.s("travelsName").orEmpty())

/** Where the bus of a ticket is now, from its departure and arrival times; a PNR form without one. */
private fun BackendServer.trackingPage(pnr: String?): String {
    val ticket = pnr?.let { ticket(it) }
    val dep = ticket?.let { departureOf(it.get("reservationId")) }
    val text = when {
        pnr == null -> "<form><input name=\"pnr\" placeholder=\"PNR\"/><button>Track</button></form>"
        ticket == null || dep == null -> "No ticket found for PNR $pnr"
        else -> {
            val arr = (dateOf(ticket.s("arrDate")) ?: dep.toLocalDate()).atTime(java.time.LocalTime.parse(
                ticket.getAsJsonObject("dropOffDetails").s("arrTime"), DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)))
            val now = LocalDateTime.now()
            when {
                isCancelled(ticket) -> "Ticket $pnr is cancelled"
                now < dep -> "The bus leaves ${ticket.s("origin")} in ${Duration.between(now, dep).toHours()} hours"
                now < arr -> "On the way to ${ticket.s("destination")}: ${100 * Duration.between(dep, now).toMinutes() / Duration.between(dep, arr).toMinutes().coerceAtLeast(1)}% of the trip done"
                else -> "The bus reached ${ticket.s("destination")}"
            }
        }
    }
    return "<html><body><h3>${data.getAsJsonObject("operator")?.s("travelsName").orEmpty()} bus tracking</h3><p>$text</p></body></html>"
}

/** A one-page PDF of the ticket or of its tax invoice. */
private fun BackendServer.pdfOf(call: Call, invoice: Boolean): Any {
    val ticket = ticket(call.param("file").orEmpty().removeSuffix(".pdf"))
    if (ticket == null || isCancelled(ticket)) return Reply(404, "No such ticket", "text/plain")
    val lines = mutableListOf(data.getAsJsonObject("operator")?.s("travelsName").orEmpty(),
        (if (invoice) "Tax invoice for ticket " else "E-ticket ") + ticket.s("ticketNumber"),
        "${ticket.s("origin")} - ${ticket.s("destination")} on ${ticket.s("travelDate")}, ${ticket.s("serviceNumber")}")
    if (invoice) {
        val tax = ticket.s("serviceTaxAmount").toDoubleOrNull() ?: 0.0
        val total = ticket.get("totalFare")?.asDouble ?: 0.0
        lines += listOf("Fare: Rs. ${money(total - tax)}", "GST: Rs. ${money(tax)}", "Total: Rs. ${money(total)}")
    } else {
        lines += "Boarding: ${ticket.getAsJsonObject("boardingDetails").s("address")} at ${ticket.getAsJsonObject("boardingDetails").s("depTime")}"
        passengers(ticket).forEach { lines += "Seat ${it.s("seatNumber")}: ${it.s("name")} (${it.s("ticketStatus")})" }
    }
    val stream = lines.mapIndexed { i, l ->
        "BT /F1 12 Tf 50 ${780 - 18 * i} Td (${l.filter { it.code in 32..126 }.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj ET"
    }.joinToString("\n")
    val objects = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${stream.length} >>\nstream\n$stream\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
    val pdf = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> pdf.length.also { pdf.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = pdf.length
    pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { pdf.append("%010d 00000 n \n".format(it)) }
    pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return Reply(200, pdf.toString().toByteArray(Charsets.US_ASCII), "application/pdf")
}
