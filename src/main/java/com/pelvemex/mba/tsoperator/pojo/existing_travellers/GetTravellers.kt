/*
 * Reply holding the customer's saved travellers as a nullable list.
 */
package com.pelvemex.mba.tsoperator.pojo.existing_travellers

class GetTravellers {
    var travellersList: List<TravellersList>? = null
}
