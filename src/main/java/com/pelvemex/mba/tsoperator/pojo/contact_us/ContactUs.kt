package com.pelvemex.mba.tsoperator.pojo.contact_us

/** contactDetails holds the phone numbers, comma-separated. */
class ContactUs {
    var name: String? = null
    var address: String? = null
    var contactDetails: String? = null
}
