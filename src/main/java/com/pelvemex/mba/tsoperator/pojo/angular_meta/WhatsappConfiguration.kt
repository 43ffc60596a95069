package com.pelvemex.mba.tsoperator.pojo.angular_meta

/** WhatsApp chat settings: the popup texts and one contact per query. */
class WhatsappConfiguration {
    var chatConfiguration: ChatConfiguration? = null
    var contactConfiguration: MutableList<ContactConfiguration>? = null
    var numberOfQueries: Int? = null
    var offlineMessage: String? = null
}
