/*
 * Search reply: a numeric code and the bus services, each a Result.
 */
package com.pelvemex.mba.tsoperator.pojo.available_routes

class AvailableRoutesModel {
    var code: Int? = null
    var result: MutableList<Result>? = null
}
