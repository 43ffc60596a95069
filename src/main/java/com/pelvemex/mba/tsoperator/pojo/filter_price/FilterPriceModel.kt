/*
 * Holds one nullable price, kept as text rather than a number.
 */
package com.pelvemex.mba.tsoperator.pojo.filter_price

class FilterPriceModel {
    var price: String? = null
}
