/*
 * A bank entry with nullable name, id, s_Id and image URL.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class rb_virtual_banks {
    var name: String? = null
    var id: String? = null
    var s_Id: String? = null
    var imageUrl: String? = null
}
