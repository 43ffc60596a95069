package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import javax.imageio.ImageIO

/**
 * Routes of the start and home screens (see BackendServer.kt): the operator's settings, chat
 * settings, push-token registration, the city pairs served (from routes.json's `services`), deals,
 * each customer's recent searches and the pictures the app loads.
 */
fun BackendServer.homeRoutes() {
    route("GET", "angular_meta") { _ ->
        val operator = forApp(section("operator")).asJsonObject
        operator.addProperty("serverDate", SimpleDateFormat("yyyy-MM-dd").format(Date()))
        mapOf("code" to 200, "result" to listOf(operator))
    }

    route("GET", "recent_search") { call ->
        val email = customerByToken(call.param("auth_token"))?.get("email")?.asString
        mapOf("recentSearch" to (email?.let { recentSearches().get(it) } ?: JsonArray()))
    }

    // Only the queries with a shift on duty now are offered; with none, the app shows offlineMessage.
    route("GET", "chat_config") { _ ->
        val chat = section("chat").deepCopy()
        val now = SimpleDateFormat("HH:mm").format(Date())
        val open = JsonArray()
        chat.getAsJsonArray("contactConfiguration").map { it.asJsonObject }.forEach { query ->
            val shifts = query.getAsJsonArray("shiftConfiguration").map { it.asJsonObject }
                .filter { now >= it.get("_from").asString && now < it.get("_to").asString }
            if (shifts.isNotEmpty()) open.add(query.apply { add("shiftConfiguration", JsonArray().apply { shifts.forEach { add(it) } }) })
        }
        chat.add("contactConfiguration", open)
        chat.addProperty("numberOfQueries", open.size())
        forApp(chat)
    }

    // One registration per device: a later token (or login) replaces the earlier one.
    route("POST", "fcm_token") { call ->
        val device = call.param("device_id")?.trim().orEmpty()
        val token = call.param("fcm_token").orEmpty()
        if (device.isEmpty() || token.isEmpty()) return@route Reply(400, mapOf("code" to "400", "message" to "fcm_token and device_id are required"))
        pushDevices().add(device, JsonObject().apply {
            addProperty("fcmToken", token)
            addProperty("customer", customerByToken(call.param("auth_token"))?.get("email")?.asString)
        })
        mapOf("code" to "200", "success" to "true", "message" to "Device registered for offers and trip alerts")
    }

    route("GET", "destination_pairs") { _ ->
        mapOf("code" to 200, "result" to destinationPairs().map { (from, to) -> mapOf("origin" to city(from), "destination" to city(to)) })
    }

    route("GET", "single_destination_pairs") { _ ->
        destinationPairs().flatMap { listOf(it.first, it.second) }.distinct().mapNotNull { city(it) }
    }

    route("GET", "deals") { _ -> mapOf("promotionCoupons" to forApp(data.getAsJsonArray("deals"))) }

    // A small PNG in the colour and size (default 96x96) `images` gives its name ("#RRGGBB WxH"), with
    // a light band unless "plain" follows (a background, which text stands on); other names get a colour of their own.
    route("GET", "images/{name}") { call ->
        val name = call.param("name")!!.substringBefore('.')
        val spec = (data.getAsJsonObject("images").get(name)?.asString ?: "#%06X".format(name.hashCode() and 0x7F7F7F)).split(' ')
        val (w, h) = spec.getOrElse(1) { "96x96" }.split('x').map { it.toInt() }
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color.decode(spec[0]); fillRect(0, 0, w, h)
            if (spec.getOrNull(2) != "plain") { color = Color(255, 255, 255, 170); fillRect(0, h * 5 / 8, w, h / 6) }
        }
        Reply(200, ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray(), "image/png")
    }
}

/** A city of `cities` as {id, name}, or null. */
fun BackendServer.city(id: Int): JsonObject? =
    data.getAsJsonArray("cities").map { it.asJsonObject }.firstOrNull { it.get("id").asInt == id }

/** The (origin, destination) city ids of the services, each pair once. */
fun BackendServer.destinationPairs(): List<Pair<Int, Int>> =
    (data.getAsJsonArray("services") ?: JsonArray()).map { it.asJsonObject }
        .map { it.get("originId").asInt to it.get("destinationId").asInt }.distinct()

/** Puts a searched route first in the customer's recent searches (for the bus-list call). */
fun BackendServer.recordRecentSearch(token: String?, originId: Int, destinationId: Int) {
    val email = customerByToken(token)?.get("email")?.asString ?: return
    val old = recentSearches().getAsJsonArray(email) ?: JsonArray()
    val list = JsonArray()
    list.add(JsonObject().apply {
        addProperty("originId", originId.toString())
        addProperty("destId", destinationId.toString())
        addProperty("originName", city(originId)?.get("name")?.asString)
        addProperty("destName", city(destinationId)?.get("name")?.asString)
        addProperty("searchTime", SimpleDateFormat("dd/MM/yyyy hh:mm a").format(Date()))
    })
    old.map { it.asJsonObject }.filterNot { it.get("originId").asString == originId.toString() && it.get("destId").asString == destinationId.toString() }
        .take(9).forEach { list.add(it) }
    recentSearches().add(email, list)
}

/** A copy for the app: fields starting with "_" are left out, "{base}" becomes this server's address. */
fun BackendServer.forApp(element: JsonElement): JsonElement = when {
    element.isJsonObject -> JsonObject().also { copy ->
        element.asJsonObject.entrySet().filterNot { it.key.startsWith("_") }.forEach { copy.add(it.key, forApp(it.value)) }
    }
    element.isJsonArray -> JsonArray().also { copy -> element.asJsonArray.forEach { copy.add(forApp(it)) } }
    element.isJsonPrimitive && element.asJsonPrimitive.isString && element.asString.contains("{base}") ->
        com.google.gson.JsonPrimitive(element.asString.replace("{base}", url))
    else -> element
}

private fun BackendServer.recentSearches(): JsonObject = data.getAsJsonObject("recentSearches")

private fun BackendServer.pushDevices(): JsonObject =
    data.getAsJsonObject("pushDevices") ?: JsonObject().also { data.add("pushDevices", it) }
