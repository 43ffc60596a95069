package com.pelvemex.mba.tsoperator.pojo.recent_search

/** One searched route; searchTime is "dd/MM/yyyy hh:mm a". */
class RecentSearch {
    var originId: String? = null
    var destId: String? = null
    var originName: String? = null
    var destName: String? = null
    var searchTime: String? = null
}
