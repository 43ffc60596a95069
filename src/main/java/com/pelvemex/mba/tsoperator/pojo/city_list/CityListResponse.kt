/*
 * City list reply: a numeric code, a message and a nullable City list.
 */
package com.pelvemex.mba.tsoperator.pojo.city_list

class CityListResponse {
    var code: Int? = null
    var message: String? = null
    var city: List<City>? = null
}
