package com.pelvemex.mba.tsoperator.pojo.angular_meta

/** Reply of the operator settings call: code 200 and one result entry with the settings. */
class AngularMetaModel {
    var code: Int? = null
    var message: String? = null
    var result: MutableList<AngularMetaResult>? = null
}
