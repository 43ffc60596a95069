package com.pelvemex.mba.tsoperator.pojo.deactivate_account

/** status "1" activates the account, "2" deactivates it. */
class DeactivateAccountRequest {
    var authTtoken: String = ""
    var status: String = ""
}
