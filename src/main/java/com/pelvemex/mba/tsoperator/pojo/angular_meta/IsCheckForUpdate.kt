package com.pelvemex.mba.tsoperator.pojo.angular_meta

/** The latest app version the operator publishes, and whether older versions must update. */
class IsCheckForUpdate {
    var version: String? = null
    var isCritical: Boolean? = null
    var appStoreUrl: String? = null
}
