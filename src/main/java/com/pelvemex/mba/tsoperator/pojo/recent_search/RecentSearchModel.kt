/*
 * Holds the recently searched routes as a nullable mutable list.
 */
package com.pelvemex.mba.tsoperator.pojo.recent_search

class RecentSearchModel {
    var recentSearch: MutableList<RecentSearch>? = null
}
