package com.pelvemex.mba.tsoperator.pojo.contact_us

/** isExpand is the screen's own state: whether the city's branches are shown. */
class ContactUsCity {
    var cityName: String? = null
    var isExpand: Boolean? = false
    var branchDetails: List<ContactUs>? = null
}
