/*
 * Device context holding only the device OS, as nullable text.
 */
package com.pelvemex.mba.tsoperator.pojo.phonepe

class DeviceContext {
    var deviceOS: String? = null
}
