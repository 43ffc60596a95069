package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/*
 * Bus list, seats, points and policies (data/routes.json): `services` run daily; each has a seat
 * layout from `seatLayouts` priced by `fares` per seat type (a stage's `fareOffset` changes it when
 * the operator prices by points), `bookedSeats` taken on every date and `booked` {date: [seats]}
 * taken at run time; `cancellationPolicies` hold `_fromHours`/`_toHours` (hours before departure,
 * left out of answers). On a date a service runs under its own reservation id:
 * reservationId * 1000000 + yyMMdd (1001 on 2025-12-18 is 1001251218).
 * Helpers for the other route files (resId: that dated id, as text or number; a plain id finds the service):
 *   serviceByReservationId(resId), travelDateOf(resId), departureOf(resId),
 *   bookedSeats(resId), markSeatsBooked(resId, seats) (false and nothing taken if one is taken),
 *   releaseSeats(resId, seats), seatFare(resId, seat, boardingAt?, dropOff?), stageOf(resId, stageId),
 *   cancellationPercent(hoursBeforeDeparture).
 */

private val yyMMdd = DateTimeFormatter.ofPattern("yyMMdd")
private val clock = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)

fun reservationIdFor(service: JsonObject, date: LocalDate): Long =
    service["reservationId"].asLong * 1_000_000 + date.format(yyMMdd).toLong()

private fun idOf(resId: Any?): Long? = resId?.toString()?.toDoubleOrNull()?.toLong()

fun BackendServer.serviceByReservationId(resId: Any?): JsonObject? {
    val id = idOf(resId) ?: return null
    val base = if (id >= 1_000_000) id / 1_000_000 else id
    return data.getAsJsonArray("services").map { it.asJsonObject }.firstOrNull { it["reservationId"].asLong == base }
}

fun travelDateOf(resId: Any?): LocalDate? = idOf(resId)?.takeIf { it >= 1_000_000 }
    ?.let { runCatching { LocalDate.parse("%06d".format(it % 1_000_000), yyMMdd) }.getOrNull() }

private fun departure(service: JsonObject, date: LocalDate) =
    LocalDateTime.of(date, LocalTime.parse(service["depTime"].asString, clock))

fun BackendServer.departureOf(resId: Any?): LocalDateTime? {
    val service = serviceByReservationId(resId) ?: return null
    return departure(service, travelDateOf(resId) ?: return null)
}

fun BackendServer.bookedSeats(resId: Any?): Set<String> {
    val service = serviceByReservationId(resId) ?: return emptySet()
    val onDate = service.getAsJsonObject("booked")?.getAsJsonArray(travelDateOf(resId).toString())
    return (service.getAsJsonArray("bookedSeats").orEmpty() + onDate.orEmpty()).toSet()
}

fun BackendServer.markSeatsBooked(resId: Any?, seats: List<String>): Boolean {
    val service = serviceByReservationId(resId) ?: return false
    val date = travelDateOf(resId) ?: return false
    val taken = bookedSeats(resId)
    if (seats.any { it in taken || seatCell(service, it) == null }) return false
    val booked = service.getAsJsonObject("booked") ?: JsonObject().also { service.add("booked", it) }
    val onDate = booked.getAsJsonArray(date.toString()) ?: JsonArray().also { booked.add(date.toString(), it) }
    seats.forEach { onDate.add(it) }
    return true
}

fun BackendServer.releaseSeats(resId: Any?, seats: List<String>) {
    val onDate = serviceByReservationId(resId)?.getAsJsonObject("booked")
        ?.getAsJsonArray(travelDateOf(resId).toString()) ?: return
    onDate.removeAll { it.asString in seats }
}

fun BackendServer.stageOf(resId: Any?, stageId: Any?): JsonObject? =
    serviceByReservationId(resId)?.getAsJsonArray("stages")?.map { it.asJsonObject }
        ?.firstOrNull { it["id"].asString == idOf(stageId)?.toString() }

fun BackendServer.seatFare(resId: Any?, seat: String, boardingAt: Any? = null, dropOff: Any? = null): Double? {
    val service = serviceByReservationId(resId) ?: return null
    val type = seatCell(service, seat)?.get("type")?.asString ?: return null
    val offsets = listOf(boardingAt, dropOff).sumOf { stageOf(resId, it)?.get("fareOffset")?.asDouble ?: 0.0 }
    return service.getAsJsonObject("fares")[type].asDouble + offsets
}

