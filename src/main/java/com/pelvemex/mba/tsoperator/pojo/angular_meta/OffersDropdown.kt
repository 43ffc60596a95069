/*
 * One nullable name, a single entry of an offers dropdown.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class OffersDropdown {
    var name: String? = null
}
