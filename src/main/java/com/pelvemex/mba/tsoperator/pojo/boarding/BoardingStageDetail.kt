package com.pelvemex.mba.tsoperator.pojo.boarding

/**
 * Reply of the boarding stages call and of the ticket update. boardingListData is a table: a
 * header row, then one row per stage [name, stage id, time]; message is set by the update.
 */
class BoardingStageDetail {
    var boardingListData: List<List<Any>> = listOf()
    var message: String? = null
}
