/* Stand-in for PhonePe's intent SDK (not served): a pay request (Base64 body, checksum, API path). */
package com.phonepe.intent.sdk.api

class B2BPGRequest(val data: String?, val checksum: String?, val apiUrl: String?)
