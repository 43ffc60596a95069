package com.pelvemex.mba.tsoperator.pojo.payment_html_response

import java.io.Serializable

/** The page the payment gateway screen loads. */
class HtmlResponse : Serializable {
    var htmlBody: String? = null
}