fun BackendServer.cancellationPercent(hoursBeforeDeparture: Double): Double? =
    data.getAsJsonArray("cancellationPolicies").map { it.asJsonObject }.firstOrNull {
        hoursBeforeDeparture >= it["_fromHours"].asDouble &&
            (it["_toHours"] == null || hoursBeforeDeparture < it["_toHours"].asDouble)
    }?.get("percentage")?.asDouble

private fun JsonArray?.orEmpty(): List<String> = this?.map { it.asString } ?: emptyList()

private fun BackendServer.layoutOf(service: JsonObject) =
    data.getAsJsonObject("seatLayouts").getAsJsonObject(service["layout"].asString)

private fun BackendServer.seatCell(service: JsonObject, seat: String): JsonObject? =
    layoutOf(service).getAsJsonArray("seatDetails").map { it.asJsonObject }
        .firstOrNull { it["number"].asString == seat && !isGangway(it) }

private fun isGangway(cell: JsonObject) = cell["type"].asString.contains("Gang", true)

private fun fareText(fare: Double) = if (fare % 1.0 == 0.0) fare.toLong().toString() else "%.2f".format(fare)

private fun BackendServer.allStages() = data.getAsJsonArray("services")
    .flatMap { it.asJsonObject.getAsJsonArray("stages") }.map { it.asJsonObject }.distinctBy { it["id"].asLong }

private fun placeName(stage: JsonObject) = listOf("name", "landmark", "city").joinToString(", ") { stage[it].asString }

fun BackendServer.routesRoutes() {
    route("GET", "available_routes") { call ->
        val date = runCatching { LocalDate.parse(call.param("travel_date")) }.getOrNull()
        val window = data.getAsJsonObject("operator")?.get("advanceBookingDays")?.asInt ?: 30
        val today = LocalDate.now()
        val (from, to) = idOf(call.param("origin_id"))?.toString() to idOf(call.param("destination_id"))?.toString()
        if (from != null && to != null) recordRecentSearch(call.param("auth_token"), from.toInt(), to.toInt())
        val found = if (date == null || date < today || date > today.plusDays(window.toLong())) emptyList()
        else data.getAsJsonArray("services").map { it.asJsonObject }.filter {
            it["originId"].asString == from && it["destinationId"].asString == to &&
                departure(it, date) > LocalDateTime.now()
        }.map { routeOf(it, date) }
        if (found.isEmpty()) mapOf("code" to 404, "message" to "No service available", "result" to found)
        else mapOf("code" to 200, "result" to found)
    }
    for (path in listOf("service_details", "service_details_bima", "service_details_bpdp")) {
        route("GET", path) { call -> serviceDetails(call, path.endsWith("bpdp")) }
    }
    route("GET", "cancellation_policies") { forApp(data.getAsJsonArray("cancellationPolicies")) }
    // The places search and geocoding the nearby-points search uses, answered from the stages.
    route("GET", "place/autocomplete/json") { call ->
        val input = call.param("input").orEmpty().trim()
        // Unlike Google's Places Autocomplete, which answers REQUEST_DENIED when no valid key is
        // sent and gives each prediction a place_id and further fields, this stub reads no key and
        // returns only a description for at most five stages whose name, landmark or city contains
        // the input, ignoring case; an empty input gives ZERO_RESULTS.
        val predictions = allStages().filter { s -> input.isNotEmpty() && listOf("name", "landmark", "city").any { s[it].asString.contains(input, true) } }
            .take(5).map { mapOf("description" to placeName(it)) }
        mapOf("predictions" to predictions, "status" to if (predictions.isEmpty()) "ZERO_RESULTS" else "OK")
    }
    route("GET", "geocode/json") { call ->
        val address = call.param("address").orEmpty()
        // Unlike Google's Geocoding API, which needs a key, matches addresses loosely and also
        // returns address_components, place_id and types, this stub reads no key and gives at most
        // one stage, with only formatted_address and geometry.location, and only when the address
        // equals the stage's "name, landmark, city" text or its part before the first comma equals
        // the stage name.
        val results = allStages().filter { placeName(it) == address || it["name"].asString == address.substringBefore(",") }.take(1).map {
            mapOf("formatted_address" to placeName(it), "geometry" to mapOf("location" to mapOf("lat" to it["latitude"].asDouble, "lng" to it["longitude"].asDouble)))
        }
        mapOf("results" to results, "status" to if (results.isEmpty()) "ZERO_RESULTS" else "OK")
    }
}

