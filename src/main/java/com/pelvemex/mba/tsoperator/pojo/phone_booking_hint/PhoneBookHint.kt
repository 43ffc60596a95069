package com.pelvemex.mba.tsoperator.pojo.phone_booking_hint

/** One card of the phone booking hint sheet: an icon, its text and the theme colour. */
class PhoneBookHint {
    var pbhBanner: Int = 0
    var pbhText: String? = null
    var pbhColor: String? = null
}
