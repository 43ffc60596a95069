/* Stand-in for PhonePe's intent SDK (not served): the error getImplicitIntent reports. */
package com.phonepe.intent.sdk.api

class PhonePeInitException(message: String) : Exception(message)
