package com.pelvemex.mba.tsoperator.pojo.personal_info

class IdCardTypePersonalInfo {
    var cardType: String? = null
    var idCardNo: String? = null

    override fun toString(): String = "${cardType.orEmpty()} ${idCardNo.orEmpty()}".trim()
}
