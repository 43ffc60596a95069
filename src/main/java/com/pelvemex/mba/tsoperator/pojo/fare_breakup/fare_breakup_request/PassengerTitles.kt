package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

/** Sent empty: the code sets no titles. */
class PassengerTitles
