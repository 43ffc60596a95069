package com.pelvemex.mba.tsoperator.pojo.about_us

/** aboutUs is HTML. */
class AboutUsModel {
    var aboutUs: String? = null
}
