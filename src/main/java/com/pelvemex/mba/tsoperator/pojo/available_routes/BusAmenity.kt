/*
 * One amenity of a bus service: its name and image URL.
 */
package com.pelvemex.mba.tsoperator.pojo.available_routes

class BusAmenity {
    var amenitiesName: String? = null
    var imageUrl: String? = null
}
