package com.pelvemex.mba.tsoperator.pojo

/** A push message the receiver keeps; only its type is used. */
class FirebaseCloudMessage
