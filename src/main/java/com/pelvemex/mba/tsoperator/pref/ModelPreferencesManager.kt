/*
 * Keeps one SharedPreferences file named after the package and layers typed getters and setters
 * over two generic helpers: put encodes any object with Gson, and get decodes it back to a reified
 * type. Plain strings and booleans skip JSON and use the editor directly. Every write goes through
 * apply(), which changes the in-memory values at once and saves them to disk in the background.
 * Each method reads sharedPreferences, so any call before with() throws
 * UninitializedPropertyAccessException.
 */
package com.pelvemex.mba.tsoperator.pref

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.GSTValidation
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Destination
import com.pelvemex.mba.tsoperator.pojo.destination_pair.Origin
import com.pelvemex.mba.tsoperator.pojo.destination_pair_single.SingleDestinationPair
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch

/**
 * The app's shared preferences. Plain values are stored as they are, objects as Gson JSON under
 * their key. [with] must run first (App.onCreate).
 */
object ModelPreferencesManager {

    /**
     * These are the keys of the stored values; if a key changes, it no longer finds what an
     * installed app saved earlier, so these strings must stay as they are.
     */
    private const val LOGIN_RESPONSE = "pref login response"
    private const val APP_COLOR_CODES = "pref app color codes"
    private const val CHAT_CONFIG = "pref chat config"
    private const val ORIGIN_CITY = "pref origin city"
    private const val DESTINATION_CITY = "pref destination city"
    private const val SINGLE_DESTINATION_PAIR = "pref single destination pair"
    private const val OFFLINE_RECENT_SEARCH = "pref offline recent search"
    private const val VIRTUAL_PAYMENT = "pref virtual payment"
    private const val SERVER_DATE_FORMAT = "pref server date format"
    private const val SELECTED_LANGUAGE = "pref selected language"
    private const val PHONE_NUMBER = "pref phone number"
    private const val GST_VALIDATION = "pref gst validation"

    private lateinit var sharedPreferences: SharedPreferences

    /**
     * Calling it again opens the same package-named file, so stored values remain.
     */
    fun with(application: Application) {
        sharedPreferences = application.getSharedPreferences(application.packageName, Context.MODE_PRIVATE)
    }

    /**
     * Raw access for keys with no typed method; values written here skip Gson encoding.
     */
    fun getPreferences(): SharedPreferences = sharedPreferences

    /**
     * A fresh Gson is used on each call; a null obj is stored as the text "null", which get turns
     * back into null.
     */
    fun put(obj: Any?, key: String) {
        sharedPreferences.edit().putString(key, Gson().toJson(obj)).apply()
    }

    /**
     * The reified T lets TypeToken keep generic arguments such as MutableList<Origin>, so lists
     * come back with their element type rather than as raw maps; a missing key returns null before
     * Gson runs.
     */
    private inline fun <reified T> get(key: String): T? {
        val json = sharedPreferences.getString(key, null) ?: return null
        return Gson().fromJson(json, object : TypeToken<T>() {}.type)
    }

    // A key never written reads as "", so a fresh install gets empty fields, not nulls.
    fun getString(key: String): String? = sharedPreferences.getString(key, "")

    /**
     * Passing null removes the key, as the SharedPreferences editor does for null strings.
     */
    fun putString(key: String, value: String?) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    /**
     * Removes a value of any type; putBoolean uses it to clear flags.
     */
    fun removeString(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }

    /**
     * Returns null when the key is absent, so callers can tell never-set from false.
     */
    fun getBoolean(key: String): Boolean? =
        if (sharedPreferences.contains(key)) sharedPreferences.getBoolean(key, false) else null

    /**
     * A null value clears the key, so getBoolean returns null again.
     */
    fun putBoolean(key: String, value: Boolean?) {
        if (value == null) removeString(key)
        else sharedPreferences.edit().putBoolean(key, value).apply()
    }

    /**
     * An alias of getBoolean; together with putPromotionBoolean, the promotion flag keeps the same
     * rules.
     */
    fun getPromotionBoolean(key: String): Boolean? = getBoolean(key)

    fun putPromotionBoolean(key: String, value: Boolean) = putBoolean(key, value)

    /**
     * Null until a login is stored, and again after clearAll.
     */
    fun getLoginResponse(): LoginModel? = get(LOGIN_RESPONSE)

    fun putLoginResponse(loginModel: LoginModel) = put(loginModel, LOGIN_RESPONSE)

    fun getAppColorResponse(): AppColorCodes? = get(APP_COLOR_CODES)

    fun putAppColorCodes(appColorCodes: AppColorCodes?) = put(appColorCodes, APP_COLOR_CODES)

    /**
     * A property getter, so every read decodes the JSON anew.
     */
    val chatConfig: WhatsappConfiguration?
        get() = get(CHAT_CONFIG)

    fun putChatConfig(whatsappConfiguration: WhatsappConfiguration) = put(whatsappConfiguration, CHAT_CONFIG)

    fun getOriginCity(): MutableList<Origin>? = get(ORIGIN_CITY)

    fun putOriginCity(originList: MutableList<Origin>) = put(originList, ORIGIN_CITY)

    fun getDestinationCity(): MutableList<Destination>? = get(DESTINATION_CITY)

    fun putDestinationCity(destinationList: MutableList<Destination>) = put(destinationList, DESTINATION_CITY)

    val singleDestinationPairList: MutableList<SingleDestinationPair>?
        get() = get(SINGLE_DESTINATION_PAIR)

    fun putSingleDestinationPairList(list: MutableList<SingleDestinationPair>) = put(list, SINGLE_DESTINATION_PAIR)

    val offlineRecentSearch: MutableList<RecentSearch>?
        get() = get(OFFLINE_RECENT_SEARCH)

    fun putOfflineRecentSearch(list: MutableList<RecentSearch>) = put(list, OFFLINE_RECENT_SEARCH)

    /**
     * Null when never set, which is distinct from a stored false.
     */
    val virtualPayment: Boolean?
        get() = getBoolean(VIRTUAL_PAYMENT)

    fun putVirtualPayment(enabled: Boolean) = putBoolean(VIRTUAL_PAYMENT, enabled)

    /**
     * Unlike getString, an unset format reads as null rather than "".
     */
    fun getServerDateFormat(): String? = sharedPreferences.getString(SERVER_DATE_FORMAT, null)

    fun putServerDateFormat(format: String?) = putString(SERVER_DATE_FORMAT, format)

    // English until the user picks another language, so the copy kept across clearAll is never null.
    fun getSelectedLanguage(): String? = sharedPreferences.getString(SELECTED_LANGUAGE, "en")

    fun putSelectedLanguage(language: String) = putString(SELECTED_LANGUAGE, language)

    /**
     * An unset number reads as the empty string.
     */
    fun getPhoneNumber(): String = sharedPreferences.getString(PHONE_NUMBER, "") ?: ""

    fun setPhoneNumber(phoneNumber: String?) = putString(PHONE_NUMBER, phoneNumber)

    fun getGSTValidation(): GSTValidation? = get(GST_VALIDATION)

    /**
     * A null value is stored as JSON null and reads back as null.
     */
    fun putGSTValidation(gstValidation: GSTValidation?) = put(gstValidation, GST_VALIDATION)

    // Callers keep what must outlive a logout (language, colours, date format, GST rules,
    // promotion flag) and put it back themselves.
    fun clearAll() {
        // Removes every key in the file, the login included.
        sharedPreferences.edit().clear().apply()
    }
}