private fun BackendServer.routeOf(service: JsonObject, date: LocalDate): JsonObject {
    val resId = reservationIdFor(service, date)
    val taken = bookedSeats(resId)
    val free = layoutOf(service).getAsJsonArray("seatDetails").map { it.asJsonObject }
        .filter { !isGangway(it) && it["number"].asString !in taken }
    val fares = free.mapNotNull { seatFare(resId, it["number"].asString) }.distinct().sorted()
    val result = JsonObject()
    listOf("number", "busType", "description", "is_show_description", "origin", "destination", "originId",
        "destinationId", "depTime", "arrTime", "duration", "taxStatus").forEach { result.add(it, service[it]) }
    result.addProperty("id", service["reservationId"].asLong)
    result.addProperty("reservationId", resId)
    result.addProperty("isBima", false)
    result.addProperty("fareString", fares.firstOrNull()?.let { fareText(it) })
    result.addProperty("fareStr", fares.joinToString(",") { fareText(it) })
    val opensAt = service["multiStationOpensHoursBefore"]?.let { departure(service, date).minusHours(it.asLong) }
    result.addProperty("isAllowMultiStationBlockedService", opensAt != null && opensAt > LocalDateTime.now())
    opensAt?.let { result.addProperty("multiStationAllowedTime", it.format(DateTimeFormatter.ofPattern("dd MMM hh:mm a", Locale.ENGLISH))) }
    result.add("busAmenities", JsonArray().also { list ->
        service.getAsJsonArray("busAmenities").forEach {
            val a = it.asJsonObject
            list.add(JsonObject().apply {
                add("amenitiesName", a["amenitiesName"]); addProperty("imageUrl", "${url}images/${a["icon"].asString}.png")
            })
        }
    })
    for ((key, type) in listOf("boardingPointDetails" to 0, "dropOffDetails" to 1)) {
        result.add(key, JsonArray().also { list ->
            service.getAsJsonArray("stages").map { it.asJsonObject }.filter { it["type"].asInt == type }.forEach { s ->
                list.add(JsonObject().apply { add("id", s["id"]); add("name", s["name"]); add("time", s["time"]) })
            }
        })
    }
    return result
}

private fun BackendServer.serviceDetails(call: Call, byPoints: Boolean): Any {
    val resId = call.param("reservation_id")
    val service = serviceByReservationId(resId) ?: return mapOf("message" to "No such service")
    val date = travelDateOf(resId) ?: return mapOf("message" to "Pick the bus from the bus list")
    if (departure(service, date) <= LocalDateTime.now()) return mapOf("message" to "This bus has already left")
    val boardingAt = if (byPoints) call.param("boarding_at") else null
    val dropOff = if (byPoints) call.param("drop_off") else null
    val taken = bookedSeats(resId)
    val ladies = service.getAsJsonArray("ladiesSeats").orEmpty()
    val gents = service.getAsJsonArray("gentsSeats").orEmpty()
    val coach = layoutOf(service).deepCopy()
    val fares = LinkedHashSet<String>()
    coach.getAsJsonArray("seatDetails").map { it.asJsonObject }.forEach { cell ->
        val number = cell["number"].asString
        val seat = !isGangway(cell)
        cell.addProperty("available", seat && number !in taken)
        cell.addProperty("isLadiesSeat", seat && number in ladies)
        cell.addProperty("isGentsSeat", seat && number in gents)
        cell.addProperty("isSocialDistancing", false)
        if (seat) {
            val fare = fareText(seatFare(resId, number, boardingAt, dropOff)!!)
            fares += fare
            listOf("fare", "base_fare", "base_fare_filter").forEach { cell.addProperty(it, fare) }
        }
    }
    val stages = service.getAsJsonArray("stages").map { it.asJsonObject }.map { s ->
        s.deepCopy().apply {
            remove("fareOffset"); remove("dayOffset")
            addProperty("travelDate", date.plusDays(s["dayOffset"]?.asLong ?: 0).toString())
        }
    }
    return JsonObject().apply {
        add("origin", service["origin"])
        add("duration", service["duration"])
        addProperty("cost", fares.joinToString("") { "$it," })
        addProperty("paymentPageBanner", "")
        addProperty("isSocialDistancingGuaranteed", false)
        addProperty("isGstApplicable", true)
        addProperty("isServiceTaxApplicable", true)
        service["popupDetails"]?.let { add("popupDetails", it) }
        add("stageDetails", JsonArray().also { list -> stages.forEach { list.add(it) } })
        add("cancellationPolicies", forApp(data.getAsJsonArray("cancellationPolicies")))
        add("coachDetails", coach)
    }
}
