/*
 * Receives ApiRepo's results: a body on success, or a message on failure or error.
 */
package com.pelvemex.mba.tsoperator.listener

interface ApiListener {
    fun success(url: String, response: Any)
    fun error(error: String)
    fun failure(message: String, url: String)
}
